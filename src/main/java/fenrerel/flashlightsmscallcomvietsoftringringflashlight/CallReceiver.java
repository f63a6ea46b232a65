/*
 * Starts the flash blinking when a call rings and stops it on each later call event. On ringing,
 * the code reloads the saved settings and checks the current ringer mode against them. Answered,
 * ended, outgoing-started and missed calls set the shared maxlan to 0, so the blink loop ends on
 * its next pass.
 */
package fenrerel.flashlightsmscallcomvietsoftringringflashlight;

import android.content.Context;
import android.media.AudioManager;

import java.util.Date;

public class CallReceiver extends PhonecallReceiver
{
    DataBaseHelper db = null;
    flashlight f = new flashlight();
    @SuppressWarnings("deprecation")
    @Override
    protected void onIncomingCallReceived(Context ctx, String number, Date start)
    {
        // Settings are read from the database on each ring, so changes saved in the activity apply
        // to the next call.
        db = new DataBaseHelper(ctx);
        db.getData();
        int ring=0;
        AudioManager am = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
        switch(am.getRingerMode())
        {
            case AudioManager.RINGER_MODE_SILENT:
                ring=0;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                ring=1;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                ring=2;
                break;
            default:
                break;
        }
        // Silent maps to 0, vibrate to 1 and normal to 2, and an unknown mode stays 0. The large
        // count passed to StartCam keeps the flash blinking until a call event resets maxlan.
        if((ring == 0 && db.SILENT == 1) || (ring == 1 && db.VIBRATE == 1) || (ring == 2 && db.RINGRING == 1))
            f.StartCam(5555666, db.SPEEDCALL);
    }

    @Override
    protected void onIncomingCallAnswered(Context ctx, String number, Date start)
    {
        f.maxlan=0;

    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end)
    {
        f.maxlan=0;
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start)
    {
        f.maxlan=0;
    }
    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end)
    {

    }
    @Override
    protected void onMissedCall(Context ctx, String number, Date start)
    {
        f.maxlan=0;
    }
}
