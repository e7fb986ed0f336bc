// Stand-in for the Baidu push SDK's PushManager, which is not served: it binds on the device
// itself and hands the ids to the app's push receiver.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.UUID;

public class PushManager {

    /**
     * Binds this device under the api key and delivers the result to the app's receiver for
     * PushMessageReceiver.ACTION_RECEIVE. The app id follows from the key, the user id from the key
     * and the device, the channel id from the device and the package; a missing key fails the bind.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND);
        intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, id(apiKey + System.nanoTime()));
        if (TextUtils.isEmpty(apiKey)) {
            intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 1);
        } else {
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                    + "/" + context.getPackageName();
            intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
            intent.putExtra(PushMessageReceiver.EXTRA_APP_ID, id(apiKey));
            intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, id(apiKey + "|" + device));
            intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, id(device));
        }
        context.sendBroadcast(intent);
    }

    /**
     * A decimal id derived from the text.
     */
    private static String id(String text) {
        return String.valueOf(UUID.nameUUIDFromBytes(text.getBytes(Charset.forName("UTF-8")))
                .getMostSignificantBits() & Long.MAX_VALUE);
    }
}
