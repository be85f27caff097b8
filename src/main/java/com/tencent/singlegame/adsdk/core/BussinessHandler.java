/*
 * Singleton that turns posted Runnables into messages on its own background handler thread and,
 * from there, hands them to a thread pool. post passes work through a five-slot FixedList before
 * sending it as MSG_RUN_TASK. handleMessage treats that message and both ad-list request messages
 * the same way, by executing msg.obj on the pool. postDelay instead runs its Runnable on the
 * handler thread itself.
 */
package com.tencent.singlegame.adsdk.core;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 业务逻辑线程
 * 
 */
public class BussinessHandler implements Handler.Callback {

	private static final String TAG = "BussinessHandler";
	public static final int MSG_SEND_ADLIST_REQUEST_BEFORELOGIN = 0x301; // 发送
																			// 广告列表
																			// 请求（登录前）
	public static final int MSG_SEND_ADLIST_REQUEST_AFTERLOGIN = 0x302; // 发送
																		// 广告列表
																		// 请求（登录后）

	private static final int MSG_COMMPET_TASK = 0x201;
	private static final int MSG_RUN_TASK = 0x101;
	private HandlerThreadEx mHandlerThread;
	/**
	 * Volatile so the unlocked check in getInstance sees a fully built instance.
	 */
	private static volatile BussinessHandler mInstance;
	private static ConcurrentHashMap<String, AsyncServiceTask> sRequestMap = new ConcurrentHashMap<String, AsyncServiceTask>();

	/**
	 * Static but created by the constructor, so it exists only after the first getInstance. With
	 * an unbounded queue the pool stays at its two core threads.
	 */
	private static ThreadPoolExecutor executor;

	private BussinessHandler() {
		mHandlerThread = new HandlerThreadEx("TaskHandlerThread", Process.THREAD_PRIORITY_BACKGROUND, this);
		BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
		executor = new ThreadPoolExecutor(2, 4, 1, TimeUnit.SECONDS, queue);
	}

	public static BussinessHandler getInstance() {
		if (mInstance != null)
			return mInstance;
		synchronized (BussinessHandler.class) {
			if (mInstance != null)
				return mInstance;
			mInstance = new BussinessHandler();
			return mInstance;
		}
	}

	public Handler getHandler() {
		return mHandlerThread.getHandler();
	}

	public synchronized void sendMessageToLooper(Message msg) {
		getHandler().sendMessage(msg);
	}

	// 模拟队列，防止信号过大
	private FixedList<Runnable> mTaskList = new FixedList<Runnable>(5);

	/**
	 * Each call adds the runnable, if any, then takes one out of the list and sends it; a null
	 * argument just tries to send one already waiting.
	 */
	public synchronized void post(Runnable runnable) {
		try {
			if (runnable != null) {
				mTaskList.add(runnable);
			}
			Runnable excute = mTaskList.remove();
			if (excute != null) {
				Message msg = Message.obtain();
				if (msg == null) {
					msg = new Message();
				}
				msg.obj = excute;
				msg.what = MSG_RUN_TASK;// 抛信号
				getHandler().sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void postDelay(Runnable runnable, long time) {
		getHandler().postDelayed(runnable, time);
	}

	public void removeTask(Runnable task) {
		try {
			// Handler matches obj by identity and only drops messages still waiting on the handler
			// thread; a task already handed to the pool keeps running.
			getHandler().removeMessages(MSG_RUN_TASK, task);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeAllTask() {
		try {
			// A null token clears every message and callback, including those from postDelay.
			getHandler().removeCallbacksAndMessages(null);
			if (mTaskList != null) {
				mTaskList.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_RUN_TASK:// 执行信号
			try {
				Runnable excute = (Runnable) msg.obj;
				if (excute != null) {
					executor.execute(excute);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MSG_SEND_ADLIST_REQUEST_BEFORELOGIN:
			try {
				Runnable excute = (Runnable) msg.obj;
				if (excute != null) {
					executor.execute(excute);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MSG_SEND_ADLIST_REQUEST_AFTERLOGIN:
			try {
				Runnable excute = (Runnable) msg.obj;
				if (excute != null) {
					executor.execute(excute);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MSG_COMMPET_TASK:
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage see the message too.
		return false;
	}

}
