/*
 * Displays one modification's title, description, favorite state and image, and hands its file to
 * another app. newInstance stores the id in the fragment arguments. The lazily created
 * InfoViewModel receives that id through Koin parameters and publishes the loaded modification as
 * LiveData, which onViewCreated observes to fill the views. The favorite button delegates to the
 * view model. The export button takes the current LiveData value, wraps its file in a FileProvider
 * content URI and starts an activity in MINECRAFT_PACKAGE, falling back to a market link when that
 * activity cannot be found. The binding exists only between onCreateView and onDestroyView.
 */
package mc.mod.pe.secret.ui.info

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import mc.mod.pe.secret.R
import mc.mod.pe.secret.data.Modification
import mc.mod.pe.secret.databinding.FragmentInfoBinding
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

private const val EXTRA_MODIFICATION_ID = "modification_id"
private const val MINECRAFT_PACKAGE = "com.mojang.minecraftpe"

/**
 * Shows detailed information about modification.
 */
class DetailsFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws on the !! assertion.
     */
    private var _binding: FragmentInfoBinding? = null
    private val binding: FragmentInfoBinding
        get() = _binding!!

    /**
     * Scoped to this fragment, so a recreated view reuses the same instance and its loaded data.
     * If arguments is null the id becomes -1, but if arguments exists without the key, getInt
     * yields 0.
     */
    private val viewModel: InfoViewModel by viewModel(owner = { ViewModelOwner.from(this) }) {
        parametersOf(arguments?.getInt(EXTRA_MODIFICATION_ID) ?: -1)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentInfoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.setNavigationIcon(R.drawable.ic_back)
        binding.toolbar.setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }

        binding.favoriteButton.setOnClickListener {
            viewModel.toggleFavorite()
        }

        binding.exportButton.setOnClickListener {
            // Reads the value at click time, so a click before the first load has posted anything
            // does nothing.
            viewModel.modification.value?.let { mod ->
                exportModification(mod)
            }
        }

        // Tied to viewLifecycleOwner so updates stop once the view is destroyed and binding has
        // been cleared.
        viewModel.modification.observe(viewLifecycleOwner) { modification ->
            binding.titleTextView.text = modification.title
            binding.descriptionTextView.text = modification.description
            binding.favoriteButton.isActivated = modification.isFavorite

            Glide.with(this)
                .load(modification.image)
                .transform(CenterCrop())
                .into(binding.imageView)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference to the destroyed view hierarchy while the fragment instance itself
        // may still be kept.
        _binding = null
    }

    private fun exportModification(modification: Modification) {
        // The authority must match a FileProvider declared in the manifest and the file must lie
        // under its configured paths, otherwise getUriForFile throws IllegalArgumentException.
        val uri: Uri = FileProvider.getUriForFile(
            requireContext(),
            "mc.mod.pe.secret.fileprovider",
            modification.file
        )
        // Grants read access to the target package directly, in addition to the grant flag carried
        // by the intent.
        requireContext().grantUriPermission(
            MINECRAFT_PACKAGE,
            uri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION
        )
        // The explicit component sends the URI to MainActivity of MINECRAFT_PACKAGE, and NEW_TASK
        // starts it in its own task.
        val intent = Intent(Intent.ACTION_VIEW)
            .setData(uri)
            .setFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_ACTIVITY_NEW_TASK
            )
            .setComponent(ComponentName(MINECRAFT_PACKAGE, "$MINECRAFT_PACKAGE.MainActivity"))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$MINECRAFT_PACKAGE")
                )
            )
        }
    }

    companion object {
        /**
         * Passing the id through arguments lets it survive fragment recreation and reach the view
         * model's parameters.
         */
        fun newInstance(id: Int): DetailsFragment {
            return DetailsFragment().apply {
                arguments = Bundle().apply {
                    putInt(EXTRA_MODIFICATION_ID, id)
                }
            }
        }
    }
}
