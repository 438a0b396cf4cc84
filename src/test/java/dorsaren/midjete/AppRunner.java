package dorsaren.midjete;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import dorsaren.midjete.Database.DiaryEntry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper that does the host's part: starts the launcher activity from the manifest, runs
 * the app's background tasks to their end and reads what the home list shows.
 */
public final class AppRunner {

    private AppRunner() {
    }

    /**
     * AsyncTasks run on a real worker thread (Room refuses the main thread), and execute() waits
     * for it; their results then arrive with idle().
     */
    public static void waitForTasks() {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                onWorker(command);
            }
        });
    }

    public static void onWorker(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static MainActivity startHome() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (MainActivity) start(launch).get();
    }

    public static ActivityController<? extends Activity> start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static DiaryEntry entry(String title, String description, long time) {
        DiaryEntry entry = new DiaryEntry();
        entry.title = title;
        entry.description = description;
        entry.date = new Date(time);
        entry.font = 1;
        entry.textSize = 18;
        return entry;
    }

    public static void insert(final DiaryEntry... entries) {
        onWorker(new Runnable() {
            @Override
            public void run() {
                for (DiaryEntry entry : entries) {
                    DiaryApplication.db.diaryEntryDao().insert(entry);
                }
            }
        });
    }

    /**
     * Each card on home as "date text".
     */
    public static List<String> shownEntries(Activity home) {
        RecyclerView list = home.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            boolean textOn = card.findViewById(R.id.dateHolder).getVisibility() == View.VISIBLE;
            TextView date = card.findViewById(textOn ? R.id.dateViewText : R.id.dateViewTextNoText);
            TextView text = card.findViewById(R.id.descTextView);
            shown.add(date.getText() + (textOn ? " " + text.getText() : ""));
        }
        return shown;
    }
}
