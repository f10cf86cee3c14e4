package com.nhn.android.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class FileUtils {
    /**
     * 파라미터로 받은 이미지 파일을 리사이징 하지 않고 bitmap을 생성하여 가져온다.
     */
    public static Bitmap getBitmap(Context context, File file) {
        // Decodes the image at full size. BitmapFactory returns null if the file cannot be
        // decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(file.toString());
        return bitmap;
    }

}
