/*
 * Checks phone-call handling in two ways. One test sends real broadcasts through the app and looks
 * at the flashlight blink state for each ringer mode and switch setting. The other feeds
 * phone-state intents straight into a recording subclass and checks which call events come out, in
 * order. Intents are built by small helpers that fill in the same extras the receiver reads.
 */
package fenrerel.flashlightsmscallcomvietsoftringringflashlight;

import static fenrerel.flashlightsmscallcomvietsoftringringflashlight.MainActivityTest.await;
import static fenrerel.flashlightsmscallcomvietsoftringringflashlight.MainActivityTest.blinks;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {
    /**
     * Builds a phone-state broadcast. A null number leaves the extra null, which the receiver
     * passes on as the number when the state is RINGING.
     */
    private static Intent state(String state, String number) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
    }

    /**
     * Builds the outgoing-call broadcast, whose number the receiver holds until the next OFFHOOK.
     */
    private static Intent outgoing(String number) {
        return new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
    }

    /** Rings in the given ringer mode and returns the blink count that the ring started. */
    private static int ring(Context context, int ringerMode, String stop) throws Exception {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(ringerMode);
        // Records the log size first, so the wait below only matches blink lines written by this
        // ring.
        int before = blinks().size();
        send(context, state(TelephonyManager.EXTRA_STATE_RINGING, "555"));
        // Read right after the ring is delivered, before the stop broadcasts reset it.
        int count = flashlight.maxlan;
        // Sending stop and then IDLE covers both endings. With stop equal to IDLE, the second IDLE
        // is a repeat that the receiver drops.
        send(context, state(stop, null), state(TelephonyManager.EXTRA_STATE_IDLE, null));
        assertEquals(0, flashlight.maxlan);
        // The test only waits for a final "--0" blink line when the ring started blinking. A
        // silent ring never logs one.
        if (count > 0)
            await(() -> blinks().size() > before && blinks().get(blinks().size() - 1).endsWith("--0"));
        return count;
    }

    private static void send(Context context, Intent... intents) {
        for (Intent intent : intents)
            context.sendBroadcast(intent);
        // Broadcasts are queued on the main looper. Idling it makes the app's receivers run before
        // send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ringBlinksWhenTheSwitchForTheRingerModeIsOnAndAnswerOrMissStopsIt() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        String answer = TelephonyManager.EXTRA_STATE_OFFHOOK, miss = TelephonyManager.EXTRA_STATE_IDLE;
        assertEquals(5555666, ring(activity, AudioManager.RINGER_MODE_NORMAL, answer));
        // After a ring, the speed matches the saved default, which MainActivityTest shows as
        // slider progress 70 stored as 30.
        assertEquals(30, flashlight.speed);
        assertEquals(0, ring(activity, AudioManager.RINGER_MODE_SILENT, miss));
        assertEquals(5555666, ring(activity, AudioManager.RINGER_MODE_VIBRATE, miss));
        // Each click flips the default bell-on, silent-off, vibrate-on settings. The expected
        // results for the three ringer modes invert accordingly.
        activity.findViewById(R.id.sw_bell).performClick();
        activity.findViewById(R.id.sw_sl).performClick();
        activity.findViewById(R.id.sw_vib).performClick();
        assertEquals(0, ring(activity, AudioManager.RINGER_MODE_NORMAL, miss));
        assertEquals(5555666, ring(activity, AudioManager.RINGER_MODE_SILENT, answer));
        assertEquals(0, ring(activity, AudioManager.RINGER_MODE_VIBRATE, answer));
    }

    /**
     * Calls onReceive directly, without broadcast delivery or the looper, and records each event
     * as text.
     */
    static class Recorder extends PhonecallReceiver {
        final List<String> calls = new ArrayList<>();

        void receive(Context context, Intent... intents) {
            for (Intent intent : intents)
                onReceive(context, intent);
        }

        protected void onIncomingCallReceived(Context ctx, String number, Date start) {
            calls.add("received " + number);
        }

        protected void onIncomingCallAnswered(Context ctx, String number, Date start) {
            calls.add("answered " + number);
        }

        protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
            // The suffix appears only if the end time is earlier than the start. The expected list
            // has none.
            calls.add("ended " + number + (end.before(start) ? " before start" : ""));
        }

        protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
            calls.add("outgoing " + number);
        }

        protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
            calls.add("outgoing ended " + number + (end.before(start) ? " before start" : ""));
        }

        protected void onMissedCall(Context ctx, String number, Date start) {
            calls.add("missed " + number);
        }
    }

    @Test
    public void phoneStatesBecomeCallEvents() {
        Context context = Robolectric.setupActivity(MainActivity.class);
        String ringing = TelephonyManager.EXTRA_STATE_RINGING, offhook = TelephonyManager.EXTRA_STATE_OFFHOOK;
        Intent idle = state(TelephonyManager.EXTRA_STATE_IDLE, null);
        Recorder recorder = new Recorder();
        // The repeated RINGING is dropped, so 111 gives received, answered, ended.
        recorder.receive(context, state(ringing, "111"), state(ringing, "111"), state(offhook, null), idle);
        // RINGING then IDLE gives missed. The second IDLE is a repeat and is dropped.
        recorder.receive(context, state(ringing, "222"), idle, idle);
        // OFFHOOK from IDLE is outgoing and uses the number saved by the outgoing broadcast. The
        // following IDLE ends it as outgoing because isIncoming was cleared.
        recorder.receive(context, outgoing("333"), state(offhook, null), idle);
        // Checks that RINGING after an outgoing call sets isIncoming again, so the hang-up reports
        // ended rather than outgoing ended.
        recorder.receive(context, state(ringing, "444"), state(offhook, null), idle);
        assertEquals(List.of("received 111", "answered 111", "ended 111", "received 222", "missed 222",
                "outgoing 333", "outgoing ended 333", "received 444", "answered 444", "ended 444"),
                recorder.calls);
    }
}
