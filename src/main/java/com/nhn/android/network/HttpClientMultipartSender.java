/*
 * Builds a multipart/form-data POST body in memory from name/value pairs and file byte arrays,
 * sends it with Apache HttpClient, and returns the response text or null. upload replaces the
 * HttpPost and the entity and sets the headers. It then fills the entity's buffer in a fixed
 * order: text parts, then file parts, then the closing boundary, and only after that executes the
 * request. During execute the entity's writeTo sends the buffer, messages the handler and sets
 * isFinishUpload. abort reads that flag to decide whether to shut down the connection manager,
 * then swaps in a fresh client so the sender can be reused.
 */
package com.nhn.android.network;

import android.os.Handler;

import com.nhn.android.appstore.common.api.define.ApiServers;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.support.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClientMultipartSender {

	private static final String TAG = "appstore/HttpClientMultipartSender";
	HttpClient client = new DefaultHttpClient();
	SimpleHttpEntity entity = new SimpleHttpEntity();
	HttpPost httpPost = new HttpPost();
	Handler cancelHandler = null;
	/**
	 * Cleared at the start of each upload and set by the entity's writeTo once the body is sent;
	 * abort does nothing while it is true.
	 */
	boolean isFinishUpload = false;

	/**
	 * Written between parts and also into the Content-Type header; both must use the same value or
	 * the server cannot split the body.
	 */
	private String mBoundary = "-------------abcdedgh0123456";
	
	/**
	 * The handler gets an empty message with what 0 each time a request body has been written out.
	 */
	public HttpClientMultipartSender(Handler handler) {
		isFinishUpload = false;
		cancelHandler = handler;
	}

	/**
	 * 서버로 파일 및 파라메터 업로드
	 * @param encryptedUrl
	 * @param postParamList
	 * @param filePartList
	 * @return 응답 문자열, 실패 시 null
	 */
	public String upload(String encryptedUrl, List<NameValuePair> postParamList, List<FilePart> filePartList) {
		isFinishUpload = false;
		InputStream is = null;
		try {

			httpPost  = new HttpPost(encryptedUrl);
			setHeader();
			// A new entity for each call, so parts from an earlier upload are not sent again;
			// abort closes whichever entity is current.
			entity = new SimpleHttpEntity();
			entity.addDataPartList(postParamList);
			entity.addFilePartList(filePartList);
			// The closing boundary must follow every part; anything appended after it would lie
			// outside the multipart body.
			entity.finishiPart();
			
			httpPost.setEntity(entity);
			
			// Blocks until the response arrives; the entity's writeTo runs inside this call.
			HttpResponse response = client.execute(httpPost);
			is = response.getEntity().getContent();

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buff = new byte[8192];
			// Reads until read returns -1 so the whole response body is collected before decoding.
			while (true) {
				int readed = is.read(buff, 0, buff.length);
				if (readed == -1) {
					break;
				}
				byteArrayOutputStream.write(buff, 0, readed);
			}

			byte[] result = byteArrayOutputStream.toByteArray();

			// Decodes with the platform default charset.
			String rtn = new String(result, 0, result.length);
			
			NLogger.i(TAG, rtn);
			return rtn;
		} catch (SocketException e) {
			NLogger.i(TAG, "서버 전송 완료.");
		} catch (IOException e) {
			NLogger.i(TAG, "업로드 중 예외");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.close(is);
			if(entity != null){
				entity.close();
			}
		}

		return null;
	}

	private void setHeader() {
		// The multipart Content-Type header is always sent.
		httpPost.setHeader("Content-Type", "multipart/form-data;boundary="+mBoundary);
		httpPost.setHeader("User-Agent", ApiServers.getUserAgent());
		// The cookie is read from the LoginManager singleton each time a request is built.
		httpPost.setHeader("Cookie", LoginManager.getInstance().getCookie());
	}
	
	/**
	 * Holds the entire multipart body in a byte buffer; the add methods append to it, and
	 * HttpClient reads it back through getContentLength and writeTo.
	 */
	class SimpleHttpEntity extends AbstractHttpEntity {

		private static final String TAG = "appstore/SimpleHttpEntity";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = null;
		byte[] result = null;

		public void close() {
			NLogger.i(TAG, "close data");
			IOUtils.close(out);
			buff = null;
			result = null;
		}

		public SimpleHttpEntity() {

		}

		/**
		 * @param postParamList
		 * @throws IOException
		 */
		private void addDataPartList(List<NameValuePair> postParamList) throws IOException {
			
			if(postParamList.size() > 0){
				for (NameValuePair param : postParamList) {
					addDataPart(param);
				}
			}
		}

		/**
		 * Appends a text part: boundary line, two headers, a blank line, the value, then CRLF; for
		 * name a and value 1 that is --boundary, the two headers, an empty line and 1.
		 */
		private void addDataPart(NameValuePair param) throws IOException {

			out.write(("--" + mBoundary + "\r\n").getBytes());
			out.write("Content-Type: text/plain\r\n".getBytes());
			out.write(("Content-Disposition: form-data; name=\"" + param.getName() + "\"\r\n").getBytes());
			out.write(("\r\n" + param.getValue()+"\r\n").getBytes());
		}

		/**
		 * 여러개의 파일 업로드, 문서파일 등
		 * @param filePartList
		 * @throws Exception
		 */
		private void addFilePartList(List<FilePart> filePartList) throws Exception {
			
			for (FilePart filePart : filePartList) {
				// The file name serves both as the form field name and as the filename attribute.
				addFilePart(filePart.getFileName(), filePart.getFileName(), filePart.getData());
			}
		}
		
		private void addFilePart(String paramName, String fileName, byte[] data) throws Exception {

			// A part with null data is skipped and logged instead of failing the upload.
			if(data == null){
				NLogger.i(TAG, "multipart add 시, 이미지null 임, " + fileName);
				return;
			}

			out.write(("--" + mBoundary + "\r\n").getBytes());
			out.write(("Content-Disposition: form-data;attachment; name=\"" + paramName + "\"; filename=\"" + fileName + "\"\r\n").getBytes());
			out.write("Content-Type: application/octet-stream\r\n".getBytes());
			// Counts only this part's data bytes, e.g. 2048 for a 2 KB file, not the part headers.
			out.write(("Content-Length: "+ data.length + "\r\n").getBytes());
			out.write("Content-Transfer-Encoding: binary\r\n".getBytes());
			out.write("\r\n".getBytes());

			out.write(data);
			out.write("\r\n".getBytes());
		}

		private void finishiPart() throws IOException {
			out.write(("--" + mBoundary + "--\r\n").getBytes());
		}

		@Override
		public InputStream getContent() throws IOException,
				IllegalStateException {
			// Each call returns a new stream over a copy of the buffer.
			return new ByteArrayInputStream(out.toByteArray());
		}

		@Override
		public long getContentLength() {
			// The current buffer size, so it includes the closing boundary only when read after
			// finishiPart.
			byte b[] = out.toByteArray();
			long size = b.length;
			return size;
		}

		@Override
		public boolean isRepeatable() {
			// Reporting non-repeatable tells HttpClient it cannot resend this entity on its own.
			return false;
		}

		@Override
		public boolean isStreaming() {
			return false;
		}

		/**
		 * 업로드할 데이터 쓰기.
		 */
		@Override
		public void writeTo(OutputStream outstream) throws IOException {

			outstream.write(out.toByteArray());
			outstream.flush();
			// Notifies the handler first, then marks the upload finished so a later abort leaves
			// the connection alone.
			cancelHandler.sendEmptyMessage(0);
			isFinishUpload = true;
		}
	}
	
	public void abort(){
		//이미 다보낸 상태에서 shutdown시키면 안됨.
		if(client != null && !isFinishUpload){
			NLogger.i(TAG,"http client shutdown");
			// Closes the manager's open connections; the new client created next lets the next
			// upload run.
			client.getConnectionManager().shutdown();
			client = new DefaultHttpClient();
			entity.close();
		}
	}

	private float getDataSize(List<FilePart> filePartList){
		
		int size = 0;
		for (FilePart filePart : filePartList) {
			size += filePart.getData().length;
		}
		return (size / 1024f / 2014f);
	}
}
