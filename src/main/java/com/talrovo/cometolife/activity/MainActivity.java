/*
 * Hosts the app's main screen. A left drawer menu swaps fragments into R.id.fragment_layout, and
 * MainFragment is shown first. onCreate builds the drawer, starts the address-download service,
 * registers a receiver and turns push on. onDestroy unregisters the receiver, turns push off and
 * stops the service if the address load is unfinished. A broadcast with action "BroadcastMains"
 * goes through mHandler to show a fresh MyOrderFragment. Fragments may register MyTouchListener
 * callbacks, and back must be pressed twice within two seconds to leave.
 */
package com.talrovo.cometolife.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ab.util.AbAppUtil;
import com.ab.util.AbSharedUtil;
import com.igexin.sdk.PushManager;
import com.talrovo.cometolife.R;
import com.talrovo.cometolife.application.MyApplication;
import com.talrovo.cometolife.fragment.AboutFragment;
import com.talrovo.cometolife.fragment.MainFragment;
import com.talrovo.cometolife.fragment.MyOrderFragment;
import com.talrovo.cometolife.fragment.NewsCenterFragment;
import com.talrovo.cometolife.fragment.PersonalCenterFragment;
import com.talrovo.cometolife.fragment.PriceOfServiceFragment;
import com.talrovo.cometolife.fragment.PublicBenefitsFragment;
import com.talrovo.cometolife.service.DowdLoadAllPlaceService;
import com.talrovo.cometolife.util.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener,
AdapterView.OnItemClickListener {

	private RelativeLayout title_rela_id;
	private ListView menu_listView_left;// 侧滑菜单项
	private DrawerLayout main_drawerlayout_id;
	private RelativeLayout menu_layout_left;// 侧滑菜单布局
	private BroadcastMain mBroadcastMain;
	
	//菜单列表数据
	private int menuIcon[] = { R.drawable.ic_cometo, R.drawable.ic_photo1,
			R.drawable.ic_photo, R.drawable.ic_photo2, R.drawable.ic_photo3,
			R.drawable.ic_photo4, R.drawable.ic_photo5 };
	/**
	 * Index-aligned with menuIcon: entry i of both arrays makes list row i, which sits at ListView
	 * position i+1 behind the header.
	 */
	private String[] menutitle = { "快来美鞋", "我的订单", "个人中心", "新闻中心", "公益活动",
			"价格服务范围", "关于我们" };

	private MainFragment mainFragment;
	/**
	 * One instance of each of these is kept and reused on every menu tap, unlike mainFragment,
	 * which is recreated.
	 */
	private MyOrderFragment myOrderFragment = new MyOrderFragment();
	private PersonalCenterFragment personal = new PersonalCenterFragment();
	private NewsCenterFragment news = new NewsCenterFragment();
	private PublicBenefitsFragment publicbene = new PublicBenefitsFragment();
	private AboutFragment about = new AboutFragment();
	private PriceOfServiceFragment pricee = new PriceOfServiceFragment();

	/**
	 * Listeners added by fragments; dispatchTouchEvent calls them in registration order.
	 */
	private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<MainActivity.MyTouchListener>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initArgs();
		//注册接收广播
		mBroadcastMain= new BroadcastMain();
		// Registered here and unregistered in onDestroy; the receiver itself only relays to
		// mHandler.
		registerReceiver(mBroadcastMain, new IntentFilter("BroadcastMains"));
		
		mainFragment = new MainFragment();
		replaceFrag(mainFragment, R.id.fragment_layout);
		// Initialization runs only when the stored int is exactly 1; a missing key reads as -1 and
		// skips it, while turnOnPush below runs in every case.
		if(MyApplication.getSharedPreferences().getInt("Loginsucceed", -1)==1){
		PushManager.getInstance().initialize(this);
		}
	    PushManager.getInstance().turnOnPush(MainActivity.this);
	}

	// 初始化参数
	private void initArgs() {
		main_drawerlayout_id = (DrawerLayout) findViewById(R.id.main_drawerlayout_id);
		menu_layout_left = (RelativeLayout) findViewById(R.id.menu_layout_left);
		menu_listView_left = (ListView) findViewById(R.id.menu_listView_left);
		title_rela_id = (RelativeLayout) findViewById(R.id.title_rela_id);

		// 添加点击事件监听
		title_rela_id.setOnClickListener(this);
		menu_listView_left.setOnItemClickListener(this);
		// 添加头布局
		View hadler = LayoutInflater.from(this).inflate(
				R.layout.menuleft_listview_header, null);
		// The header takes ListView position 0, which shifts every menu row by one; onItemClick
		// accounts for this.
		menu_listView_left.addHeaderView(hadler);

		menuDatas();
		// 开始下载地址全国地址库数据
		Intent intent = new Intent(this, DowdLoadAllPlaceService.class);
		startService(intent);
	}

	// 添加菜单数据
	private void menuDatas() {
		List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
		// Loops over menuIcon.length, so menutitle must have at least as many entries.
		for (int i = 0; i < menuIcon.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("menuIcon", menuIcon[i]);
			map.put("menutitle", menutitle[i]);
			datas.add(map);
		}
		// 数据键与item布局控件的对应关系
		String[] from = new String[] { "menuIcon", "menutitle" };
		// Pairs with from by index: the icon key fills menu_icon_id and the title key fills
		// mebu_title_id.
		int[] to = new int[] { R.id.menu_icon_id, R.id.mebu_title_id };
		SimpleAdapter adapter = new SimpleAdapter(this, datas,
				R.layout.menuleft_listview_item, from, to);
		menu_listView_left.setAdapter(adapter);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_rela_id:

			// 开启菜单
			main_drawerlayout_id.openDrawer(Gravity.LEFT);
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 有头布局 所以position会多1
		switch (position) {
		// Position 1 is the first menu row. For example, tapping 关于我们 (index 6) arrives as
		// position 7 and shows about. A header tap arrives as 0, falls to default and only closes
		// the drawer.
		case 1:
			// A new MainFragment every time, and the field is reassigned, so onStop and onRestart
			// reach the latest one.
			mainFragment = new MainFragment();
			replaceFrag(mainFragment, R.id.fragment_layout);

			break;
		case 2:
			replaceFrag(myOrderFragment, R.id.fragment_layout);
			break;
		case 3:
			replaceFrag(personal, R.id.fragment_layout);
			break;
		case 4:
			replaceFrag(news, R.id.fragment_layout);
			break;
		case 5:
			replaceFrag(publicbene, R.id.fragment_layout);
			break;
		case 6:
			replaceFrag(pricee, R.id.fragment_layout);
			break;
		case 7:
			replaceFrag(about, R.id.fragment_layout);
			break;

		default:
			break;
		}
		// Runs for every tap, including the header and unmatched positions.
		main_drawerlayout_id.closeDrawer(menu_layout_left);
	}

	// 监听touch事件
	public interface MyTouchListener {
		public void onTouchEvent(MotionEvent event);
	}

	// 提供给fragment注册方法
	public void registerMyTouchListener(MyTouchListener myTouchListener) {
		myTouchListeners.add(myTouchListener);
	}

	public void unRegisterMyTouchListener(MyTouchListener myTouchListener) {
		myTouchListeners.remove(myTouchListener);
	}

	// 分发事件
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each listener sees every event before normal dispatch but cannot consume it. A copy is
		// iterated, so a listener may unregister itself from inside onTouchEvent.
		for (MyTouchListener listener : new ArrayList<MyTouchListener>(myTouchListeners)) {
			listener.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	// 点击退出的标识
	public Boolean isExit = false;
	private CustomToast toast;

	// 点击退出
	@Override
	public void onBackPressed() {
		// isExit==false
		if (!isExit) {
			// The first press arms the flag, and the timer clears it after 2000 ms, so a second
			// press exits only inside that window.
			isExit = true;
			Timer ti = new Timer();
			toast = new CustomToast(this, "再按一次退出快来生活", Toast.LENGTH_SHORT);
			toast.show();
			ti.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
					// Cancelling ends the timer's thread once the one-shot task has run.
					ti.cancel();
				}
			}, 2000);
		} else {
			//关闭个推
			PushManager.getInstance().turnOffPush(MainActivity.this);
			
			finish();

		}
	}

	@Override
	protected void onDestroy() {
		// The service is stopped only when the stored isLoadAddress flag is false; a missing flag
		// reads as false, so it is stopped then too.
		super.onDestroy();
		// 如果地址未加载完毕,停止全国数据加载的服务
		if (!AbSharedUtil.getBoolean(this, "isLoadAddress", false)) {
			// 回收资源
			AbAppUtil.stopRunningService(this,
					"com.talrovo.cometolife.service.DowdLoadAllPlaceService");

		}
	
		//注销广播
		unregisterReceiver(mBroadcastMain);
		//关闭个推
		PushManager.getInstance().turnOffPush(MainActivity.this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Reaches whichever MainFragment was created last, even if another fragment is
			// showing; any exception is swallowed.
			mainFragment.unRegTou();
		} catch (Exception e) {
		}
		
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// Counterpart of the call in onStop, made when the activity comes back from being
			// stopped; exceptions are swallowed here too.
			mainFragment.regTou();
		} catch (Exception e) {
		}

	}

	//广播
	class BroadcastMain extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Only posts the what-code 200; handleMessage checks for that same value, so the two
			// must match.
			mHandler.sendEmptyMessage(200);
		}
	}
	/**
	 * Created with the no-argument constructor while the activity is being constructed, so it
	 * binds to that thread's looper and its messages run there.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what==200){
				// A fresh MyOrderFragment rather than the kept myOrderFragment field.
				MyOrderFragment myOrderFragment1 = new MyOrderFragment();
			replaceFrag(myOrderFragment1, R.id.fragment_layout);
			}
		
		}
	};
	
}
