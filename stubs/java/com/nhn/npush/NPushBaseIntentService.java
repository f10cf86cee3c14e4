/*
 * Stand-in for the push client library's base service (NPushBaseIntentService), which can't be
 * had here. It turns the intents described in NPushMessaging into the callbacks:
 *   REGISTRATION with "targetId"                        -> onRegistered(context, token, pushType)
 *   REGISTRATION with "isUnregistered" true             -> onUnregistered(context, token, pushType)
 *   REGISTRATION without a token                        -> onError(context, "error" extra, pushType)
 *   RECEIVE with the payload in "message"               -> onMessage(context, intent, payload, pushType)
 */
package com.nhn.npush;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nhn.nni.NNIIntent;

public abstract class NPushBaseIntentService extends IntentService {

    private static final String TAG = "NPushBaseIntentService";

    public static final String EXTRA_ERROR = "error";

    public NPushBaseIntentService() {
        super("NPushBaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }

        String action = intent.getAction();
        int pushType = intent.getIntExtra(NPushMessaging.EXTRA_PUSH_TYPE, 16);
        Context context = this;

        if (NNIIntent.ACTION_FROM_NNI_REGISTRATION.equals(action)) {
            String token = intent.getStringExtra(NNIIntent.EXTRA_TARGET_ID);
            if (intent.getBooleanExtra(NNIIntent.EXTRA_IS_UNREGISTERED, false)) {
                onUnregistered(context, token, pushType);
            } else if (token != null) {
                onRegistered(context, token, pushType);
            } else {
                onError(context, intent.getStringExtra(EXTRA_ERROR), pushType);
            }
        } else if (NNIIntent.ACTION_FROM_NNI_MESSAGE.equals(action)) {
            onMessage(context, intent, intent.getStringExtra(NNIIntent.PARAM_MESSAGE), pushType);
        } else {
            Log.w(TAG, "unknown action " + action);
        }
    }

    protected abstract void onRegistered(Context context, String registrationId, int pushType);

    protected abstract void onUnregistered(Context context, String registrationId, int pushType);

    protected abstract void onMessage(Context context, Intent intent, String payload, int pushType);

    protected abstract void onError(Context context, String errorId, int pushType);
}
