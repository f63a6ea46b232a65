/*
 * Turns phone-state and outgoing-call broadcasts into six call events that subclasses handle:
 * answered, ended, missed and so on. Each broadcast's state is compared with the previous one, and
 * the change picks the event. The receiver object is not kept between broadcasts, so the previous
 * state, start time, direction and number are static. They are shared by every subclass and
 * instance in the process.
 */
package fenrerel.flashlightsmscallcomvietsoftringringflashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Turns the phone-state and outgoing-call broadcasts into call events.
 */
public abstract class PhonecallReceiver extends BroadcastReceiver
{
    // Each broadcast reaches a new receiver object, so the call is kept across them here.
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Set on each RINGING or OFFHOOK-from-idle change. An IDLE while already idle returns early,
     * so every callback gets a non-null start.
     */
    private static Date callStartTime;
    /**
     * Only the IDLE branch reads this. It tells a hung-up answered call from an outgoing one.
     */
    private static boolean isIncoming;
    /**
     * Holds the outgoing number from the earlier broadcast until OFFHOOK reports it. A ring
     * overwrites it, with null if the ring carries no number.
     */
    private static String savedNumber;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The outgoing broadcast only records the number and returns. It does not change
        // lastState, so the OFFHOOK that follows still sees the previous state.
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            savedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            return;
        }
        String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // A missing or unrecognised state extra counts as IDLE.
        int state = TelephonyManager.CALL_STATE_IDLE;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr))
            state = TelephonyManager.CALL_STATE_RINGING;
        else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr))
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        // Drops repeats. For example, two RINGING broadcasts for one call give a single received
        // event.
        if (state == lastState)
            return;
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                savedNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                onIncomingCallReceived(context, savedNumber, callStartTime);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // OFFHOOK straight after RINGING is an answer and keeps the ring's start time.
                // OFFHOOK from IDLE is a call placed from this phone.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    onIncomingCallAnswered(context, savedNumber, callStartTime);
                } else {
                    isIncoming = false;
                    callStartTime = new Date();
                    onOutgoingCallStarted(context, savedNumber, callStartTime);
                }
                break;
            default:
                // IDLE straight after RINGING means the call was never answered. Otherwise
                // isIncoming tells which call just ended.
                if (lastState == TelephonyManager.CALL_STATE_RINGING)
                    onMissedCall(context, savedNumber, callStartTime);
                else if (isIncoming)
                    onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
                else
                    onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
        }
        // Updated only after the callback returns. If a callback throws, the state is not recorded
        // and the same change is handled again.
        lastState = state;
    }

    protected abstract void onIncomingCallReceived(Context ctx, String number, Date start);

    protected abstract void onIncomingCallAnswered(Context ctx, String number, Date start);

    protected abstract void onIncomingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onOutgoingCallStarted(Context ctx, String number, Date start);

    protected abstract void onOutgoingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onMissedCall(Context ctx, String number, Date start);
}
