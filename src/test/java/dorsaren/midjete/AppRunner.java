package dorsaren.midjete;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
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

    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> startHomeController() {
        Context app = RuntimeEnvironment.getApplication();
        return (ActivityController<MainActivity>) start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public static MainActivity startHome() {
        return startHomeController().get();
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
     * Lays the list out tall enough to bind all its items.
     */
    public static RecyclerView layout(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return list;
    }

    public static View item(Activity activity, int listId, int position) {
        return layout(activity, listId).findViewHolderForAdapterPosition(position).itemView;
    }

    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Taps the middle of a view through its window, as a finger does.
     */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tap(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        idle();
    }

    public interface PickerAction {
        void run(Activity picker);
    }

    /**
     * Taps the caller's button, does the action in the screen it starts for a result and hands
     * that screen's result back to the caller.
     */
    public static void pick(Activity caller, int buttonId, PickerAction action) {
        caller.findViewById(buttonId).performClick();
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        Activity picker = start(request).get();
        action.run(picker);
        idle();
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Waits for Glide to show the given colour in the middle of the view's image (tests in
     * native graphics mode), and returns the colour shown then.
     */
    public static int awaitColour(ImageView view, int colour) {
        int shown = 0;
        for (int i = 0; i < 300 && shown != colour; i++) {
            idle();
            if (view.getDrawable() instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
                shown = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            }
            SystemClock.sleep(10);
        }
        return shown;
    }

    public static List<DiaryEntry> savedEntries() {
        final List<DiaryEntry> entries = new ArrayList<>();
        onWorker(new Runnable() {
            @Override
            public void run() {
                entries.addAll(DiaryApplication.db.diaryEntryDao().getAll());
            }
        });
        return entries;
    }

    /**
     * Each card on home as "date text".
     */
    public static List<String> shownEntries(Activity home) {
        RecyclerView list = layout(home, R.id.recycler_view);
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
