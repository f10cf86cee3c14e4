/*
 * Turns a list of installed-app records into BackUpInfo entries holding each app's package name,
 * label, install time and, when an icon is present, the icon as PNG bytes. It implements Callable
 * so it can be handed to an executor: call() logs, delegates to makeIconByteArray and returns that
 * list. Each icon goes through getData, which unwraps the bitmap, optionally shrinks it with
 * getResizeBitMap, and compresses it. makeParamFile separately serializes a finished list to JSON
 * with Jackson and writes it to a fixed file on external storage.
 */
package com.nhn.android.nstore.main.backup;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.log.NLogger;
import com.nhn.android.support.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.codehaus.jackson.map.ObjectMapper;

public class BackInfoParamGeneratorCallable implements Callable<List<BackUpInfo>> {

    private static final String TAG = "appstore/BackInfoParamGeneratorCallable";
    /**
     * Target icon size in density-independent pixels; it is converted with ScreenInfo.dp2px before
     * being compared with the bitmap's pixel width, so the pixel target depends on the screen.
     */
    private final float APP_ICON_WIDTH_DP = 48;
    private final float APP_ICON_HEIGHT_DP = 48;
    private List<InstalledInfo> backupList;
    /**
     * When false, every icon is encoded at its original size.
     */
    private boolean mustResize;

    public BackInfoParamGeneratorCallable(List<InstalledInfo> backupList, boolean mustResize) {
        this.backupList = backupList;
        this.mustResize = mustResize;
    }

    /**
     * Returns a new list in the same order as backupList, one entry per input; a null or empty
     * input yields an empty list rather than null, so call() can always read its size.
     */
    public List<BackUpInfo> makeIconByteArray() {

        List<BackUpInfo> backupApiParamList;

        if (backupList == null || backupList.size() == 0) {
            backupApiParamList = new ArrayList<BackUpInfo>();
            return backupApiParamList;
        }

        backupApiParamList = new ArrayList<BackUpInfo>();

        for (InstalledInfo param : backupList) {
            BackUpInfo backUpInfo = makeIconByte(param, mustResize);
            backupApiParamList.add(backUpInfo);
        }

        return backupApiParamList;
    }

    /**
     * An entry whose appIcon is null keeps data null.
     */
    private BackUpInfo makeIconByte(InstalledInfo param, boolean mustResize) {
        BackUpInfo backUpInfo = new BackUpInfo(param.getPackageName(), param.appName, param.installTime);

        if (param.appIcon != null) {
            backUpInfo.setData(getData(param.appIcon, mustResize));
        }

        return backUpInfo;
    }

    private byte[] getData(Drawable geticon, boolean mustResize) {

        // Expects a BitmapDrawable; any other Drawable type makes this cast throw
        // ClassCastException, which is not caught here and so propagates out of call().
        Bitmap bitmap = ((BitmapDrawable) geticon).getBitmap();
        Bitmap resizeBitMap = getResizeBitMap(bitmap, mustResize);

        byte[] dataArray = null;
        if (resizeBitMap != null) {
            ByteArrayOutputStream stream = null;
            try {
                stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument has no effect; if compression throws,
                // dataArray stays null and the entry is sent without icon bytes.
                resizeBitMap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                dataArray = stream.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.close(stream);
            }
        }
        return dataArray;
    }

    private Bitmap getResizeBitMap(Bitmap originBitmap, boolean mustResize) {

        Bitmap returnBitmap = null;

        if (mustResize) {

            // Only the width is tested, and a shrink always goes to the square 48x48 dp size
            // whatever the aspect ratio. If dp2px gives 96, a 144-pixel-wide icon becomes 96x96,
            // while a 96- or 72-pixel-wide icon is returned unchanged.
            if (ScreenInfo.dp2px(APP_ICON_WIDTH_DP) < originBitmap.getWidth()) {
                // Passing false as the filter argument selects the faster, unfiltered scaling.
                returnBitmap = Bitmap.createScaledBitmap(originBitmap, ScreenInfo.dp2px(APP_ICON_WIDTH_DP),
                        ScreenInfo.dp2px(APP_ICON_HEIGHT_DP), false);
            } else {
                returnBitmap = originBitmap;
            }
        } else {
            returnBitmap = originBitmap;
        }

        return returnBitmap;
    }


    @Override
    public List<BackUpInfo> call() throws Exception {

        NLogger.i(TAG, "start make icon");
        List<BackUpInfo> returnList = makeIconByteArray();
        NLogger.i(TAG, "파라미터결과 사이즈 = " + returnList.size());
        return returnList;

    }

    /**
     * Returns null if Jackson throws while serializing.
     */
    private String getJsonString(List<BackUpInfo> encodedAppIconList) {

        ObjectMapper mapper = new ObjectMapper();
        String result = null;
        try {
            result = mapper.writeValueAsString(encodedAppIconList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Replaces the contents of a fixed external-storage file with the JSON form of the list.
     */
    public void makeParamFile(List<BackUpInfo> encodedAppIconList) {

        byte[] b = new byte[4096];

        String jsonArrayList = getJsonString(encodedAppIconList);

        // getBytes() with no argument encodes with the platform default charset.
        ByteArrayInputStream bis = new ByteArrayInputStream(jsonArrayList.getBytes());

        RandomAccessFile outFile = null;
        try {
            outFile = new RandomAccessFile("/sdcard/Download/backupParam.txt", "rw");
            // A file opened in "rw" mode is not truncated on open, so without this step a shorter
            // JSON would leave stale trailing bytes from an earlier write.
            outFile.setLength(0);

            int readCnt = 0;
            // Copies the JSON in chunks of up to 4096 bytes until read returns -1 at the end of
            // the stream.
            while (-1 != (readCnt = bis.read(b))) {
                //each 4096 bytes write
                outFile.write(b, 0, readCnt);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outFile != null) {
                try {
                    outFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
