package com.nhn.android.nstore.main.backup;

import com.nhn.android.network.FilePart;
import com.nhn.android.network.MultiPartSender;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.NameValuePair;

/**
 * Splits a backup list into fixed-size chunks held in a shared concurrent queue, then lets a
 * number of worker threads each take chunks from that queue and post them as multipart uploads to
 * one URL. The chunk queue is built once in the constructor, so newThreadAndStart only drains what
 * remains of it.
 */
public class ImageUploadManager {
	int workingThreadCount;
	int fileCountPerRequest;
	/**
	 * Each entry is one upload request's worth of items; the concurrent queue lets several threads
	 * poll it without extra locking.
	 */
	ConcurrentLinkedQueue<List<BackUpInfo>> workingList;
	ImageRunnable[] uploadThread;
	
	String url;
	List<BackUpInfo> backupList;

	public ImageUploadManager(String url, List<BackUpInfo> backupList, int workingThreadCount, int fileCountPerRequest) {
		super();
		this.url = url;
		this.backupList = backupList;
		this.workingThreadCount = workingThreadCount;
		this.fileCountPerRequest = fileCountPerRequest;
		makeWorkingList();
	}

	/**
	 * Creates the thread array on first call; on later calls only empty slots and finished threads
	 * are replaced, so live workers keep running.
	 */
	public void newThreadAndStart() {
		if (uploadThread == null) {
			uploadThread = new ImageRunnable[workingThreadCount];
		}
		
		for (int i = 0; i < workingThreadCount; i++) {
			if (uploadThread[i] == null) {
				uploadThread[i] = new ImageRunnable();
				uploadThread[i].start();
			} else if (!uploadThread[i].isAlive()) {
				uploadThread[i].interrupt();
				uploadThread[i] = new ImageRunnable();
				uploadThread[i].start();
			}
		}
	}
	
	private void makeWorkingList() {
		workingList = new ConcurrentLinkedQueue<List<BackUpInfo>>();
		// Example: 5 items with fileCountPerRequest 2 give chunks [0,2), [2,4) and [4,5). The
		// chunks are subList views of backupList, so that list must not be structurally changed
		// while they are in use.
		for (int i = 0; i < backupList.size(); i+=fileCountPerRequest) {
			workingList.add(backupList.subList(i, Math.min(fileCountPerRequest + i, backupList.size())));
		}
	}

	/**
	 * Each poll removes a chunk atomically, so every chunk is sent by one thread only; a worker
	 * stops once poll returns null.
	 */
	private void uploadQueuedChunks() {
		boolean cancelled = false;
		while (!workingList.isEmpty() || cancelled) {
			List<BackUpInfo> working = workingList.poll();
			if (working == null) {
				break;
			}
			run(working);
		}
	}
	
	private void run(List<BackUpInfo> working) {
		List<NameValuePair> post = BackUpApiParamGenerator.getPostData(working);
		List<FilePart> filePart = BackUpApiParamGenerator.getFileData(working);
		
		MultiPartSender sender = new MultiPartSender();
		sender.upload(url, post, filePart);
	}
	
	class ImageRunnable extends Thread {
		@Override
		public void run() {
			uploadQueuedChunks();
		}	
	}
}
