/*
 * Settings screen for the flash alerts. onCreate copies the database if needed, loads the
 * settings, sets the switches and seek bars from them, and wires each control to write its value
 * back through the helper. The test button starts a blink with the saved count and speed, and the
 * stop button ends it through the shared maxlan. A counter shared by the silent switch and both
 * buttons shows an ad on every fifth press.
 */
package fenrerel.flashlightsmscallcomvietsoftringringflashlight;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class MainActivity extends AppCompatActivity {
    public DataBaseHelper db = null;
    /**
     * Counts presses of the silent switch and of the test and stop buttons together. An ad is
     * shown when the count is a multiple of 5 before it is incremented, which means on the 1st,
     * 6th and 11th press.
     */
    int biendiem = 0;
    private StartAppAd startAppAd = new StartAppAd(this);

    @Override
    public void onBackPressed() {
        // The ad SDK sees the back press before the activity handles it.
        startAppAd.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        startAppAd.showAd();
        startAppAd.loadAd();
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The navigation button only shows a toast; it does not close the
                        // activity.
                        Toast.makeText(MainActivity.this, "back", Toast.LENGTH_SHORT).show();
                    }
                }
        );

        db = new DataBaseHelper(this);
        // createDatabase must run before getData, which opens the copied file directly and would
        // fail if the file were missing.
        db.createDatabase();
        db.getData();

        Switch sw_incall = (Switch) findViewById(R.id.sw_call);
        // Switches are only ever checked here, so a stored value other than 1 leaves the layout's
        // default state.
        if (db.CALL == 1)
            sw_incall.setChecked(true);

        Switch sw_inSMS = (Switch) findViewById(R.id.sw_sms);
        if (db.SMS == 1)
            sw_inSMS.setChecked(true);

        Switch sw_Ringring = (Switch) findViewById(R.id.sw_bell);
        if (db.RINGRING == 1)
            sw_Ringring.setChecked(true);

        Switch sw_Silent = (Switch) findViewById(R.id.sw_sl);
        if (db.SILENT == 1)
            sw_Silent.setChecked(true);

        Switch sw_vb = (Switch) findViewById(R.id.sw_vib);
        if (db.VIBRATE == 1)
            sw_vb.setChecked(true);

        // Each switch writes 1 or 0 on click. The write goes only to the database, so db's fields
        // stay stale until the next getData.
        sw_incall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sw_incall.isChecked()) {
                    updateCALL(1);
                } else
                    updateCALL(0);
            }
        });

        sw_inSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sw_inSMS.isChecked()) {
                    updateSMS(1);
                } else
                    updateSMS(0);
            }
        });

        sw_Ringring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sw_Ringring.isChecked()) {
                    updateRingring(1);
                } else
                    updateRingring(0);
            }
        });

        sw_Silent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sw_Silent.isChecked()) {
                    updateSilent(1);
                } else
                    updateSilent(0);
                if (biendiem % 5 == 0) {
                    startAppAd.showAd();
                    startAppAd.loadAd();
                }
                biendiem++;
            }
        });

        sw_vb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sw_vb.isChecked()) {
                    updateVibrate(1);
                } else
                    updateVibrate(0);
            }
        });

        SeekBar sbspeed = (SeekBar) findViewById(R.id.sbspeeds);
        // The speed bar is inverted: SPEEDCALL 30 shows as 70, and dragging to 80 stores 20. A
        // fuller bar therefore means a shorter delay and faster blinking.
        sbspeed.setProgress(100 - db.SPEEDCALL);
        SeekBar sbtimes = (SeekBar) findViewById(R.id.sb_times);
        sbtimes.setProgress(db.REPEATSMS);
        TextView tvtime = (TextView) findViewById(R.id.textView3);
        tvtime.setText(db.REPEATSMS + "Time(s)");

        sbspeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Starts at the stored value, so a touch that doesn't move the bar writes the same
            // value back.
            int progressChanged = db.SPEEDCALL;

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressChanged = 100 - progress;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is saved only when the user lets go, not on each step of the drag.
                updateSpeed(progressChanged);
            }
        });

        sbtimes.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progressChanged = db.REPEATSMS;

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressChanged = progress;
                // The label follows the drag live, while the count is saved only on release.
                tvtime.setText(progressChanged + "Time(s)");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                updateRepeat(progressChanged);
            }
        });

        Button bt_start = (Button) findViewById(R.id.bt_test);
        Button bt_stop = (Button) findViewById(R.id.bt_stoptest);

        bt_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flashlight f = new flashlight();
                // Reloads the settings first, because the listeners above write to the database
                // without updating db's fields.
                db.getData();
                // REPEATSMS is the blink count and SPEEDCALL the step delay; each press makes a
                // new flashlight, which opens its own camera.
                f.StartCam(db.REPEATSMS, db.SPEEDCALL);

                if (biendiem % 5 == 0) {
                    startAppAd.showAd();
                    startAppAd.loadAd();
                }
                biendiem++;
            }
        });
        bt_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                db.getData();
                // maxlan is static, so this stops whichever blink thread is running.
                flashlight.maxlan = 0;
                if (biendiem % 5 == 0) {
                    startAppAd.showAd();
                    startAppAd.loadAd();
                }
                biendiem++;
            }
        });
    }

    public void updateCALL(int st) {
        db.updateCALL(st);
    }

    public void updateSMS(int st) {
        db.updateSMS(st);
    }

    public void updateVibrate(int st) {
        db.updateVibrate(st);
    }

    public void updateSilent(int st) {
        db.updateSILENT(st);
    }

    public void updateRingring(int st) {
        db.updateRingRing(st);
    }

    public void updateSpeed(int st) {
        db.updateSPEEDCall(st);
    }

    public void updateRepeat(int st) {
        db.updateRepeatsms(st);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings menu item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
