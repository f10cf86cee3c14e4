/*
 * Static string helpers used across the app. They render maps and collections as JSON through
 * org.json, pad with zeros, turn stack traces into text, compare strings case-insensitively with
 * null handling, parse and build query strings with Apache NameValuePair, remove an id from a
 * comma-separated list, pick tokens out of addresses or delimited text, and read an InputStream
 * into text. The methods share no state beyond constants. Several of them log a failure through
 * NLogger and return null or partial text instead of throwing.
 */
package com.nhn.android.appstore.common.util;

import android.util.Patterns;

import com.nhn.android.log.NLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {

    private static final String TAG = "StringUtils";

    public static final String EMPTY = "";

    /**
     * Throws IllegalArgumentException for a null map; otherwise JSONObject turns the map into a
     * compact JSON object string.
     */
    public static String mapToString(final Map map) {

        if (map == null) {
            throw new IllegalArgumentException("empty argument.");
        }

        final JSONObject json = new JSONObject(map);
        return json.toString();
    }

    public static String beautify(final Object obj) {

        if (obj == null) {
            return null;
        }

        String jsonString = null;

        try {
            // Collections become a JSON array and maps a JSON object, both indented by four
            // spaces; any other object falls back to toString. On a JSONException the error is
            // logged and null is returned.
            if (obj instanceof Collection) {
                final JSONArray array = new JSONArray((Collection) obj);
                jsonString = array.toString(4);
            }
            else if (obj instanceof Map) {
                final JSONObject json = new JSONObject((Map) obj);
                jsonString = json.toString(4);
            }
            else {
                jsonString = obj.toString();
            }
        }
        catch (final JSONException e) {
            NLogger.e(TAG, "json parse error", e);
        }

        return jsonString;
    }

    public static String lPadByZero(final int target, final int totalLen) {
        return lPadByZero(String.valueOf(target), totalLen);
    }

    /**
     * Prepends zeros until the length reaches totalLen; a null target counts as empty and longer
     * input comes back unchanged. Example: lPadByZero(7, 3) goes "7", "07", "007", and
     * lPadByZero(null, 2) gives "00".
     */
    public static String lPadByZero(String target, final int totalLen) {
        String retVal = (target == null) ? EMPTY : target;
        while (retVal.length() < totalLen) {
            retVal = "0" + retVal;
        }
        return retVal;
    }

    public static String getStackTrace(final Throwable aThrowable) {

        if (aThrowable == null) {
            return EMPTY;
        }

        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        // Prints the full trace, cause chain included, into the StringWriter; a null throwable
        // yields EMPTY.
        aThrowable.printStackTrace(printWriter);

        return result.toString();

    }

    public static String getStackTrace(final StackTraceElement[] ste) {

        if (ste == null) {
            return EMPTY;
        }

        final StringBuffer stringBuffer = new StringBuffer();
        int idx = 0;
        for (final StackTraceElement element : ste) {
            // The first two elements are skipped. Each remaining one becomes a line "\tat
            // Class.method(File:line)", and lines are joined by newlines with none at the end, so
            // a three-element array yields a single line.
            if (idx++ < 2) {
                continue;
            }
            if (stringBuffer.length() > 0) {
                stringBuffer.append("\n");
            }
            stringBuffer.append("\tat ").append(element.getClassName()).append(".").append(element.getMethodName());
            stringBuffer.append("(").append(element.getFileName()).append(":").append(element.getLineNumber())
                            .append(")");
        }

        return stringBuffer.toString();

    }

    public static String nullToEmpty(final String string) {
        return (string == null) ? EMPTY : string;
    }

    /**
     * True when the strings differ ignoring case; false when both are null or they are equal
     * ignoring case. One null with one non-null counts as different, since equalsIgnoreCase(null)
     * is false.
     */
    public static boolean equalsNotSame(final String str1, final String str2) {
        if (str1 != null) {
            if (!str1.equalsIgnoreCase(str2)) {
                return true;
            }
        }
        else {
            if (str2 != null) {
                if (!str2.equalsIgnoreCase(str1)) {
                    return true;
                }
            }
            else {
                return false;
            }
        }

        return false;
    }

    public static boolean equalsSame(final String str1, final String str2) {

        // Case-insensitive equality in which two nulls count as equal and a single null never
        // equals a non-null string.
        if (str1 != null) {
            return str1.equalsIgnoreCase(str2);
        }
        else if (str2 == null || str2.equals(str1)) {
            return true;
        }

        return false;
    }

    public static boolean isEmpty(final String value) {

        return (value == null || "".equals(value));
    }

    public static boolean isNotEmpty(final String value) {
        return (value != null && !"".equals(value));
    }

    public static HashMap<String, String> getParameterMap(final String url) {
        HashMap<String, String> parameterMap = null;

        // Decodes the query of url as UTF-8 into a map; a repeated name keeps its last value
        // because later puts overwrite earlier ones. Returns null, after logging, when url is not
        // a valid URI.
        try {
            final URI uri = new URI(url);
            final String encoding = "utf-8";
            final List<NameValuePair> params = URLEncodedUtils.parse(uri, encoding);
            parameterMap = makeNameValuePairListToParameterMap(params);
        }
        catch (final URISyntaxException e) {
            NLogger.e(TAG, e.getMessage(), e);
        }
        return parameterMap;
    }

    private static HashMap<String, String> makeNameValuePairListToParameterMap(final List<NameValuePair> params) {

        final HashMap<String, String> parameterMap = new HashMap<String, String>();
        for (final NameValuePair nameValuePair : params) {
            parameterMap.put(nameValuePair.getName(), nameValuePair.getValue());
        }

        return parameterMap;
    }

    /**
     * Joins pairs as name=value with "&" between them, appending names and values exactly as given
     * with no URL encoding; a null or empty list gives EMPTY.
     */
    public static String nameValuePairsToUrl(final List<NameValuePair> params) {
        final StringBuffer sb = new StringBuffer();
        if (params == null) {
            return EMPTY;
        }
        for (final NameValuePair p : params) {
            if (sb.length() != 0) {
                sb.append("&");
            }
            sb.append(p.getName()).append("=").append(p.getValue());
        }

        return sb.toString();
    }

    public static String getNewDirIdStr(final String mdirIdStr, final int intRemoveDirId) {

        /*-
		 * EX(1)
		 * mInstallDirId = 0
		 * dirId = 0
		 * result = null
		 * 
		 * EX(2)
		 * mInstallDirId = 0,118
		 * dirId = 0
		 * result = 118
		 * 
		 * EX((3)
		 * mInstallDirId = 0,118,561,899
		 * dirId = 0
		 * result = 118,561,899
		 * 
		 * EX(4)
		 * mInstallDirId = 0,107,118,561,736,899
		 * dirId = 736
		 * result = 0,107,118,561,899
		 */

        String result = mdirIdStr;

        // mdirIdStr is read without a null check, so it must be non-null. The id is looked for in
        // the middle, then first, then last, then as the whole string, and a match drops the id
        // with one comma. In example (4), ",736," is found and replaced by ",". With no match the
        // input is returned, and an emptied string becomes null, as with "0" minus 0.
        final String removeDirId = String.valueOf(intRemoveDirId);
        if (mdirIdStr.contains("," + removeDirId + ",")) {
            result = mdirIdStr.replace("," + removeDirId + ",", ",");
        }
        else if (mdirIdStr.startsWith(removeDirId + ",")) {
            result = mdirIdStr.substring(removeDirId.length() + 1);
        }
        else if (mdirIdStr.endsWith("," + removeDirId)) {
            result = mdirIdStr.substring(0, mdirIdStr.length() - removeDirId.length() - 1);
        }
        else if (mdirIdStr.equals(removeDirId)) {
            result = mdirIdStr.replace("" + removeDirId, "");
        }
        result = "".equals(result) ? null : result;

        return result;
    }

    /**
     * 주소에서 동정보를 가져옴. 아래의 문자를 포함하는 첫 번째 토큰을 반환.
     * <ol>
     * <li>*동
     * <li>*읍
     * <li>*면
     * </ol>
     *
     * @param address = 주소
     * @return 동 주소, null일 경우는 동정보가 없는 경우임.
     */
    public static String getThreeDepthAddress(final String address) {

        // Splits on single spaces and returns the first token that contains 동, 읍 or 면 anywhere;
        // null when no token does.
        final String[] arrAddress = address.split(" ");
        for (int i = 0; i < arrAddress.length; i++) {
            if (arrAddress[i].contains("동")) {
                return arrAddress[i];
            }
            if (arrAddress[i].contains("읍")) {
                return arrAddress[i];
            }
            if (arrAddress[i].contains("면")) {
                return arrAddress[i];
            }
        }

        return null;
    }

    /**
     * 문자열을 delimeter로 split 처리한 이후. 마지막 토큰을 반환한다.
     *
     * @param value
     * @param delimeter
     * @return
     */
    public static String splitLastSegment(final String value, final String delimeter) {

        String returnValue = EMPTY;

        if (isNotEmpty(value)) {
            // The delimiter is a regular expression for String.split, and trailing empty strings
            // are dropped, so "a/b/" with "/" gives "b"; a value made only of delimiters gives
            // EMPTY.
            final String[] values = value.split(delimeter);
            if (values != null && values.length > 0) {
                returnValue = values[values.length - 1];
            }
        }

        return returnValue;
    }

    /**
     * 문자열 중간에 ellipsis 처리 포함하고 있는 string으로 반환
     *
     * @param mPoi 문자열
     * @return string 반환
     */
    public static String ellipsizeMiddle(final String mPoi) {
        final String strTmp = mPoi;
        final StringBuilder sb = new StringBuilder();

        // Keeps the first and last five characters around "...", so "abcdefghijkl" becomes
        // "abcde...hijkl". Input shorter than five characters throws
        // StringIndexOutOfBoundsException, and below ten characters the two parts overlap.
        sb.append(mPoi.substring(0, 5)).append("...").append(mPoi.substring(strTmp.length() - 5, strTmp.length()));
        return sb.toString();
    }

    public static boolean isValidUrl(final String value) {
        // The whole string must match Android's WEB_URL pattern, not merely contain a URL.
        return Patterns.WEB_URL.matcher(value).matches();
    }

    /**
     * 딜리미터 기준으로 문자열에서 각각의 데이터를 참조할 수 있는 배열로 반환해줌.
     *
     * @param combinedStr 딜리미터로 합쳐진 문자열
     * @param delimiters 딜리미터
     * @return String[]
     */
    public static String[] getTokenizedItems(final String combinedStr, final String delimiters) {
        final StringTokenizer tokenizer = new StringTokenizer(combinedStr, delimiters);
        // StringTokenizer treats each character of delimiters as a separator and skips empty
        // tokens, so "a,,b" with "," gives two items; the array is sized by countTokens before
        // iterating.
        final String[] imagePaths = new String[tokenizer.countTokens()];
        int i = 0;
        final String deleteStr = delimiters;
        while (tokenizer.hasMoreTokens()) {
            imagePaths[i] = tokenizer.nextToken().replaceAll(deleteStr, "");
            i++;
        }
        return imagePaths;
    }

    /**
     * inputstream의 내용을 문자열로 변환
     *
     * @param is inputstream
     * @return string 변환
     */
    public static String convertStreamToString(final InputStream is) {

        // Reads with the platform default charset and appends "\n" after every line, so non-empty
        // output ends with a newline. SocketTimeoutException is caught before its superclass
        // IOException and only warned. On any read error the text read so far is returned, and the
        // finally block closes the stream.
        final BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        final StringBuilder sb = new StringBuilder();

        String line = null;

        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        }
        catch (final SocketTimeoutException te) {
            NLogger.w(TAG, te.getMessage());
        }
        catch (final IOException e) {
            NLogger.e(TAG, e.getMessage(), e);
        }
        finally {
            try {
                is.close();
            }
            catch (final SocketTimeoutException te) {
                NLogger.w(TAG, te.getMessage());
            }
            catch (final IOException e) {
                NLogger.e(TAG, e.getMessage(), e);
            }
        }

        return sb.toString();
    }

}
