package com.nhn.android.network;

/**
 * multipart 전송에 넣을 파일 하나 (파일 이름과 내용).
 */
public class FilePart {
	private final String mFileName;
	private final byte[] mData;

	public FilePart(String fileName, byte[] data) {
		mFileName = fileName;
		mData = data;
	}

	public String getFileName() {
		return mFileName;
	}

	public byte[] getData() {
		return mData;
	}
}
