/*
 * Room queries for diary entries: full lists, either unordered or sorted by date, a text search, a
 * lookup by uid and an insert.
 */
package dorsaren.midjete.Database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface DiaryEntryDao {

    @Query("SELECT * FROM DiaryEntry")
    List<DiaryEntry> getAll();

    @Query("SELECT * FROM DiaryEntry ORDER BY date DESC")
    List<DiaryEntry> getByDateDesc();

    @Query("SELECT * FROM DiaryEntry ORDER BY date ASC")
    List<DiaryEntry> getByDateAsc();

    /**
     * pattern is a LIKE pattern matched against the title and the text, e.g. "%tea%".
     */
    @Query("SELECT * FROM DiaryEntry WHERE title LIKE :pattern OR description LIKE :pattern ORDER BY date DESC")
    List<DiaryEntry> findByTitleDesc(String pattern);

    /**
     * Returns null when no row has that uid, and the reader then closes.
     */
    @Query("SELECT * FROM DiaryEntry WHERE uid = :id")
    DiaryEntry findById(int id);

    /**
     * uid is left to the database because it is autoGenerate.
     */
    @Insert
    void insert(DiaryEntry entry);
}
