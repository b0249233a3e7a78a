/*
 * Reports the connection kind from the active network. It gives NONE when there is no active
 * network or it is not connected, WIFI for the Wi-Fi type, and MOBILE for any other connected
 * type.
 */
package com.online.library.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    public enum NetType {
        NONE, WIFI, MOBILE
    }

    public static NetType getNetType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetType.NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetType.WIFI : NetType.MOBILE;
    }
}
