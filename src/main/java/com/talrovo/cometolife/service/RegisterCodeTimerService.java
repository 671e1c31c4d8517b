/*
 * Runs a 60-second countdown in a service and reports each second and the end to a Handler held in
 * a static field. setHandler must be called before the service is created, because onCreate passes
 * the current handler to the timer. The timer posts IN_RUNNING with the seconds left and
 * END_RUNNING with a retry label. onStart starts the countdown only when none is running, and
 * onDestroy cancels it.
 */
package com.talrovo.cometolife.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;

/**
 * 该类用于实现倒计时的服务
 * 
 * @fileName RegisterCodeTimerService.java
 */
public class RegisterCodeTimerService extends Service {
	
	private static RegisterCodeTimer mCodeTimer;
	private int sumTimer = 60 * 1000;// 总时间 60s
	private static Handler mHandler;
	private boolean isRun = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * 服务创建时执行
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Counts down 60000 ms and ticks every 1000 ms.
		mCodeTimer = new RegisterCodeTimer(sumTimer,1000,mHandler);
		
	}
	
	/***
	 * 开始执行倒计时
	 */
	public void timerStart(){
		mCodeTimer.start();
		isRun = true;
		
	}
	/***
	 * 取消倒计时
	 */
	public void timerCancel(){
		mCodeTimer.cancel();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Repeated start commands during a countdown do not restart it.
		if (!isRun) {
			timerStart();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/*** 
	 * 服务销毁时执行
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		timerCancel();
	}

	public static void setHandler(Handler handle){
		mHandler = handle;
	}
	
	/**
	 * 用于实现注册时---验证码倒计时(内部类)
	 */
	public class RegisterCodeTimer extends CountDownTimer {
		public static final int IN_RUNNING = 1001;
		public static final int END_RUNNING = 1002;

		public RegisterCodeTimer(long millisInFuture, long countDownInterval , Handler handler) {
			super(millisInFuture, countDownInterval);
			// Assigns the static handler field that the service also uses, so the argument
			// replaces any handler set earlier.
			mHandler = handler;
		}

		@Override
		public void onFinish() {
			if (mHandler != null) {
				mHandler.obtainMessage(END_RUNNING,"再次获取").sendToTarget();
			}
			// Clearing the flag lets a later start command run the countdown again.
			isRun = false;
		}
		@Override
		public void onTick(long millisUntilFinished) {
			if (mHandler != null) {
				// Integer division turns the remaining milliseconds into whole seconds, for
				// example 59400 ms into 59.
				mHandler.obtainMessage(IN_RUNNING,millisUntilFinished / 1000).sendToTarget();
			}
		}
	}

}
