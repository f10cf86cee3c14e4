package com.nhn.android.apptoolkit;

import java.util.LinkedList;

//------------------------------------------------------------------------------
// McKernel은 내부에서 하나의 Thread를 이용하여 메시지를 순차적으로 처리한다.
// 별도의 Thread를 이용하지 않고 외부에서 커널로 데이터를 전달하는 역할만 진행하도록 한다.
// 외부에서는 MCKernel에 연 후 이벤트를 넣어주면 McKernel은 자신의 쓰레드를 구동하여
// 이벤트를 처리해준다.
//------------------------------------------------------------------------------
public class McKernel implements Runnable {

	Thread	   mThread;
	volatile boolean    mRunning = false;
	
	LinkedList<AppEvent>	mEventList = new LinkedList<AppEvent>();		// this class가 아니더라도 AppEvent를 상속하면 Event로 처리가 된다.
	
	/**
	 * Only the first call starts a thread. Later calls return false, even after stop, because
	 * mThread is never cleared.
	 */
	public boolean start( ) {
		if(mThread == null) {
			mRunning = true;
			mThread = new Thread(this);
			
			mThread.start();
			return true;
		}
		
		return false;
	}
	
	public void stop() {
		if(mThread != null) {
			mRunning = false;
			mThread.interrupt();
		}
	}
	
	//------------------------------------------------------------------------------
	// return 값은 성공여부에 따라 달라진다. -1 = 실패, 1 = 성공
	//------------------------------------------------------------------------------
	public int sendEvent(AppEvent Event) {
		// Events are refused with -1 until start has been called.
		if ( mThread == null) return -1;
		
		synchronized(mEventList) {
			mEventList.add(Event);
		}
		
		return 1;
	}
	
	protected int doAction(AppEvent Event) {
		// doAction에서 모든 Event가 처리된다.
		
		return 0;
	}
	
	@Override
	public void run() {
		while(mRunning) {
			
			// Events run one at a time in arrival order. The head is removed only after doAction
			// returns. An empty queue is polled every 100 ms.
			int size;
			synchronized(mEventList) {
				size = mEventList.size();
			}
			if(size > 0) {
				if(mRunning == true) {
					AppEvent event;
					synchronized(mEventList) {
						event = mEventList.getFirst();
					}
					doAction(event);
					
					// Queue의 가장 앞에 있는 것을 제거한다.
					// Iterator를 이용하지 않는다.
					// Iterator를 이용하려면 synchronized로 묶지 않으면 Exception이 발생할수 있다.
					synchronized(mEventList) {
						mEventList.removeFirst();
					}
				}
			}
			else {
				try {
					Thread.sleep(100);
				}
				catch(Exception E) {
					E.printStackTrace();
				}
			}
		}
	}
	
	
}
