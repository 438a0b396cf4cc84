/*
 * Room database with the single DiaryEntry table, using Converters for the column types Room
 * cannot store directly.
 */
package dorsaren.midjete.Database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;

@Database(entities = {DiaryEntry.class}, version = 1, exportSchema = false)
@TypeConverters(Converters.class)
public abstract class AppDatabase extends RoomDatabase {

    public abstract DiaryEntryDao diaryEntryDao();
}
