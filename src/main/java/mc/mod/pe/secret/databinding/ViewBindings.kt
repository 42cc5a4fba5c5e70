/*
 * Each binding class inflates one layout and looks up its views by id once, while the object is
 * constructed, so callers reach them as plain fields beside root. The constructors are private,
 * which leaves inflate as the only entry point. A layout missing one of the ids makes findViewById
 * return null into a non-null Kotlin field, and construction then fails at once instead of later
 * on use.
 */
package mc.mod.pe.secret.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import mc.mod.pe.secret.R

// View bindings of the layouts, written the way Android's view binding generates them.

class ActivityMainBinding private constructor(val root: View) {
    val mapsTextView: TextView = root.findViewById(R.id.mapsTextView)
    val favoritesTextView: TextView = root.findViewById(R.id.favoritesTextView)

    companion object {
        // With a null parent, the layout_ attributes on the layout's root are not turned into
        // LayoutParams during inflation.
        fun inflate(inflater: LayoutInflater) =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false))
    }
}

class FragmentInfoBinding private constructor(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val imageView: ImageView = root.findViewById(R.id.imageView)
    val titleTextView: TextView = root.findViewById(R.id.titleTextView)
    val descriptionTextView: TextView = root.findViewById(R.id.descriptionTextView)
    val favoriteButton: View = root.findViewById(R.id.favoriteButton)
    val exportButton: View = root.findViewById(R.id.exportButton)

    companion object {
        // parent supplies LayoutParams for the root. When attach is true, the root is also added
        // to parent straight away.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentInfoBinding(inflater.inflate(R.layout.fragment_info, parent, attach))
    }
}

class ItemModificationBinding private constructor(val root: View) {
    val imageView: ImageView = root.findViewById(R.id.imageView)
    val titleTextView: TextView = root.findViewById(R.id.titleTextView)
    val descriptionTextView: TextView = root.findViewById(R.id.descriptionTextView)
    val favoriteButton: View = root.findViewById(R.id.favoriteButton)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ItemModificationBinding(inflater.inflate(R.layout.item_modification, parent, attach))
    }
}
