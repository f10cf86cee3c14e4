package com.nhn.android.support;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {
    /**
     * 스트림을 조용히 닫는다. null 이거나 닫다가 오류가 나도 무시한다.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // 무시
        }
    }
}
