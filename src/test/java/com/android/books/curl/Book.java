/*
 * Builds FBookActivity through Robolectric with storage mounted and the music registered, then
 * keeps the activity and its private curlView. It drives that view with synthetic drags, scaled
 * from a 320 by 480 layout to the display. get reads any private field by name, and page and
 * button rely on it. idle runs pending main-looper work, and each drag ends with it so the effects
 * of the touch are in place before assertions.
 */
package com.android.books.curl;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.Button;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Opens the sample book as the launcher hands it on, and touches its pages as a finger would. */
class Book {
	final ActivityController<FBookActivity> controller;
	final FBookActivity activity;
	final FBView view;

	// Opens the book with storage mounted and the unpacked music known to the media player.
	Book() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// ShadowMediaPlayer must know a data source before the player can use it; the duration is
		// 1000 ms and the preparation delay is 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music()),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(FBookActivity.class).setup();
		activity = controller.get();
		view = get(activity, "curlView");
	}

	static String music() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmpbooks/mius.mp";
	}

	int page() {
		return (Integer) get(activity, "currentPage");
	}

	Button button(String name) {
		return get(activity, name);
	}

	// A drag across the page from x0 to x1, held for ms, in pixels of bg.png.
	void drag(float x0, float x1, float y, long ms) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// For example, on a display 640 wide sx is 2, so x 280 is sent as 560.
		float sx = dm.widthPixels / 320f, sy = dm.heightPixels / 480f;
		long t = 1000;
		send(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 * sx, y * sy, 0));
		// Sends one move halfway and one at the end. ms only spaces the event times from down to
		// up.
		send(MotionEvent.obtain(t, t + ms / 2, MotionEvent.ACTION_MOVE, (x0 + x1) / 2 * sx, y * sy, 0));
		send(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_MOVE, x1 * sx, y * sy, 0));
		send(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x1 * sx, y * sy, 0));
		idle();
	}

	void tap(float x, float y) {
		// Start and end are the same, so the moves report no travel.
		drag(x, x, y, 100);
	}

	void turn(int pages) {
		for (int i = 0; i < pages; i++) {
			// A 600 ms drag from right to left, which BookTest shows turns one page forward.
			drag(280, 40, 240, 600);
		}
	}

	private void send(MotionEvent e) {
		view.dispatchTouchEvent(e);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			// A missing or renamed field becomes a test failure, not a checked exception.
			throw new AssertionError(e);
		}
	}
}
