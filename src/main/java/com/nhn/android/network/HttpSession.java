/*
 * A caller creates the session with a handler and picks the method with create,
 * createWithoutParams or setRequestContent. It can then fill getRequestParam and calls open, which
 * checks the URL and starts HttpClientTask on a new thread. The thread builds a GET or POST and
 * chooses a TLS client for https URLs or a plain one otherwise. It adds cookie, user agent and
 * gzip headers, then drains the stream into an HttpContent on a new HttpMessage. mRunning is
 * shared with the caller: close waits up to one second, then clears it so an unfinished read loop
 * stops after its current chunk, and detaches the handler.
 */
package com.nhn.android.network;

import com.nhn.android.appstore.common.api.define.ApiServers;
import com.nhn.android.log.NLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.channels.CancelledKeyException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Runs one GET or POST on a background thread and reads the whole body, unzipping it when the
 * server marks it gzip. Reports 200 with the message, or 400 with null on failure, on a status
 * other than 2xx or on an empty body.
 */
public class HttpSession implements DataHandler{
    Thread					mThread;
	URL						mURL = null;
	InputStream   			inStream = null;
	/**
	 * Replaced on each run. getResponse returns null until the thread has built it, and close
	 * clears its content.
	 */
	HttpMessage				mResponse;
	/**
	 * Set true by the thread when it starts and false by close. The read loop checks it after each
	 * chunk.
	 */
	boolean					mRunning = false;
	HttpRequestParam		mRequestParams = null;
	public final static int METHOD_GET = 0;
	public final static int METHOD_POST = 1;
    public final static int METHOD_DELETE = 2;
	public final static int TIMERA_TIMEOUT = 5000;
	public final static int TIMERB_TIMEOUT = 5000;
	int						mMethod = METHOD_GET;
	/**
	 * When null, the request uses ApiServers.getUserAgent().
	 */
	public String			mUserAgent = null;
	HttpEntity				mRequestContent = null;
    String                  mRequestContentType = null;
	static String			mDefaultUserAgent = "NAVER(inapp; search; 100)";
	
    /**
     * Not filled anywhere in this class. It is sent only when a caller sets it to a non-empty
     * value before open.
     */
    public String			mCookie;
	HttpSessionHandler		mHandler = null;

	public HttpSession(HttpSessionHandler handler)
	{
		mHandler = handler;
	}

	public boolean create(){
		return true;
	}
	public boolean create(int method)
	{
		mMethod = method;
		if(mMethod==METHOD_POST)
			mRequestParams = new HttpRequestParam();
		return true;
	}
	/**
	 * Clears any parameter list, so a POST with no setRequestContent call sends no entity at all.
	 */
	public boolean createWithoutParams(int method)
	{
		mMethod	= method;
	    mRequestParams = null;
		return true;
	}

	/**
	 * Unlike the redirect connector, https without an explicit port is accepted here, and any URL
	 * that gives an explicit port skips the protocol check.
	 */
	public boolean open(String url)
	{
		try{
			mURL = new URL(url);
		}catch(Exception err){ return false;	};
		
		int port = mURL.getPort();
		if(port == -1 || port == 0)
		{
			if(mURL.getProtocol().equalsIgnoreCase("http")==false
			&& mURL.getProtocol().equalsIgnoreCase("https")==false) return false;
		}
		mThread = new Thread(new HttpClientTask(this));
    	mThread.start();
		
		return true;
	}

