package dorsaren.midjete;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.content.SharedPreferences;

import dorsaren.midjete.Database.AppDatabase;
import dorsaren.midjete.Helpers.Constants;

import java.util.ArrayList;

public class DiaryApplication extends Application {

    public static AppDatabase db;
    /**
     * How many emotions, backgrounds and cards the first start grants, from index 0.
     */
    private static final int STARTING_SET = 4;

    @Override
    public void onCreate() {
        super.onCreate();
        db = Room.databaseBuilder(this, AppDatabase.class, "diary").build();

        Constants constants = Constants.getInstance();
        SharedPreferences theme = getSharedPreferences("THEME", MODE_PRIVATE);
        constants.appBackground = theme.getInt("app_background", 0);
        constants.buttonsColor = theme.getInt("app_button_color", Integer.MIN_VALUE);
        constants.emotions = indexes(getResources().getStringArray(R.array.emotionNames).length);
        constants.backgrounds = indexes(getResources().getInteger(R.integer.backgroundCount));
        constants.cards = indexes(getResources().getInteger(R.integer.cardCount));

        // Locked items stay locked unless "LOCK" holds false for their key. The very first start
        // grants a starting set, each marked as a present until it is first tapped.
        SharedPreferences lock = getSharedPreferences("LOCK", MODE_PRIVATE);
        if (!lock.contains("emotion_0")) {
            SharedPreferences.Editor editor = lock.edit();
            for (int i = 0; i < STARTING_SET; i++) {
                for (String key : new String[]{"emotion_" + i, "bg_" + i, "card_" + i}) {
                    editor.putBoolean(key, false);
                    editor.putBoolean(key + "_present", true);
                }
            }
            editor.apply();
        }
    }

    private static ArrayList<Integer> indexes(int count) {
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(i);
        }
        return list;
    }
}
