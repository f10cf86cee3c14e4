/*
 * Sorts Android permission names into nine coarse groups, each named by a string constant.
 * getPermissionType checks the name against one exact-match table per group, in a fixed order, and
 * returns the first group that matches; it returns null for a null or unlisted name.
 */
package com.nhn.android.nstore.main.myphonemanager.api.bo;

public class PermissionType {
    
    /**
     * These values are what getPermissionType returns, so any code that stores or compares them
     * depends on the exact strings.
     */
    public static final String PERMISSION_CALL = "permission_call";//전화 사용권한
    public static final String PERMISSION_MESSAGE = "permission_message"; //메세지 사용권한
    public static final String PERMISSION_LOCAION =  "permission_location";//위치정보 사용권한
    public static final String PERMISSION_CONTACT = "permission_contact";//연락처(데이터 ) 사용권한
    public static final String PERMISSION_CALENDAR = "permission_calendar";//일정 사용권한
    public static final String PERMISSION_ACCOUNT = "permission_account";//회원정보 사용권한
    public static final String PERMISSION_BATTERY = "permission_battery";//배터리 사용권한
    public static final String PERMISSION_SYSTEM = "permission_system";//시스템 설정 사용권한
    public static final String PERMISSION_NETWORK   ="permission_network";    //네트워크 사용권한
    
    /**
     * Lists all nine groups in the same order that getPermissionType checks them.
     */
    public static final String[] PERMISSION_TYPE_LIST = new String[]{
        PERMISSION_CALL, PERMISSION_MESSAGE, PERMISSION_LOCAION, PERMISSION_CONTACT, PERMISSION_CALENDAR, PERMISSION_ACCOUNT, PERMISSION_BATTERY, PERMISSION_SYSTEM, PERMISSION_NETWORK
    };
    
    /***
     * 권한 이름에 해당하는 권한 분류를 돌려준다. 해당 분류가 없으면 null.
     * @param permission
     * @return
     */
    public static String getPermissionType(String permission) {
        String perType = null;
        
        // Names must match in full and with the same case: "CALL_PHONE" without the
        // "android.permission." prefix, or a lowercase name, returns null.
        if (permission != null) {                  
            // No permission name appears in two tables, so the order of these checks never changes
            // which group is returned.
            if (isPermissionCall(permission)) {
                perType = PERMISSION_CALL;
            } else if(isPermissionMessage(permission)) {
                perType = PERMISSION_MESSAGE;
            } else if(isPermissionLocation(permission)) {
                perType = PERMISSION_LOCAION;
            } else if(isPermissionContact(permission)) {
                perType = PERMISSION_CONTACT;
            } else if(isPermissionCalendar(permission)) {
                perType = PERMISSION_CALENDAR;
            } else if(isPermissionAccount(permission)) {
                perType = PERMISSION_ACCOUNT;
            } else if(isPermissionBattery(permission)) {
                perType = PERMISSION_BATTERY;
            } else if(isPermissionSystem(permission)) {
                perType = PERMISSION_SYSTEM;
            } else if(isPermissionNetwork(permission)) {
                perType = PERMISSION_NETWORK;
            } 
        }
        return perType;
    }
    /***
     * 전화 사용권한 
     * @param permission
     * @return
     */
    private static boolean isPermissionCall(String permission) {        
        // Only these three names count as call permissions; the call log permissions are grouped
        // under contacts.
        return permission.equals("android.permission.CALL_PHONE") || 
                permission.equals("android.permission.PROCESS_OUTGOING_CALLS") ||
                permission.equals("android.permission.USE_SIP");
    }
    
    /***
     * 문자 사용권한
     * @param permission
     * @return
     */
    private static boolean isPermissionMessage(String permission) {        
        // SMS, MMS and WAP push permissions, both receiving and sending, all fall into the message
        // group.
        return permission.equals("android.permission.READ_SMS") || 
                permission.equals("android.permission.RECEIVE_MMS") ||
                permission.equals("android.permission.RECEIVE_SMS") ||
                permission.equals("android.permission.RECEIVE_WAP_PUSH") ||
                permission.equals("android.permission.SEND_RESPOND_VIA_MESSAGE") ||
                permission.equals("android.permission.SEND_SMS") ||
                permission.equals("android.permission.WRITE_SMS");
    }
    