	/**
	 * Join first, then clear mRunning. A read still going after one second stops at its next chunk
	 * boundary, and its result finds no handler.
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
		mHandler = null;
		
		if(mResponse!=null) mResponse.clear();	
	}
	
	void closeSocket()
	{
	}
	
	public HttpMessage getResponse()
	{
		return mResponse;
	}
	
	public HttpRequestParam getRequestParam()
	{
		if(mRequestParams==null)
			mRequestParams = new HttpRequestParam();
		return mRequestParams;
	}

	/**
	 * mRequestParams is cleared here and again in run, so a body set this way wins over form
	 * parameters even if getRequestParam recreates the list afterwards.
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
	
	public void setUserAgent(String user){
		mUserAgent = user;
	}
	
	/**
	 * Builds a client with HTTP/1.1, UTF-8, 10-second connect and socket timeouts, plain sockets
	 * on port 80 and CustomSSLSocketFactory on 443. Any setup failure falls back to a
	 * DefaultHttpClient built without these params or timeouts.
	 */
	public HttpClient createSSLHttpClient() {
	    boolean useAuth = false;
	    String mUsername = null;
	    String mPassword = null;

		try {
	        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
	        // An empty in-memory keystore, passed to the base constructor. The sockets this
	        // factory returns come from its own sslContext.
	        trustStore.load(null, null);
	       
	        SSLSocketFactory sf = new CustomSSLSocketFactory(trustStore);
	        // The createSocket override below uses this verifier for its host check.
	        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	        
	        HttpParams params = new BasicHttpParams();
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, "utf-8");
	        // Sends a POST body right away instead of first waiting for a 100 Continue reply.
	        params.setBooleanParameter("http.protocol.expect-continue", false);
	        int timeoutConnection = 10000;
	        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
	        int timeoutSocket = 10000;
	        HttpConnectionParams.setSoTimeout(params, timeoutSocket);
	
	        SchemeRegistry registry = new SchemeRegistry();
	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        registry.register(new Scheme("https", sf, 443));
	
	        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
	        DefaultHttpClient client = new DefaultHttpClient(ccm, params);
	        
	        if(useAuth){
	        	client.getCredentialsProvider().setCredentials(
	        			new AuthScope(null, AuthScope.ANY_PORT), 
	        			new UsernamePasswordCredentials(mUsername, mPassword));
	        }
	        
	        return client;
		}
		catch (Exception e) {
	        return new DefaultHttpClient();
		}
	}	

    /**
     * Sends both socket creation paths through one TLS context.
     */
    public class CustomSSLSocketFactory extends SSLSocketFactory {
        private SSLContext sslContext = SSLContext.getInstance("TLS");
       
        public CustomSSLSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
            super(truststore);
            // validate server certificates against the system trust store
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            
            // Null key managers mean no client certificate is presented.
            sslContext.init(null, tmf.getTrustManagers(), null);
        }
       
        @Override
        public Socket createSocket(Socket socket, String host, int port,
            boolean autoClose) throws IOException, UnknownHostException {
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host,
                port, autoClose);
            // layered sockets bypass the base class check, so verify the host here
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }
       
        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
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
         * A plain GET with the cookie and 10-second timeouts that leaves the raw entity stream in
         * inStream. A failure only prints a trace and leaves inStream as it was.
         */
        public void openResponseStream() {
           try {
                HttpGet httpRequest = new HttpGet(mURL.toURI());
                HttpClient httpClient = new DefaultHttpClient();
                HttpParams params = httpClient.getParams();
                HttpConnectionParams.setConnectionTimeout(params,10000);
                HttpConnectionParams.setSoTimeout(params, 10000);
                if(mCookie!=null && mCookie.length()>0)
                	httpRequest.setHeader("Cookie",mCookie);
               
                HttpResponse response = httpClient.execute(httpRequest);
                HttpEntity entity = response.getEntity();
                inStream = entity.getContent();
           } catch (Exception e) {
                e.printStackTrace();
           }
        }
		public void run(){
			int		tot = 0;
			// The read chunk size. The read call below uses the same 4192, so the two must change
			// together.
			byte data[] = new byte[4192];
			HttpClient httpClient = null;

			try{
				mRunning = true;
				HttpRequestBase httpRequest;
				
				// These timeouts reach only the plain client. The https client sets its own in
				// createSSLHttpClient.
				HttpParams params = new BasicHttpParams();
				int timeoutConnection = 10000;
				HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
				int timeoutSocket = 10000;
				HttpConnectionParams.setSoTimeout(params, timeoutSocket);

				// Any other method, METHOD_DELETE included, is sent as POST.
				if(mMethod == METHOD_GET){
					httpRequest = new HttpGet(mURL.toURI());
				}else{
					httpRequest = new HttpPost(mURL.toURI());
					if(mRequestContent!=null){
						mRequestParams = null;
						((HttpPost)httpRequest).setEntity(mRequestContent);
					}
                    if(mRequestParams != null){
						((HttpPost)httpRequest).setEntity(mRequestParams.getUrnEncodedEntity());
                    }
				}
				httpClient = null;
				// A prefix check on the full URL string, so only URLs starting with "https" get
				// the TLS client.
				if(mURL.toString().startsWith("https")){
					httpClient = createSSLHttpClient();
				}
				else{
					httpClient = new DefaultHttpClient(params);
				}
				if(mCookie!=null && mCookie.length()>0)
					httpRequest.setHeader("Cookie",mCookie);

				if(mUserAgent!=null)
					httpRequest.setHeader("User-Agent", mUserAgent);
				else
					httpRequest.setHeader("User-Agent", ApiServers.getUserAgent());
				
				// Because gzip is requested, the Content-Encoding header is checked below. A
				// server may still answer uncompressed.
				httpRequest.setHeader("Accept-Encoding", "gzip");
               
				HttpResponse response = httpClient.execute(httpRequest);
				HttpEntity entity = response.getEntity();
				Header contentEncoding = response.getFirstHeader("Content-Encoding");
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) { 
					NLogger.i("Content-Encoding","gzip, url = " + mURL.toString());
					inStream = new GZIPInputStream(entity.getContent()); 
				} else { 					
					NLogger.i("Content-Encoding","empty, url = " + mURL.toString());
					inStream = entity.getContent();
				} 
				// Only the body and its length go into the new message. The response's status code
				// and headers are not copied into it.
				mResponse = new HttpMessage();

				HttpContent contents = new HttpContent();
		    	// If mRunning is already false, the body is not read, tot stays 0 and the result
		    	// is 400.
		    	if(inStream!=null && mRunning == true)
		    	{
		    		while(true)
				    {
					    int len = inStream.read(data, 0, 4192);
					    if(len>0){
					    	tot += len;
				     		contents.append(data, 0, len);
	 		    		}
				     	// read returns -1 at the end of the stream, and 0 also ends the loop.
				     	// mRunning is checked only after a chunk is stored.
				     	if(len<=0 || mRunning == false) break;
					}
				    inStream.close();
				    inStream = null;
			    }
				
				mResponse.mContent = contents;
				// Holds the byte count after gzip decoding, not the header value. For example,
				// reads of 4192, 4192 and 100 bytes give 8484.
				mResponse.mContentLength = tot;

				// The stream is already closed here, and shutting down the manager releases the
				// connection.
				httpClient.getConnectionManager().shutdown();
			    
			    // After close the handler is null, so a late result is dropped. A 404 with an
			    // error page and a 204 with no body both report 400.
			    if(mHandler!=null)
			    {
			    	// Success needs a 2xx status and some body bytes; an error page is not a result.
			    	if(tot>0 && response.getStatusLine().getStatusCode()/100 == 2)
						mHandler.onResult(HttpStatus.SC_OK, mResponse);
			    	else
			    		mHandler.onResult(HttpStatus.SC_BAD_REQUEST,null);
			    }
			}catch(Exception err){
				// Any failure, such as a bad URI from toURI or a timeout, closes the stream and
				// the client and reports 400 with null.
				if(err!=null) err.printStackTrace();
				if(inStream!=null){
					try{ inStream.close(); }catch(IOException e){ e.printStackTrace(); }
					inStream = null;
				}
				if(httpClient!=null)
					httpClient.getConnectionManager().shutdown();
				if(mHandler!=null)
					mHandler.onResult(HttpStatus.SC_BAD_REQUEST,null);
			}
        }
    }

	/**
	 * DataHandler callbacks left empty. No code in this class calls them.
	 */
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
