/*
 * Feeds a RecyclerView from a private list of Modification items. Each holder is inflated from the
 * item layout and given the two click callbacks, and binding hands the item at that position to
 * the holder. setModifications replaces the whole list at once.
 */
package mc.mod.pe.secret.ui.main

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import mc.mod.pe.secret.data.Modification
import mc.mod.pe.secret.databinding.ItemModificationBinding

class ModificationsAdapter(
    private val onItemClickListener: (Modification) -> Unit,
    private val onFavoriteClickListener: (Modification) -> Unit
) : RecyclerView.Adapter<ModificationViewHolder>() {

    private val items = ArrayList<Modification>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModificationViewHolder {
        return ModificationViewHolder(
            binding = ItemModificationBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            onItemClickListener = onItemClickListener,
            onFavoriteClickListener = onFavoriteClickListener
        )
    }

    override fun onBindViewHolder(holder: ModificationViewHolder, position: Int) {
        holder.onBind(items[position])
    }

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long =  items[position].id

    fun setModifications(modifications: List<Modification>) {
        this.items.clear()
        this.items.addAll(modifications)
        // A full refresh is signalled because the whole list was swapped, so there are no per-item
        // change ranges to report.
        notifyDataSetChanged()
    }
}
