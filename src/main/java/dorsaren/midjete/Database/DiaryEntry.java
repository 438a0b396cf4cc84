/*
 * Room entity for one diary entry, stored as a row of the DiaryEntry table, with Converters
 * turning date into milliseconds and extraImageUrl into JSON text. The editor fills the public
 * fields directly and the reader reads them back through the getters.
 */
package dorsaren.midjete.Database;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import java.util.Date;
import java.util.List;

/**
 * One diary entry. emotion, background and cardBackground are drawable indexes ("emotion_3"),
 * font is the one-based asset number, mainImageUrl is null when the entry has no photo.
 */
@Entity
public class DiaryEntry {

    /**
     * Left at 0 on new entries so the database assigns the id on insert; the reader looks entries
     * up by this value.
     */
    @PrimaryKey(autoGenerate = true)
    public int uid;
    public String title;
    public String description;
    public Date date;
    public int emotion;
    public int background;
    public int cardBackground;
    public int color;
    public int font;
    /**
     * The editor and the reader pass it to setTextSize, so it is in scaled pixels.
     */
    public float textSize;
    public String mainImageUrl;
    public List<String> extraImageUrl;

    public int getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Date getDate() {
        return date;
    }

    public int getEmotion() {
        return emotion;
    }

    public int getBackground() {
        return background;
    }

    public int getCardBackground() {
        return cardBackground;
    }

    public int getColor() {
        return color;
    }

    public int getFont() {
        return font;
    }

    public float getTextSize() {
        return textSize;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public List<String> getExtraImageUrl() {
        return extraImageUrl;
    }
}
