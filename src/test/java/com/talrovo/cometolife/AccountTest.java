/*
 * Robolectric tests that drive the app through Phone against a local HTTP server and check both
 * the screens and the server's state. They cover registration, password recovery, saved login,
 * account edits, the avatar upload, logout and the forced-offline push. Each test gets a fresh
 * server in start and stops it in stop. Logout paths call System.exit, so those taps run inside
 * NoExit.during.
 */
package com.talrovo.cometolife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrovo.cometolife.activity.KuaiLaiActivity;
import com.talrovo.cometolife.activity.LoginActivity;
import com.talrovo.cometolife.activity.MainActivity;
import com.talrovo.cometolife.activity.MyMessageActivity;
import com.talrovo.cometolife.activity.RegisterActivity;
import com.talrovo.cometolife.application.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.time.Duration;

import server.State.User;

/** The account jobs from the launcher: register, forgotten password, auto-login, my account, logout, forced offline. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private Phone phone;

	@Before
	public void start() throws Exception {
		// A new server for every test means its users and SMS codes start from the same seeded
		// state each time.
		phone = Phone.withServer();
	}

	@After
	public void stop() {
		phone.stop();
	}

	@Test
	public void registerWithSmsCodeLeadsToTheMainScreen() {
		// Asking for a code starts a countdown on the button, shown as digits followed by 秒, and
		// the button is disabled while it runs.
		phone.launch().tap("注册新账号").type("registeredit_call", "13900000009").tap("获取验证码");
		assertTrue(text("#registerbtn_val").matches("\\d+秒") && !phone.find("#registerbtn_val").isEnabled());
		// Moving the main looper's clock 61 seconds ahead runs the whole countdown, so the button
		// comes back enabled with its retry text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("再次获取", text("#registerbtn_val"));
		assertTrue(phone.find("#registerbtn_val").isEnabled());
		// Tapping #reister_box_ll ticks the agreement box before the agreement link is opened.
		phone.tap("#reister_box_ll").tap("《快来生活》服务协议");
		assertTrue(phone.current() instanceof KuaiLaiActivity);
		assertEquals("http://203.0.113.12/comeonlife/back/trade/getPlatform.action",
				shadowOf((WebView) phone.find("#kl_web")).getLastLoadedUrl());
		// The SMS code is read from the server's state, as a user would read it from a text
		// message.
		phone.back().type("registeredit_val", phone.server.state().smsCodes().get("13900000009"))
				.type("registeredit_new", "abc123").type("registereidt_old", "abc123").tap("注册");
		assertTrue(phone.current() instanceof MainActivity);
		assertEquals(1, prefs().getInt("Loginsucceed", -1));
		User u = user("13900000009");
		assertEquals("abc123", u.password);
		// The saved id must equal the new user's server id, which shows the app logged in with the
		// new account.
		assertEquals(u.id, prefs().getInt("sharid", -1));
	}

	@Test
	public void registerRefusesMemberPhoneWrongCodeAndMismatchedPasswords() {
		phone.launch().tap("注册新账号").type("registeredit_call", "13800000000").tap("获取验证码");
		assertEquals("该手机号已是会员，请通过忘记密码功能找回密码", Phone.toast());
		// Appending "0" makes the code wrong. The first tap fails on the password mismatch, so the
		// code check is only reached after the passwords match.
		phone.type("registeredit_call", "13900000009").tap("获取验证码").tap("#reister_box_ll")
				.type("registeredit_val", phone.server.state().smsCodes().get("13900000009") + "0")
				.type("registeredit_new", "abc123").type("registereidt_old", "abc124").tap("注册");
		assertEquals("确认密码和密码不一致", Phone.toast());
		phone.type("registereidt_old", "abc123").tap("注册");
		assertEquals("验证码错误", Phone.toast());
		assertTrue(phone.current() instanceof RegisterActivity);
		assertNull(user("13900000009"));
	}

	@Test
	public void forgottenPasswordIsReplacedAndLogsIn() {
		phone.launch().tap("忘记密码？").type("forgotedit_call", "13800000000").tap("获取验证码")
				.type("forgotedit_val", phone.server.state().smsCodes().get("13800000000"))
				.type("forgotedot_new", "111111").type("forgotedit_old", "111111").tap("提交");
		assertEquals("提交成功", Phone.toast());
		assertTrue(phone.current() instanceof LoginActivity);
		phone.type("loginedit_user", "13800000000").type("loginedit_pwd", "111111").tap("登录");
		assertTrue(phone.current() instanceof MainActivity);
	}

	@Test
	public void forgottenPasswordOfAnUnknownPhoneIsRefused() {
		phone.launch().tap("忘记密码？").type("forgotedit_call", "13900000007").tap("获取验证码");
		assertEquals("该手机号不存在", Phone.toast());
		// No code may be issued for an unknown number.
		assertNull(phone.server.state().smsCodes().get("13900000007"));
	}

	@Test
	public void savedLoginLogsInAtStart() {
		app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("Loginsucceed", 1)
				.putString("sharuserName", "kuailai").putString("sharpwd", "123456").commit();
		// Running onCreate again makes the application read the preferences seeded just above,
		// before the launcher activity starts.
		app.onCreate();
		phone.launch();
		assertTrue(phone.current() instanceof MainActivity);
		// The saved id and phone come from the server's login reply, since only the name and
		// password were seeded.
		assertEquals(1, prefs().getInt("sharid", -1));
		assertEquals("13800000000", prefs().getString("sharPhone", ""));
	}

	@Test
	public void accountChangesShowBackAndReachTheServer() {
		openMyAccount();
		assertEquals("kuailai", text("#mytxt_name"));
		assertEquals("13800000000", text("#mytxt_call"));
		// A name starting with a digit is refused; the Chinese name that follows is accepted and
		// saved on the server.
		phone.tap("#myrl_upname").type("upnameedit_name", "1abc").tap("确定");
		assertEquals("只能以中文或英文字母开头", Phone.toast());
		phone.type("upnameedit_name", "小明").tap("确定");
		assertEquals("小明", text("#mytxt_name"));
		assertEquals("小明", user("13800000000").userName);

		phone.tap("#myrl_upphone").type("upphoneedit_phone", "13900000008").tap("获取验证码");
		phone.type("upphoneedit_val", phone.server.state().smsCodes().get("13900000008")).tap("确定");
		assertEquals("13900000008", text("#mytxt_call"));
		// After the phone change, the user record is found under the new number and keeps the name
		// set above.
		assertEquals("小明", user("13900000008").userName);

		phone.tap("#myrl_uppwd").type("uppwd_currentpwd", "123456").type("uppwd_new", "654321")
				.type("uppwd_affiom", "654321").tap("确定");
		assertTrue(phone.current() instanceof MyMessageActivity);
		assertEquals("654321", prefs().getString("sharpwd", ""));
		assertEquals("654321", user("13900000008").password);
	}

	@Test
	public void chosenPictureIsCroppedUploadedAndShownFromTheServer() throws Exception {
		Activity account = openMyAccount();
		// A 60 by 40 red PNG in the cache directory serves as the picked picture.
		File picture = new File(app.getCacheDir(), "picked.png");
		Bitmap red = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		phone.tap("#myimg_head").tap("从相册选择");
		// The gallery intent leaves the app, so Phone records it in started instead of opening it.
		Intent gallery = phone.started.get(phone.started.size() - 1);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The gallery result is delivered by hand with a file Uri, and settle then lets the crop
		// screen appear.
		shadowOf(account).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		phone.settle().tap("确定");
		assertEquals("修改头像成功", Phone.toast());
		String head = user("13800000000").headPhoto;
		assertTrue(head.startsWith("upload/"));
		assertEquals(head, prefs().getString("sharHead", ""));

		phone.back().tap("我的账户");
		Bitmap shown = ((BitmapDrawable) ((ImageView) phone.find("#myimg_head")).getDrawable()).getBitmap();
		// The header image shown after reopening the account is 40 by 40, and its middle pixel is
		// still red, so the uploaded picture came back from the server.
		assertEquals(40, shown.getWidth());
		assertEquals(40, shown.getHeight());
		int middle = shown.getPixel(20, 20);
		assertTrue(Color.red(middle) > 200 && Color.green(middle) < 50);
	}

	@Test
	public void logoutReachesTheServerAndLeadsToLogin() {
		openMyAccount();
		// The account screen is kept here because current() points to the login screen after the
		// logout.
		Activity account = phone.current();
		// After login the server holds a non-empty cid for the user; logout must clear it.
		assertFalse(user("13800000000").cid.isEmpty());
		phone.tap("注销登录");
		// The confirming tap reaches System.exit, which NoExit records and refuses.
		NoExit exit = NoExit.during(() -> phone.tap("确定"));
		assertTrue(exit.asked);
		assertTrue(account.isFinishing());
		assertTrue(phone.current() instanceof LoginActivity);
		assertEquals(0, prefs().getInt("Loginsucceed", -1));
		assertEquals("", user("13800000000").cid);
	}

	@Test
	public void logoutWithoutNetworkStopsTrying() {
		openMyAccount();
		// With the server stopped, the logout requests fail. assertQuiet then checks that no
		// worker thread is still running and no main-looper task is pending.
		phone.server.stop();
		phone.tap("注销登录");
		NoExit.during(() -> phone.tap("确定"));
		assertTrue(phone.current() instanceof LoginActivity);
		assertQuiet();
		forcedOffline();
		NoExit.during(() -> phone.tap("取消"));
		assertQuiet();
	}

	@Test
	public void forcedOfflineCancelLogsOutToLogin() {
		phone.launch().login();
		forcedOffline();
		NoExit exit = NoExit.during(() -> phone.tap("取消"));
		assertTrue(exit.asked);
		assertTrue(phone.current() instanceof LoginActivity);
		assertEquals(0, prefs().getInt("Loginsucceed", -1));
		assertEquals("", user("13800000000").cid);
	}

	@Test
	public void forcedOfflineConfirmLogsInAgain() {
		phone.launch().login();
		forcedOffline();
		phone.tap("重新登录");
		assertNull(phone.find("下线通知"));
		assertTrue(phone.current() instanceof MainActivity);
		assertEquals(1, prefs().getInt("Loginsucceed", -1));
	}

	/** The push of payload "2" as the push service broadcasts it; its dialog shows. */
	private void forcedOffline() {
		// Action 10001 with the payload bytes of "2" is the push that makes the app show its
		// offline dialog.
		app.sendBroadcast(new Intent("com.igexin.sdk.action.cometolife").setPackage(app.getPackageName())
				.putExtra("action", 10001).putExtra("payload", "2".getBytes())
				.putExtra("taskid", "task1").putExtra("messageid", "message1"));
		phone.settle();
		assertTrue(phone.find("下线通知") != null);
	}

	/** No request of the app is under way or waits to be answered. */
	private static void assertQuiet() {
		// AppThreads.busy looks through every thread's stack for app, andbase or HTTP frames.
		assertFalse(Phone.AppThreads.busy());
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	private Activity openMyAccount() {
		// Opens the title menu, then the personal centre, then my account.
		phone.launch().login().tap("#title_rela_id").tap("个人中心").tap("我的账户");
		assertTrue(phone.current() instanceof MyMessageActivity);
		return phone.current();
	}

	private String text(String id) {
		return ((TextView) phone.find(id)).getText().toString();
	}

	private static SharedPreferences prefs() {
		return MyApplication.getSharedPreferences();
	}

	private User user(String phoneNo) {
		return phone.server.state().userByPhone(phoneNo);
	}

	/** Refuses System.exit while the taps run (MyApplication.exit would end the test JVM), noting that it was asked. */
	static class NoExit extends SecurityManager {
		/**
		 * Set by checkExit so a test can assert that the app tried to exit.
		 */
		boolean asked;

		static NoExit during(Runnable taps) {
			NoExit guard = new NoExit();
			System.setSecurityManager(guard);
			try {
				taps.run();
			} finally {
				// The manager is removed even when a tap throws, so later tests run without it.
				System.setSecurityManager(null);
			}
			return guard;
		}

		/**
		 * Left empty so that every other permission check passes, including the one for removing
		 * this manager.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			asked = true;
			// Throwing is what stops System.exit from ending the test JVM.
			throw new SecurityException("exit " + status);
		}
	}
}
