/*
 * Shares one Selector thread among many non-blocking SocketChannels and forwards their connect and
 * read readiness to a DataHandler per channel. register() adds the channel with connect interest,
 * records it in mSocketList and starts the thread on the first registration. run() polls with a
 * 500 ms timeout while mRunning is set; it finishes pending connects, re-registers the channel for
 * read and write, and calls connectReady, then calls readReady when a key is readable. unregister
 * drops a channel's handler and its map entry, and stop clears the flag and joins the thread.
 */
package com.nhn.android.network;

import com.nhn.android.log.NLogger;

import java.net.InetAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class NioSocketManager implements Runnable{

	/**
	 * Created on the first getInstance call; later calls return the same object.
	 */
	static NioSocketManager mSocketManager = null;
	protected Map<SocketChannel, ChannelData> mSocketList = null;
	protected Thread mThread = null;
	protected Selector mSelector = null;
	
	/**
	 * Volatile so the selector thread sees stop()'s write; the 500 ms select timeout bounds how
	 * long it takes to notice.
	 */
	protected volatile boolean mRunning = false;
	
	class ChannelData {
		SocketChannel mChannel;
		DataHandler mHandler;
		public ChannelData(SocketChannel channel, DataHandler handler) {
			mChannel = channel;
			mHandler = handler;
		}
	}
	
	public NioSocketManager() throws Exception{
		mSocketList = new Hashtable<SocketChannel, ChannelData>();
		mSelector = Selector.open();
	}
	
	public static NioSocketManager getInstance() throws Exception {
		if (mSocketManager == null) {
			mSocketManager = new NioSocketManager();
		}
		
		return mSocketManager;
	}
	
	/**
	 * Returns false whenever a thread already exists, and stop() does not reset mThread, so a
	 * stopped manager cannot be started again this way.
	 */
	public boolean start(){
		boolean result = true;
		if (mThread == null ){
			mThread = new Thread(this);
			mRunning = true;
			mThread.start();
		}else {
			result = false;
		}
		
		return result;
	}
	
	public void stop() {
		if (mThread != null){
			mRunning = false;
			try {
				mThread.join();
			}catch(Exception err) {
				err.printStackTrace();
			}
		}
	}
	
	int createSocket(InetAddress addr) {
		
		NioTcpSocket socket = new NioTcpSocket();
		socket.create();
	
		return 0;
	}
	
	/**
	 * The channel must already be non-blocking for Selector registration; if register fails the
	 * error is printed, null is returned, and the channel is still added to the map.
	 */
	public SelectionKey register(SocketChannel s, DataHandler handler) throws Exception {
		SelectionKey key = null;
		synchronized(this) {
			try {
				key = s.register(mSelector, SelectionKey.OP_CONNECT);
			}catch(Exception err) {
				err.printStackTrace();
			}
	
			ChannelData channelData = new ChannelData(s, handler);
			// Both branches store the entry; the first one also starts the selector thread when
			// none exists.
			if (mSocketList.size() == 0) {
				mSocketList.put(s, channelData);
				if ( mThread == null ) {
					 start();
				}
			}else {
				mSocketList.put(s, channelData);
			}
		}
		
		return key;
	}

	public void unregister(SocketChannel s) throws Exception {
		if (s != null ){
			// The handler is cleared before removal, so a dispatch that already fetched this
			// ChannelData finds null and skips the callback; the selection key stays registered.
			ChannelData channelData = mSocketList.get(s);
			if ( channelData != null) {
				channelData.mHandler = null;
				mSocketList.remove(s);
				if ( mSocketList.size() == 0 ) {
					
				}
			}
		}
	}
	
	
	@Override
	public void run() {
		try {
			while(mRunning) {
				if (mSelector.select(500) > 0) {
					Iterator<SelectionKey> selectedKeys = mSelector.selectedKeys().iterator();
					while (selectedKeys.hasNext()){
						SelectionKey selKey = selectedKeys.next();
						selectedKeys.remove();
						
						if (selKey.isConnectable()){
							SocketChannel ssChannel = (SocketChannel)selKey.channel();
							ChannelData channelData = mSocketList.get(ssChannel);
							
							// When finishConnect fails the key is cancelled and the read and write
							// checks are skipped for it.
							if (ssChannel.isConnectionPending()) {
								try {
									ssChannel.finishConnect();
								} catch (Exception err) {
									err.printStackTrace();
									selKey.cancel();
									continue;
								}
								// Registering an already-registered channel with the same selector
								// updates the existing key's interest set.
								ssChannel.register(mSelector, SelectionKey.OP_WRITE | SelectionKey.OP_READ);
							}
							
							DataHandler handler = channelData != null ? channelData.mHandler : null;
							if ( handler != null) {
								handler.connectReady();
							}
						}
						
						// isValid is checked first because isReadable throws CancelledKeyException
						// on a cancelled key.
						if (selKey.isValid() && selKey.isReadable()) {
							SocketChannel ssChannel = (SocketChannel)selKey.channel();
							ChannelData channelData = mSocketList.get(ssChannel);
							
							DataHandler handler = channelData != null ? channelData.mHandler : null;
							if ( handler != null) {
								handler.readReady();
							}
							
							NLogger.d("SOCKET", "Readable");
						}
						
						// Writable readiness is only logged; with OP_WRITE in the interest set a
						// connected channel is usually writable, so most polls return keys.
						if (selKey.isValid() && selKey.isWritable()) {
							NLogger.d("SOCKET", "Writable");
						}
					}
				}else {
					NLogger.d("SOCKET", "Idle~!!");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	

}
