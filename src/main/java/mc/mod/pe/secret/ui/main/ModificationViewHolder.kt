/*
 * Binds one Modification to a list row. It loads the item's image with Glide, center-cropped with
 * rounded corners, and fills in the title and description. It marks the favorite button activated
 * when the item is a favorite, and sends row and favorite taps to the two callbacks the adapter
 * supplied.
 */
package mc.mod.pe.secret.ui.main

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import mc.mod.pe.secret.R
import mc.mod.pe.secret.data.Modification
import mc.mod.pe.secret.databinding.ItemModificationBinding

class ModificationViewHolder(
    private val binding: ItemModificationBinding,
    private val onItemClickListener: (Modification) -> Unit,
    private val onFavoriteClickListener: (Modification) -> Unit,
) : RecyclerView.ViewHolder(binding.root) {

    private val context: Context = itemView.context

    fun onBind(modification: Modification) {
        // The transformation below takes this pixel radius and a zero margin, and the disk cache
        // strategy keeps Glide from writing these images to disk.
        val imageCornerRadius = context.resources.getDimensionPixelSize(R.dimen.image_corner_radius)
        Glide.with(context.applicationContext)
            .load(modification.image)
            .transform(CenterCrop(), RoundedCornersTransformation(imageCornerRadius, 0))
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(binding.imageView)
        binding.titleTextView.text = modification.title
        binding.descriptionTextView.text = modification.description
        binding.favoriteButton.isActivated = modification.isFavorite
        // Listeners are set again on every bind so that a recycled holder calls back with its
        // current item, not one it showed earlier.
        binding.favoriteButton.setOnClickListener {
            onFavoriteClickListener.invoke(modification)
        }
        itemView.setOnClickListener {
            onItemClickListener.invoke(modification)
        }
    }
}
