/*
 * The station server must be running before splash is built, so that splash's download reaches it.
 * It is stopped in a finally block, so even a failed run frees the port for the next test. next()
 * alternates between checking the shadow's started activities and idling the main looper, which
 * lets results posted from background work reach the activity.
 */
package com.zennerio.guinea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import station.StationServer;

/**
 * The app's start in its host: serves stubs/station.json, opens the launcher activity, follows it
 * to the station list and prints the rows that the list shows. Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	static HttpServer serve() throws Exception {
		// Listens at the port and path of urlmain, so the app's own URL reaches the served file
		// without any change.
		return StationServer.start(RuntimeEnvironment.getApplication().getString(R.string.urlmain), "stubs/station.json");
	}

	/** Runs the main looper until the activity starts another one, for ten seconds at most. */
	static Intent next(Activity activity) throws InterruptedException {
		// 1000 rounds with a 10 ms sleep give the ten-second cap.
		for (int i = 0; i < 1000; i++) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null)
				return next;
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return null;
	}

	@Test
	public void start() throws Exception {
		HttpServer server = serve();
		try {
			// After a timeout next is null, so getComponent throws and the test fails.
			Intent next = next(Robolectric.buildActivity(splash.class).setup().get());
			System.out.println("splash started " + next.getComponent().getShortClassName());
			ListView list = Robolectric.buildActivity(MainActivity.class, next).setup().get().findViewById(R.id.list);
			for (int i = 0; i < list.getCount(); i++) {
				// Builds each row straight from the adapter, reading the text1 and text2 views
				// that MainActivity fills from title and info.
				android.view.View row = list.getAdapter().getView(i, null, list);
				System.out.println(((TextView) row.findViewById(android.R.id.text1)).getText() + " | "
						+ ((TextView) row.findViewById(android.R.id.text2)).getText());
			}
		} finally {
			// A delay of 0 stops the server at once and frees its port.
			server.stop(0);
		}
	}
}
