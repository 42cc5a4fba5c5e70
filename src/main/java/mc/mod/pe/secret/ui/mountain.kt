/*
 * Hosts a two-tab screen that swaps a ModificationsFragment between the full list and the
 * favorites. navigate replaces the container fragment and marks which of the two tab views is
 * activated. onSaveInstanceState stores that activated state, and onCreate reads it back to
 * restore the tab highlight after recreation.
 */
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

        // A new activity opens the full list; a recreated one keeps its restored fragment and tab.
        if (savedInstanceState == null) navigate(false) else savedInstanceState.getBoolean("isFavorites").let {
            binding.mapsTextView.isActivated = !it
            binding.favoritesTextView.isActivated = it
        }

        binding.mapsTextView.setOnClickListener {
            navigate(false)
        }
        binding.favoritesTextView.setOnClickListener {
            navigate(true)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The favorites tab's activated flag is the only record of which list is showing, so it is
        // saved as it stands.
        outState.putBoolean("isFavorites", binding.favoritesTextView.isActivated)
    }

    private fun navigate(isFavorites: Boolean) {
        // Pops the top back-stack entry, if there is one, asynchronously before the list fragment
        // is replaced.
        supportFragmentManager.popBackStack()
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, ModificationsFragment.newInstance(isFavorites))
                .commit()

        // Exactly one tab is activated: false highlights mapsTextView and true highlights
        // favoritesTextView.
        binding.mapsTextView.isActivated = !isFavorites
        binding.favoritesTextView.isActivated = isFavorites
    }
}
