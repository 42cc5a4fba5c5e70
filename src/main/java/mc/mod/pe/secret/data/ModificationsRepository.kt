/*
 * Turns the bundled JSON catalogue into Modification objects and writes them through the DAO. It
 * copies each entry's file out of assets into app storage and serves stored rows as a Flow or by
 * id. The list read from JSON always has isFavorite false and a path under filesDir/modifications,
 * and saveFiles fills exactly those paths.
 */
package mc.mod.pe.secret.data

import android.content.Context
import androidx.room.Room
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import org.json.JSONArray
import java.io.File

/**
 * The modifications bundled in assets/modifications.json, stored in a database on the device.
 */
class ModificationsRepository(private val context: Context) {
    private val dao = Room.databaseBuilder(context, ModificationsDatabase::class.java, "modifications.db")
        .build().modificationDao()

    suspend fun getModifications(): List<Modification> = withContext(Dispatchers.IO) {
        // The whole asset is read into memory. A missing file or malformed JSON throws out of this
        // call.
        val json = JSONArray(context.assets.open("modifications.json").bufferedReader().use { it.readText() })
        (0 until json.length()).map { i ->
            val item = json.getJSONObject(i)
            Modification(
                item.getLong("id"), item.getString("title"), item.getString("description"),
                "file:///android_asset/" + item.getString("image"), false,
                File(context.filesDir, "modifications/" + item.getString("file")),
            )
        }
    }

    suspend fun saveModifications(items: List<Modification>) = dao.insert(items)

    // Copies each bundled file to where its Modification.file points.
    suspend fun saveFiles(items: List<Modification>) = withContext(Dispatchers.IO) {
        for (item in items) {
            item.file.parentFile?.mkdirs()
            // The source is found by the target's file name alone. For example, an entry with file
            // a.mcpack is copied from files/a.mcpack to filesDir/modifications/a.mcpack,
            // overwriting any earlier copy.
            context.assets.open("files/" + item.file.name).use { input ->
                item.file.outputStream().use { input.copyTo(it) }
            }
        }
    }

    fun getModifications(isFavorites: Boolean): Flow<List<Modification>> = dao.getModifications(isFavorites)

    suspend fun toggleFavorite(modification: Modification) = dao.toggleFavorite(modification.id)

    suspend fun findModeById(id: Int): Modification = dao.findById(id.toLong())
}
