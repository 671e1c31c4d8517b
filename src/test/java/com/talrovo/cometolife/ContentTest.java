/*
 * Exercises the content screens on a Phone that is launched and logged in before each test: the
 * news and charity lists with their paging, the detail and about web pages, sharing, and the
 * update check. item adds rows to the server's dynamics. assertPage checks both the URL the
 * screen's WebView was told to load and that the server answers that URL with the expected text.
 * scrollToEnd moves a list to its last or first row, so a drag on its refresh layout then asks for
 * the next page (drag up at the bottom) or page one again (drag down at the top). web walks the
 * window's view tree depth-first to find the WebView.
 */
package com.talrovo.cometolife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.talrovo.cometolife.activity.BrandStoryActivity;
import com.talrovo.cometolife.activity.NewGuidelinesActivity;
import com.talrovo.cometolife.activity.NewsCenterInfoActivity;
import com.talrovo.cometolife.activity.PublicBenefitsActivity;
import com.talrovo.cometolife.activity.WashingProcessActivity;
import com.talrovo.cometolife.bean.News;
import com.talrovo.cometolife.bean.Publics;
import com.talrovo.cometolife.refresh.SwipyRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import server.State.Dynamic;

/** News, charity, the price and about pages, sharing them and the update check, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ContentTest {

	private Phone phone;

	@Before
	public void start() throws Exception {
		// Every test starts on the main screen already logged in.
		phone = Phone.withServer().launch().login();
	}

	@After
	public void stop() {
		phone.stop();
	}

	@Test
	public void newsPagesOnPullAndOpensAnItem() throws Exception {
		for (int i = 1; i <= 10; i++) {
			// Ten news items newer than the seeded ones, so page one holds only these ten.
			item(100 + i, 1, "本周新闻" + i, "2025-06-" + (10 + i) + " 08:00:00");
		}
		phone.tap("#title_rela_id").tap("新闻中心");
		View list = phone.find("#lv_news_center");
		assertNotNull(phone.find("本周新闻10"));
		scrollToEnd(list, -300);
		// The seeded item 快来生活正式上线 is older than the ten, so it is on page two and not yet shown.
		assertNull(phone.find("快来生活正式上线"));
		phone.drag("#main_SwipyRefreshLayout", -300);	// at the bottom: the next page
		scrollToEnd(list, -300);
		assertNotNull(phone.find("快来生活正式上线"));
		scrollToEnd(list, 300);
		// Added after the lists loaded, so only a refresh of page one can bring it in.
		item(120, 1, "最新消息", "2025-07-01 08:00:00");
		phone.drag("#main_SwipyRefreshLayout", 300);	// at the top: page 1 again
		assertNotNull(phone.find("最新消息"));
		// The publish time is shown as the server sent it.
		assertNotNull(phone.find("2025-07-01 08:00:00"));

		phone.tap("最新消息");
		assertTrue(phone.current() instanceof NewsCenterInfoActivity);
		assertNotNull(phone.find("新闻详情"));
		// The detail screen loads the server page for the item's id.
		assertPage("http://203.0.113.12/comeonlife/pages/news_120.html", "最新消息");
	}

	@Test
	public void listsStayInPlaceOnLoadMoreAndShowNoRowTwiceOnComingBack() throws Exception {
		for (int i = 1; i <= 10; i++) {
			// Ten items of each type are added, so the news list and the charity list each fill a
			// page of 10.
			item(100 + i, 1, "本周新闻" + i, "2025-06-" + (10 + i) + " 08:00:00");
			item(200 + i, 2, "本周活动" + i, "2025-06-" + (10 + i) + " 08:00:00");
		}
		phone.tap("#title_rela_id").tap("新闻中心");
		ListView news = (ListView) phone.find("#lv_news_center");
		scrollToEnd(news, -300);
		int first = news.getFirstVisiblePosition();
		phone.drag("#main_SwipyRefreshLayout", -300);	// the next page, below the rows shown
		// The 10 rows of page one plus 3 seeded rows on page two make 13.
		assertEquals(13, news.getCount());
		// The next page is appended without moving the list.
		assertEquals(first, news.getFirstVisiblePosition());
		scrollToEnd(news, -300);
		// Opening a row and coming back through the title must not append the rows again.
		phone.tap("快来生活正式上线").tap("#activity_title_id");
		assertEachRowOnce(news);

		phone.tap("#title_rela_id").tap("公益活动");
		ListView charity = (ListView) phone.find("#lv_pu_center");
		scrollToEnd(charity, -300);
		phone.drag("#pu_SwipyRefreshLayout", -300);
		// The charity list follows the same 10 + 3 paging.
		assertEquals(13, charity.getCount());
		scrollToEnd(charity, -300);
		phone.tap("社区义洗日").tap("#activity_title_id");
		assertEachRowOnce(charity);
	}

	@Test
	public void aFailedLoadMoreStopsTheBarAndTheNextAsksTheSamePage() throws Exception {
		for (int i = 1; i <= 10; i++) {
			item(100 + i, 1, "本周新闻" + i, "2025-06-" + (10 + i) + " 08:00:00");
		}
		phone.tap("#title_rela_id").tap("新闻中心");
		ListView news = (ListView) phone.find("#lv_news_center");
		scrollToEnd(news, -300);
		int closed;
		// The port is taken and then released, so nothing listens on it when the request is made.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		System.setProperty("http.proxyPort", String.valueOf(closed));	// the server can't be reached
		phone.drag("#main_SwipyRefreshLayout", -300);
		// The failed load-more reports no network.
		assertEquals("无法连接网络", Phone.toast());
		// The layout's private refreshing flag is read by reflection to prove the failure stopped
		// the bar.
		Field refreshing = SwipyRefreshLayout.class.getDeclaredField("mRefreshing");
		refreshing.setAccessible(true);
		assertFalse(refreshing.getBoolean(phone.find("#main_SwipyRefreshLayout")));
		// Pointing the proxy back at the server makes the next pull succeed.
		System.setProperty("http.proxyPort", String.valueOf(phone.server.port()));
		phone.drag("#main_SwipyRefreshLayout", -300);
		scrollToEnd(news, -300);
		// The oldest item appears, so the retry asked for page two, the same page that failed.
		assertNotNull(phone.find("快来生活正式上线"));
	}

	@Test
	public void charityPagesOnPullAndOpensAnItem() throws Exception {
		phone.tap("#title_rela_id").tap("公益活动");
		// The seeded charity items fit in one page, so the first pull up already finds none left.
		assertNotNull(phone.find("每月第一个周六，为社区老人免费洗鞋。"));
		phone.drag("#pu_SwipyRefreshLayout", -300);
		assertEquals("已显示全部", Phone.toast());
		item(20, 2, "冬衣鞋袜募集", "2025-07-01 08:00:00");
		phone.drag("#pu_SwipyRefreshLayout", 300);
		// The added item shows only after a refresh of page one.
		assertNotNull(phone.find("冬衣鞋袜募集"));

		phone.tap("社区义洗日");
		assertTrue(phone.current() instanceof PublicBenefitsActivity);
		assertNotNull(phone.find("活动详情"));
		// The charity detail loads the page for item 5.
		assertPage("http://203.0.113.12/comeonlife/pages/charity_5.html", "社区义洗日");
	}

	@Test
	public void priceAndServiceRangePageLoads() throws Exception {
		phone.tap("#title_rela_id").tap("价格服务范围");
		assertNotNull(phone.find("价格服务范围"));
		// The price page is about page 7 on the server.
		assertPage("http://203.0.113.12/comeonlife/pages/about_7.html", "运动鞋 20元/双");
	}

	@Test
	public void aboutRowsOpenTheirPages() throws Exception {
		phone.tap("#title_rela_id").tap("关于我们");
		phone.tap("品牌故事");
		assertTrue(phone.current() instanceof BrandStoryActivity);
		assertPage("http://203.0.113.12/comeonlife/pages/about_3.html", "快来生活从一双鞋开始");
		// Each about row opens its own activity, and the title button returns to the about list
		// between them.
		phone.tap("#activity_title_id").tap("新手指引");
		assertTrue(phone.current() instanceof NewGuidelinesActivity);
		assertPage("http://203.0.113.12/comeonlife/pages/about_5.html", "添加收货地址");
		phone.tap("#activity_title_id").tap("洗涤工艺");
		assertTrue(phone.current() instanceof WashingProcessActivity);
		assertPage("http://203.0.113.12/comeonlife/pages/about_4.html", "深层清洁");
	}

	@Test
	public void shareSendsThePageThroughThePickedPlatform() throws Exception {
		phone.tap("#title_rela_id").tap("公益活动").tap("社区义洗日");
		phone.tap("#activity_relaRe_id");
		assertNotNull(phone.find("朋友圈"));
		assertNotNull(phone.find("新浪微博"));
		// The log is cleared first, so the first share entry read below comes from this tap.
		ShadowLog.clear();
		phone.tap("微信");
		assertEquals("分享成功", Phone.toast());
		// A successful share closes the platform menu.
		assertNull(phone.find("朋友圈"));
		// The share carries the screen title, the app's title for charity, the page URL and the
		// logo URL.
		assertEquals("Wechat: 公益活动 / 快来生活-公益活动 / http://203.0.113.12/comeonlife/pages/charity_5.html"
				+ " / http://203.0.113.10/service/images/kl_logo.png", ShadowLog.getLogsForTag("ShareSDK").get(0).msg);
		// The logo sent with the share must really be served.
		assertEquals(200, ((HttpURLConnection) new URL("http://203.0.113.10/service/images/kl_logo.png")
				.openConnection()).getResponseCode());
	}

	@Test
	public void updateDownloadsTheNewerVersionForTheInstaller() throws Exception {
		phone.tap("#title_rela_id").tap("关于我们").tap("检查更新");
		// The server's version is newer, so the check offers the update.
		assertNotNull(phone.find("发现新版本 1.1，是否更新？"));
		phone.tap("更新");
		Dialog download = ShadowDialog.getLatestDialog();
		// A full progress bar and a closed dialog show the download finished.
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.update_progress)).getProgress());
		assertFalse(download.isShowing());
		// The first started intent must be the installer's view of a package archive.
		Intent install = phone.started.get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file handed to the installer holds exactly the bytes the server served.
		assertArrayEquals(phone.server.state().apk(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void updateSaysWhenThisIsTheNewestVersion() {
		// A version code the server no longer reports as newer, so no update is offered.
		phone.server.state().version().versionCode = 1;
		phone.tap("#title_rela_id").tap("关于我们").tap("检查更新");
		assertEquals("已经是最新版本", Phone.toast());
		assertNull(phone.find("发现新版本 1.1，是否更新？"));
		assertTrue(phone.started.isEmpty());
	}

	@Test
	public void aPageTheServerLacksSaysItFailed() {
		// Removes about page 3, the brand story page.
		phone.server.state().about().remove("3");
		phone.tap("#title_rela_id").tap("关于我们").tap("品牌故事");
		assertEquals("加载失败,请重新加载", Phone.toast());
		assertNull(shadowOf(web(phone.current().getWindow().getDecorView())).getLastLoadedUrl());
		phone.tap("#activity_title_id").tap("#title_rela_id").tap("新闻中心");
		// Removes the dynamic with id 2, the one behind the news item 新增晚间取件时段.
		phone.server.state().dynamics().removeIf(d -> d.id == 2);
		phone.tap("新增晚间取件时段");
		// The news detail's failure message differs from the about page's one.
		assertEquals("加载失败,请重新", Phone.toast());
		// On failure the WebView is never given a URL.
		assertNull(shadowOf(web(phone.current().getWindow().getDecorView())).getLastLoadedUrl());
	}

	/** Adds a news (type 1) or charity (type 2) item to the server. */
	private void item(int id, int type, String title, String time) {
		Dynamic d = new Dynamic();
		d.id = id;
		d.type = type;
		d.title = title;
		d.publishTime = time;
		// Abstract, picture and body are filled in so list rows and the detail page have content.
		d.abstract_ = title + "的摘要";
		d.picture = "images/news_1.png";
		d.body = "<p>" + title + "</p>";
		phone.server.state().dynamics().add(d);
	}

	/** The screen's WebView was asked to load the url, and the server serves a page there holding the text. */
	private void assertPage(String url, String text) throws Exception {
		assertEquals(url, shadowOf(web(phone.current().getWindow().getDecorView())).getLastLoadedUrl());
		// Fetches the page directly, through the same proxy settings as the app, to prove the
		// server serves it.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(text));
		}
	}

	private static WebView web(View v) {
		// Returns the first WebView in depth-first order, or null when the tree holds none.
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = web(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	/** Drags the list until it shows its last (dy < 0) or first (dy > 0) row. */
	private void scrollToEnd(View list, float dy) {
		// At most ten drags, stopping as soon as the list cannot scroll further in that direction;
		// a negative dy scrolls towards the last row.
		for (int i = 0; i < 10 && list.canScrollVertically(dy < 0 ? 1 : -1); i++) {
			// The list's resource entry name becomes the "#id" selector that Phone.drag takes.
			phone.drag("#" + list.getResources().getResourceEntryName(list.getId()), dy);
		}
	}

	/** The news or charity list shows rows and none of them twice. */
	private static void assertEachRowOnce(ListView list) {
		assertTrue(list.getCount() > 0);
		Set<String> seen = new HashSet<>();
		// Adapter items are read, not child views, so rows scrolled off screen are counted too.
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			// Rows that are not News are cast to Publics, so only these two lists can be passed.
			String title = row instanceof News ? ((News) row).getTitle() : ((Publics) row).getTitle();
			assertTrue(title + " shown twice", seen.add(title));
		}
	}
}
