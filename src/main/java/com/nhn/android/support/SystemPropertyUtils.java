package com.nhn.android.support;

import com.nhn.android.log.NLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads platform properties through android.os.SystemProperties by reflection.
 */
public class SystemPropertyUtils {

    private static final String TAG = "appstore/SystemPropertyUtils";

    public static String getSystemProperty(String key) {
        String propertyValue = null;

        try {
            // If the class or method cannot be found, the helpers swallow the failure and return
            // null, so the result is null without an exception.
            Class<?> c = tryClassForName("android.os.SystemProperties");

            Method get = tryGetMethod(c, "get", String.class);

            // The target is null because get is static. An exception thrown by get itself comes
            // back wrapped in a RuntimeException, which the catch below also turns into null.
            propertyValue = tryInvoke(get, null, key);

        } catch (Exception ex) {
            ex.printStackTrace();

            NLogger.i(TAG, "getSystemProperty error : " + ex.getMessage());
        }

        return propertyValue;
    }

    /**
     * 리플릭션 관련 헬퍼 메서드 - Method를 invoke 하는 간단한 헬퍼 메서드. 예외처리를 하지 않음. 단:
     * InvocationTargetException은 throw 함.
     * 
     * @param m 리플릭션으로 가져온 Method
     * @param obj 리플릭션 대상 Object
     * @param args 메서드로 넘기는 파라미터
     * @return 메서드 수행 리턴 값
     */
    @SuppressWarnings({
        "unchecked", "rawtypes"
    })
    private static <T> T tryInvoke(Method m, Object obj, Object... args) {
        T rtnObject = null;

        try {
            // The cast is unchecked. A mismatched return type fails only where the caller uses the
            // value.
            rtnObject = (T) m.invoke(obj, args);
        } catch (InvocationTargetException e) {
            // Only failures raised inside the invoked method escape. Access or argument errors
            // give null.
            throw new RuntimeException(e);
        } catch (Exception e) {
            // ignore
        }
        return rtnObject;
    }

    /**
     * 리플릭션 관련 헬퍼 메서드 - Class를 가져오는 간단한 헬퍼 메서드. 예외처리를 하지 않으므로 null로 대신함.
     * 
     * @param className 리플릭션을 사용할 클래스명
     * @return Method API를 호출할 Class 인스턴스
     */
    private static Class<?> tryClassForName(String className) {
        Class<?> classInstance = null;

        try {
            classInstance = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // no implementation(예외 파라미터로 넘어온 클래스 명 확인 필요함)
        }

        return classInstance;
    }

    /**
     * 리플릭션 관련 헬퍼 메서드 - Method를 가져오는 간단한 헬퍼 메서드. 가져오지 못하면 null을 반환함.
     * 
     * @param classInstance 리플릭션을 사용할 Class 인스턴스
     * @param methodName 가져올 메서드명
     * @param parameterTypes 메서드의 파라미터 타입들
     * @return 가져온 Method
     */
    private static Method tryGetMethod(Class<?> classInstance, String methodName, Class<?>... parameterTypes) {
        Method method = null;

        try {
            method = classInstance.getMethod(methodName, parameterTypes);
        } catch (Exception e) {
            // no implementation(예외 파라미터로 넘어온 Method 명 확인 필요함.)
        }

        return method;
    }
}
