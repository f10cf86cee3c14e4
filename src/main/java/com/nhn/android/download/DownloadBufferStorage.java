package com.nhn.android.download;

import android.os.Build;
import android.text.TextUtils;

import com.nhn.android.log.NLogger;
import com.nhn.android.support.SystemPropertyUtils;

public class DownloadBufferStorage {
    private static final String TAG = "appstore/DownloadBufferStorage";

    /** 채널 SDCARD 기기에서 사용할 여유 공간 */
    private static final long DEFAULT_BUFFER = 10 * 1024 * 1024;

    /** 이나비 계열 기기에서 사용할 여유 공간 */
    private static final long INAVI_DEFAULT_BUFFER = 150 * 1024 * 1024;

    /** 얼마나 비워 줄 것인지 수치... 초기 값은 150MB */
    public static long INAVI_BUFFER = 0;


    static {
        /*
         * 이나비 단말 읽기
         */
        String iNaviStr = SystemPropertyUtils.getSystemProperty("ro.nstore.threshold");
        long prop  = getLong(iNaviStr, INAVI_DEFAULT_BUFFER);
        // The property is in megabytes, so "200" gives 200 * 1024 * 1024 = 209715200 bytes. A
        // missing or unparsable value returns the default, which is already in bytes and is used
        // unscaled.
        INAVI_BUFFER =  (prop != INAVI_DEFAULT_BUFFER) ? prop * 1024 * 1024 : INAVI_DEFAULT_BUFFER;
    }

    private static long getLong(String value, long defValue) {
        try {
            if(!TextUtils.isEmpty(value)) {
                return  Long.parseLong(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            NLogger.i(TAG,e.getMessage());
        }

        return defValue;
    }


    /**
     * 디바이스 별로 사용할 여유공간 Size 정보
     * 이 값을 default 로 설정해 놓고
     * iNavi 기기 목록에 있는지 조회해서
     * iNavi 기기라면 iNavi 에서 사용할 여유 공간 사이즈 정보를 할당한다.
     */
    public enum DeviceType {

        /**
         * Reading INAVI_BUFFER here initialises the outer class first, so the value already
         * includes the system property.
         */
        INAVI(INAVI_BUFFER, "iNavi"){
            @Override
            boolean isMatch() {
                // Substring match against Build.BRAND, ignoring case.
                return deviceModelName != null && Build.BRAND != null &&
                        Build.BRAND.toLowerCase().contains(deviceModelName.toLowerCase());
            }
        };

        long buffer;
        String deviceModelName;

        DeviceType(long buffer, String modelName) {
            this.buffer = buffer;
            this.deviceModelName = modelName;
        }

        abstract boolean isMatch();

        /**
         * Returns the first matching type, or null when none matches.
         */
        public static DeviceType find() {

            for (DeviceType type : DeviceType.values()) {
                if (type != null && type.isMatch()) {
                    return type;
                }
            }

            return null;
        }
    }


    public static long getBuffer() {

        DeviceType type = DeviceType.find();

        if (type == null) {
            // Devices of no known type keep 10 * 1024 * 1024 = 10485760 bytes free.
            return DEFAULT_BUFFER;
        }

        return type.buffer;
    }

    public static boolean isInaviDevice() {
        return DeviceType.find() == DeviceType.INAVI;
    }
}
