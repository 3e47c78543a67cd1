/*
 * Runs MainActivity on rows written through LaunchTest.storeStation and on a bookmark made through
 * Player. Row text is read from the adapter, and taps are read from the shadow's record of started
 * activities. setup() runs onResume, which is where the list loads.
 */
package com.zennerio.guinea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The station list, the bookmarks view and refresh. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Taps row i of the list and returns the intent that the tap started. */
	static Intent tap(MainActivity main, int i) {
		ListView list = main.findViewById(R.id.list);
		// With a null view, the listener still gets position i, which MainActivity uses to index
		// its stations list.
		list.performItemClick(null, i, i);
		// Null if the tap started nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	static String title(MainActivity main, int i) {
		ListView list = main.findViewById(R.id.list);
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText().toString();
	}

	@Test
	public void listShowsStoredStationsAndTapOpensPlayer() {
		LaunchTest.storeStation("radio one");
		LaunchTest.storeStation("kankan rock-fm");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals(2, ((ListView) main.findViewById(R.id.list)).getCount());
		// Row 1 is the second stored station, because rows come in table order.
		assertEquals("Kankan Rock-fm", title(main, 1));
		Intent player = tap(main, 1);
		assertEquals(Player.class.getName(), player.getComponent().getClassName());
		assertEquals("kankan rock-fm", player.getStringExtra("radioname"));
		assertEquals("http://127.0.0.1:8321/stream/kankan rock-fm", player.getStringExtra("stream"));
		// The boolean extra under the key "true" marks that Player was opened from the list.
		assertTrue(player.getBooleanExtra("true", false));
	}

	@Test
	public void bookmarkFromPlayerShowsInBookmarksViewAndHidesTheBar() {
		Intent station = PlayerTest.station("");
		Player player = Robolectric.buildActivity(Player.class, station).setup().get();
		assertEquals(View.VISIBLE, player.findViewById(R.id.bookm).getVisibility());
		player.findViewById(R.id.bookmark).performClick();
		assertEquals("Bookmarked!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, player.findViewById(R.id.bookm).getVisibility());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main list stays empty, because bookmarking writes only to the bookmarks table.
		assertEquals(0, ((ListView) main.findViewById(R.id.list)).getCount());
		shadowOf(main).clickMenuItem(R.id.bookmarks);
		// "radio suara" is shown with each word capitalized.
		assertEquals("Radio Suara", title(main, 0));

		Player again = Robolectric.buildActivity(Player.class, tap(main, 0)).setup().get();
		// A Player opened on a station that is already bookmarked shows no bookmark bar.
		assertEquals(View.GONE, again.findViewById(R.id.bookm).getVisibility());
	}

	@Test
	public void refreshStartsRenew() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.refresh);
		assertEquals(renew.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void upperCaseAllFirstBreaksWordsOnlyAtWhitespace() {
		// Only whitespace splits words: "rock-fm" keeps its lower-case f, while "live.fm", which
		// follows a tab, gains a capital L.
		assertEquals("Radio Rock-fm\tLive.fm", Player.upperCaseAllFirst("radio rock-fm\tlive.fm"));
	}
}
