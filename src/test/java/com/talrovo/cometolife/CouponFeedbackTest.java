/*
 * Covers my coupons, with red packet and cash coupon tabs in a ViewPager, redeeming a code through
 * the scan screen's text field, and feedback with its replies. start logs in and keeps the server
 * State and the first user's id in me. Each test edits coupons or feedbacks in State before centre
 * opens a personal-centre item. rows, row and collect read a list row as the texts of its visible
 * TextViews joined by spaces. toEnd drags a refresh layout until its list cannot scroll further,
 * so paging checks can see the last rows.
 */
package com.talrovo.cometolife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovo.cometolife.activity.FeedbackInfoActivity;
import com.talrovo.cometolife.activity.MyRedPacketActivity;
import com.zxing.activity.CaptureActivity;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.State;
import server.State.Coupon;
import server.State.Feedback;
import server.State.Reply;

/** My coupons, redeem by scan, feedback and its details, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CouponFeedbackTest {

	private Phone phone;
	private State state;
	/**
	 * The first user's id, used to give coupons and feedback to the logged-in user and to check
	 * ownership.
	 */
	private int me;

	@Before
	public void start() throws Exception {
		phone = Phone.withServer().launch().login();
		state = phone.server.state();
		me = state.users().get(0).id;
	}

	@After
	public void stop() {
		phone.stop();
	}

	@Test
	public void couponsShowDaysLeftExpiredUsedAndAHintWhenNone() {
		// Started today with 30 days of validity, but marked used.
		redPacket("HB0002", 30, 0).used = true;
		// Started 40 days ago with 30 days of validity, so it has expired.
		redPacket("HB0003", 30, 40);
		// Removes the user's cash coupons so the second tab shows its empty hint.
		state.coupons().removeIf(c -> c.userId == me && State.CASH_COUPON.equals(c.type));
		centre("我的优惠券");
		// The seeded HB0001 has 30 days left and is unused.
		assertTrue(row("HB0001").endsWith("还有 30 天到期 未使用"));
		assertTrue(row("HB0003").endsWith("已过期 已过期"));
		// The used and unused state labels get different text colours.
		assertEquals(0xFF5C5C5C, ((TextView) phone.find("已使用")).getCurrentTextColor());
		assertEquals(0xFFF8B42C, ((TextView) phone.find("未使用")).getCurrentTextColor());
		phone.tap("代金券");
		// The cash coupon tab is page 1 of the pager.
		assertEquals(1, ((ViewPager) phone.find("#red_viewpager")).getCurrentItem());
		assertNotNull(phone.find("暂无代金券"));
	}

	@Test
	public void aScannedCodeIsRedeemedAndShowsInTheCashCouponsTab() {
		state.coupons().removeIf(c -> c.userId == me && State.CASH_COUPON.equals(c.type));
		centre("我的优惠券").tap("代金券");
		assertNotNull(phone.find("暂无代金券"));
		phone.tap("扫码");
		assertTrue(phone.current() instanceof CaptureActivity);
		// The typed code stands in for a scan; KL0002 is a server coupon no user holds yet.
		phone.type("et_qr_string", "KL0002").tap("确定");
		assertEquals("获得一张优惠券", Phone.toast());
		// After redeeming, the app returns to my coupons on the cash tab, where the new coupon now
		// shows.
		assertTrue(phone.current() instanceof MyRedPacketActivity);
		assertEquals(1, ((ViewPager) phone.find("#red_viewpager")).getCurrentItem());
		assertTrue(rows("discount_listview").get(0).contains("KL0002 有效期"));
		assertNull(phone.find("暂无代金券"));
		// The server gave the coupon to the logged-in user.
		assertEquals(me, state.couponByPassword("KL0002").userId);
	}

	@Test
	public void unknownUsedAndEmptyCodesGiveTheirMessages() {
		centre("我的优惠券").tap("扫码").type("et_qr_string", "KL9999").tap("确定");
		assertEquals("代金券不存在", Phone.toast());
		// KL1001 is the user's seeded cash coupon, already used.
		phone.tap("扫码").type("et_qr_string", "KL1001").tap("确定");
		assertEquals("代金券已经使用过", Phone.toast());
		// Confirming with no code asks for another scan.
		phone.tap("扫码").tap("确定");
		assertEquals("未扫到结果,请重新扫描", Phone.toast());
		// None of the three attempts added a coupon.
		assertEquals(1, state.couponsOf(me, State.CASH_COUPON).size());
	}

	@Test
	public void couponPagesAddUpOnADragUpAndRefreshOnADragDown() {
		for (int i = 2; i <= 12; i++) {
			// 11 new red packets plus the seeded HB0001 make 12, so page one holds HB1012 to
			// HB1003 and page two HB1002 and HB0001.
			redPacket("HB" + (1000 + i), 30, 0);
			// Likewise 12 cash coupons, from KL2012 down to the seeded KL1001.
			redPacket("KL" + (2000 + i), 30, 0).type = State.CASH_COUPON;
		}
		centre("我的优惠券");
		assertTrue(rows("red_listview").get(0).contains("HB1012"));
		toEnd("red_listview", "redpakege_SwipyRefreshLayout", 1);
		phone.drag("#redpakege_SwipyRefreshLayout", -150);
		assertTrue(rows("red_listview").toString().contains("HB1003"));
		toEnd("red_listview", "redpakege_SwipyRefreshLayout", 1);
		List<String> shown = rows("red_listview");
		assertTrue(shown.get(shown.size() - 2).contains("HB1002") && shown.get(shown.size() - 1).contains("HB0001"));
		phone.drag("#redpakege_SwipyRefreshLayout", -150);
		// With all 12 loaded, another pull up says all are shown.
		assertEquals("已显示全部", Phone.toast());
		toEnd("red_listview", "redpakege_SwipyRefreshLayout", -1);
		// A pull down at the top reloads only page one, so the list ends at HB1003 again.
		phone.drag("#redpakege_SwipyRefreshLayout", 150);
		assertTrue(rows("red_listview").get(0).contains("HB1012"));
		toEnd("red_listview", "redpakege_SwipyRefreshLayout", 1);
		shown = rows("red_listview");
		assertTrue(shown.get(shown.size() - 1).contains("HB1003"));
		phone.tap("代金券");
		toEnd("discount_listview", "discount_SwipyRefreshLayout", 1);
		phone.drag("#discount_SwipyRefreshLayout", -150);
		assertTrue(rows("discount_listview").toString().contains("KL2003"));
		toEnd("discount_listview", "discount_SwipyRefreshLayout", 1);
		shown = rows("discount_listview");
		assertTrue(shown.get(shown.size() - 2).contains("KL2002") && shown.get(shown.size() - 1).contains("KL1001"));
		// Redeeming KL0002 makes 13 cash coupons, and loading more must still end on the oldest,
		// KL1001.
		phone.tap("扫码").type("et_qr_string", "KL0002").tap("确定");
		toEnd("discount_listview", "discount_SwipyRefreshLayout", 1);
		phone.drag("#discount_SwipyRefreshLayout", -150);
		toEnd("discount_listview", "discount_SwipyRefreshLayout", 1);
		shown = rows("discount_listview");
		assertTrue(shown.get(shown.size() - 1).contains("KL1001"));
	}

	@Test
	public void feedbackPagesAddUpAndARefreshAsksForPageOne() {
		// Ten feedbacks plus the two seeded make 12: page one holds 意见10 to 意见1, page two the two
		// seeded ones.
		for (int i = 1; i <= 10; i++) {
			Feedback f = new Feedback();
			f.id = state.newId("feedback");
			f.userId = me;
			f.feedbackInfo = "意见" + i;
			f.feedbackTime = "2025-06-" + (10 + i) + " 10:00:00";
			state.feedbacks().add(f);
		}
		centre("意见反馈");
		assertTrue(rows("feedlist_listview").get(0).startsWith("意见10 "));
		toEnd("feedlist_listview", "feedback_SwipyRefreshLayout", 1);
		phone.drag("#feedback_SwipyRefreshLayout", -150);
		assertTrue(rows("feedlist_listview").contains("意见1 2025-06-11 10:00:00"));
		toEnd("feedlist_listview", "feedback_SwipyRefreshLayout", 1);
		List<String> shown = rows("feedlist_listview");
		assertEquals(List.of("鞋子洗得很干净，点赞 2025-05-19 18:00:00", "希望增加晚间上门取件的时段 2025-05-05 20:10:00"),
				shown.subList(shown.size() - 2, shown.size()));
		// A new feedback makes 13, and load-more must still end on the oldest seeded one.
		phone.type("feededit_input", "希望支持周末取件").tap("提交");
		toEnd("feedlist_listview", "feedback_SwipyRefreshLayout", 1);
		phone.drag("#feedback_SwipyRefreshLayout", -150);
		toEnd("feedlist_listview", "feedback_SwipyRefreshLayout", 1);
		shown = rows("feedlist_listview");
		assertEquals("希望增加晚间上门取件的时段 2025-05-05 20:10:00", shown.get(shown.size() - 1));
		toEnd("feedlist_listview", "feedback_SwipyRefreshLayout", -1);
		// Refreshing at the top loads page one again, so the new feedback leads and 意见2 is tenth
		// and last.
		phone.drag("#feedback_SwipyRefreshLayout", 150);
		assertTrue(rows("feedlist_listview").get(0).startsWith("希望支持周末取件 "));
		toEnd("feedlist_listview", "feedback_SwipyRefreshLayout", 1);
		shown = rows("feedlist_listview");
		assertEquals("意见2 2025-06-12 10:00:00", shown.get(shown.size() - 1));
	}

	@Test
	public void submittedFeedbackJoinsTheList() {
		centre("意见反馈").type("feededit_input", "希望支持周末取件").tap("提交");
		assertEquals("提交成功", Phone.toast());
		// The input is emptied after a successful submit.
		assertEquals("", ((TextView) phone.find("#feededit_input")).getText().toString());
		assertTrue(rows("feedlist_listview").get(0).startsWith("希望支持周末取件 "));
		// The server appends the new feedback at the end of its list.
		Feedback last = state.feedbacks().get(state.feedbacks().size() - 1);
		assertEquals(me, last.userId);
		assertEquals("希望支持周末取件", last.feedbackInfo);
	}

	@Test
	public void detailsShowTheFeedbackThenRepliesAndTakeAReply() {
		centre("意见反馈").tap("希望增加晚间上门取件的时段");
		assertTrue(phone.current() instanceof FeedbackInfoActivity);
		List<String> rows = rows("feedinfo_listview");
		// The feedback itself comes first, then its replies in order, the support team's and mine
		// alternating.
		assertEquals(4, rows.size());
		assertTrue(rows.get(0).startsWith("反馈内容：") && rows.get(0).endsWith("希望增加晚间上门取件的时段"));
		assertTrue(rows.get(1).startsWith("客服：") && rows.get(2).startsWith("我：") && rows.get(3).startsWith("客服："));
		phone.type("feedinfo_replaycontent", "周末也可以吗？").tap("回复");
		assertEquals("提交成功", Phone.toast());
		rows = rows("feedinfo_listview");
		assertEquals(5, rows.size());
		// My reply is added at the end as a "我：" row.
		assertTrue(rows.get(4).startsWith("我：") && rows.get(4).endsWith("周末也可以吗？"));
		// Feedback 1 is the one opened above, and the reply is stored as its last.
		List<Reply> replies = state.feedback(1).replies;
		assertEquals("周末也可以吗？", replies.get(replies.size() - 1).context);
	}

	@Test
	public void anEmptyFeedbackOrReplyIsRefused() {
		centre("意见反馈").tap("提交");
		assertEquals("还没留下您的宝贵意见呢", Phone.toast());
		// The two seeded feedbacks remain the only ones.
		assertEquals(2, state.feedbacks().size());
		phone.tap("鞋子洗得很干净，点赞").tap("回复");
		assertEquals("还没写回复内容呢", Phone.toast());
		// The empty reply was not stored; the second feedback still has its one reply.
		assertEquals(1, state.feedback(2).replies.size());
	}

	/** Opens an item of the personal centre from the main screen's menu. */
	private Phone centre(String item) {
		return phone.tap("#title_rela_id").tap("个人中心").tap(item);
	}

	/** Gives me a red packet that began the given number of days ago. */
	private Coupon redPacket(String password, int days, int daysAgo) {
		Coupon c = new Coupon();
		c.id = state.newId("coupon");
		c.userId = me;
		c.type = State.RED_PACKET;
		c.password = password;
		c.money = 5;
		c.days = days;
		// start is an ISO date daysAgo days before today, so days - daysAgo is the time left: 30
		// and 40 give an expired coupon.
		c.start = LocalDate.now().minusDays(daysAgo).toString();
		state.coupons().add(c);
		return c;
	}

	/** The texts of the shown rows of a list, a row's texts joined by spaces. */
	private List<String> rows(String listId) {
		ViewGroup list = (ViewGroup) phone.find("#" + listId);
		assertNotNull(listId + " is not shown", list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			StringBuilder out = new StringBuilder();
			collect(list.getChildAt(i), out);
			// trim drops the space collect appends after the last text.
			rows.add(out.toString().trim());
		}
		return rows;
	}

	/** The texts of the list row holding the given text. */
	private String row(String text) {
		View v = phone.find(text);
		// Climbs from the found view to the list's direct child, the whole row.
		while (!(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		StringBuilder out = new StringBuilder();
		collect(v, out);
		return out.toString().trim();
	}

	private static void collect(View v, StringBuilder out) {
		// Hidden and empty TextViews are skipped, so a row holds only what the user sees, in
		// depth-first order.
		if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0) {
			out.append(((TextView) v).getText()).append(' ');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Drags the list until it shows its last row (direction 1) or its first (-1). */
	private void toEnd(String listId, String layoutId, int direction) {
		// Up to 20 drags of 150 pixels against the direction; direction 1 drags up to reach the
		// last row.
		for (int i = 0; i < 20 && phone.find("#" + listId).canScrollVertically(direction); i++) {
			phone.drag("#" + layoutId, -150 * direction);
		}
		// Fails when 20 drags were not enough to reach the end.
		assertTrue(!phone.find("#" + listId).canScrollVertically(direction));
	}
}
