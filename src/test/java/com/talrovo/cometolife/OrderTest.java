/*
 * Robolectric tests of placing, listing, paying and confirming orders for the seeded account
 * (phone 13800000000). The tests change the server's State directly, through addOrder,
 * addRedPacket and moveTo, and the app sees these changes on its next request. List checks rely on
 * pages of 10 orders, with further pages appended on a pull-up and a refresh going back to page
 * one. PayTask is left unshadowed, so payment fails, except in the one test that names PaidPayTask
 * in its @Config.
 */
package com.talrovo.cometolife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.talrovo.cometolife.activity.AddAddressActivity;
import com.talrovo.cometolife.activity.AddressManagerActivity;
import com.talrovo.cometolife.activity.MainActivity;
import com.talrovo.cometolife.activity.PaySucceedActivity;
import com.talrovo.cometolife.activity.PaymentActivity;
import com.talrovo.cometolife.activity.PlaceAnOrderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;

import server.State;

/** Placing an order, my orders, paying and confirming receipt, logged in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class OrderTest {

	/** Alipay answering paid; lies among the tests alone. */
	@Implements(PayTask.class)
	public static class PaidPayTask {
		@Implementation
		protected String pay(String orderInfo, boolean isShowPayLoading) {
			// In Alipay's result format, resultStatus 9000 means the payment succeeded.
			return "resultStatus={9000};memo={};result={}";
		}
	}

	/** The seeded account's orders in progress: ids of the delivered (已送达) and the submitted (已提交, 65 yuan) one. */
	private static final int DELIVERED = 2, SUBMITTED = 3;

	private Phone phone;
	/**
	 * The server's live state: tests read it to check what the app sent and change it to set up or
	 * alter what the app will load.
	 */
	private State state;

	@Before
	public void start() throws Exception {
		phone = Phone.withServer();
		state = phone.server.state();
	}

	@After
	public void stop() {
		phone.stop();
	}

	/** Launches, logs in and opens my orders from the side menu. */
	private void openMyOrders() {
		phone.launch().login().tap("#title_rela_id").tap("我的订单");
	}

	/** Puts an order of the seeded account on the server at 已提交, priced by the staff at that total (0: not yet). */
	private State.Order addOrder(String day, int total) {
		State.Order o = new State.Order();
		// A fresh id, so added orders never take the id of a seeded order.
		o.id = state.newId("order");
		o.userId = state.userByPhone("13800000000").id;
		// This time is the text the tests tap to expand an order, e.g. day "2025-06-01" gives
		// "2025-06-01 09:00:00".
		o.orderTime = day + " 09:00:00";
		// A total of 0 adds no price line; e.g. addOrder(day, 25) adds one 鞋数 line of 1 pair at
		// 25, which is the sum the payment screen asks for.
		if (total > 0) {
			State.Info shoes = new State.Info();
			shoes.type = "鞋数";
			shoes.number = 1;
			shoes.money = total;
			o.infoArr.add(shoes);
		}
		state.moveTo(o, "已提交", LocalDateTime.parse(day + "T09:00:00"));
		state.orders().add(o);
		return o;
	}

	/** Gives the seeded account a red packet of that sum, good for 30 days. */
	private State.Coupon addRedPacket(int money) {
		State.Coupon c = new State.Coupon();
		c.id = state.newId("coupon");
		c.userId = state.userByPhone("13800000000").id;
		c.type = State.RED_PACKET;
		c.money = money;
		c.days = 30;
		// The packet starts today, so it stays valid for 30 days from the day the test runs.
		c.start = LocalDate.now().toString();
		state.coupons().add(c);
		return c;
	}

	/** Scrolls the list to its end and pulls it up, which loads the next page. */
	private ExpandableListView pullUp(String id) {
		ExpandableListView list = (ExpandableListView) phone.find("#" + id);
		// Selecting the last group scrolls the list to its end, and settle() lets the layout
		// finish before the upward drag of 300.
		list.setSelectedGroup(list.getExpandableListAdapter().getGroupCount() - 1);
		phone.settle();
		phone.drag("#" + id, -300);
		return list;
	}

	private String text(String id) {
		return ((TextView) phone.find("#" + id)).getText().toString();
	}

	@Test
	public void placedOrderShowsInMyOrders() {
		phone.launch().login().tap("#mainimg_icon_basket");
		// The contact is shown as the name and, in brackets, the phone number, followed by a
		// trailing space.
		assertEquals("kuailai (13800000000) ", text("platxt_linkeman"));
		phone.type("plaedit_message", "请按门铃").tap("把旧鞋捐给公益活动").tap("提交订单");
		assertTrue(phone.current() instanceof MainActivity);
		assertEquals("我的订单", text("title_title"));
		// The account starts with 3 orders, so the new one is the 4th, at index 3.
		assertEquals(4, state.orders().size());
		State.Order placed = state.orders().get(3);
		assertEquals("请按门铃", placed.message);
		assertTrue(placed.isDonate);
		assertEquals("已提交", placed.actualStatus);
		assertNotNull(phone.find(placed.orderTime));
	}

	@Test
	public void addressRowsLeadToTheAddressScreens() {
		state.addresses().get(0).isDefault = false;
		phone.launch().login().tap("#mainimg_icon_basket");
		assertTrue(phone.current() instanceof PlaceAnOrderActivity);
		// Without a default address, only the "no address" row is shown.
		assertNull(phone.find("#pla_is_address"));
		phone.tap("#pla_no_address");
		assertTrue(phone.current() instanceof AddAddressActivity);
		assertEquals("placeActivity", phone.current().getIntent().getStringExtra("broaderextra"));
		state.addresses().get(0).isDefault = true;
		// The first back leaves AddAddressActivity and the second leaves the order form; tapping
		// the basket again then shows the address that is now the default.
		phone.back().back().tap("#mainimg_icon_basket").tap("更换地址");
		assertTrue(phone.current() instanceof AddressManagerActivity);
		assertEquals("更换地址", text("activity_title"));
	}

	@Test
	public void ordersInProgressAndDoneExpandToTheirDetails() {
		openMyOrders();
		assertNotNull(phone.find("取件后生成"));
		// Tapping an order's time expands its group to show its details.
		phone.tap("2025-05-18 14:00:00");
		for (String shown : new String[] { "运动鞋", "总额", "￥20元", "确认收货", "送件服务", "13900000002", "放门卫处即可" }) {
			assertNotNull(shown, phone.find(shown));
		}
		phone.tap("已完成");
		// The done tab is the pager's page 1, the in-progress tab page 0.
		assertEquals(1, ((ViewPager) phone.find("#myorder_viewpager")).getCurrentItem());
		phone.tap("2025-05-01 09:30:00");
		assertNotNull(phone.find("皮鞋"));
		assertNotNull(phone.find("完成服务"));
	}

	@Test
	public void pagingPullToRefreshAndTheRefreshButton() {
		State.Order newest = null;
		// 11 unpriced orders dated 11 to 21 June join the account's 2 in progress, making 13: page
		// one holds the 10 newest, and the 28 May order only comes on page two.
		for (int day = 11; day <= 21; day++) {
			newest = addOrder("2025-06-" + day, 0);
		}
		openMyOrders();
		ExpandableListView list = (ExpandableListView) phone.find("#proceed_expandableListView");
		assertEquals(10, list.getExpandableListAdapter().getGroupCount());
		assertNull(phone.find("2025-05-28 10:15:00"));
		list.setSelectedGroup(9); // scrolled to the end
		phone.settle();
		phone.drag("#proceed_expandableListView", -300);
		// Page two's 3 orders are appended below the first 10, so group 12, the 13th row, now
		// exists.
		list.setSelectedGroup(12); // page two is added below page one
		phone.settle();
		assertNotNull(phone.find("2025-05-28 10:15:00"));
		list.setSelectedGroup(0); // back at the top, where a pull refreshes
		phone.settle();
		// Dragging down at the top reloads page one alone, which drops the 28 May order from the
		// list again.
		phone.drag("#proceed_expandableListView", 300);
		assertNotNull(phone.find("2025-06-21 09:00:00"));
		assertNull(phone.find("2025-05-28 10:15:00"));

		// The server changes the order without telling the app, so the new state appears only
		// after a refresh.
		state.moveTo(newest, "已取件", LocalDateTime.now());
		assertNull(phone.find("已取件"));
		phone.tap("#title_relaRe_id");
		assertNotNull(phone.find("已取件"));
	}

	@Test
	public void laterPagesAddToTheOrdersShownAndARefreshStartsAgain() {
		for (int day = 1; day <= 21; day++) {
			addOrder(String.format("2025-06-%02d", day), 0);
		}
		openMyOrders(); // 23 orders in progress: pages of 10, 10 and 3
		// 2 seeded plus 21 added orders make 23 in progress; one pull-up adds page two, giving 10
		// + 10.
		assertEquals(20, pullUp("proceed_expandableListView").getExpandableListAdapter().getGroupCount());
		phone.tap("#title_relaRe_id");
		ExpandableListView list = (ExpandableListView) phone.find("#proceed_expandableListView");
		// The refresh button goes back to page one only.
		assertEquals(10, list.getExpandableListAdapter().getGroupCount());
		assertEquals(20, pullUp("proceed_expandableListView").getExpandableListAdapter().getGroupCount());

		// none left in progress: the refresh shows none
		for (State.Order o : state.orders()) {
			// This moves every order of the state to done, the seeded ones included.
			state.moveTo(o, State.DONE, LocalDateTime.now());
		}
		phone.tap("#title_relaRe_id");
		list = (ExpandableListView) phone.find("#proceed_expandableListView");
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		assertNotNull(phone.find("暂无进行中的订单"));
	}

	@Test
	public void laterPagesAddToTheDoneOrdersShown() {
		for (int day = 1; day <= 11; day++) {
			// 11 added done orders plus the account's one seeded done order make 12: 10 on page
			// one, 2 on page two.
			state.moveTo(addOrder(String.format("2025-06-%02d", day), 20), State.DONE, LocalDateTime.now());
		}
		openMyOrders();
		phone.tap("已完成");
		assertEquals(12, pullUp("complete_expandableListView").getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void doneOrderWithAnotherStateTextExpands() {
		State.Order o = addOrder("2025-06-01", 20);
		state.moveTo(o, State.DONE, LocalDateTime.now());
		// The status text now differs from the done state, and the row must still expand.
		o.status = "已评价";
		openMyOrders();
		phone.tap("已完成").tap("2025-06-01 09:00:00");
		assertTrue(((ExpandableListView) phone.find("#complete_expandableListView")).isGroupExpanded(0));
	}

	@Test
	public void couponCoveringTheTotalPaysAtOnce() {
		// 100 covers the 65 yuan order, so nothing is left to pay and no Alipay step follows.
		State.Coupon big = addRedPacket(100);
		openMyOrders();
		// The coupon is picked from the spinner by the sum it shows.
		phone.tap("2025-05-28 10:15:00").tap("#order_count_spinnerred").tap("100元").tap("去支付");
		assertTrue(phone.current() instanceof PaySucceedActivity);
		State.PayRecord paid = state.payRecords().get(0);
		assertEquals("优惠券抵消", paid.payWay);
		assertEquals("0", paid.money);
		assertEquals("" + big.id, paid.useId);
		assertTrue(big.used);
		assertEquals("已支付", state.order(SUBMITTED).actualStatus);
		phone.tap("完成");
		assertTrue(phone.current() instanceof MainActivity);
		assertNotNull(phone.find("已支付"));
	}

	@Test
	public void payRecordFailingOfflineIsTriedThreeTimesEachTap() throws InterruptedException {
		addRedPacket(100);
		openMyOrders();
		phone.tap("2025-05-28 10:15:00").tap("#order_count_spinnerred").tap("100元");
		phone.server.stop(); // the phone goes offline
		int shown = ShadowToast.shownToastCount();
		for (int tap = 1; tap <= 2; tap++) {
			// performClick is used instead of tap so that the helper does not settle afterwards.
			phone.find("去支付").performClick();
			// a bounded run of the app's tasks, not settle(): an endless retry would never let it end
			ShadowLooper main = shadowOf(Looper.getMainLooper());
			// At most 600 steps, sleeping 5 ms when idle so that worker threads can post their
			// answers, about 3 seconds of waiting in all.
			for (int i = 0; i < 600; i++) {
				if (main.isIdle()) {
					Thread.sleep(5);
				} else {
					main.runOneTask();
				}
			}
			// Each tap gives 3 failure toasts, one for each try: 3 after the first tap and 6 after
			// the second.
			assertEquals(shown + 3 * tap, ShadowToast.shownToastCount());
			assertEquals("无法连接网络,请检查网络连接", Phone.toast());
		}
		assertTrue(state.payRecords().isEmpty());
	}

	@Test
	public void alipayAnsweringUnpaidIsSaid() {
		openMyOrders();
		// The 5 yuan coupon leaves 65 - 5 = 60 to pay.
		phone.tap("2025-05-28 10:15:00").tap("#order_count_spinnerred").tap("5元").tap("去支付");
		assertTrue(phone.current() instanceof PaymentActivity);
		assertEquals("需支付：￥60元", text("paytxt_need"));
		// Unshadowed, PayTask answers unpaid, so the app stays on the payment screen and records
		// nothing.
		phone.tap("确认支付");
		assertEquals("支付失败", Phone.toast());
		assertTrue(phone.current() instanceof PaymentActivity);
		assertTrue(state.payRecords().isEmpty());
		assertEquals("已提交", state.order(SUBMITTED).actualStatus);
	}

	@Test
	@Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
	public void alipayAnsweringPaidRecordsThePayment() {
		openMyOrders();
		phone.tap("2025-05-28 10:15:00").tap("#order_count_spinnerred").tap("5元").tap("去支付").tap("确认支付");
		assertTrue(phone.current() instanceof PaySucceedActivity);
		State.PayRecord paid = state.payRecords().get(0);
		assertEquals("支付宝", paid.payWay);
		// The same 60 as the unpaid case, now recorded together with the 5 yuan coupon that was
		// used.
		assertEquals("60", paid.money);
		State.Coupon five = state.couponByPassword("HB0001");
		assertEquals("" + five.id, paid.useId);
		assertTrue(five.used);
		assertEquals("已支付", state.order(SUBMITTED).actualStatus);
		phone.tap("完成");
		assertNotNull(phone.find("已支付"));
	}

	@Test
	public void eachOrderPaysItsOwnAmount() {
		// With no coupons the full order totals are charged.
		state.coupons().clear();
		State.Order cheap = addOrder("2025-06-01", 25);
		openMyOrders();
		// both orders' details shown, the 65 yuan one drawn last; the first one's button is tapped
		phone.tap("2025-05-28 10:15:00").tap("2025-06-01 09:00:00").tap("去支付");
		assertEquals("需支付：￥25元", text("paytxt_need"));
		// The payment screen receives the order's id in the OrderGroups extra.
		assertEquals(Integer.valueOf(cheap.id), phone.current().getIntent().getSerializableExtra("OrderGroups"));
	}

	@Test
	public void confirmedReceiptMovesTheOrderTappedToDone() {
		// The submitted order also becomes delivered, so both orders show a 确认收货 button.
		state.moveTo(state.order(SUBMITTED), "已送达", LocalDateTime.now());
		openMyOrders();
		// both delivered orders' details shown, the older one drawn last; the newer one's button is tapped
		phone.tap("2025-05-18 14:00:00").tap("2025-05-28 10:15:00").tap("确认收货");
		assertEquals("确认收货成功", Phone.toast());
		assertEquals("已完成", state.order(SUBMITTED).actualStatus);
		assertEquals("已送达", state.order(DELIVERED).actualStatus);
		// The confirmed order leaves the in-progress list at once.
		assertNull(phone.find("2025-05-28 10:15:00"));
		// It shows under done once the done tab is refreshed.
		phone.tap("已完成").tap("#title_relaRe_id");
		assertNotNull(phone.find("2025-05-28 10:15:00"));
	}

	@Test
	public void alipayJoinReportsTheAnswer() {
		// Opens the demo activity of the alipayjoin package directly, without the app's login.
		phone.open(com.lorrenia.alipayjoin.MainActivity.class, new Intent());
		Activity demo = phone.current();
		// the menu key builds its options menu
		View decor = demo.getWindow().getDecorView();
		// A down then an up of the menu key is a complete key press.
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		((com.lorrenia.alipayjoin.MainActivity) demo).AlipayJoinGo(null);
		phone.settle();
		assertEquals("支付失败=============", Phone.toast());
	}
}
