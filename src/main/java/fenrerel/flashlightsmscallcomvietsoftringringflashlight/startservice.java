/*
 * Declares a service that accepts no bindings: onBind returns null, and the class defines nothing
 * else.
 */
package fenrerel.flashlightsmscallcomvietsoftringringflashlight;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class startservice extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
