/*
 * Tracks pending AsyncServiceTasks in a static map of task to start time and times them out from a
 * java.util.Timer thread. startTask records a task and finishTask drops it. A poll each second
 * sends the timeout result to tasks older than TASK_TIME_OUT and removes them. start must run
 * before startTask or finishTask, since they lock on the map that start creates.
 */
package com.tencent.singlegame.adsdk.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 异步请求管理器
 */
public class AsyncTaskManager {
	private static Timer monitiorTimer;
	private static TimerTask monitiorTimerTask;
	private static Map<AsyncServiceTask,Long> sServiceTask;
	
	/**
	 * In milliseconds. A task started at 10000 survives a poll at 40000, because an age of 30000
	 * is not above the limit, and is timed out at the next poll, 41000.
	 */
	private static final long TASK_TIME_OUT = 30*1000;
	
	public static void start(){
		
		if(sServiceTask == null){
			sServiceTask = new HashMap<AsyncServiceTask,Long>();
		}
		
		startServiceTaskMonitor();
	}
	
	public static void stop(){
		
		try{
			
			if(monitiorTimer != null){
				monitiorTimer.cancel();
				monitiorTimer = null;
			}
			
			if(monitiorTimerTask != null){
				// Both are nulled so a later start builds fresh ones, since a cancelled Timer or
				// TimerTask cannot be scheduled again.
				monitiorTimerTask.cancel();
				monitiorTimerTask = null;
			}
			
			// Each pending task hears the timeout result; a copy is walked, because its listener may
			// finish it.
			synchronized(sServiceTask){
				for (Map.Entry<AsyncServiceTask, Long> entry : new HashMap<AsyncServiceTask, Long>(sServiceTask).entrySet()) {
					AsyncServiceTask task = entry.getKey();
					task.cancelWithTimeoutResult();
				}
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
			
	}
	
	private static void startServiceTaskMonitor(){
		
		if(monitiorTimer == null){
			monitiorTimer = new Timer();
		}
		
		if(monitiorTimerTask == null){
			monitiorTimerTask = new TimerTask(){
				@Override
				public void run() {
					synchronized(sServiceTask){
						try{
						
							long now = new Date().getTime();
							
							List<AsyncServiceTask> rmlist = new ArrayList<AsyncServiceTask>();
							// A copy, because a listener that hears the timeout result may finish its task.
							for (Map.Entry<AsyncServiceTask, Long> entry : new HashMap<AsyncServiceTask, Long>(sServiceTask).entrySet()) { 
								
								long t = entry.getValue();
								if((now - t) > TASK_TIME_OUT){
									AsyncServiceTask task = entry.getKey();
								
									rmlist.add(task);
									
									task.cancelWithTimeoutResult();
								}
							} 
							
							for(AsyncServiceTask task :rmlist){
								sServiceTask.remove(task);
							}
							
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}
			};
		}
		
		// The first poll runs at once, then every 1000 ms on the timer's own thread.
		monitiorTimer.schedule(monitiorTimerTask, 0, 1000);
		
	}
	
	public static void startTask(AsyncServiceTask task){
		synchronized(sServiceTask){
			
			long t = (new Date()).getTime();
			
			// Putting a task that is already present restarts its clock.
			sServiceTask.put(task, t);
		}
	}
	
	public static void finishTask(AsyncServiceTask task){
		synchronized(sServiceTask){
			sServiceTask.remove(task);
		}
	}

}
