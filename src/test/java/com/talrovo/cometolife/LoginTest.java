/*
 * Robolectric tests of the login screen: start() launches the app, so each test begins on
 * LoginActivity. They check the empty-field and wrong-password toasts, the preferences written on
 * success, and that a recreated screen keeps the form and what was typed.
 */
package com.talrovo.cometolife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.talrovo.cometolife.activity.LoginActivity;
import com.talrovo.cometolife.activity.MainActivity;
import com.talrovo.cometolife.application.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login from the launcher (LoginActivity with LoginFragment) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private Phone phone;

	@Before
	public void start() throws Exception {
		// Launching in setup means each test starts at the login form without a step of its own.
		phone = Phone.withServer().launch();
	}

	@After
	public void stop() {
		phone.stop();
	}

	/** The user's name holds the letters of the error key "msg": the reply is still the user. */
	@Test
	public void phoneAndPasswordLeadToTheMainScreen() {
		// The name is changed on the server before login, so it reaches the app only through the
		// login reply.
		phone.server.state().userByPhone("13800000000").userName = "msg小明";
		assertTrue(phone.current() instanceof LoginActivity);
		phone.login();
		assertTrue(phone.current() instanceof MainActivity);
		// A default of -1 tells a missing key apart from a stored value; the seeded account is
		// expected to have id 1.
		assertEquals(1, MyApplication.getSharedPreferences().getInt("Loginsucceed", -1));
		assertEquals(1, MyApplication.getSharedPreferences().getInt("sharid", -1));
		assertEquals("msg小明", MyApplication.getSharedPreferences().getString("sharuserName", ""));
	}

	@Test
	public void recreatedLoginScreenShowsOneFormWithWhatWasTyped() {
		phone.type("loginedit_user", "13800000000");
		phone.current().recreate();
		// Lets the recreated activity and its fragment finish starting before the form is read.
		phone.settle();
		// A second login fragment added on recreate would make this count 2.
		assertEquals(1, ((ViewGroup) phone.find("#login_frag_id")).getChildCount());
		assertEquals("13800000000", ((TextView) phone.find("#loginedit_user")).getText().toString());
		phone.type("loginedit_pwd", "123456").tap("登录");
		assertTrue(phone.current() instanceof MainActivity);
	}

	@Test
	public void emptyFieldsAreRefused() {
		// The user field is checked before the password, so the password toast appears only once a
		// user has been typed.
		phone.tap("登录");
		assertEquals("登录手机号/用户不能为空", Phone.toast());
		phone.type("loginedit_user", "13800000000").tap("登录");
		assertEquals("登录密码不能为空", Phone.toast());
		assertTrue(phone.current() instanceof LoginActivity);
	}

	@Test
	public void wrongPasswordIsRefused() {
		// Logs in by user name rather than phone number, with a password the account does not
		// have.
		phone.type("loginedit_user", "kuailai").type("loginedit_pwd", "654321").tap("登录");
		assertEquals("密码错误", Phone.toast());
		assertTrue(phone.current() instanceof LoginActivity);
	}
}
