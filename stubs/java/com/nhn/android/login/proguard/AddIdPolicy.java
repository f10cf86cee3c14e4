/*
 * Stand-in for the sign-in library's id list policy, which can't be had here: the ids signed in
 * on this device, each with its sign-in cookie while it has one, kept in SharedPreferences.
 */
package com.nhn.android.login.proguard;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nhn.android.login.NLoginManager;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 간편 로그인 아이디 목록. The newest id comes first; at most MAX_ID_COUNT ids are kept.
 */
public class AddIdPolicy {
    public static final int MAX_ID_COUNT = 3;

    private static final String KEY_IDS = "ids";
    private static final String KEY_TOKEN_PREFIX = "token_";

    private static SharedPreferences prefs(Context context) {
        if (context == null) {
            return null;
        }
        return context.getApplicationContext().getSharedPreferences("nlogin_ids_" + AccountTypeConfig.accountType,
                Context.MODE_PRIVATE);
    }

    private static ArrayList<String> readIds(SharedPreferences prefs) {
        ArrayList<String> ids = new ArrayList<String>();
        if (prefs == null) {
            return ids;
        }
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY_IDS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getString(i));
            }
        } catch (Exception e) {
            ids.clear();
        }
        return ids;
    }

    private static void writeIds(SharedPreferences prefs, ArrayList<String> ids) {
        prefs.edit().putString(KEY_IDS, new JSONArray(ids).toString()).commit();
    }

    /**
     * Every kept id, newest first.
     */
    public static ArrayList<String> getAllIds() {
        return readIds(prefs(NLoginManager.getContext()));
    }

    /**
     * The kept ids but excludeId (usually the signed-in one). Null excludes nothing.
     */
    public static ArrayList<String> getIdList(String excludeId) {
        ArrayList<String> ids = getAllIds();
        if (excludeId != null) {
            ids.remove(excludeId);
        }
        return ids;
    }

    /**
     * The sign-in cookie kept for the id, or "" when only the id is kept.
     */
    public static String getIdData(String id) {
        SharedPreferences prefs = prefs(NLoginManager.getContext());
        return prefs == null ? "" : prefs.getString(KEY_TOKEN_PREFIX + id, "");
    }

    /**
     * A non-empty id without spaces.
     */
    public static boolean isValid(String id) {
        return !TextUtils.isEmpty(id) && !id.matches(".*\\s.*");
    }

    public static boolean canAddId(Context context) {
        return readIds(prefs(context)).size() < MAX_ID_COUNT;
    }

    /**
     * The description of the list is shown while another id can still be added.
     */
    public static boolean shouldShowDesc() {
        return getAllIds().size() < MAX_ID_COUNT;
    }

    /**
     * Keeps the id first in the list with its sign-in cookie. Past MAX_ID_COUNT the oldest id goes.
     */
    public static void addId(Context context, String id, String token) {
        if (!isValid(id)) {
            return;
        }
        SharedPreferences prefs = prefs(context);
        ArrayList<String> ids = readIds(prefs);
        ids.remove(id);
        ids.add(0, id);
        SharedPreferences.Editor editor = prefs.edit();
        while (ids.size() > MAX_ID_COUNT) {
            editor.remove(KEY_TOKEN_PREFIX + ids.remove(ids.size() - 1));
        }
        editor.putString(KEY_TOKEN_PREFIX + id, token == null ? "" : token).commit();
        writeIds(prefs, ids);
    }

    /**
     * Forgets the id's sign-in cookie; the id stays in the list.
     */
    public static void removeToken(Context context, String id) {
        prefs(context).edit().remove(KEY_TOKEN_PREFIX + id).commit();
    }

    /**
     * Removes the id from the list. When it is the signed-in id and logout is true, it is also
     * signed out. The callback runs on the handler's thread (the main thread for null), with true
     * when the id was in the list.
     */
    public static void deleteId(Context context, String id, boolean logout,
            final AccountManagerCallback<Boolean> callback, Handler handler) {
        SharedPreferences prefs = prefs(context);
        ArrayList<String> ids = readIds(prefs);
        final boolean removed = ids.remove(id);
        prefs.edit().remove(KEY_TOKEN_PREFIX + id).commit();
        writeIds(prefs, ids);

        if (logout && id != null && id.equals(NLoginManager.getEffectiveId())) {
            NLoginManager.nonBlockingLogout(context, true, null);
        }

        if (callback == null) {
            return;
        }
        final AccountManagerFuture<Boolean> future = new AccountManagerFuture<Boolean>() {
            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public Boolean getResult() {
                return removed;
            }

            @Override
            public Boolean getResult(long timeout, TimeUnit unit) {
                return removed;
            }
        };
        Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
        target.post(new Runnable() {
            @Override
            public void run() {
                callback.run(future);
            }
        });
    }
}
