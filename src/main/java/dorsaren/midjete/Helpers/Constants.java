package dorsaren.midjete.Helpers;

import android.app.Activity;

import java.util.ArrayList;

/**
 * App-wide state: the app background and button colour, the indexes of the emotions, backgrounds
 * and cards, the uids of the listed entries and the screens to close when the app exits.
 */
public class Constants {

    private static Constants instance;

    /**
     * Says whether the photo being picked is a new entry's main photo or an extra photo.
     */
    public static String IMAGE_MODE;

    public int appBackground = 0;
    /**
     * Integer.MIN_VALUE means no app button colour was chosen.
     */
    public int buttonsColor = Integer.MIN_VALUE;
    public ArrayList<Integer> uids = new ArrayList<>();
    public ArrayList<Integer> emotions = new ArrayList<>();
    public ArrayList<Integer> backgrounds = new ArrayList<>();
    public ArrayList<Integer> cards = new ArrayList<>();
    public Activity mainActivity;
    private ArrayList<Activity> activities = new ArrayList<>();

    public static Constants getInstance() {
        if (instance == null) {
            instance = new Constants();
        }
        return instance;
    }

    public void setMainActivity(Activity activity) {
        mainActivity = activity;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void clearActivities() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
