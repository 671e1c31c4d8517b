/*
 * At startup, sets up the shared HTTP helper and the "setting" preferences, then signs in again
 * through a LoginFragment when the stored Loginsucceed value is 1. It also keeps a list of
 * activities so that exit can finish them and end the process.
 */
package com.talrovo.cometolife.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.ab.http.AbHttpUtil;
import com.igexin.sdk.PushManager;
import com.talrovo.cometolife.fragment.LoginFragment;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {
	
	/**
	 *	 常用配置信息的Application 
	 *	数据的缓存，主要是常用数据的使用情况
	 *
	 *
	 **/
	private static MyApplication instance;
	
	/**
	 * Activities registered through addActivity; exit finishes them together. Those already
	 * finishing are dropped at the next addActivity.
	 */
	private List<Activity> mList = new LinkedList<Activity>();
	
	/**定义一个 网络访问的对象**/
	public static AbHttpUtil mAbHttpUtil;
	/**定义一个 sharedPreferences的对象**/
	public static SharedPreferences sharedPreferences;
	
	/**
	 * onCreate creates this only to call automatic; nothing here adds it to an activity.
	 */
	private static LoginFragment loginFragment; 
	
	public interface AutomaticLogin{
		public void automatic(String name,String pwd,Context context,String clientId);
	}
	
	private AutomaticLogin  alogin; 
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The static mAbHttpUtil and sharedPreferences stay null until these lines run, so static
		// getters called earlier return null.
		mAbHttpUtil =AbHttpUtil.getInstance(this);
		sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
		
		mAbHttpUtil.setTimeout(30000);//设置超时时间
		
		/**自动登陆 判断 是否需要自动登陆**/
		
		loginFragment = new LoginFragment();
		
		alogin = loginFragment;
		
		// A missing key reads as -1, so only a stored 1 triggers sign-in. The saved name and
		// password default to empty strings, and the push client id comes from PushManager.
		if(sharedPreferences.getInt("Loginsucceed", -1)==1){
			alogin.automatic(sharedPreferences.getString("sharuserName", ""), sharedPreferences.getString("sharpwd", ""), MyApplication.this,PushManager.getInstance().getClientid(MyApplication.this));
		}
		
	}
	public static LoginFragment getLoginFragment() {
		return loginFragment;
	}
	public static void setLoginFragment(LoginFragment loginFragment) {
		MyApplication.loginFragment = loginFragment;
	}
	public static AbHttpUtil getmAbHttpUtil() {
		return mAbHttpUtil;
	}
	public static SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}
	
	/**
	 *	 获得单例对象 
	 * 
	 **/
	public synchronized static MyApplication getInstance(){
		if(instance == null){
			instance = new MyApplication();
		}
		return instance;
	}
	/**
	 *	 向application中传入Activity 
	 * 
	 **/
	public void addActivity(Activity activity){  
        // Activities already finishing are pruned first. The new one is added without a duplicate
        // check, so adding it twice keeps two entries.
        for (Iterator<Activity> it = mList.iterator(); it.hasNext();) {
            if (it.next().isFinishing()) {
                it.remove();
            }
        }
        mList.add(activity);  
    }  
	/**
	 *	 退出一个应用程序的方法 
	 * 
	 **/
    public void exit() {  
        // An exception from finish is printed, and the finally block ends the process either way.
        try {  
            for (Activity activity : mList) {  
                if (activity != null)  
                    activity.finish();  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }finally{
            System.exit(0);  
        }
    }
    @Override
    public void onLowMemory() {
    	super.onLowMemory();
    	System.gc();
    }
}
