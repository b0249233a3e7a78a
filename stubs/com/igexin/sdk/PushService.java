// Stand-in for the GeTui push SDK (not served by any registry): the push service that the app
// declares and hands the SDK. It keeps no connection to a push server.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
