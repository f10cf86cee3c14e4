package com.nhn.android.nstore.dao.push;

import com.nhn.android.login.logger.Logger;
import com.nhn.android.network.HttpContent;
import com.nhn.android.network.HttpMessage;
import com.nhn.android.network.HttpSession;
import com.nhn.android.network.HttpSessionHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Date;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 리스트에 들어있는 항목에 대해 Image를 다운로드 받기 위한 클래스.<br>
 * mEventHandler PushDownloaderHandler를 implements한 핸들러를
 * 지정하면 다운로드후 이벤트를 받을 수 있다.<br>
 */
public class PushImageDownloader {	

	/**
	 * The four states run INITAL to PROGRESSING to COMPLETED or ERROR. The timer task removes an
	 * item only once it reaches COMPLETED or ERROR.
	 */
	public static final int STATE_INITAL = 0; /**< 다운로드가 시작되기 전 상태. */
	public static final int STATE_PROGRESSING = 1; /**< 다운로드 진행중인 상태. */
	public static final int STATE_COMPLETED = 2; /**< 다운로드가 성공한 상태 */
	public static final int STATE_ERROR = 3; /**< 다운로드 오류상태 */
	
	/**
	 * Http Download에 대한 하나의 정보. url, outputstream , path name,
	 * 임의로 지정한 데이터등을 가지고 있음
	 * 
	 */
	public class ListDownloadItem implements HttpSessionHandler{
		public String mURL = null;
		public String mPathName = null;
		File mTempFile = null;
		public OutputStream mOutputStream = null;
		public boolean mIsAutoRemove = false;

		public ListDownloadItem() {

		}

		public ListDownloadItem(String url, String pathname, OutputStream os,
				Object param) {
			mURL = url;
			if (pathname == null || pathname.length() == 0)
				mPathName = mDirPath;
			mPathName = pathname;
			mOutputStream = os;
			mParam = param;
			
		}

		public String getURL() {
			return mURL;
		}

		public String getPathName() {
			return mPathName;
		}

		public OutputStream getOutputStreamm() {
			return mOutputStream;
		}

		public Object getParam() {
			return mParam;
		}

		public void clear() {
			
			if (mHttpSession != null) {
				mHttpSession.close();
				mHttpSession = null;
			}
			if (mOutputStream != null) {
				try {
					if (mTempFile != null) {
						mOutputStream.close();
						mTempFile.delete();
					}
					mOutputStream = null;
				} catch (Exception err) {
					err.printStackTrace();
				}
			}
		}

		HttpSession mHttpSession = null;
		public Object mParam = null;
		int mState = STATE_INITAL;

		/**
		 * If the file at mPathName already exists, the item is marked completed and reports 200
		 * without touching the network. Otherwise a session is opened. Returns false only when the
		 * open fails.
		 */
		boolean start() {
			boolean returnVal = true;
			File f = new File(mPathName);
			if(f.exists())
			{
				mState = STATE_COMPLETED;
				if(mEventHandler != null)
				{
					mEventHandler.onResult(200, this);
				}
			}else{
				mState = STATE_PROGRESSING;
				mHttpSession = new HttpSession(this);
				if (mHttpSession != null) {
					//임시로 filepath를 쓰면 그파일로 down작업을 진행하고
					//마지막 완료후 File path는 다시 지정한 path명으로 rename하여준다.
					if(mOutputStream == null)
					{	
						try {
							// The temp file is created in mDirPath, the same directory addItem
							// puts mPathName in, so the final rename stays inside one directory.
							mTempFile = File.createTempFile("item", "down",new File(mDirPath));
							mOutputStream = new FileOutputStream(mTempFile);
							Logger.d("LISTDOWN START", mTempFile.getAbsolutePath());
						
						}catch(Exception err){
							err.printStackTrace();
						}
					}
					
					mHttpSession.create();
					if (mHttpSession.open(mURL) == true) {
						mState = STATE_PROGRESSING;
						
					} else {
						mState = STATE_ERROR;
						returnVal = false;
					}
				}else{
					mState = STATE_ERROR;
					returnVal = false;
				}	
			}
			
			return returnVal;
		}

