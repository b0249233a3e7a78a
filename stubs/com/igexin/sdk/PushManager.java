// Stand-in for the GeTui push SDK (not served by any registry): initialization starts the push
// service that the app hands it, as the SDK does. No push server is rebuilt.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends PushService> pushService) {
        context.startService(new Intent(context, pushService));
    }

    /** The SDK delivers its callbacks to this service; here a run or test calls them itself. */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
    }
}
