/*
 * Room storage for modifications. The DAO reads and writes the single modifications table, and
 * FileConverter stores the File column as its path string and rebuilds it on reading.
 */
package mc.mod.pe.secret.data

import androidx.room.Dao
import androidx.room.Database
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import kotlinx.coroutines.flow.Flow
import java.io.File

@Dao
interface ModificationDao {
    /**
     * Rows already stored are kept as they are, so their favorite flag survives a new load.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(items: List<Modification>)

    /**
     * With isFavorites false the first condition matches every row. With true, only rows flagged
     * as favorites remain. Both are ordered by id.
     */
    @Query("SELECT * FROM modifications WHERE :isFavorites = 0 OR isFavorite = 1 ORDER BY id")
    fun getModifications(isFavorites: Boolean): Flow<List<Modification>>

    @Query("SELECT * FROM modifications WHERE id = :id")
    suspend fun findById(id: Long): Modification

    /**
     * The flag is flipped inside SQL, so callers need not read the row first. An id with no row
     * changes nothing.
     */
    @Query("UPDATE modifications SET isFavorite = NOT isFavorite WHERE id = :id")
    suspend fun toggleFavorite(id: Long)
}

class FileConverter {
    @TypeConverter
    fun toFile(path: String) = File(path)

    @TypeConverter
    fun fromFile(file: File): String = file.path
}

@Database(entities = [Modification::class], version = 1, exportSchema = false)
@TypeConverters(FileConverter::class)
abstract class ModificationsDatabase : RoomDatabase() {
    abstract fun modificationDao(): ModificationDao
}
