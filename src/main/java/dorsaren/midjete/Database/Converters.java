/*
 * Room type converters that store dates as epoch milliseconds and string lists as JSON array text;
 * each direction passes null through unchanged.
 */
package dorsaren.midjete.Database;

import android.arch.persistence.room.TypeConverter;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stores dates as milliseconds and photo lists as JSON arrays.
 */
public class Converters {

    @TypeConverter
    public static Date toDate(Long time) {
        return time == null ? null : new Date(time);
    }

    @TypeConverter
    public static Long fromDate(Date date) {
        return date == null ? null : date.getTime();
    }

    /**
     * Text that is not a JSON array gives null rather than a partial list, "[]" gives an empty
     * list, and each element is read as a string.
     */
    @TypeConverter
    public static List<String> toList(String json) {
        if (json == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            return null;
        }
        return list;
    }

    @TypeConverter
    public static String fromList(List<String> list) {
        return list == null ? null : new JSONArray(list).toString();
    }
}
