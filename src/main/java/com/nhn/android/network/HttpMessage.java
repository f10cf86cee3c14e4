/*
 * Holds one HTTP message in two directions: serialize builds request bytes from the method,
 * service URL and header list, while parse turns received bytes, fed chunk by chunk, into a status
 * code, headers and a body buffer. parse keeps its state in mContentLength. The first chunk that
 * holds a complete header block moves it from -1 to 0 or to the Content-Length value. Every later
 * call then only appends body bytes. Requests and responses share one header list, which keeps its
 * entries until clear empties it.
 */
package com.nhn.android.network;

import com.nhn.android.log.NLogger;

import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.StringTokenizer;
import java.util.Vector;

public class HttpMessage {
	final static int REQUEST = 0;
	final static int RESPONE = 1;
	
	int				mCode;
	String			mHost;
	int				mVersion;
	String			mReason;
	String			mRequestURI;
	
	public HttpContent 			mContent = null;
	/**
	 * Counts body bytes only: the bytes after the blank line in the first chunk, plus each later
	 * chunk.
	 */
	public int					mReceivedBytes = 0;
	/**
	 * -1 means no header block has been parsed yet. After the headers are parsed it holds 0, or
	 * the Content-Length value when that header is present.
	 */
	public int					mContentLength = -1;
	String						mMethod;
	URL							mServiceURL = null;
	class KeyPair{
		public String key;
		public String value;
		
		public KeyPair(String k, String v)
		{
			key = k;
			value = v;
		}
	}
	
	/**
	 * Kept in insertion order. Duplicate keys are allowed, and serialize writes each entry out.
	 */
	Vector<KeyPair> mHeaders = null;
	
	public HttpMessage()
	{
		mHeaders = new Vector<KeyPair>();
	}
	
	public HttpMessage(String method, URL url)
	{
		mHeaders = new Vector<KeyPair>();
		mMethod = method;
		mServiceURL = url;
	}
	
	/**
	 * Records only the method and URL. Headers and content already on the message are kept.
	 */
	public boolean createRequest(String method, URL url)
	{
		mMethod = method;
		mServiceURL = url;
		return true;
	}
	
	/**
	 * Returns the new header count, for example 3 after the third call. Existing keys are not
	 * checked.
	 */
	public int addHeader(String key, String value)
	{
		KeyPair p = new KeyPair(key, value);
		mHeaders.add(p);
		return mHeaders.size();
	}
	
	/**
	 * Returns the offset of the first full match of pattern within the first length bytes, or -1
	 * if there is none. For "\r\n\r\n" in "HTTP/1.0 200 OK\r\n\r\n" it returns 15. The match count
	 * is compared with the string length, so pattern must be single-byte text, as the patterns
	 * used here are.
	 */
	int findDelimitor(byte message[], int length, String pattern)
	{
		byte cmp[] = pattern.getBytes();
		int index;
		
		for(index=0;index < length;index++)
		{
			if(message[index] == cmp[0])
			{
				int p;
				for(p=1;p<cmp.length;p++)
				{
					if(message[index+p] != cmp[p]) break;
				}
				if(p == pattern.length()) return index;
			}
		}
		return -1;
	}
	
	/**
	 * Casts each byte straight to a char with no charset decoding, so non-ASCII header bytes are
	 * not decoded as UTF-8.
	 */
	public char[] bytes2chars(byte message[], int offset, int length)
	{
		char data[] = new char[length];

		for(int i=0;i<length;i++)
			data[i] = (char)message[i+offset];		
		return data;
	}
	
