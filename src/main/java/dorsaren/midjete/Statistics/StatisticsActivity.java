/*
 * Shows a statistics screen for diary entries: the total entry count, the total number of attached
 * pictures, the three most frequent emotions, and the most frequent background, card background
 * and color. Each time the screen is created or resumed, GetData loads all entries from the
 * database on a worker thread and runs processStatistics, which fills the count, emo_*, bg_1,
 * cbg_1 and col_1 fields. onPostExecute then either calls showBestData on the UI thread to render
 * them, or shows an error toast if loading or counting threw. Images are found by building
 * drawable names from the stored ids and are loaded through Glide. Navigation buttons and the back
 * key open other screens with FLAG_ACTIVITY_REORDER_TO_FRONT, and Flurry is used only when the
 * hasFlurry string resource reads yes.
 */
package dorsaren.midjete.Statistics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dorsaren.midjete.CustomizeActivity;
import dorsaren.midjete.Database.DiaryEntry;
import dorsaren.midjete.DiaryApplication;
import dorsaren.midjete.GlidePackage.GlideApp;
import dorsaren.midjete.Helpers.Constants;
import dorsaren.midjete.Helpers.LocaleHelper;
import dorsaren.midjete.MainActivity;
import dorsaren.midjete.R;
import dorsaren.midjete.SettingsActivity;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StatisticsActivity extends Activity {
    View colorImageView;
    ImageView emoOne, emoTwo, emoThree, backgroundImage, cardImage;
    TextView allEntries, picturesInEntries;
    protected List<DiaryEntry> mDataset;
    /**
     * Results of processStatistics, where -1 marks an emotion or drawable id not yet found. col_1
     * uses Integer.MIN_VALUE instead, because -1 is a real ARGB color (opaque white).
     */
    int emo_1 = -1, emo_2 = -1, emo_3 = -1, bg_1 = -1, cbg_1 = -1, col_1 = Integer.MIN_VALUE;
    /**
     * firstIndex to thirdIndex are positions in a frequency list, written by findThreeBiggest and
     * left at -1 when fewer items exist. numberOfAll and numberOfImages are the totals shown on
     * screen.
     */
    int firstIndex, secondIndex, thirdIndex, numberOfAll, numberOfImages;
    private int currentBackground;
    /**
     * Written by GetData on the worker thread and read in onPostExecute to choose between
     * rendering the results and showing the error toast.
     */
    boolean errorHappened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() does not end onCreate, so a failed layout inflate returns at once.
        try {
            setContentView(R.layout.activity_statistics);
        } catch (Exception | OutOfMemoryError ex) {
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        Constants.getInstance().addActivity(this);

        try {
            initializeViews();
        } catch (Exception ex) {
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
            finish();
        }

        // Remembered so that onResume can tell whether the app background changed while the screen
        // was away, and reload the image only then.
        currentBackground = Constants.getInstance().appBackground;

        // background
        ImageView background = findViewById(R.id.background);
        // The drawable is looked up by name, so an appBackground of 3 resolves to the drawable
        // bg_3.
        int backgroundId = getResources().getIdentifier("bg_" + currentBackground, "drawable", getPackageName());

        if (background != null) {
            try {
                GlideApp.with(this).load(backgroundId).into(background);
            } catch (Exception | OutOfMemoryError ex) {
                Log.v("TAG", "OOM happened");
            }
        }

        // Database access runs in an AsyncTask so the UI thread is not blocked; the views are
        // filled later, in onPostExecute.
        GetData getData = new GetData();
        getData.execute();
    }

    void initializeViews() throws Exception {
        emoOne = findViewById(R.id.emoOne);
        emoTwo = findViewById(R.id.emoTwo);
        emoThree = findViewById(R.id.emoThree);
        backgroundImage = findViewById(R.id.backgroundImage);
        cardImage = findViewById(R.id.cardImage);
        colorImageView = findViewById(R.id.colorImageView);
        allEntries = findViewById(R.id.numberOfEntriesText);
        picturesInEntries = findViewById(R.id.numberOfPicturesText);

        // Each navigation button brings an existing instance of its target activity to the front
        // instead of stacking a new one, and logs a Flurry event only when the hasFlurry resource
        // reads yes.
        findViewById(R.id.homeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                    FlurryAgent.logEvent("App_home");

                Intent intent = new Intent(StatisticsActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });


        findViewById(R.id.customizeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                    FlurryAgent.logEvent("App_customize");

                Intent intent = new Intent(StatisticsActivity.this, CustomizeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });


        findViewById(R.id.comingSoonButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        findViewById(R.id.settingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                    FlurryAgent.logEvent("App_settings");

                Intent intent = new Intent(StatisticsActivity.this, SettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        findViewById(R.id.comingSoonHolder).setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.bottomBarHighlighted, null));
    }

    /**
     * Runs on the GetData worker thread, so it only fills fields and touches no views. With no
     * entries, Collections.max throws on the empty background frequency list, and GetData turns
     * that into the error toast.
     */
    public void processStatistics() throws Exception, OutOfMemoryError {
        numberOfImages = 0;
        numberOfAll = mDataset.size();
        resetIndexes();

        ArrayList<Integer> emotions = new ArrayList<>();
        ArrayList<Integer> backgrounds = new ArrayList<>();
        ArrayList<Integer> cardBackgrounds = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();

        for (DiaryEntry entry : mDataset) {
            emotions.add(entry.getEmotion());
            backgrounds.add(entry.getBackground());
            cardBackgrounds.add(entry.getCardBackground());
            colors.add(entry.getColor());

            // One picture is counted for a non-null main image, plus the size of the extra image
            // list; an entry with a main image and two extras adds 3.
            numberOfImages = numberOfImages + (entry.getMainImageUrl() == null ? 0 : 1);
            numberOfImages = numberOfImages + (entry.getExtraImageUrl() == null ? 0 : entry.getExtraImageUrl().size());
        }

        // Calculate 3 biggest
        Set<Integer> uniqueElementsEmotions = new HashSet<Integer>(emotions);
        // Frequencies are gathered by iterating the set, so position i in this list belongs to
        // element i of the same unmodified set's toArray() below. That alignment is what makes the
        // index lookups valid.
        ArrayList<Integer> uniqueFrequencyEmotions = new ArrayList<>();
        for (Integer id : uniqueElementsEmotions) {
            uniqueFrequencyEmotions.add(Collections.frequency(emotions, id));
        }

        findThreeBiggest(uniqueFrequencyEmotions);

        Object[] objectArray = uniqueElementsEmotions.toArray();
        // Assignments are guarded by the number of distinct emotions: with only two, just emo_1
        // and emo_2 are set, and thirdIndex, still -1, is never used as an index.
        if (uniqueFrequencyEmotions.size() > 0)
            emo_1 = (int) objectArray[firstIndex];
        if (uniqueFrequencyEmotions.size() > 1)
            emo_2 = (int) objectArray[secondIndex];
        if (uniqueFrequencyEmotions.size() > 2)
            emo_3 = (int) objectArray[thirdIndex];


        resetIndexes();
        // Biggest background
        Set<Integer> uniqueElementsBackgrounds = new HashSet<Integer>(backgrounds);
        ArrayList<Integer> uniqueFrequencyBackgrounds = new ArrayList<>();
        for (Integer id : uniqueElementsBackgrounds) {
            uniqueFrequencyBackgrounds.add(Collections.frequency(backgrounds, id));
        }

        // indexOf returns the first position holding the maximum, so on a tie the value earliest
        // in the set's iteration order wins; frequencies [2,4,4] pick index 1.
        int maxIdBackground = uniqueFrequencyBackgrounds.indexOf(Collections.max(uniqueFrequencyBackgrounds));
        bg_1 = (int) uniqueElementsBackgrounds.toArray()[maxIdBackground];

        // Biggest card background
        Set<Integer> uniqueElementsCardBackgrounds = new HashSet<Integer>(cardBackgrounds);
        ArrayList<Integer> uniqueFrequencyCardBackgrounds = new ArrayList<>();
        for (Integer id : uniqueElementsCardBackgrounds) {
            uniqueFrequencyCardBackgrounds.add(Collections.frequency(cardBackgrounds, id));
        }

        int maxIdCardBackground = uniqueFrequencyCardBackgrounds.indexOf(Collections.max(uniqueFrequencyCardBackgrounds));
        cbg_1 = (int) uniqueElementsCardBackgrounds.toArray()[maxIdCardBackground];

        // Biggest color
        Set<Integer> uniqueElementsColors = new HashSet<Integer>(colors);
        ArrayList<Integer> uniqueFrequencyColors = new ArrayList<>();
        for (Integer id : uniqueElementsColors) {
            uniqueFrequencyColors.add(Collections.frequency(colors, id));
        }

        int maxIdColor = uniqueFrequencyColors.indexOf(Collections.max(uniqueFrequencyColors));
        // col_1 holds the ARGB int stored with the entries and is later applied directly as a view
        // color.
        col_1 = (int) uniqueElementsColors.toArray()[maxIdColor];
    }

    void resetIndexes() {
        firstIndex = -1;
        secondIndex = -1;
        thirdIndex = -1;
    }

    /**
     * Makes a single pass that keeps the three largest values and writes their positions to
     * firstIndex, secondIndex and thirdIndex, which callers must reset to -1 first. A value equal
     * to the current leader is not greater, so it drops to the next slot and earlier positions win
     * ties. For [2,5,3], 5 pushes 2 into second place, then 3 beats 2, giving first 1, second 2,
     * third 0.
     */
    void findThreeBiggest(ArrayList<Integer> al) {
        int first_big = Integer.MIN_VALUE;
        int sec_big = Integer.MIN_VALUE;
        int third_big = Integer.MIN_VALUE;

        for (int i = 0; i < al.size(); i++) {
            // If current element is
            // greater than first
            if (al.get(i) > first_big) {

                // This way we make sure first_big becomes first
                // element, sec_big becomes second_element and
                // third_big becomes last.
                third_big = sec_big;
                thirdIndex = secondIndex;
                sec_big = first_big;
                secondIndex = firstIndex;
                first_big = al.get(i);
                firstIndex = i;
            }

            // If current element is in between
            // first and second
            else if (al.get(i) > sec_big) {

                // This way we make sure sec_big
                // becomes second_element and
                // third_big becomes last.
                third_big = sec_big;
                thirdIndex = secondIndex;
                sec_big = al.get(i);
                secondIndex = i;
            }

            // If current element is in between second
            // and third elements.
            else if (al.get(i) > third_big) {
                third_big = al.get(i);
                thirdIndex = i;
            }
        }
    }

    /**
     * Counts decimal digits, treating 0 as one digit and ignoring the sign; 1234 divides down to
     * 123, 12, 1 and 0 in four steps and returns 4.
     */
    int numlength(int n) {
        if (n == 0) {
            return 1;
        }
        int step = 0;
        n = Math.abs(n);
        while (n > 0) {
            n /= 10;
            step++;
        }
        return step;
    }

    /**
     * Runs on the UI thread after GetData and shrinks the count text as its digit count grows, so
     * large totals fit. Up to 2 digits keep the layout size, 3 use 34, 4 use 26, 5 use 22 and more
     * use 18, all in sp, the unit setTextSize(float) uses.
     */
    private void showBestData() {
        switch (numlength(numberOfAll)) {
            case 1:
            case 2:
                break;
            case 3:
                allEntries.setTextSize(34);
                break;
            case 4:
                allEntries.setTextSize(26);
                break;
            case 5:
                allEntries.setTextSize(22);
                break;
            default:
                allEntries.setTextSize(18);
                break;
        }

        allEntries.setText(String.valueOf(numberOfAll));

        switch (numlength(numberOfImages)) {
            case 1:
            case 2:
                break;
            case 3:
                picturesInEntries.setTextSize(34);
                break;
            case 4:
                picturesInEntries.setTextSize(26);
                break;
            case 5:
                picturesInEntries.setTextSize(22);
                break;
            default:
                picturesInEntries.setTextSize(18);
                break;
        }

        picturesInEntries.setText(String.valueOf(numberOfImages));

        // Skipped while col_1 still holds the MIN_VALUE sentinel.
        if (col_1 != Integer.MIN_VALUE)
            colorImageView.setBackgroundColor(col_1);

        // Emotion icons are drawables named from the stored id, so emotion 4 loads emotion_4.
        // Glide failures, including out-of-memory, are only logged so the rest of the screen still
        // renders.
        if (emo_1 != -1) {
            int resourceId = getResources().getIdentifier("emotion_" + (emo_1), "drawable", getPackageName());
            try {
                GlideApp.with(this).load(resourceId).into(emoOne);
            } catch (Exception | OutOfMemoryError ex) {
                Log.v("TAG", "OOM happened");
            }
        }
        if (emo_2 != -1) {
            int resourceId = getResources().getIdentifier("emotion_" + (emo_2), "drawable", getPackageName());
            try {
                GlideApp.with(this).load(resourceId).into(emoTwo);
            } catch (Exception | OutOfMemoryError ex) {
                Log.v("TAG", "OOM happened");
            }
        }
        if (emo_3 != -1) {
            int resourceId = getResources().getIdentifier("emotion_" + (emo_3), "drawable", getPackageName());
            try {
                GlideApp.with(this).load(resourceId).into(emoThree);
            } catch (Exception | OutOfMemoryError ex) {
                Log.v("TAG", "OOM happened");
            }
        }

        if (bg_1 != -1) {
            int resourceId = getResources().getIdentifier("bg_" + (bg_1), "drawable", getPackageName());
            try {
                // thumbnail(0.2f) shows a fifth-size version first while the full image loads; the
                // card image below uses half size.
                GlideApp.with(this).load(resourceId).thumbnail(0.2f).into(backgroundImage);
            } catch (Exception | OutOfMemoryError ex) {
                Log.v("TAG", "OOM happened");
            }
        }

        if (cbg_1 != -1) {
            // Card backgrounds use the card_ name prefix rather than bg_.
            int resourceId = getResources().getIdentifier("card_" + (cbg_1), "drawable", getPackageName());
            try {
                GlideApp.with(this).load(resourceId).thumbnail(0.5f).into(cardImage);
            } catch (Exception | OutOfMemoryError ex) {
                Log.v("TAG", "OOM happened");
            }
        }
    }

    /**
     * Loads entries and computes the statistics off the UI thread, then reports back on it. As an
     * inner class, it writes the activity's fields directly.
     */
    private class GetData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... arg0) {
            // Cleared at the start so that an error from an earlier run does not block this run's
            // results.
            errorHappened = false;
            try {
                mDataset = DiaryApplication.db.diaryEntryDao().getAll();
                processStatistics();
            } catch (Exception | OutOfMemoryError ex) {
                errorHappened = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (!errorHappened)
                showBestData();
            else
                Toast.makeText(StatisticsActivity.this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The saved language is read before the context is attached, so every resource string,
        // including the error toast text, comes from that locale.
        SharedPreferences prefs = base.getSharedPreferences("Locale", Context.MODE_PRIVATE);
        String lang = prefs.getString("Language", "en"); //en is the default value.

        super.attachBaseContext(LocaleHelper.wrap(base, lang));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Compared with the global background so the image is reloaded only when it has changed
        // since it was last shown.
        if (currentBackground != Constants.getInstance().appBackground) {
            currentBackground = Constants.getInstance().appBackground;

            // background
            ImageView background = findViewById(R.id.background);
            int backgroundId = getResources().getIdentifier("bg_" + currentBackground, "drawable", getPackageName());

            if (background != null) {
                try {
                    GlideApp.with(this).load(backgroundId).into(background);
                } catch (Exception | OutOfMemoryError ex) {
                    Log.v("TAG", "OOM happened");
                }
            }
        }

        // Statistics are recomputed on every resume, so entries added or edited on other screens
        // appear when returning here.
        GetData getData = new GetData();
        getData.execute();
    }

    @Override
    protected void onDestroy() {
        // Frees Glide's in-memory image cache before the activity goes away.
        GlideApp.get(this).clearMemory();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Flurry sessions start here and end in onStop, matching the screen's visible lifetime. An
        // IllegalStateException from the agent is ignored so that it does not stop the screen.
        try {
            if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                FlurryAgent.onStartSession(this);
        } catch (IllegalStateException ex) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                FlurryAgent.onEndSession(this);
        } catch (IllegalStateException ex) {

        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished; back instead brings MainActivity
        // forward, just as the home button does.
        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
            FlurryAgent.logEvent("App_home");

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
}
