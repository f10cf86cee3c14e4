/*
 * Resolves the package-type prefix used for NNI intent names and caches the client deployment
 * type. PACKAGE_TYPE is fixed at class initialisation from this class's own package name. The
 * client type is loaded lazily from NNIPreferences by getClientType, together with USE_LOCAL_DEX.
 * setClientType can override it at any time, and the override then wins over the stored
 * preference.
 */
package com.nhn.nni;

import android.content.Context;

public class NNIConstant {
    /**
     * Maps each package family to the string used as the prefix for intent actions.
     */
    public enum PackageType {
        GLOBAL("com.nhn.nni"),
        LINE("jp.naver.nni");

        private String mName;
        PackageType(String name) {
            mName = name;
        }

        public String toString() {
            return mName;
        }
    }

    /**
     * Client app들의 배포 타입.
     */
    public enum ClientType {
        REAL("real"),
        REAL_DEBUG("real_debug"),
        BETA("beta"),
        ALPHA("alpha");

        private String mName;
        ClientType(String name) {
            mName = name;
        }

        public String toString() {
            return mName;
        }

        /**
         * Matches without regard to case: "Beta" or "BETA" both give BETA. A null or unmatched
         * string returns null rather than throwing.
         */
        public static ClientType fromString(String type) {
            if (type != null) {
                for (ClientType ct : ClientType.values()) {
                    if (type.equalsIgnoreCase(ct.mName)) {
                        return ct;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Set once when the class loads; NNIIntent builds its action strings from this value.
     */
    public static final PackageType PACKAGE_TYPE = getPackageType();
    public static final String TAG = "NNI";
    public static final int VERSION_CODE = 1;

    protected static final String FILE_PROPERTIES = "npush.properties";
    public static final String KEY_TYPE = "client.type";
    public static final String KEY_DEX = "dex.local";
    public static final String KEY_RECONNECT_COUNT = "reconnect.count";
    /**
     * Cached client type, shared by getClientType and setClientType; null means it has not been
     * loaded or set yet.
     */
    protected static ClientType CLIENT_TYPE = null;
    public static boolean USE_LOCAL_DEX = false;

    public static ClientType getClientType(Context context) {
        // Preferences are read only while the cache is null. If setClientType runs first,
        // USE_LOCAL_DEX is never loaded here and keeps its false default.
        if (CLIENT_TYPE != null) return CLIENT_TYPE;

        CLIENT_TYPE = NNIPreferences.loadLocalClientType(context);
        USE_LOCAL_DEX = NNIPreferences.loadLocalDex(context);
        return CLIENT_TYPE;
    }

    /**
     * 클라이언트의 종류를 수동으로 설정할 수 있다.
     * @param newClientType - 새로 설정할 클라이언트 종류
     * @return 이전에 설정된 클라이언트 타입, null일 수 있음
     */
    public static ClientType setClientType(ClientType newClientType) {
        final ClientType oldClientType = CLIENT_TYPE;
        // A null argument leaves the current type unchanged but still returns it, so callers can
        // use this to read the value.
        if (newClientType != null) CLIENT_TYPE = newClientType;
        return oldClientType;
    }

    static PackageType getPackageType() {
        // Package.toString yields text such as "package com.nhn.nni", so the checks below match on
        // substrings, not exact equality.
        final String packageName = NNIConstant.class.getPackage().toString();
        if (packageName != null) {
            // Checked first, so a name containing both substrings resolves to GLOBAL.
            if (packageName.contains("com.nhn")) {
                return PackageType.GLOBAL;
            } else if (packageName.contains("jp.naver")) {
                return PackageType.LINE;
            }
        }
        return null;
    }
}
