/*
 * Collects the intent action names, extra keys, payload keys and status codes exchanged with the
 * NNI service. Action names are built when the class initialises by prefixing the string form of
 * NNIConstant.PACKAGE_TYPE. This makes them fall under the com.nhn.nni or jp.naver.nni namespace,
 * following the package type. The extra and parameter keys are fixed literals.
 */
package com.nhn.nni;

/**
 * NNI에서 사용하는 Intent 관련 상수
 */
public class NNIIntent {

    // intent action
    public static final String ACTION_REGISTER =
        NNIConstant.PACKAGE_TYPE.toString() + ".intent.REGISTER";
    /**
     * Built the same way as the register action, so for PackageType.LINE this reads
     * "jp.naver.nni.intent.UNREGISTER".
     */
    public static final String ACTION_UNREGISTER =
        NNIConstant.PACKAGE_TYPE.toString() + ".intent.UNREGISTER";
    public static final String ACTION_GET_STATE =
        NNIConstant.PACKAGE_TYPE.toString() + ".intent.GET_STATE";

    // from NNI action
    public static final String ACTION_FROM_NNI_REGISTRATION =
        NNIConstant.PACKAGE_TYPE.toString() + ".intent.REGISTRATION";
    /**
     * Like the other actions, these follow PACKAGE_TYPE. For GLOBAL the message action is
     * "com.nhn.nni.intent.RECEIVE".
     */
    public static final String ACTION_FROM_NNI_EVENT =
        NNIConstant.PACKAGE_TYPE.toString() + ".intent.EVENT";
    public static final String ACTION_FROM_NNI_MESSAGE =
        NNIConstant.PACKAGE_TYPE.toString() + ".intent.RECEIVE";

    // from NNI
    public static final String EXTRA_TARGET_ID = "targetId";
    /**
     * Extra key, paired with EXTRA_TARGET_ID, in intents sent back by the NNI side.
     */
    public static final String EXTRA_IS_UNREGISTERED = "isUnregistered";
    // 이벤트 종류를 구분해준다.
    public static final String EXTRA_EVENT_ID = "id";
    // 이벤트 발송 상태를 알려준다.
    public static final String EXTRA_EVENT_STATE = "state";

    // intent payload
    public static final String PARAM_SERVICE_ID = "serviceId";
    /**
     * Payload keys differ from the similar extra keys ("eventId" versus "id"). Intent extra keys
     * are case-sensitive, so the two sets cannot be swapped.
     */
    public static final String PARAM_CATEGORY_ID = "categoryId";
    public static final String PARAM_EVENT_ID = "eventId";
    public static final String PARAM_MESSAGE = "message";

    /**
     * Payload key "from", kept with the other intent payload keys.
     */
    public static final String PARAM_FROM = "from";

    // intent protocol parameter
    public static final String PROTOCOL_PARAMETER = "parameter";

    /**
     * NNI STATE INTENT
     */
    public static final String Self = "nniclient_self";

    /**
     * Extra keys for application requests. "serviceid" here is all lower case, unlike
     * PARAM_SERVICE_ID's "serviceId", so the two name different extras.
     */
    public static final String EXTRA_APPLICATION_REQUESTCODE = "requestCode";
    // nni 서비스 아이디
    public static final String EXTRA_APPLICATION_SERVICE_ID = "serviceid";
    // 등록시 pendingintent
    public static final String EXTRA_APPLICATION_PENDING_INTENT = "app";
    // 등록시 application package 이름
    public static final String EXTRA_APPLICATION_PACKAGE_NAME = "packageName";
    // 등록시 application의 실행 형태
    // get state시 application의 실행 형태
    public static final String EXTRA_APPLICATION_CLIENT_TYPE = "clientType";
    // keepalive 설정
    public static final String EXTRA_APPLICATION_KEEPALIVE = "keepalive";

    // NNI 상태값
    public static final int STAT_NNI_CONNECTED = 0;
    /**
     * Status codes run from 0 to 5, one distinct int each, and receivers compare them by value.
     */
    public static final int STAT_NNI_DISCONNECTED = 1;
    public static final int STAT_UPGRADE_STARTED = 2;
    public static final int STAT_UPGRADE_FINISHED = 3;
    public static final int STAT_UPGRADE_FAILED = 4;
    /**
     * Last status code; any new state needs a value not already used above.
     */
    public static final int STAT_DEX_LOAD_FAILED = 5;

    // 기타
    public static final String INTENT_UPGRADE_DEX =
        NNIConstant.PACKAGE_TYPE.toString() + ".intent.action.UPGRADE";

}
