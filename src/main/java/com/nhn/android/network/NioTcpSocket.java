/*
 * Wraps one non-blocking SocketChannel as a DataHandler that the shared NioSocketManager drives.
 * create() opens the channel, binds it to an ephemeral port and makes it non-blocking, and must
 * run before connect(). connect() starts the connection and registers the channel with
 * NioSocketManager, whose selector thread finishes it and calls this object's callbacks. send and
 * receive use the channel directly.
 */
package com.nhn.android.network;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public class NioTcpSocket implements DataHandler{
	
	static int connectRetry = 0;
	SocketChannel mChannel = null;
	Selector mSelector = null;
	
	NioTcpSocket() {	
	}
	
	/**
	 * Returns false if any step throws, and then the channel may already be open.
	 */
	public boolean create() {
		boolean result = false;
		
		try {
			mChannel = SocketChannel.open();
			mChannel.socket().bind(null);
			mChannel.configureBlocking(false);
			result = true;
		}catch(Exception err) {
			
		}
		
		return result;
	}
	
	public int connect(InetSocketAddress inetAddress) {
		// Result is 1 only when connect completes at once; a pending connect or an exception gives
		// 0, and an exception from connect skips registration.
		int result = 1;
		boolean connected = false;
		try {
			mChannel.configureBlocking(false);
			connected = mChannel.connect(inetAddress);
			NioSocketManager.getInstance().register(mChannel, this);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if ( connected == false) 
			result = 0;
		
		return result;
	}
	
	public int send(Byte[] data, int length) {
		int result = 0;
		ByteBuffer d = ByteBuffer.allocateDirect(1024);
		d.put( (byte) 0xFF);
		return result;
	}
	
	/**
	 * Returns the bytes written, which can be fewer than data.remaining(), or -1 if the write
	 * throws.
	 */
	public int send(ByteBuffer data) {
		int result = -1;
		try {
			result = mChannel.write(data);
		}catch(Exception e) {
			
		}
			
		return result;
	}
	
	public int send(ByteBuffer data, int position, int length) {
		return 0;
	}
	
	/**
	 * Expects data at position 0: reading 100 bytes sets position 100, limit(100) keeps it, and
	 * flip() gives position 0 and limit 100; a read of 0 leaves limit 0.
	 */
	public int receive(ByteBuffer data) throws IOException{
		int read = mChannel.read(data);
		if ( read == -1) {
			mChannel.close();
		}else {
			((Buffer) data).limit(read);
			((Buffer) data).flip();
		}
		
		return read;
	}
	
	public void stop() {
		
	}
	
	public void close() {
		
		try {
			// Closes only an open channel, so repeated calls do nothing.
			if ( mChannel.isOpen() ) 
				mChannel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	int select() {
		 int result = 0;
		try {
			mChannel.register(mSelector, SelectionKey.OP_WRITE| SelectionKey.OP_READ | SelectionKey.OP_CONNECT);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void connectReady() throws IOException {
		
	}

	@Override
	public void writeReady() throws IOException {
		
	}

	@Override
	public void readReady() throws IOException {
		
	}

	@Override
	public void updateInterestOps() {
		
	}

	@Override
	public void handleException(CancelledKeyException cke) {
		
	}

	@Override
	public void handleException(IOException ioe) {
		
	}
}
