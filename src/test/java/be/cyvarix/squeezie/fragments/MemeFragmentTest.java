/*
 * Drives the meme editor inside a fully set-up MainActivity under Robolectric, with the pager
 * moved to tab 2, and acts on the fragment's real views. Every test goes through the same helpers:
 * pick clicks a thumbnail row, type sets caption text, pressNext fires the toolbar's next menu
 * action, and idle advances the paused main looper, which each step needs before the fragment's
 * reaction can be seen. Saving and sharing are checked through their side effects: files in the
 * Squeezie folder on the shadowed external storage, a started chooser, a media-scan broadcast and
 * the snackbar read through Feed.
 */
package be.cyvarix.squeezie.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import be.cyvarix.squeezie.Feed;
import be.cyvarix.squeezie.R;
import be.cyvarix.squeezie.activities.MainActivity;
import be.cyvarix.squeezie.adapters.MainPagerAdapter;

import com.nispok.snackbar.Snackbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The meme editor as the app hosts it: tab 2 of MainActivity's pager.
 */
@RunWith(RobolectricTestRunner.class)
public class MemeFragmentTest {

    private MainActivity activity;
    private MemeFragment fragment;
    private View root;
    /**
     * Folder under the shadowed external storage root where the saved memes and the shared
     * temp.png are expected; setUp builds the path itself rather than reading it from the app.
     */
    private File memesFolder;

    @Before
    public void setUp() {
        // Storage is reported as mounted, so files can be written under it; the failed-save test
        // gets its failure from a file blocking the folder instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The save and share tasks run at once; their results still go through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        memesFolder = new File(Environment.getExternalStorageDirectory(), "Squeezie");

        // Network is turned on before the activity is built; the no-network test turns it off
        // afterwards, and that still changes which branch the share button takes.
        Feed.network(true);
        // setup() runs the activity through create, start and resume, so the pager and its adapter
        // exist before a tab is selected.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Jumps to tab 2 without smooth scrolling; idle(0) then runs the posted work so the
        // fragment and its view exist before they are looked up.
        pager.setCurrentItem(2, false);
        idle(0);
        // The index must match the tab selected above; root is cached once, so every helper
        // searches this same view tree.
        fragment = (MemeFragment) ((MainPagerAdapter) pager.getAdapter()).getFragmentAtIndex(2);
        root = fragment.getView();
    }

