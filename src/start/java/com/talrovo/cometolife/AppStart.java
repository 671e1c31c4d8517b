package com.talrovo.cometolife;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (see the README): runs the app from its launcher with the stand-in server, follows
 * the steps given in -Dsteps, then writes a PNG of the screen shown (-Dshot, default
 * target/screen.png) and prints the texts on it.
 * Steps, separated by ";": "tap:TEXT" or "tap:#id_name", "type:id_name=TEXT", "back".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

	@Test
	public void start() throws Exception {
		Phone phone = Phone.withServer().launch();
		try {
			for (String step : System.getProperty("steps", "").split(";")) {
				step = step.trim();
				if (step.startsWith("tap:")) {
					phone.tap(step.substring(4));
				} else if (step.startsWith("type:")) {
					String[] field = step.substring(5).split("=", 2);
					phone.type(field[0], field[1]);
				} else if (step.equals("back")) {
					phone.back();
				}
			}
			String shot = System.getProperty("shot", "target/screen.png");
			phone.screenshot(shot);
			System.out.println("screen: " + phone.current().getClass().getName() + " -> " + shot);
			System.out.print(phone.texts());
		} finally {
			phone.stop();
		}
	}
}
