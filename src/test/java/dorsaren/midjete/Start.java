package dorsaren.midjete;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Starts the app in its host, Robolectric, from the manifest (DiaryApplication, then the launcher
 * activity) and prints what home shows. Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        AppRunner.waitForTasks();
        List<String> shown = AppRunner.shownEntries(AppRunner.startHome());
        System.out.println(shown.isEmpty() ? "Home: no entries yet" : "Home: " + shown);
    }
}
