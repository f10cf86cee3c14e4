/*
 * Finds where a URL redirects to. open parses the URL, captures the login cookie and starts a
 * background thread. That thread makes one HttpURLConnection request and compares the connection's
 * final URL with the requested one. The handler gets 200 with the final URL when the two differ,
 * and 400 with null when they match or any step throws. close waits up to one second for the
 * thread and then detaches the handler, so a result that arrives later is dropped.
 */
package com.nhn.android.network;

import com.nhn.android.appstore.common.api.define.ApiServers;
import com.nhn.android.login.LoginManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.CancelledKeyException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpRedirectionCatchConnector{

	Thread					mThread;
	URL						mURL = null;
	InputStream   			inStream = null;
	HttpMessage				mResponse;
	boolean					mRunning = false;
	HttpRequestParam		mRequestParams = null;
	public final static int METHOD_GET = 0;
	public final static int METHOD_POST = 1;
    public final static int METHOD_DELETE = 2;
	public final static int TIMERA_TIMEOUT = 5000;
	public final static int TIMERB_TIMEOUT = 5000;
	int						mMethod = METHOD_GET;
	HttpEntity				mRequestContent = null;
	static String			mDefaultUserAgent = "NAVER(inapp; search; 100)";
	
    /**
     * Read from LoginManager when open runs and sent as the Cookie header. A cookie that changes
     * later does not reach a request already started.
     */
    public String			mCookie;
	HttpSessionHandler		mHandler = null;

	public HttpRedirectionCatchConnector(HttpSessionHandler handler)
	{
		mHandler = handler;
	}

	public boolean create(){
		return true;
	}
	/**
	 * Only POST gets a fresh parameter list. Other methods keep whatever list was already there.
	 */
	public boolean create(int method)
	{
		mMethod = method;
		if(mMethod==METHOD_POST)
			mRequestParams = new HttpRequestParam();
		return true;
	}
	/**
	 * Returns false for a malformed URL, or when no port is given and the protocol is not http, so
	 * an https URL without an explicit port is refused. True means only that the thread was
	 * started, not that the request succeeded.
	 */
	public boolean open(String url)
	{
		try{
			mURL = new URL(url);
		}catch(Exception err){ return false;	};
		
		int port = mURL.getPort();
		if(port == -1 || port == 0)
		{
			if(mURL.getProtocol().equalsIgnoreCase("http")==false) return false;
		}		

		mCookie = LoginManager.getInstance().getCookie();
		mThread = new Thread(new HttpClientTask(this));
    	mThread.start();
		
		return true;
	}

	/**
	 * The join is capped at one second. If the request is still running, close returns anyway and
	 * the thread finishes on its own.
	 */
	public void close()
	{
		if(mThread != null)
		{
			try{
			if(mThread != null) mThread.join(1000);
			}catch(InterruptedException err){ err.printStackTrace();}
		}
		
		mRunning = false;
		// With the handler cleared, a thread still running after the join reports to no one.
		mHandler = null;
		
		if(mResponse!=null) mResponse.clear();	
	}
	
	void closeSocket()
	{
	}
	
	
	void setDefaultUserAgent(String user){
		mDefaultUserAgent = user;
	}
	
	public HttpMessage getResponse()
	{
		return mResponse;
	}
	
	/**
	 * Creates the list on first use, so callers can add parameters whatever create was given.
	 */
	public HttpRequestParam getRequestParam()
	{
		if(mRequestParams==null)
			mRequestParams = new HttpRequestParam();
		return mRequestParams;
	}

	/**
	 * Clearing mRequestParams lets this UTF-8 string body replace any form parameters added
	 * before.
	 */
	public void setRequestContent(String contentType, String content)
	{
		try {
			mRequestParams = null;
			mRequestContent = new StringEntity(content, "UTF-8");
			((StringEntity)mRequestContent).setContentType(contentType);
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
	}
		
    public class HttpClientTask implements Runnable{
    	Object mParent;
    	int			mCount;
    	HttpClientTask(Object parent){
    		mParent = parent;
    		mCount = 0;
    	}

		/**
		 * Sends the connection's default GET with 10-second connect and read timeouts, and relies
		 * on HttpURLConnection following redirects by default.
		 */
		public void run(){
			HttpURLConnection mConn = null;
			try{
				mRunning = true;

				HttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = 10000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = 10000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		    	mConn = (HttpURLConnection)mURL.openConnection();
		    	mConn.setConnectTimeout(10000);
		    	mConn.setReadTimeout(10000);
		    	mConn.setRequestProperty("Cookie",mCookie);

		    	mConn.setRequestProperty("User-Agent", ApiServers.getUserAgent());
				mConn.connect();

				// Reading the response code makes the request and any followed redirects complete,
				// so getURL below returns the final location rather than the one requested.
				mConn.getResponseCode();
		    	String next = mConn.getURL().toString();
			
		    	// a final URL different from the requested one means a redirect was followed
		    	if(mHandler!=null){
		    		if(!mURL.toString().equalsIgnoreCase(next))
		    			mHandler.onResult(200,next);
		    		else
		    			mHandler.onResult(400,null);
		    	}
		    	
		    	mConn.disconnect();
		    	
			}catch(Exception err){
				if(err!=null) err.printStackTrace();
				if(mConn!=null) mConn.disconnect();
				if(mHandler!=null)
					mHandler.onResult(400, null);
			}
        }
    }   
    
	public void connectReady() throws IOException {
	}

	public void writeReady() throws IOException {
	}

	public void readReady() throws IOException {
	}

	public void updateInterestOps() {
	}

	public void handleException(IOException ioe) {
	}

	public void handleException(CancelledKeyException ke) {
	}
	
}
