/*
 * Wraps a byte array and checks whether its leading bytes equal a region of another array.
 */
package com.nhn.android.baseapi;

/**
 * ByteArray를 쉽게 핸들링 하기 위한 함수 모음
 * 
 */
public class ByteArray {
	private byte[] mData = null;	// 데이터
	
	public ByteArray() {
	}

	public ByteArray(String strData) {
		mData = strData.getBytes();
	}
	
	public ByteArray(byte[] byteData) {
		mData = byteData;
	}

	public byte[] getBytes() {
		return mData;
	}

	public int getLength() {
		return mData.length;
	}
	
	/**
	 * Compares only the first count stored bytes with data from offset onward, and is false when
	 * count exceeds the stored length.
	 */
	public boolean match(byte[] data, int offset, final int count) {
		if (count > mData.length)
			return false;

		for (int i = 0; i < count; i++) {
			if (mData[i] != data[offset + i])
				return false;
		}

		return true;
	}
	
	public boolean startWith(byte[] data, int offset) {
		if (data.length - offset < mData.length)
			return false;

		for (int i = 0; i < mData.length; i++) {
			if (mData[i] != data[offset + i])
				return false;
		}
		
		return true;
	}
}
