/*
 * Blinks the camera flash on a background thread. StartCam stores the count and speed in static
 * fields, opens the camera, sets a 50% duty cycle and starts a LedPwmThread. That thread turns the
 * torch on and off until the count is reached or its running flag is cleared. Because maxlan and
 * speed are static, any instance or caller can change the count or speed that a running thread
 * sees.
 */
package fenrerel.flashlightsmscallcomvietsoftringringflashlight;

import android.content.Context;
import android.hardware.Camera;
import android.os.CountDownTimer;
import android.util.Log;

public class flashlight {
    public Camera camera;
    public CountDownTimer counter = null;
    public Context context = null;
    Camera.Parameters params;
    private boolean isFlashOn;
    private boolean hasFlash;
    private LedPwmThread m_ledPwmThread = null;
    private final int m_pwmMax = 10;
    /**
     * Out of m_pwmMax steps, the number in each cycle during which the torch is on.
     */
    private int m_pwmValue = m_pwmMax;
    public static int maxlan = 0;
    public static int speed = 0;

    public void StartCam(int count,  int speedValue)
    {
        maxlan=count;
        speed=speedValue;
        getCamera();
        // 0.5 gives m_pwmValue = floor(10 × 0.5) = 5, so each cycle is speed×5 ms on and speed×5
        // ms off; with speed 20 that is 100 ms each.
        setLedBrightness(0.5f,speedValue);
        m_ledPwmThread = new LedPwmThread();
        m_ledPwmThread.setRunning(true);
        m_ledPwmThread.start();
    }

    private void getCamera()
    {
        if (camera == null)
            try {
                // If opening fails the error is dropped and camera stays null, so the thread's run
                // returns at once without blinking.
                camera = Camera.open();
                params = camera.getParameters();
            } catch (Exception e) {
            }
    }

    private void turnOnFlash()
    {
        // The null check returns early once the camera has been released, leaving isFlashOn
        // unchanged.
        if (!isFlashOn) {
            if (camera == null || params == null) {
                return;
            }
            getCamera();
            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
            camera.startPreview();
            isFlashOn = true;
        }
    }

    public void stopFlash()
    {
        // Must follow StartCam, since the thread field is null before that.
        m_ledPwmThread.setRunning(false);
    }

    private void turnOffFlash()
    {
        if (isFlashOn) {
            if (camera == null || params == null) {
                return;
            }
            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            camera.stopPreview();
            isFlashOn = false;
        }
    }

    public void setLedBrightness(float brightness,int timedelay1)
    {
        if (brightness < 0.0f) {
            brightness = 0.0f;
        }

        if (brightness > 1.0f)
        {
            brightness = 1.0f;
        }

        m_pwmValue = (int)Math.floor(m_pwmMax * brightness);

    }

    public class LedPwmThread extends Thread
    {
        /**
         * Marked volatile so that a setRunning call from another thread is seen by the loop.
         */
        private volatile boolean m_running = false;
        public void setRunning(boolean running)
        {
            m_running = running;
        }

        private synchronized void stopThread(Thread theThread)
        {
        }

        // Blinks the flash until maxlan cycles have run, then releases the camera
        @Override
        public void run()
        {
            int solan=0;
            if(camera==null) return;
            Camera held = camera;
            camera.getParameters();

            while(m_running)
            {
                // The count check comes before the blink. With maxlan 3, passes 0 and 1 blink, and
                // pass 2 releases the camera, so the on and off calls in that pass return early on
                // the null camera. That gives 2 flashes; a count of 0 or 1 gives none.
                if(maxlan<=solan+1)
                {
                    Thread.currentThread().interrupt();
                    m_ledPwmThread=null;
                    m_running=false;
                    m_ledPwmThread = new LedPwmThread();
                    camera.release();
                    camera=null;
                }
                Log.d("----",solan+"--"+speed+"--"+maxlan);
                solan++;
                if (m_pwmValue > 0)
                {
                    turnOnFlash();
                    try {
                        Thread.sleep(speed*m_pwmValue, 0);
                    } catch (InterruptedException ex) {

                    }
                }

                if (m_pwmValue < m_pwmMax)
                {
                    turnOffFlash();
                    try {
                        Thread.sleep(speed*(m_pwmMax - m_pwmValue), 0);
                    } catch (InterruptedException ex) {

                    }
                }
            }
            // Stopped by stopFlash before the last cycle: this thread still holds its camera, so
            // release it.
            if (camera == held) {
                camera.release();
                camera = null;
            }

        }
    }


}
