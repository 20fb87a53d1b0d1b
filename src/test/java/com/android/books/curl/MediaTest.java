/*
 * Covers the book's background music, the picture screen and the video screen. open starts each
 * test on page 1, whose middle and lower hotspots record intents for Imgview and VideoDig.
 * Robolectric records started activities without launching them, so the tests build those screens
 * from the recorded intents. touch builds events with several pointers, which Book's single-finger
 * drags cannot send.
 */
package com.android.books.curl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import mybooks.abcdefghijklmn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	private Book book;

	@Before
	public void open() {
		book = new Book();
		book.turn(1);
	}

	@Test
	public void musicLoopsAndPausesForOtherScreens() {
		MediaPlayer player = Book.get(book.activity, "mediaPlayer");
		ShadowMediaPlayer music = shadowOf(player);
		// The player is set to the music unpacked to tmpbooks, and it loops.
		assertEquals(DataSource.toDataSource(Book.music()), music.getDataSource());
		assertTrue(player.isLooping());
		assertEquals(State.STARTED, music.getState());
		book.button("playButton").performClick();
		assertEquals(State.PAUSED, music.getState());
		assertEquals("播放", book.button("playButton").getText());
		book.button("playButton").performClick();
		assertEquals(State.STARTED, music.getState());
		assertEquals("暂停", book.button("playButton").getText());
		// After a picture tap, the book's pause leaves the music playing. After a video tap it
		// pauses the music, and resume starts it again.
		book.tap(160, 200);
		book.controller.pause();
		assertEquals("a picture plays on", State.STARTED, music.getState());
		book.controller.resume();
		book.tap(160, 320);
		book.controller.pause();
		assertEquals(State.PAUSED, music.getState());
		book.controller.resume();
		assertEquals(State.STARTED, music.getState());
		book.controller.pause().stop().destroy();
		// Destroying the book releases the player, which the shadow reports as END.
		assertEquals(State.END, music.getState());
	}

	@Test
	public void pictureDragsAndZoomsWithinTheScreen() {
		book.tap(160, 200);
		ActivityController<Imgview> viewer = Robolectric.buildActivity(Imgview.class, started()).setup();
		DragImageView image = viewer.get().findViewById(R.id.div_main);
		assertNotNull(image.getDrawable());
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 50));
		// The drag moves the picture by 50, 40, so it sits at 50, 40 and is 160 by 120, within the
		// screen, so keepOnScreen leaves it.
		assertEquals(new RectF(50, 40, 210, 160), bounds(image));
		// Pointer index 1 in the action's index bits: a second finger comes down 40 away from the
		// first.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 50, 100, 50));
		// The fingers are now 80 apart, so the picture scales by 2 about their midpoint, 80, 50,
		// and 160 wide becomes 320.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 50, 120, 50));
		assertEquals("twice the fingers' distance, twice the size", 320, bounds(image).width(), 0.01);
		// The second finger lifts, and the first, at 40, 50, goes on dragging from there.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 40, 50, 120, 50));
		// This move would push the picture far off screen; keepOnScreen pulls it back within the
		// sizes the picture screen was given.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 1000, 1000));
		RectF r = bounds(image);
		assertTrue(r.left >= 0 && r.right <= 320 && r.bottom <= viewer.get().getWindowManager().getDefaultDisplay().getHeight());
		viewer.get().findViewById(R.id.buttonimggb).performClick();
		assertTrue(viewer.get().isFinishing());
	}

	@Test
	public void playerPlaysTheHotspotsFile() {
		book.tap(160, 320);
		Activity player = Robolectric.buildActivity(VideoDig.class, started()).setup().get();
		// For page 1's video the image view is gone; the page 2 hotspot further down leaves it
		// visible.
		assertEquals(View.GONE, player.findViewById(R.id.imageVideo1).getVisibility());
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView1));
		// The path is the intent's file name under tmpbooks on external storage.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmpbooks/v.mp4", video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// When playback completes, the screen closes.
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());

		book.turn(1);
		book.tap(160, 410);
		player = Robolectric.buildActivity(VideoDig.class, started()).setup().get();
		assertEquals(View.VISIBLE, player.findViewById(R.id.imageVideo1).getVisibility());
		player.findViewById(R.id.buttVideogb1).performClick();
		assertTrue(player.isFinishing());

		// With an empty VideoPath the screen shows a toast and finishes during create.
		Intent none = new Intent(book.activity, VideoDig.class).putExtra("VideoPath", "");
		player = Robolectric.buildActivity(VideoDig.class, none).create().get();
		assertEquals("没有内容", ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
	}

	private Intent started() {
		return shadowOf(book.activity).getNextStartedActivity();
	}

	private static RectF bounds(DragImageView image) {
		RectF r = new RectF(image.getDrawable().getBounds());
		Matrix m = image.getImageMatrix();
		m.mapRect(r);
		return r;
	}

	// One event with a pointer at each x, y pair.
	private static MotionEvent touch(int action, float... xy) {
		// Values go x then y for each pointer, and integer division ignores an odd value left at
		// the end.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
