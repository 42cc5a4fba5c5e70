package mc.mod.pe.secret.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.File

/** A bundled modification as stored on the device; [file] is the saved copy that export shares. */
@Entity(tableName = "modifications")
data class Modification(
    @PrimaryKey val id: Long,
    val title: String,
    val description: String,
    val image: String,
    val isFavorite: Boolean,
    val file: File,
)