	/**
	 * Before the headers arrive, a chunk without a blank line is ignored and mContentLength stays
	 * -1. Nothing is buffered between calls, so the whole header block must come in one chunk. The
	 * method returns -1 only for an empty first chunk and 0 in every other case, including errors.
	 */
	int parse(byte message[], int length)
	{
		if(mContentLength == -1)
		{
			if(length<=0) return -1;
			
			int endOfHeader = findDelimitor(message, length, "\r\n\r\n");
			// An offset of 0, meaning the chunk starts with a blank line, counts as not found.
			if(endOfHeader >0) mContentLength = 0;
			
			int firstLining = findDelimitor(message, length, "\r\n");
			if(firstLining>0 && endOfHeader>0)
			{
				try{
					// The status line is split on single spaces. For "HTTP/1.1 404 Not Found",
					// str[1] is "404", so mCode becomes 404. A first line that does not start with
					// HTTP/ leaves mCode unchanged.
					String str[] = new String(message, 0, firstLining, "UTF-8").split(" ");
					if(str.length==0) return 0;
					if(str[0].startsWith("HTTP/"))
					{
					       mCode = Integer.valueOf(str[1]);
					}
				}catch(Exception err){ err.printStackTrace();return 0;};				
				// Each header line splits at its first colon. A line with no colon is dropped.
				StringTokenizer st = new StringTokenizer(new String(bytes2chars(message, firstLining+2, endOfHeader - (firstLining+2))), "\r\n");
				while(st.hasMoreTokens()){
					String line = st.nextToken();
					int colon = line.indexOf(':');
					if(colon < 0) continue;
					String key = line.substring(0, colon).trim();
					String val = line.substring(colon+1).trim();
					addHeader(key,val);
					// A later Content-Length line overrides an earlier one. A non-numeric value
					// returns before the body buffer is created.
					if(key.equalsIgnoreCase("Content-Length"))
					{
						try{
							mContentLength = Integer.valueOf(val);
						}catch(Exception err){ err.printStackTrace();return 0;}
					}
				}

				// Bytes after the blank line are the first body bytes. With endOfHeader at 100 and
				// length 150, the payload is 150 - 104 = 46 bytes starting at offset 104.
				int payloadSize = length-(endOfHeader+4);
				mReceivedBytes += payloadSize;
				mContent = new HttpContent();
				mContent.append(message,endOfHeader+4, payloadSize);
			}
		}else{
			// Later chunks are appended whole. Nothing stops at mContentLength, so the caller
			// decides when the body is complete.
			if(mContentLength>=0){
				if(length==0) return 0;
				mContent.append(message, 0, length);
				mReceivedBytes += length;
			}
		}
		return 0;
	}
	
	/**
	 * Writes only the request line and the header block, ending with an empty line; mContent is
	 * not written. The limit is set at the end of the written bytes, but the position is left
	 * there too, so a reader must rewind the buffer before reading.
	 */
	ByteBuffer serialize()
	{		
		byte mHeadDelimitor[] = {0x3A, 0x20};
		byte mCrlf[] = {0x0D,0x0A};
		byte mHttpVersion[] = {0x48, 0x54, 0x54, 0x50, 0x2F, 0x31, 0x2E, 0x30};
		byte mWsp[] = {0x20};
		byte mQuery[] = {0x3f};
		// Only the path and query go on the request line. Host and port reach the peer only if
		// they are added as headers.
		String query = mServiceURL.getQuery();
		ByteBuffer mSendingBuffer = ByteBuffer.allocate(8192);
		mSendingBuffer.put(mMethod.getBytes());
		mSendingBuffer.put(mWsp);
		mSendingBuffer.put(mServiceURL.getPath().getBytes());
		if(query!=null && query.length()>0){
			mSendingBuffer.put(mQuery);
			mSendingBuffer.put(query.getBytes());
		}
		mSendingBuffer.put(mWsp);
		mSendingBuffer.put(mHttpVersion);
		mSendingBuffer.put(mCrlf);
				
		// With no content, a Content-Length: 0 entry is added to the shared header list itself, so
		// it stays there after this call.
		if(mContent==null)
			addHeader("Content-Length", "0");
		else
			NLogger.d("ASSERT","Check ContentLength");
		

		for(int i=0;i<mHeaders.size();i++)
		{
			mSendingBuffer.put(mHeaders.elementAt(i).key.getBytes());
			mSendingBuffer.put(mHeadDelimitor);
			mSendingBuffer.put(mHeaders.elementAt(i).value.getBytes());
			mSendingBuffer.put(mCrlf);
		}
		
		mSendingBuffer.put(mCrlf);
		((Buffer)mSendingBuffer).limit(mSendingBuffer.position());
		
		return mSendingBuffer;
	}
	
	/**
	 * Drops the body and the headers but keeps the code, lengths and URL, so getContentLength and
	 * getReceivedBytes still report their old values.
	 */
	public void clear(){
		if(mContent!=null){
			NLogger.d("HTTP", "Clear content!!");
			mContent.clear();
			mContent = null;
		}
		
		if(mHeaders!=null){
			mHeaders.clear();
		}
	}

	public int getCode() {
		return mCode;
	}

	public HttpContent getContent() {
		return mContent;
	}

	public int getContentLength() {
		return mContentLength;
	}

	public int getReceivedBytes() {
		return mReceivedBytes;
	}
}