    @Test
    public void pickingAPictureFillsTheEditor() {
        pick(3);

        // Row 3 is the fourth picture, hence the _04 resources: the strip row shows the thumbnail
        // and the big image the full picture.
        ImageView row = (ImageView) strip().getChildAt(3).findViewById(R.id.memeImageView);
        assertEquals(R.drawable.meme_04_thumb, shadowOf(row.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.meme_04, shadowOf(image().getDrawable()).getCreatedFromResId());
        assertEquals(ImageView.ScaleType.CENTER_CROP, image().getScaleType());
        assertEquals(View.VISIBLE, caption(R.id.memeEditText1).getVisibility());
        assertEquals(View.VISIBLE, caption(R.id.memeEditText2).getVisibility());
        // Activated marks the chosen row; picking row 5 afterwards moves the mark off row 3.
        assertTrue(strip().getChildAt(3).isActivated());

        pick(5);
        assertFalse(strip().getChildAt(3).isActivated());
        assertTrue(strip().getChildAt(5).isActivated());
    }

    @Test
    public void nextTurnsValidOnlyWithATypedCaption() {
        pick(0);
        // A picture alone does not enable next; each type() idles before the check, so the item
        // reflects the latest text.
        assertFalse(next().isEnabled());

        type(R.id.memeEditText2, "HELLO");
        assertTrue(next().isEnabled());

        // The default caption, or blanks, count as nothing typed.
        type(R.id.memeEditText2, activity.getString(R.string.editText));
        assertFalse(next().isEnabled());
        type(R.id.memeEditText2, "   ");
        assertFalse(next().isEnabled());
        // With the item disabled, firing it through the menu must leave the share sheet closed.
        pressNext();
        assertFalse(fragment.hasClickedNext());
    }

    @Test
    public void nextSlidesTheShareSheetUpAndBackOrATapSlidesItDown() {
        View sheet = root.findViewById(R.id.shareLayout);
        openShareSheet();
        assertTrue(fragment.hasClickedNext());
        assertEquals(View.VISIBLE, sheet.getVisibility());
        // Open means the sheet's top sits its own height above the root's bottom, e.g. a 200 px
        // sheet in an 800 px root has y 600; the 0.5 delta allows for float rounding of the
        // animated position.
        assertEquals(root.getBottom() - sheet.getHeight(), sheet.getY(), 0.5f);
        // While the sheet is open the captions cannot take focus; closing it makes them focusable
        // again.
        assertFalse(caption(R.id.memeEditText1).isFocusable());

        // Back closes the sheet instead of finishing the activity; idle(500) lets the slide-down
        // finish before y is compared with the root's bottom.
        activity.onBackPressed();
        idle(500);
        assertFalse(fragment.hasClickedNext());
        assertFalse(activity.isFinishing());
        assertEquals(root.getBottom(), sheet.getY(), 0.5f);
        assertTrue(caption(R.id.memeEditText1).isFocusable());

        // Next again opens it, and a tap on the picture closes it.
        pressNext();
        idle(500);
        assertEquals(root.getBottom() - sheet.getHeight(), sheet.getY(), 0.5f);
        // A tap on the big picture closes the open sheet the same way back does.
        image().performClick();
        idle(500);
        assertFalse(fragment.hasClickedNext());
        assertEquals(root.getBottom(), sheet.getY(), 0.5f);
    }

    @Test
    public void shareSendsThePictureAsAPngThroughAChooser() {
        openShareSheet();
        root.findViewById(R.id.shareMemeTextview).performClick();
        // idle(0) delivers the share task's result, which runs through the main looper even though
        // the executor ran it at once.
        idle(0);

        // startedChooser drains started activities until it meets ACTION_CHOOSER, so intents
        // started before it are skipped.
        Intent chooser = startedChooser();
        assertNotNull(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The stream Uri is turned back into a file to check it is the fixed temp.png in the memes
        // folder and that bytes were written to it.
        File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(memesFolder, "temp.png"), png);
        assertTrue(png.length() > 0);
        // The share progress bar is gone once sharing has finished.
        assertEquals(View.GONE, root.findViewById(R.id.shareProgressbar).getVisibility());
    }

    @Test
    public void shareWithoutNetworkShowsTheSnackbarInstead() {
        // Switched off after setUp, so the test shows the state is read when sharing, not when the
        // activity was built.
        Feed.network(false);
        openShareSheet();
        root.findViewById(R.id.shareMemeTextview).performClick();
        idle(0);

        assertNull(startedChooser());
        // No temp.png either, so without a connection the picture is not written to disk at all.
        assertFalse(new File(memesFolder, "temp.png").exists());
        assertEquals("Pas de connection internet !", snackbar().getText().toString());
    }

    @Test
    public void saveWritesAPngScansItAndShowsTheGreenSnackbar() {
        openShareSheet();
        root.findViewById(R.id.saveMemeTextview).performClick();
        idle(0);

        File[] saved = memesFolder.listFiles();
        assertEquals(1, saved.length);
        // Exactly one file, named by digits only such as 123456.png, so no temp.png is left beside
        // the saved picture.
        assertTrue(saved[0].getName().matches("\\d+\\.png"));
        assertTrue(saved[0].length() > 0);
        // The saved file is announced by a media-scanner broadcast whose data Uri is that file.
        Intent scan = scanBroadcast();
        assertNotNull(scan);
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
        assertEquals("Image enregistrée dans votre gallerie", snackbar().getText().toString());
        assertEquals(Color.parseColor("#3bba41"), snackbar().getColor());
    }

    @Test
    public void aFailedSaveShowsTheRedSnackbar() throws Exception {
        // A file stands where the app's picture folder should be, so nothing can be written.
        assertTrue(memesFolder.createNewFile());
        // With the folder blocked no scan broadcast goes out, and the snackbar shows the failure
        // text in red instead of green.
        openShareSheet();
        root.findViewById(R.id.saveMemeTextview).performClick();
        idle(0);

        assertNull(scanBroadcast());
        assertEquals("L'image n'a pas pu être enregistrée", snackbar().getText().toString());
        assertEquals(Color.parseColor("#b80c0c"), snackbar().getColor());
    }

    @Test
    public void cancelResetsTheEditor() {
        openShareSheet();
        // The loop reaches the navigation button by type, clicking every ImageView child of the
        // toolbar.
        for (int i = 0; i < toolbar().getChildCount(); i++) {
            // The navigation button shows ic_action_cancel.
            if (toolbar().getChildAt(i) instanceof ImageView) {
                toolbar().getChildAt(i).performClick();
            }
        }
        // idle(500) lets the sheet slide away before the reset state is checked.
        idle(500);

        assertFalse(fragment.hasClickedNext());
        // Cancel puts back the placeholder picture, hides the first caption with its default text,
        // clears the row picked in openShareSheet and disables next.
        assertEquals(R.drawable.img_select_picture, shadowOf(image().getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, caption(R.id.memeEditText1).getVisibility());
        assertEquals(activity.getString(R.string.editText), caption(R.id.memeEditText1).getText().toString());
        assertFalse(strip().getChildAt(2).isActivated());
        assertFalse(next().isEnabled());
    }

    /**
     * Brings the editor to an open share sheet as a user would: picture 2, a real caption, next,
     * then 500 ms for the slide to finish.
     */
    private void openShareSheet() {
        pick(2);
        type(R.id.memeEditText1, "HELLO");
        pressNext();
        idle(500);
    }

    private void pressNext() {
        // Fires next through the toolbar's menu; a disabled item is skipped there rather than
        // handled.
        toolbar().getMenu().performIdentifierAction(R.id.action_next, 0);
    }

    /**
     * Positions are zero-based child indexes in the strip; idle(0) runs whatever the click posts.
     */
    private void pick(int position) {
        strip().getChildAt(position).performClick();
        idle(0);
    }

    private void type(int id, String text) {
        caption(id).setText(text);
        idle(0);
    }

    /**
     * Moves the paused main looper clock forward by millis and runs each task due by then; 0 runs
     * only what is already due.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private ViewGroup strip() {
        // The rows are children of memesList's first child, not of memesList itself.
        return (ViewGroup) ((ViewGroup) root.findViewById(R.id.memesList)).getChildAt(0);
    }

    private ImageView image() {
        return (ImageView) root.findViewById(R.id.memeImageView);
    }

    private EditText caption(int id) {
        return (EditText) root.findViewById(id);
    }

    private Toolbar toolbar() {
        return (Toolbar) activity.findViewById(R.id.toolbar);
    }

    private MenuItem next() {
        return toolbar().getMenu().findItem(R.id.action_next);
    }

    /**
     * Each call consumes the started activities it reads, so a second call would not find the same
     * chooser again.
     */
    private Intent startedChooser() {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private Intent scanBroadcast() {
        // Unlike startedChooser this only reads the list, returning the first media-scanner intent
        // or null when no file was announced.
        for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private Snackbar snackbar() {
        return Feed.snackbar(activity);
    }
}
