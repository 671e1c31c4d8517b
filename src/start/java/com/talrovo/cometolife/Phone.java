package com.talrovo.cometolife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StandInServer;

/**
 * Runs the app under Robolectric as a phone would: the stand-in server is reached through the
 * http.proxyHost/http.proxyPort setting, the launcher activity comes from the manifest, every
 * activity the app starts is created in turn and a finished one gives the screen back to the one
 * below it; the services it starts run until it stops them. Used by AppStart (the README's start) and by the tests.
 */
public class Phone {

	public final StandInServer server;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final Canvas frame = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));

	private Phone(StandInServer server) {
		this.server = server;
	}

	/** Starts the stand-in server on a free loopback port and points the proxy setting at it. */
	public static Phone withServer() throws Exception {
		StandInServer server = StandInServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return new Phone(server);
	}

	/** Starts the launcher activity that the manifest names, as a tap on the app's icon does. */
	public Phone launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setComponent(new ComponentName(app, info.activityInfo.name));
		open(main);
		settle();
		return this;
	}

	/** Logs in on the login screen with the seeded account, which leads to the main screen. */
	public Phone login() {
		return type("loginedit_user", "13800000000").type("loginedit_pwd", "123456").tap("登录");
	}

	/** Opens the given activity class as if the app had started it. */
	public Phone open(Class<? extends Activity> type, Intent intent) {
		open(intent.setClass(RuntimeEnvironment.getApplication(), type));
		settle();
		return this;
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class
					.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).pause().stop();
			}
			stack.add(Robolectric.buildActivity(type, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public Activity current() {
		return stack.get(stack.size() - 1).get();
	}

	/**
	 * Lets the app run: waits for the server's replies, runs what they post, follows new screens. The
	 * app's clock moves on with the waiting, so animations and timers run too.
	 */
	public Phone settle() {
		long quiet = 0;
		for (int i = 0; i < 500 && quiet < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			refresh();
			boolean moved = follow();
			boolean busy = AppThreads.busy();
			quiet = moved || busy ? 0 : quiet + 50;
			sleep(20);
		}
		return this;
	}

	/** A screen refresh: draws every window at the present time, so what moves on drawing goes on. */
	private void refresh() {
		try {
			for (View root : roots()) {
				Field info = View.class.getDeclaredField("mAttachInfo");
				info.setAccessible(true);
				Object attachInfo = info.get(root);
				Field time = attachInfo.getClass().getDeclaredField("mDrawingTime");
				time.setAccessible(true);
				time.setLong(attachInfo, SystemClock.uptimeMillis());
				root.draw(frame);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean follow() {
		boolean moved = false;
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (next.getComponent() == null
					|| !next.getComponent().getPackageName().equals(app.getPackageName())) {
				started.add(next);
				continue;
			}
			open(next);
			moved = true;
		}
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			ServiceController<? extends Service> service = services.get(next.getComponent().getClassName());
			if (service == null) {
				service = Robolectric.buildService(serviceClass(next), next).create();
				services.put(next.getComponent().getClassName(), service);
			}
			service.withIntent(next).startCommand(0, services.size());
			moved = true;
		}
		while ((next = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<? extends Service> service = services.remove(next.getComponent().getClassName());
			if (service != null) {
				service.destroy();
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing() && !c.get().isDestroyed()) {
				if (i == stack.size() - 1 && i > 0) {
					ActivityController<? extends Activity> below = stack.get(i - 1);
					try {
						shadowOf(below.get()).receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(),
								shadowOf(c.get()).getResultIntent());
					} catch (RuntimeException notForResult) {
						// started with startActivity: no result goes back
					}
					below.restart().start().resume();
				}
				c.pause().stop().destroy();
				stack.remove(i);
				moved = true;
			}
		}
		return moved;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Service> serviceClass(Intent intent) {
		try {
			return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Intents that leave the app (dialler, gallery, installer), in the order they were sent. */
	public final List<Intent> started = new ArrayList<>();

	/** Taps the shown view whose text (or content description) is the given one, or "#id_name". */
	public Phone tap(String what) {
		View v = find(what);
		if (v == null) {
			throw new AssertionError("nothing to tap: " + what + "\n" + texts());
		}
		View child = v;
		for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
			if (p instanceof AdapterView && !(child.isClickable())) {
				AdapterView<?> list = (AdapterView<?>) p;
				int pos = list.getPositionForView(child);
				list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
				return settle();
			}
			if (child.isClickable()) {
				break;
			}
			child = (View) p;
		}
		child.performClick();
		return settle();
	}

	/** A finger drag from the middle of the shown view (text or "#id_name") by dy pixels (< 0: up). */
	public Phone drag(String what, float dy) {
		View v = find(what);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		View window = v.getRootView();
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
		return settle();
	}

	/** Types into the EditText with the given id name. */
	public Phone type(String idName, String text) {
		View v = find("#" + idName);
		if (!(v instanceof EditText)) {
			throw new AssertionError("no field " + idName);
		}
		((EditText) v).setText(text);
		return this;
	}

	/** The system back key. */
	public Phone back() {
		Activity a = current();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return settle();
	}

	/** Shown views with the given text or "#id_name", topmost window first. */
	public View find(String what) {
		List<View> roots = roots();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = find(roots.get(i), what);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	private View find(View v, String what) {
		if (!v.isShown()) {
			return null;
		}
		if (what.startsWith("#")) {
			int id = v.getResources().getIdentifier(what.substring(1), "id", v.getContext().getPackageName());
			if (v.getId() == id && id != 0) {
				return v;
			}
		} else if (v instanceof TextView && what.contentEquals(((TextView) v).getText())
				|| what.contentEquals(String.valueOf(v.getContentDescription()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), what);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Every shown text of the screen, window by window, and the latest toast. */
	public String texts() {
		StringBuilder out = new StringBuilder();
		for (View root : screen()) {
			collect(root, out);
			out.append("----\n");
		}
		out.append("toast: ").append(toast()).append('\n');
		return out.toString();
	}

	private static void collect(View v, StringBuilder out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() == 0 && v instanceof EditText) {
				t = "[" + ((EditText) v).getHint() + "]";
			}
			if (t.length() > 0) {
				out.append(t).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** The text of the latest toast, plain or with its own view; null when none was shown. */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		if (t.getView() != null) {
			StringBuilder out = new StringBuilder();
			collectAll(t.getView(), out);
			return out.toString().trim();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private static void collectAll(View v, StringBuilder out) {
		if (v instanceof TextView) {
			out.append(((TextView) v).getText()).append(' ');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectAll(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The windows shown, bottom to top: activities, dialogs, popups. */
	@SuppressWarnings("unchecked")
	public static List<View> roots() {
		try {
			Class<?> global = Class.forName("android.view.WindowManagerGlobal");
			Object instance = global.getMethod("getInstance").invoke(null);
			Field views = global.getDeclaredField("mViews");
			views.setAccessible(true);
			List<View> out = new ArrayList<>();
			for (View v : (List<View>) views.get(instance)) {
				if (v.isShown()) {
					out.add(v);
				}
			}
			return out;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The windows of the current activity and those above it (its dialogs and popups). */
	private List<View> screen() {
		List<View> roots = roots();
		return roots.subList(Math.max(0, roots.indexOf(current().getWindow().getDecorView())), roots.size());
	}

	/** Writes a PNG of the windows shown, each drawn where it sits on the screen. */
	public void screenshot(String path) throws Exception {
		View screen = current().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		for (View root : screen()) {
			int[] at = new int[2];
			root.getLocationOnScreen(at);
			if (root != screen && at[0] == 0 && at[1] == 0) {
				at[0] = (screen.getWidth() - root.getWidth()) / 2;
				at[1] = (screen.getHeight() - root.getHeight()) / 2;
			}
			canvas.save();
			canvas.translate(at[0], at[1]);
			root.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	public void stop() {
		server.stop();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Tells whether a worker thread of the app (an HTTP call, a download) is still running. */
	static class AppThreads {
		static boolean busy() {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				for (StackTraceElement e : t.getStackTrace()) {
					String c = e.getClassName();
					if (c.startsWith("com.ab.") || c.startsWith("com.talrovo.") && !c.startsWith("com.talrovo.cometolife.Phone")
							|| c.startsWith("com.lorrenia.") || c.startsWith("java.net.HttpURLConnection")
							|| c.startsWith("sun.net.www.protocol.http")) {
						if (t != Thread.currentThread()) {
							return true;
						}
					}
				}
			}
			return false;
		}
	}
}
