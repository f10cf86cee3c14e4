/*
 * Stand-in for the push client library (NPushMessaging), which can't be had here. There is no push
 * server: register makes a token on the device (a random UUID kept in SharedPreferences per push
 * type) and hands it to the app's push service by starting it with
 *
 *   action  NNIIntent.ACTION_FROM_NNI_REGISTRATION  ("com.nhn.nni.intent.REGISTRATION")
 *   extras  NNIIntent.EXTRA_TARGET_ID ("targetId")        the token
 *           NNIIntent.EXTRA_APPLICATION_SERVICE_ID ("serviceid")  the service id
 *           NPushMessaging.EXTRA_PUSH_TYPE ("pushType")   the push type (16 = NNI)
 *
 * A message reaches the service's onMessage through an intent with action
 * NNIIntent.ACTION_FROM_NNI_MESSAGE ("com.nhn.nni.intent.RECEIVE"), the payload in
 * NNIIntent.PARAM_MESSAGE ("message") and the push type in "pushType" (see NPushBaseIntentService).
 * The push service (a NPushBaseIntentService subclass) must declare both actions in its
 * intent filter.
 */
package com.nhn.npush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.nhn.nni.NNIIntent;

import java.util.List;
import java.util.UUID;

public class NPushMessaging {

    private static final String TAG = "NPushMessaging";

    public static final String EXTRA_PUSH_TYPE = "pushType";

    static final String PREF_NAME = "npush_tokens";
    static final String PREF_TOKEN_PREFIX = "token_";

    /**
     * Throws IllegalStateException when no service of this package handles the registration
     * action, since registration could not reach anyone.
     */
    public static void checkManifest(Context context, int pushType) {
        Intent intent = new Intent(NNIIntent.ACTION_FROM_NNI_REGISTRATION);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (services == null || services.isEmpty()) {
            throw new IllegalStateException("no push service declared for " + NNIIntent.ACTION_FROM_NNI_REGISTRATION
                    + " (push type " + pushType + ")");
        }
    }

    /**
     * Makes (or reuses) this device's token for the push type and delivers it to the push service.
     */
    public static void register(Context context, String serviceId, int pushType) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(PREF_TOKEN_PREFIX + pushType, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(PREF_TOKEN_PREFIX + pushType, token).commit();
        }

        Intent intent = new Intent(NNIIntent.ACTION_FROM_NNI_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(NNIIntent.EXTRA_TARGET_ID, token);
        intent.putExtra(NNIIntent.EXTRA_APPLICATION_SERVICE_ID, serviceId);
        intent.putExtra(EXTRA_PUSH_TYPE, pushType);
        Log.d(TAG, "register " + serviceId + " type " + pushType + " token " + token);
        context.startService(intent);
    }

    /**
     * The token register made for the push type, or null before the first register.
     */
    public static String getDeviceId(Context context, int pushType) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(PREF_TOKEN_PREFIX + pushType, null);
    }
}
