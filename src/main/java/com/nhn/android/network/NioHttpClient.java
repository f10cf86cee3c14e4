/*
 * Sends an HTTP GET over a non-blocking SocketChannel and logs the reply, driving the connection
 * from a Selector loop on its own thread. The constructor opens the channel, binds it to an
 * ephemeral local port, makes it non-blocking and registers it for connect. open(url) stores the
 * URL, starts the connect to port 80 of its host and starts a thread running run(), which finishes
 * the connect and then writes the request built by createRequest from mUrl, mHeaderList and
 * mContent. After that it logs each chunk it reads until the server closes the stream. Headers
 * must be added with setHeader before the request is written, since the request is built only at
 * the first writable event.
 */
package com.nhn.android.network;

import com.nhn.android.log.NLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

@Deprecated
public class NioHttpClient implements Runnable, HttpClient {

	String mUrl;
	
	Charset charset = Charset.forName("EUC-KR");
	CharsetEncoder encoder = charset.newEncoder();

	SocketChannel channel = null;
	
	/**
	 * Headers are written in insertion order after Host; setHeader(key, value) allows duplicates.
	 */
	Vector<Header> mHeaderList = new Vector<Header>();
	String mContent = null;
	boolean mAutoRequest = true;
	ByteBuffer mSendBuffer = null;
	
	final static int IDLE = 0;
	final static int CONNECTED = 1;
	final static int SEND_REQUEST = 2;
	final static int RECEIVING_RESPONSE = 3;
	final static int FINISHED = 4;
	
	boolean mIgnoreReponse = false;
	int mState = IDLE;
	
	ByteBuffer buff = null;
	/**
	 * Opened in the field initializer, so a failure makes either constructor throw IOException.
	 */
	Selector selector = Selector.open();

	class Message {
		public Vector<Header> mHeaderList = new Vector<Header>();
		public String mContent = null;
	}
	
