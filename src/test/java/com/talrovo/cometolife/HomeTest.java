/*
 * Robolectric tests of the main screen, driven through the Phone helper: each test launches the
 * app, logs in, then taps or drags views and checks the current activity, toasts, stored
 * preferences and started intents. Views are addressed either as "#" plus an id or by the text
 * they show. start() builds the helper with its server before each test and stop() ends it
 * afterwards. The fixed 360x640dp qualifier keeps the view positions that the drags depend on the
 * same on every run.
 */
package com.talrovo.cometolife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ab.util.AbSharedUtil;
import com.igexin.sdk.PushManager;
import com.talrovo.cometolife.activity.AddAddressActivity;
import com.talrovo.cometolife.activity.MainActivity;
import com.talrovo.cometolife.activity.PlaceAnOrderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main screen (MainActivity with its side menu) and home (MainFragment), logged in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeTest {

	/**
	 * Recreated before each test by start(), so no test sees another's helper.
	 */
	private Phone phone;

	@Before
	public void start() throws Exception {
		phone = Phone.withServer();
	}

	@After
	public void stop() {
		// Runs after each test, also after a failed assertion, so the server of one test never
		// outlives it.
		phone.stop();
	}

	private String title() {
		// The header title shows the name of the screen picked last, which is how the menu test
		// checks where it landed.
		return ((TextView) phone.find("#title_title")).getText().toString();
	}

	@Test
	public void sideMenuShowsEachScreen() {
		phone.launch().login();
		assertTrue(phone.current() instanceof MainActivity);
		assertTrue(AbSharedUtil.getBoolean(phone.current(), "isLoadAddress", false)); // the places download ran

		DrawerLayout drawer = (DrawerLayout) phone.find("#main_drawerlayout_id");
		// Each row holds a side-menu entry and something that screen must show, either as text or
		// as "#" plus an id; for example, the price row checks for the #price_web view rather than
		// a text.
		String[][] screens = { { "我的订单", "进行中" }, { "个人中心", "地址管理" }, { "新闻中心", "快来生活正式上线" },
				{ "公益活动", "旧鞋捐赠计划" }, { "价格服务范围", "#price_web" }, { "关于我们", "洗涤工艺" },
				{ "快来美鞋", "把鞋子拖进篮子，或点篮子下单" } };
		for (String[] screen : screens) {
			// Tapping the left part of the title bar opens the drawer; this is repeated each round
			// because picking an entry closes it again.
			phone.tap("#title_rela_id");
			assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
			phone.tap(screen[0]);
			assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
			assertEquals(screen[0], title());
			// The expected item is passed as the assertion message, so a failure names what was
			// missing.
			assertNotNull(screen[1], phone.find(screen[1]));
		}
	}

	@Test
	public void backTwiceLeavesTheApp() {
		phone.launch().login();
		Activity main = phone.current();
		phone.back();
		// The first back press only shows the toast and leaves the activity running; the second
		// press finishes it and turns push off.
		assertEquals("再按一次退出快来生活", Phone.toast());
		assertFalse(main.isFinishing());
		phone.back();
		assertTrue(main.isFinishing());
		assertFalse(PushManager.getInstance().isPushOn());
	}

	@Test
	public void basketOpensPlaceAnOrder() {
		// With the seeded default address, the basket opens the order form, and that address is
		// shown on it.
		phone.launch().login().tap("#mainimg_icon_basket");
		assertTrue(phone.current() instanceof PlaceAnOrderActivity);
		assertNotNull(phone.find("徐汇区徐家汇街道虹桥路1号101室"));
	}

	@Test
	public void arrowDraggedOntoBasketOpensPlaceAnOrder() {
		phone.launch().login();
		dragArrow();
		assertTrue(phone.current() instanceof PlaceAnOrderActivity);
		// Going back and dragging again checks that the drag still works after returning to the
		// main screen.
		phone.back();
		dragArrow();
		assertTrue(phone.current() instanceof PlaceAnOrderActivity);
	}

	@Test
	public void userWithoutAddressIsSentToAddAddress() {
		// Clearing the account's addresses on the server before login makes both the basket and
		// the drag lead to AddAddressActivity, tagged with the "placeActivity" extra.
		phone.server.state().addresses().clear();
		phone.launch().login().tap("#mainimg_icon_basket");
		assertTrue(phone.current() instanceof AddAddressActivity);
		assertEquals("placeActivity", phone.current().getIntent().getStringExtra("broaderextra"));
		phone.back();
		dragArrow();
		assertTrue(phone.current() instanceof AddAddressActivity);
	}

	@Test
	public void phoneIconDialsAndOrderIconOpensMyOrders() {
		phone.launch().login().tap("#mainimg_call");
		// The dial intent is the last one the app started.
		Intent dial = phone.started.get(phone.started.size() - 1);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The number dialled must be the one shown beside the icon, e.g. a shown "400123" must
		// give "tel:400123".
		assertEquals("tel:" + ((TextView) phone.find("#maintxt_call")).getText(), dial.getDataString());
		// The right part of the title bar opens my orders directly.
		phone.tap("#title_relaRe_id");
		assertEquals("我的订单", title());
		assertNotNull(phone.find("2025-05-28 10:15:00"));
	}

	/** Drags the arrow down onto the basket. */
	private void dragArrow() {
		View arrows = phone.find("#mainimg_icon_arrows");
		// The drag distance is the basket's top minus the arrow's top; e.g. an arrow at 100 and a
		// basket at 400 give a drag of 300 downward.
		phone.drag("#mainimg_icon_arrows", phone.find("#mainimg_icon_basket").getY() - arrows.getY());
	}

}