		void stop() {
			if (mHttpSession != null) {
				mHttpSession.close();
			}
		}

		int getState() {
			return mState;
		}

		/**
		 * 응답받은 바이트수
		 */
		public int getReceivedBytes()
		{
			int bytes =0;
			if(mHttpSession != null && mHttpSession.getResponse() != null)
			{
				bytes =  mHttpSession.getResponse().getReceivedBytes();
			}
			return bytes;
		}
		/**
		 * 받을 전체 ContentLength
		 */
		public int getContentLength()
		{
			int bytes =0;
			if(mHttpSession != null && mHttpSession.getResponse() != null )
			{
				bytes =  mHttpSession.getResponse().getContentLength();
				
			}
			return bytes;
		}
		/* (non-Javadoc)
		 * @see com.nhn.android.network.HttpSessionHandler#onProgress(int, java.lang.Object)
		 */
		@Override
		public void onProgress(int resultCode, Object param) {
			
		}
		/* (non-Javadoc)
		 * @see com.nhn.android.network.HttpSessionHandler#onResult(int, java.lang.Object)
		 */
		@Override
		public void onResult(int resultCode, Object param) {
			// The whole body is written to the stream in one write. A failed rename is only
			// logged, and the handler still receives 200.
			if (resultCode == 200) {
				HttpMessage response = mHttpSession.getResponse();
				HttpContent content = response.getContent();
				byte[] data = content.getBytes();
				int length = content.getLength();
				
				try {
					mOutputStream.write(data, 0, length);
					// Only a temp-file download closes its own stream and renames it. A
					// caller-supplied stream stays open here.
					if (mTempFile !=null) {
						mOutputStream.close();
						mOutputStream= null;
						File file = new File(mPathName);
						if(mTempFile.renameTo(file))
						{
							Logger.d("LISTDOWN END", "Rename");
							Logger.d("LISTDOWN To", file.getAbsolutePath());
						}else{
							Logger.d("LISTDOWN END", "Rename Error!!");
						}
						if(mEventHandler != null)
						{
							mEventHandler.onResult(200, this);
						}
					}else{
						if(mEventHandler != null)
						{
							mEventHandler.onResult(200, this);
						}
					}
					if(mHttpSession != null)
					{
						mHttpSession.close();
					}
					// The state changes after the handler returns, so the timer cannot drop the
					// item while its callback is still running.
					mState = STATE_COMPLETED;//성공
					
				} catch (Exception err) {
					// Any failure while writing, closing or renaming reports 400 and marks the
					// item as an error.
					err.printStackTrace();
					if(mEventHandler != null)
					{
						mEventHandler.onResult(400, this);
					}
					mState = STATE_ERROR;//에러
					if(mHttpSession != null)
					{
						mHttpSession.close();
					}
					
				}

			}else{
				mState = STATE_ERROR;//에러
				Logger.d("LISTDOWN ERROR", "Error Code Received");
				if(mHttpSession != null)
				{
					mHttpSession.close();
				}
				if(mEventHandler != null)
				{
					mEventHandler.onResult(400, this);
				}
			}
			if(mIsAutoRemove)
			{
				try {
					if(mOutputStream != null)
						mOutputStream.close();
				} catch (Exception err) {
					err.printStackTrace();
				}
				
			}
		}
		
	
	}

	private Timer mTimer = null;
	private LinkedList<ListDownloadItem> mItemList = null;
	 public String mDirPath;
	 public String mFileNamePrefix = "";
	 public boolean mHashedFileName = false; //파일명을 hashcode로 사용한다.
	private PushDownloaderHandler mEventHandler = null;
	/**
	 * 리스트에 들어있는 이미지에 대한 다운로드를 수행하는 클래스
	 */
	public PushImageDownloader() {
		mItemList = new LinkedList<ListDownloadItem>();
		mDirPath = File.separator;
		mDirPath += "sdcard";
		mDirPath += File.separator;

	}

