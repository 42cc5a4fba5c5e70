/*
 * Shows a scrolling list of modifications in a RecyclerView built in code. Its data comes from a
 * ModificationsViewModel, whose favorites-only flag is read from the fragment arguments. A row tap
 * opens the details screen on the back stack, and a favorite tap goes to the view model. List
 * updates come back through LiveData into the adapter.
 */
package mc.mod.pe.secret.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import mc.mod.pe.secret.R
import mc.mod.pe.secret.ui.info.DetailsFragment
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

private const val EXTRA_FAVORITE = "is_favorite"

/**
 * Lists all modifications, or only the favorite ones.
 */
class ModificationsFragment : Fragment() {
    private val viewModel: ModificationsViewModel by viewModel(owner = { ViewModelOwner.from(this) }) {
        // When there are no arguments the flag falls back to false, so the view model is asked for
        // every modification.
        parametersOf(arguments?.getBoolean(EXTRA_FAVORITE) ?: false)
    }

    /**
     * The adapter is built with the fragment rather than its view, so the same adapter is attached
     * again whenever the view is recreated.
     */
    private val adapter = ModificationsAdapter(
        onItemClickListener = { modification ->
            parentFragmentManager.beginTransaction()
                .replace(R.id.container, DetailsFragment.newInstance(modification.id.toInt()))
                .addToBackStack(null)
                .commit()
        },
        onFavoriteClickListener = { viewModel.toggleFavorite(it) }
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = RecyclerView(inflater.context).apply {
        layoutManager = LinearLayoutManager(inflater.context)
        adapter = this@ModificationsFragment.adapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with the view lifecycle removes the observer when the view is destroyed, so
        // coming back from the back stack does not add a second observer.
        viewModel.modifications.observe(viewLifecycleOwner) {
            adapter.setModifications(it)
        }
    }

    companion object {
        fun newInstance(isFavorites: Boolean): ModificationsFragment {
            return ModificationsFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(EXTRA_FAVORITE, isFavorites)
                }
            }
        }
    }
}
