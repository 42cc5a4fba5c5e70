package mc.mod.pe.secret.ui

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import mc.mod.pe.secret.R
import mc.mod.pe.secret.databinding.ActivityMainBinding
import mc.mod.pe.secret.ui.main.ModificationsFragment

/**
 * Main screen of the app. Loads list of modifications or favorite modifications.
 */
class mountain : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)

        // Runs on every onCreate, including recreation, so the full list tab is selected again
        // each time.
        navigate(false)

        binding.mapsTextView.setOnClickListener {
            navigate(false)
        }
        binding.favoritesTextView.setOnClickListener {
            navigate(true)
        }
    }

    private fun navigate(isFavorites: Boolean) {
        // Drops the top back-stack entry, if any, so switching tabs doesn't leave a screen pushed
        // over the list.
        supportFragmentManager.popBackStack()
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, ModificationsFragment.newInstance(isFavorites))
                .commit()

        // Exactly one tab is marked activated at a time.
        binding.mapsTextView.isActivated = !isFavorites
        binding.favoritesTextView.isActivated = isFavorites
    }
}
