/*
 * Accumulates bytes in a growable in-memory buffer, appended from ByteBuffers or array slices, and
 * returns them as a copied array. clear closes the buffer and drops the reference, so it must be
 * the last call on the object.
 */
package com.nhn.android.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class HttpContent {

	private ByteArrayOutputStream mRecvBuffer = new ByteArrayOutputStream();
	
	public HttpContent(){
		
	}

	public HttpContent(ByteBuffer data,int dataType){
		append(data);
	}

	public void clear(){
		try{
			mRecvBuffer.close();
			mRecvBuffer = null;
		}catch(Exception err){
			err.printStackTrace();
		}
	}
	
	boolean addFile(String pathName){
		return false;
	}
	
	public int append(ByteBuffer byteBuffer){
		// Reads from the backing array starting at the buffer's position without moving it, so the
		// buffer must be array-backed.
		mRecvBuffer.write(byteBuffer.array(), byteBuffer.position(), byteBuffer.remaining());
		return mRecvBuffer.size();
	}
	
	public int append(byte[] data,int start,int length){
		mRecvBuffer.write(data, start, length);
		return mRecvBuffer.size();
	}

	public byte[] getBytes(){
		return mRecvBuffer.toByteArray();
	}
	
	public int getLength(){
		// Copies the whole buffer to measure it; the count equals what append last returned.
		return mRecvBuffer.toByteArray().length;
	}

}