	class Header {
		public String key;
		public String value;
		Header( String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	public NioHttpClient() throws IOException {
		channel = SocketChannel.open();

		// SocketChannel에 접속되어 있는 NetworkInterface 핸들(소켓)을 가져온다.
		Socket socket = channel.socket();
		// Binding to null picks an ephemeral port and a local address automatically.
		socket.bind(null);

		channel.configureBlocking(false);   
        channel.register(selector, SelectionKey.OP_CONNECT);

	}
	
	public NioHttpClient(HttpParams params) throws IOException {
		channel = SocketChannel.open();
		
		// SocketChannel에 접속되어 있는 NetworkInterface 핸들(소켓)을 가져온다.
		Socket socket = channel.socket();
		socket.bind(null);
		
		channel.configureBlocking(false);   
        channel.register(selector, SelectionKey.OP_CONNECT);
        
	}
	
	/**
	 * With "://" at index 4, the host runs from index 7 up to the next '/', and the uri runs from
	 * that '/' to the end, query included; if no later '/' exists the whole remainder is the host
	 * and the uri stays "/".
	 */
	String createRequest(String url) {
		StringBuilder sb = new StringBuilder();
		String host;
		String uri = "/";
		
		int start = url.indexOf("://");
		int index = url.indexOf('/', start+3);
        if (index > 0) {
        	host = url.substring(start+3, index);
        	uri = url.substring(index);
        }else {
        	host = url.substring(start+3);
        }
		sb.append("GET ");
		sb.append(uri);
		sb.append(" HTTP/1.1\r\n");
		sb.append("Host: ");
		sb.append(host);
		sb.append("\r\n");
		
		for (Header newKey : mHeaderList) {
			sb.append(newKey.key);
			sb.append(": ");
			sb.append(newKey.value);
			sb.append("\r\n");
		}
		
		// The length counts characters, while sendRequest sends getBytes() in the default charset,
		// so it matches the byte count only for single-byte characters.
		if (mContent != null) {
			sb.append("Content-Length: ");
			sb.append(mContent.length());
			sb.append("\r\n");
		}else {
			sb.append("Content-Length: 0\r\n");
		}
		sb.append("\r\n");
		
		if ( mContent != null) {
			sb.append(mContent);
		}
		
		return sb.toString();
	}
	
	public void setHeader(String key, String value) {
		mHeaderList.add(new Header(key, value));
	}
	
	/**
	 * With replace true only the first header whose key matches case-insensitively is updated, and
	 * nothing is added when none matches.
	 */
	public void setHeader(String key, String value, boolean replace) {
		if (replace == false) {
			mHeaderList.add(new Header(key, value));
		}else {
			Iterator<Header> t = mHeaderList.iterator();
			while ( t.hasNext() ) {
				Header newKey = t.next();
				if (newKey.key.equalsIgnoreCase(key)) {
					newKey.value = value;			
					break;
				}
			}
			
		}
	}

	/**
	 * Returns false in every case; a malformed URL is only logged, and then no connect or thread
	 * happens.
	 */
	public boolean open(String url) {
		mUrl = url;
		URL aURL = null;
		try {
			aURL = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if ( aURL != null) {
			// The port is always 80 whatever the URL says, and InetSocketAddress resolves the host
			// name here on the caller's thread.
			SocketAddress remoteAddr = new InetSocketAddress(aURL.getHost(), 80);
			connect(remoteAddr);
			
			Thread mThread = new Thread(this);
			mThread.start();
		}
		
		return false;
	}

	/**
	 * Closing the selector makes run()'s next select() throw, which ends the loop through its
	 * catch.
	 */
	public void close() {
		if ( mHeaderList != null ) mHeaderList.clear();
		try {
			channel.close();
			selector.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean connect(SocketAddress remoteAddr) {		
		try {
			// On a non-blocking channel connect usually returns false at once, and run() completes
			// it with finishConnect.
			channel.connect(remoteAddr);
		} catch (IOException e) {
			e.printStackTrace();
			close();
		}
		
		return false;
	}

	/**
	 * Returns 0 when the whole request went out in one write(). Otherwise it returns the byte
	 * count written, which may also be 0, and keeps the buffer in mSendBuffer so the next writable
	 * event sends the rest.
	 */
	public int sendRequest() {
		int result = 0;
		// The request is rebuilt from the current mUrl, headers and content on each call.
		String data = createRequest(mUrl);
		byte[] bytes = data.getBytes();
		int dataSize = bytes.length;
		ByteBuffer buffer = ByteBuffer.allocateDirect(dataSize);
		buffer.put(bytes);
		((Buffer) buffer).flip();
		
		try {
			result = channel.write(buffer);
			// A partial write keeps the flipped buffer so the remaining bytes go out on later
			// writable events.
			if ( result != dataSize ) {
				mSendBuffer = buffer;
			}else {
				result = 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	public void disconnect() {
		
	}

	/**
	 * Both headers go through setHeader without replace, so a second call adds a second pair.
	 */
	public void setKeepAlive(int timeout, int max) {
		setHeader("Connection", "Keep-Alive");
		setHeader("Keep-Alive", String.format("timeout=%d, max=%d", timeout, max));
		
	}

	@Override
	public void run() {
		try {
			// The loop exits when select() returns 0, for example after a wakeup with nothing
			// ready.
			while ( selector.select() > 0 ) {
				Set<SelectionKey> keys = selector.selectedKeys();
				Iterator<SelectionKey> iter = keys.iterator();
					
				while(iter.hasNext()) {
					SelectionKey key = iter.next();
					iter.remove();
					SocketChannel s = channel;
					// A fresh 8192-byte buffer per key means each logged chunk holds only that
					// read's bytes.
					buff = ByteBuffer.allocate(8192);
					if (key.isConnectable()) {	
						if ( s.isConnectionPending() ) {
							s.finishConnect();
							// After the connect, read and write interest make the next select
							// report the channel writable so the request is sent.
							key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
						}
					}
					// Once the whole request is out, interest drops to read only, so the request
					// is written once per connection.
					if (key.isWritable()){
						if ( mSendBuffer != null) {
									s.write(mSendBuffer);
									if (  mSendBuffer.remaining() == 0) {
										mSendBuffer = null;
										key.interestOps(SelectionKey.OP_READ);
									}
						}else {
							if ( sendRequest() == 0 && mSendBuffer == null ) {
								key.interestOps(SelectionKey.OP_READ);
							}
						}
						// 쓰기를 처리한 키는 이번 루프에서 읽기를 확인하지 않는다.
						continue;
					}
					if (key.isReadable()) {
						try {
							// -1 means the server closed its side, so the client closes and this
							// thread ends.
							if (s.read(buff) < 0) {
								close();
								return;
							}
							
							if (buff.position() != 0) {
								((Buffer) buff).flip();
								// Decodes only up to limit with the default charset, so a
								// multi-byte character split across two reads is decoded in two
								// broken halves.
								String op = new String(buff.array(), 0, buff.limit());
								NLogger.i("NioHttp", op);
							}
							
						} catch (IOException e) {
							e.printStackTrace();
							
							s.finishConnect();
							s.close();
						}
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public HttpResponse execute(HttpUriRequest request)
			throws IOException, ClientProtocolException {
		return null;
	}

	@Override
	public HttpResponse execute(HttpUriRequest request, HttpContext context)
			throws IOException, ClientProtocolException {
		return null;
	}

	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request)
			throws IOException, ClientProtocolException {
		return null;
	}

	@Override
	public <T> T execute(HttpUriRequest request,
			ResponseHandler<? extends T> responseHandler) throws IOException,
			ClientProtocolException {
		return null;
	}

	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request,
			HttpContext context) throws IOException, ClientProtocolException {
		return null;
	}

	@Override
	public <T> T execute(HttpUriRequest request,
			ResponseHandler<? extends T> responseHandler, HttpContext context)
			throws IOException, ClientProtocolException {
		return null;
	}

	@Override
	public <T> T execute(HttpHost target, HttpRequest request,
			ResponseHandler<? extends T> responseHandler) throws IOException,
			ClientProtocolException {
		return null;
	}

	@Override
	public <T> T execute(HttpHost target, HttpRequest request,
			ResponseHandler<? extends T> responseHandler, HttpContext context)
			throws IOException, ClientProtocolException {
		return null;
	}

	@Override
	public ClientConnectionManager getConnectionManager() {
		return null;
	}

	@Override
	public HttpParams getParams() {
		return null;
	}



}
