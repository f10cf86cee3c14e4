/*
 * Sends text parameters and in-memory file data to a URL as one multipart/form-data POST, then
 * reads the whole response and returns a summary of the uploaded megabytes and the elapsed time.
 * upload runs setHeader, then writes the text parts, the file parts and the closing boundary in
 * that order to one output stream, then reads the reply. Connection, streams and buffers live in
 * fields so cancel() can close and disconnect them, and both paths go through clearAllData. Any
 * exception inside the try is logged and gives null.
 */
package com.nhn.android.network;

import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.support.DateUtils;
import com.nhn.android.support.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Multipart(form-data) 전송을 간단하게 구현한 클래스임.
 */
@Deprecated
public class MultiPartSender {
    /**
     * Kept as a field so cancel() can disconnect an upload in progress; cancel also sets it to
     * null.
     */
    private HttpURLConnection conn = null;
    OutputStream out = null;
    ByteArrayOutputStream outs = null;
    byte[] buff = null;
    byte[] result = null;
    /**
     * Used both in the Content-Type header and as the part delimiter; it must not occur inside any
     * value or file data, because parts are written raw.
     */
    private String mBoundary = "-------------abcdedgh0123456";
    private String TAG = "appstore/MultiPartSender";
    
    public String upload(String encryptedUrl, List<NameValuePair> postParamList, List<FilePart> filePartList){
        // filePartList is dereferenced before the try, so a null list throws out of upload instead
        // of returning null.
        NLogger.i(TAG, filePartList.size()+ "개 이미지 upload start");
        long start = System.currentTimeMillis();
        try {
            URL connectURL = new URL(encryptedUrl);
            conn = (HttpURLConnection) connectURL.openConnection();
            setHeader(conn);
            // Request properties are set in setHeader before connect(), since HttpURLConnection
            // refuses changes to them once connected.
            conn.connect();
            out = conn.getOutputStream();
            
            NLogger.i(TAG, "in htturlconnection");
            addDataPartList(out, postParamList);
            addFilePartList(out, filePartList);
            finishiPart(out);
            NLogger.i(TAG, "start outputstream flush");
            out.flush();
            // getResponseCode() completes the request and waits for the status; the end time below
            // is taken after it, so the reported time covers the upload and the status but not the
            // body read.
            NLogger.i(TAG, conn.getResponseCode() +"");
            
            long end = System.currentTimeMillis();
            // HttpURLConnection throws IOException here for error statuses (400 and up), so such
            // replies end in the catch and upload returns null.
            InputStream ins = conn.getInputStream();
            outs = new ByteArrayOutputStream();
            
            buff = new byte[8192];
            int readed;
            while((readed = ins.read(buff, 0, 8192)) != -1){
                outs.write(buff, 0, readed);
            }
            ins.close();
            
            result = outs.toByteArray();
            NLogger.i(TAG, "" + new String(result, 0, result.length));
            
            // Example: file parts of 1,048,576 and 524,288 bytes give "1.50MB", followed by the
            // text DateUtils builds from start and end.
            return String.format("%.2fMB 이미지 업로드 소요시간", getDataSize(filePartList)) + DateUtils.getElaspedTime(start, end);
        } catch (Exception e) {
            NLogger.e(TAG, "", e);
        }finally{
            clearAllData();
            // Copied to a local so the null check and disconnect() use the same reference even if
            // cancel() clears the field meanwhile.
            HttpURLConnection c = conn;
            if(c != null){
                c.disconnect();
            }
        }
        return null;
    }

    /**
     * out and outs may still be null when the failure happened before they were assigned.
     */
    private void clearAllData() {
        IOUtils.close(out);
        IOUtils.close(outs);
        buff =null;
        result = null;
    }

    private void setHeader(HttpURLConnection conn) throws ProtocolException {
        conn.setUseCaches(false);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        
        if(LoginManager.getInstance().isLoggedIn()){
            conn.setRequestProperty("Cookie", LoginManager.getInstance().getCookie());
        }
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + mBoundary);
    }

    private void addDataPartList(OutputStream out, List<NameValuePair> postParamList) throws IOException {
        if(postParamList.size() > 0){
            for(NameValuePair param: postParamList){
                addDataPart(out, param);
            }
        }
    }
    
    
    /**
     * Each text part is the boundary line, a Content-Type, a Content-Disposition with the name, a
     * blank line, then the value and CRLF; getBytes() uses the platform default charset.
     */
    private void addDataPart(OutputStream out, NameValuePair param) throws IOException {
        out.write(("--" + mBoundary + "\r\n").getBytes());
        out.write("Content-Type: text/plain\r\n".getBytes());
        out.write(("Content-Disposition: form-data; name=\"" + param.getName() + "\"\r\n").getBytes());
        out.write(("\r\n" + param.getValue() +"\r\n").getBytes());
    }
    
    private void addFilePartList(OutputStream out, List<FilePart> filePartList) throws Exception{
        for(FilePart filePart:filePartList){
            // The file name is passed both as the form field name and as the filename.
            addFilePart(out, filePart.getFileName(), filePart.getFileName(), filePart.getData());
        }
    }

    private void addFilePart(OutputStream out, String paramName, String fileName, byte[] data) throws Exception{
        // A null part is left out here and also by getDataSize, so the reported size matches what
        // was sent.
        if(data == null){
            NLogger.i(TAG, "multipart add 시, 이미지null 임, " + fileName);
            return;
        }
        
        out.write(("--" + mBoundary + "\r\n").getBytes());
        out.write(("Content-Disposition: form-data;" +"attachment; name=\""+paramName+"\"; filename=\"" + fileName + "\"\r\n").getBytes());
        out.write(("Content-Type: application/octet-stream\r\n").getBytes());
        out.write(("Content-Length: " +data.length + "\r\n").getBytes());
        out.write("Content-Transfer-Encoding: binary\r\n".getBytes());
        out.write("\r\n".getBytes());
        out.write(data);
        out.write("\r\n".getBytes());
    }
    
    private void finishiPart(OutputStream out) throws IOException {
        // The trailing "--" marks the end of the body, so this must be written after every part.
        out.write(("--" + mBoundary + "--\r\n").getBytes());
    }
    
    
    /**
     * Sums the byte lengths of non-null parts and divides by 1024 twice, e.g. 3,145,728 bytes
     * gives 3.0; the int total wraps past 2,147,483,647 bytes.
     */
    private float getDataSize(List<FilePart> filePartList){
        int sum = 0;
        for(FilePart filePart:filePartList){
            if(filePart.getData() != null){
                sum += filePart.getData().length;
            }
        }
        return sum/1024f/1024f;
    }
    
    
    /**
     * clearAllData runs before the null check, so the streams are closed even when no connection
     * exists.
     */
    public void cancel(){
        NLogger.i(TAG, "httpUrlConnection try cancel");
        
        NLogger.i(TAG,"" + conn);
        
        clearAllData();
        if(conn != null){
            NLogger.i(TAG, "httpUrlConnection disconnect");
            conn.disconnect();
            clearAllData();
            conn = null;
        }
    }
}