    /***
     * 위치정보 사용권한
     * @param permission
     * @return
     */
    private static boolean isPermissionLocation(String permission) {      
        // LOCATION_HARDWARE counts as location, while ACCESS_LOCATION_EXTRA_COMMANDS and
        // ACCESS_MOCK_LOCATION are grouped as system.
        return permission.equals("android.permission.ACCESS_COARSE_LOCATION") || 
                permission.equals("android.permission.ACCESS_FINE_LOCATION") ||
                permission.equals("android.permission.LOCATION_HARDWARE");
    }
    
    
    /***
     * 연락처 사용권한
     * @param permission
     * @return
     */
    private static boolean isPermissionContact(String permission) {        
        // Call log and social stream permissions are counted here along with the contact
        // permissions, in both read and write forms.
        return permission.equals("android.permission.READ_CONTACTS") || 
                permission.equals("android.permission.READ_CALL_LOG") ||
                permission.equals("android.permission.READ_SOCIAL_STREAM") || 
                permission.equals("android.permission.WRITE_CALL_LOG") ||
                permission.equals("android.permission.WRITE_CONTACTS") || 
                permission.equals("android.permission.WRITE_SOCIAL_STREAM");
    }
    
    /***
     * 일정 사용권한
     * @param permission
     * @return
     */
    private static boolean isPermissionCalendar(String permission) {
        // Read and write calendar access both map to the calendar group.
        return permission.equals("android.permission.READ_CALENDAR") || 
                permission.equals("android.permission.WRITE_CALENDAR");
    }
    
    
    /***
     * 회원정보 사용권한
     * @param permission
     * @return
     */
    private static boolean isPermissionAccount(String permission) {        
        // Account access and credential use both map to the account group.
        return permission.equals("android.permission.AUTHENTICATE_ACCOUNTS") || 
                permission.equals("android.permission.GET_ACCOUNTS") ||
                permission.equals("android.permission.MANAGE_ACCOUNTS") ||
                permission.equals("android.permission.USE_CREDENTIALS");
    }
    
    /***
     * 배터리 사용권한
     * @param permission
     * @return
     */
    private static boolean isPermissionBattery(String permission) {        
        // This grouping follows these tables, not the platform's permission groups. Wi-Fi
        // multicast, flashlight, infrared transmit, vibrate and wake lock all count as battery.
        return permission.equals("android.permission.CHANGE_WIFI_MULTICAST_STATE") || 
                permission.equals("android.permission.FLASHLIGHT") ||
                permission.equals("android.permission.TRANSMIT_IR") ||
                permission.equals("android.permission.VIBRATE") ||
                permission.equals("android.permission.WAKE_LOCK");
    }
    
    /***
     * 시스템 설정 사용권한
     * @param permission
     * @return
     */
    private static boolean isPermissionSystem(String permission) {        
        // The largest table: BATTERY_STATS falls here rather than under battery, and the shortcut,
        // filesystem and feed permissions are included as well.
        return permission.equals("android.permission.ACCESS_LOCATION_EXTRA_COMMANDS") || 
                permission.equals("android.permission.ACCESS_MOCK_LOCATION") ||
                permission.equals("android.permission.BATTERY_STATS") ||
                permission.equals("android.permission.BROADCAST_STICKY") ||
                permission.equals("android.permission.CLEAR_APP_CACHE") ||
                permission.equals("android.permission.GET_PACKAGE_SIZE") ||
                permission.equals("android.permission.INSTALL_SHORTCUT") ||
                permission.equals("android.permission.MOUNT_FORMAT_FILESYSTEMS") ||
                permission.equals("android.permission.MOUNT_UNMOUNT_FILESYSTEMS") ||
                permission.equals("android.permission.SET_ANIMATION_SCALE") ||
                permission.equals("android.permission.SUBSCRIBED_FEEDS_READ") ||
                permission.equals("android.permission.SUBSCRIBED_FEEDS_WRITE") ||
                permission.equals("android.permission.UNINSTALL_SHORTCUT") ||
                permission.equals("android.permission.WRITE_SETTINGS");
    }
    
    /***
     * 네트워크 사용권한
     * @param permission
     * @return
     */
    private static boolean isPermissionNetwork(String permission) {        
        // INTERNET and NFC are counted as network, together with the network and Wi-Fi state
        // permissions.
        return permission.equals("android.permission.ACCESS_NETWORK_STATE") || 
                permission.equals("android.permission.ACCESS_WIFI_STATE") ||
                permission.equals("android.permission.CHANGE_NETWORK_STATE") ||
                permission.equals("android.permission.CHANGE_WIFI_STATE") ||
                permission.equals("android.permission.INTERNET") ||
                permission.equals("android.permission.NFC");
    }
}
