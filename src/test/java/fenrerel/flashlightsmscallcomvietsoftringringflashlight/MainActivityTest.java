/*
 * Drives MainActivity and the flashlight under Robolectric. Blinking and ads are observed through
 * log lines, saved settings by reloading them through the database helper, and open database
 * handles through the process's file descriptors. Blinking runs off the test thread, so checks
 * poll with await until a condition holds or ten seconds pass. The static helpers are also used by
 * CallReceiverTest.
 */
package fenrerel.flashlightsmscallcomvietsoftringringflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Polls every millisecond. It fails with "timed out" once ten seconds pass without the
     * condition holding.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(1);
        }
    }

    /** The blink thread's log lines, "cycle--speed--maxlan". */
    static List<String> blinks() {
        // Each line has the form "cycle--speed--maxlan". A blink run ends with a line whose maxlan
        // is 0.
        return ShadowLog.getLogsForTag("----").stream().map(item -> item.msg).toList();
    }

    static long ads() {
        // Counts only showAd entries. Other calls logged under the same tag are skipped.
        return ShadowLog.getLogsForTag("StartAppAd").stream().filter(item -> item.msg.equals("showAd")).count();
    }

    /** How many of this process's open files are the settings database. */
    static long openDatabaseFiles() throws Exception {
        long open = 0;
        // Each entry in /proc/self/fd is a link to an open file, so this needs a /proc filesystem,
        // as on Linux.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // A descriptor can close between listing and reading its link. That case is
                // skipped rather than failing the count.
                if (Files.readSymbolicLink(fd.toPath()).toString().endsWith(DataBaseHelper.DATABASE_NAME))
                    open++;
            } catch (NoSuchFileException closedSinceListed) {
            }
        }
        return open;
    }

    private static DataBaseHelper saved(MainActivity activity) {
        // A fresh helper, so the fields reflect what is in the database now rather than the
        // activity's copy.
        DataBaseHelper db = new DataBaseHelper(activity);
        db.getData();
        return db;
    }

    @Test
    public void opensShowingTheBundledSettings() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(((Switch) activity.findViewById(R.id.sw_call)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.sw_sms)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.sw_bell)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.sw_sl)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.sw_vib)).isChecked());
        // The speed slider shows 70 while the saved speed is 30, as slidersSaveWhenTheDragEnds
        // shows.
        assertEquals(70, ((SeekBar) activity.findViewById(R.id.sbspeeds)).getProgress());
        assertEquals(5, ((SeekBar) activity.findViewById(R.id.sb_times)).getProgress());
        // The label is the repeat count followed by "Time(s)".
        assertEquals("5Time(s)", ((TextView) activity.findViewById(R.id.textView3)).getText().toString());
    }

    @Test
    public void laterStartKeepsWhatWasSaved() {
        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        assertTrue(first.getDatabasePath(DataBaseHelper.DATABASE_NAME).exists());
        first.findViewById(R.id.sw_sms).performClick();
        // The second activity reads the switch state that the first one wrote.
        MainActivity later = Robolectric.setupActivity(MainActivity.class);
        assertTrue(((Switch) later.findViewById(R.id.sw_sms)).isChecked());
    }

    @Test
    public void firstStartAndSwitchesLeaveNoDatabaseOpen() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Checks that no settings database file is left open after setup or after the switch
        // clicks.
        assertEquals(0, openDatabaseFiles());
        for (int i = 0; i < 3; i++)
            activity.findViewById(R.id.sw_call).performClick();
        assertEquals(0, openDatabaseFiles());
    }

    @Test
    public void eachSwitchSavesItsOwnColumn() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Each switch is clicked once, flipping its default from opensShowingTheBundledSettings.
        // Call 1 becomes 0, SMS 0 becomes 1, and so on.
        for (int id : new int[] {R.id.sw_call, R.id.sw_sms, R.id.sw_bell, R.id.sw_sl, R.id.sw_vib})
            activity.findViewById(id).performClick();
        DataBaseHelper db = saved(activity);
        assertEquals(0, db.CALL);
        assertEquals(1, db.SMS);
        assertEquals(0, db.RINGRING);
        assertEquals(1, db.SILENT);
        assertEquals(0, db.VIBRATE);
    }

    @Test
    public void slidersSaveWhenTheDragEnds() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        SeekBar speed = (SeekBar) activity.findViewById(R.id.sbspeeds);
        SeekBar times = (SeekBar) activity.findViewById(R.id.sb_times);
        for (SeekBar touched : new SeekBar[] {speed, times}) {
            // Touching and releasing without moving still saves the current values.
            shadowOf(touched).getOnSeekBarChangeListener().onStartTrackingTouch(touched);
            shadowOf(touched).getOnSeekBarChangeListener().onStopTrackingTouch(touched);
        }
        assertEquals(30, saved(activity).SPEEDCALL);
        assertEquals(5, saved(activity).REPEATSMS);
        // setProgress alone updates the label but saves nothing. The next check sees the old
        // speed, 30.
        speed.setProgress(80);
        times.setProgress(7);
        assertEquals("7Time(s)", ((TextView) activity.findViewById(R.id.textView3)).getText().toString());
        assertEquals(30, saved(activity).SPEEDCALL);
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        shadowOf(times).getOnSeekBarChangeListener().onStopTrackingTouch(times);
        DataBaseHelper db = saved(activity);
        // Progress 80 is saved as speed 20, just as progress 70 is saved as 30.
        assertEquals(20, db.SPEEDCALL);
        assertEquals(7, db.REPEATSMS);
        // The times slider writes REPEATSMS only, so REPEATCALL keeps its value of 5.
        assertEquals(5, db.REPEATCALL);
    }

    @Test
    public void testButtonBlinksTheSavedCountAndStopButtonStopsIt() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Sets the count and speed directly, so the test button's blink run can be predicted line
        // by line.
        activity.updateRepeat(3);
        activity.updateSpeed(2);
        activity.findViewById(R.id.bt_test).performClick();
        assertEquals(2, flashlight.speed);
        await(() -> blinks().size() == 3);
        // The pause lets any extra cycle show up before the exact list is compared.
        Thread.sleep(100);
        assertEquals(List.of("0--2--3", "1--2--3", "2--2--3"), blinks());

        ShadowLog.clear();
        activity.updateRepeat(50);
        activity.findViewById(R.id.bt_test).performClick();
        await(() -> blinks().size() == 2);
        // Stopping mid-run makes the thread log a final line ending "--0" and then nothing more.
        activity.findViewById(R.id.bt_stoptest).performClick();
        await(() -> blinks().get(blinks().size() - 1).endsWith("--0"));
        int cycles = blinks().size();
        // The log size is checked again after a pause, so no cycle keeps running after the stop.
        Thread.sleep(100);
        assertEquals(cycles, blinks().size());
        assertTrue(cycles < 50);
    }

    @Test
    public void blinkTurnsTheTorchOnAndOffThenReleasesTheCamera() throws Exception {
        flashlight f = new flashlight();
        // Robolectric's shadow camera records preview and flash mode, so the torch state can be
        // read back.
        f.StartCam(2, 40);
        Camera camera = f.camera;
        await(() -> shadowOf(camera).isPreviewing()
                && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode()));
        // The blink clears its camera field once it finishes. That is the sign it has released the
        // camera.
        await(() -> f.camera == null);
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(shadowOf(camera).isPreviewing());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    @Test
    public void stopFlashEndsTheBlinkAndReleasesTheCamera() throws Exception {
        flashlight f = new flashlight();
        // The large first argument keeps the blink running when stopFlash is called.
        f.StartCam(1000, 2);
        Camera camera = f.camera;
        await(() -> blinks().size() == 2);
        f.stopFlash();
        await(() -> f.camera == null);
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(blinks().size() < 1000);
    }

    @Test
    public void adsShowAtStartThenOnTheFirstAndEveryFifthClick() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(1, ads());
        activity.findViewById(R.id.sw_sl).performClick();
        // The first click shows an ad.
        assertEquals(2, ads());
        for (int i = 0; i < 4; i++)
            activity.findViewById(R.id.bt_stoptest).performClick();
        // Clicks two to five show none.
        assertEquals(2, ads());
        activity.findViewById(R.id.sw_sl).performClick();
        // The sixth click, five after the first, shows the next ad.
        assertEquals(3, ads());
        activity.findViewById(R.id.sw_call).performClick();
        assertEquals(3, ads());
        activity.onBackPressed();
        // Index 6 counts every call logged under the ad tag, not only showAd. This makes it the
        // seventh entry.
        assertEquals("onBackPressed", ShadowLog.getLogsForTag("StartAppAd").get(6).msg);
    }

    @Test
    public void toolbarBackShowsToast() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The toolbar's navigation button is an ImageButton child, so the loop finds and clicks
        // it.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        assertEquals("back", ShadowToast.getTextOfLatestToast());
    }
}