	/**
	 * Downloader를 시작한다.
	 * 
	 * @return 시작 성공여부
	 */
	public synchronized boolean start() {
		if (mTimer == null) {
			mTimer = new Timer();
			// Ticks every 50 ms, starting immediately. Calling start() again while a timer runs
			// has no effect.
			mTimer.scheduleAtFixedRate(new TimerTaskImpl(), new Date(), 50);
		}

		return true;
	}

	/**
	 * Downloader를 정지한다.
	 */
	public synchronized void stop() {
		// Queued items are stopped and dropped only while a timer is running.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;

			// 들어있던 내용을 모두 정지시킨다.
			if (mItemList.size() > 0) {
				ListDownloadItem item = mItemList.getFirst();
				while (item != null) {
					item.stop();
					mItemList.remove(item);
					if (mItemList.size() > 0) {
						item = mItemList.getFirst();
					} else {
						item = null;
					}
				}
			}
		}
	}
	
	/**
	 * 파일이름으로 URL의 hashCode 값을 사용할지 결정하는 함수.
	 * @param enable
	 */
	public void setEnableHashedFileName(boolean enable)
	{
		mHashedFileName = enable;
	}
	
	/**
	 * 실제 다운로드시에 파일을 저장할 path+이름을 구한다
	 * @param url
	 * @return 저장할 path+파일명
	 */
	public String getFilePathName(String url)
	{
		int start = url.lastIndexOf('/');
		//파일명만 추출한다.
		String filename =  url.substring(start+1);
		filename = filename.trim();
		
		return mDirPath + mFileNamePrefix + filename;
	}

	/**
	 * 아이템을 추가한다.
	 * 
	 * @param url
	 *            다운로드할 file URL
	 * @param pathName
	 *            사용되지 않음
	 * @param param
	 *            사용자가 임의로 지정하여 리스트로 받고자 하는 데이터
	 * @return 항상 0
	 */
	public int addItem(String url, String pathName, Object param) {
		// The pathName argument is ignored. A null stream makes the item download into a temp
		// file.
		return addItem(url, null, param, true);
	}

	/**
	 * 아이템을 추가한다.
	 * 
	 * @param url
	 *            다운로드할 file URL
	 * @param os
	 *            다운로드 데이터를 쓸 OutputStream (null이면 임시파일 사용)
	 * @param param
	 *            사용자가 임의로 지정하여 리스트로 받고자 하는 데이터
	 * @return 항상 0
	 */
	public synchronized int addItem(String url, OutputStream os, Object param,
			boolean isAutoRemove) {
		//파일명 지정한 옵션이 있으면...
		String filename = null;
		if(mHashedFileName ==true)
		{
			
			// The name is the decimal String hashCode, which may be negative, such as "-12345".
			// Two URLs with the same hash share one file, and the second is then treated as
			// already downloaded.
			filename = String.format("%d", url.hashCode());
			 
		}else{
			
			int start = url.lastIndexOf('/');
			//파일명만 추출한다.
			filename =  url.substring(start+1);
			filename = filename.trim();
			// Decoding happens only when a query is present. For ".../img%2Fa.png?v=2", stripping
			// the query gives "img%2Fa.png", decoding gives "img/a.png", and getName keeps only
			// "a.png".
			start = filename.indexOf('?');
			if(start != -1)
			{
				String decodeStr = null;
				decodeStr = filename.substring(0,start);
				filename = new File(URLDecoder.decode(decodeStr)).getName();
				
			}
		}
		
		// mDirPath is joined without a separator, so it must end with one.
		String pathName = mDirPath + mFileNamePrefix + filename;
		
		ListDownloadItem item = new ListDownloadItem(url, pathName, os,param);
		item.mIsAutoRemove = isAutoRemove;
		// Items are downloaded one at a time, in the order they were added.
		mItemList.addLast(item);
		
		return 0;
	}

	/**
	 * 아이템을 삭제한다.(사용자가 임의로 지정한 Param으로 삭제, 이미지 등...)
	 * 
	 * @param param
	 *            제거할 Data Object
	 * @return 제거된 항목의 index, 없으면 0
	 */
	public synchronized int removeItem(Object param) {
		// Matches by identity. A return of 0 means either no match or the head item. Removing an
		// item does not close its session.
		int index = 0;
		for (index = 0; index < mItemList.size(); index++) {

			ListDownloadItem item = mItemList.get(index);
			if (item != null && item.getParam() == param) {
				mItemList.remove(index);
				return index;
			}
		}
		return 0;
	}

	/**
	 * 아이템을 삭제한다.(제거할 항목의 URL String을 사용해서....)
	 * 
	 * @param url
	 *            제거할 URL
	 * @return 제거된 항목의 index, 없으면 0
	 */
	public synchronized int removeItem(String url) {
		int index = 0;
		for (index = 0; index < mItemList.size(); index++) {
			ListDownloadItem item = mItemList.get(index);
			// url must not be null. The match is exact and case-sensitive.
			if (item != null && item.getURL().compareTo(url) == 0) {
				mItemList.remove(index);
				return index;
			}
		}

		return 0;
	}

	/**
	 * Downloader의 항목을 전부 제거한다.
	 */
	public synchronized void clearItem() {
		// Items are dropped without stopping a download in progress.
		mItemList.clear();

	}

	/**
	 * Downloader가 현재 가지고 있는 아이템의 수를 반환한다.
	 * 
	 * @return 아이템 수
	 */
	public synchronized int getItemSize() {
		return mItemList.size();
	}

	/**
	 * 이벤트를 받을 핸들러를 지정한다.
	 * 
	 * @param handler
	 */
	public void setEventHandler(PushDownloaderHandler handler) {
		mEventHandler = handler;
	}

	public PushDownloaderHandler getEventHandler() {
		return mEventHandler;

	}

	/**
	 * 파일 이름을 주지 않을경우 저장될 기본위치 (Default : /sdcard/)
	 * 
	 * @param filePath
	 *            디폴드 파일 패스
	 */
	public void setDefaultPath(String filePath) {
		// Must end with a separator, as the default "/sdcard/" does, because names are appended
		// directly.
		mDirPath = filePath;
	}

	/**
	 * 내부 Timer Action Class(java.util.TimerTask 상속). 주기적으로 리스트의 첫 항목을
	 * 시작하거나 완료된 항목을 제거한다.
	 * 
	 */
	class TimerTaskImpl extends TimerTask {

		int count = 0;

		public void run() {
			++count;
			// Logs every 100 ticks, which is about every 5 seconds at a 50 ms period.
			if (count % 100 == 0) {
				Logger.d("ListDownloader", "ALIVE!!");
			}

			synchronized (PushImageDownloader.this) {
				if (mItemList.size() > 0) {

					ListDownloadItem item = mItemList.getFirst();
					
					// Only the head item is ever started. Items behind it wait until it is
					// removed, and a head that is still PROGRESSING is left alone.
					if (item.getState() == STATE_INITAL) {
						Logger.d("LISTDOWNLOAD", "Start new Item");
						// If the open fails, the item is set to ERROR with no onResult call and is
						// dropped on the next tick. onNewItem fires in every case, even after an
						// immediate 200 for an existing file.
						item.start();
						if (mEventHandler != null) {
							mEventHandler.onNewItem(item);
						}
					} else if (item.getState() == STATE_COMPLETED
							|| item.getState() == STATE_ERROR) {
						mItemList.remove(item);
						item.clear();	
						Logger.d("LISTDOWNLOAD", "Finidhed an Item");
					}
				} else {
					// The timer cancels itself once the queue is empty. Items added later need
					// another start().
					if (mTimer != null) {
						mTimer.cancel();
						mTimer = null;
					}
				}
			}
		}
	};

}
