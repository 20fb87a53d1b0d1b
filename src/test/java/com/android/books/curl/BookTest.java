/*
 * Checks the book screen through Book: page turns by drag, the contents dialog, the gy dialog, tap
 * hotspots on pages 1 and 2, and the prompt on back. open builds a fresh Book before each test, so
 * every test starts on page 0. hotspotsReachTheirScreens relies on that when it expects no dialog
 * after a tap on the cover.
 */
package com.android.books.curl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import mybooks.abcdefghijklmn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookTest {
	private Book book;

	@Before
	public void open() {
		book = new Book();
	}

	@Test
	public void longDragsTurnPagesWithinTheBook() {
		assertEquals(0, book.page());
		// A drag to the right on the cover would ask for page -1, which target keeps at 0.
		book.drag(40, 280, 240, 600);
		assertEquals("no page before the cover", 0, book.page());
		book.turn(1);
		assertEquals(1, book.page());
		book.drag(40, 280, 240, 600);
		assertEquals(0, book.page());
		// Five forward turns from page 0 stop at 3, the last page.
		book.turn(5);
		assertEquals("no page past the last", 3, book.page());
		book.tap(280, 240);
		book.drag(280, 40, 240, 200);
		assertEquals("a short touch turns nothing", 3, book.page());
	}

	@Test
	public void contentsListsThePagesAndOpensOne() {
		book.button("mlButton").performClick();
		AlertDialog contents = ShadowAlertDialog.getLatestAlertDialog();
		// The item at index 2 names page 2, and clicking an item jumps straight to its page.
		assertEquals("第二页 小熊出门", shadowOf(contents).getItems()[2]);
		shadowOf(contents).clickOnItem(0);
		assertEquals(0, book.page());
		shadowOf(contents).clickOnItem(2);
		assertEquals(2, book.page());
		// The top region opens that page's text dialog, which text reads from textVw1.
		book.tap(160, 80);
		assertEquals("小熊出门去，找朋友玩。\n", text(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void aboutShowsGy() {
		book.button("gyButton").performClick();
		assertEquals("图画书 示例\n版本 1.0\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void hotspotsReachTheirScreens() {
		book.tap(160, 80);
		assertNull("the cover has no hotspots", ShadowAlertDialog.getLatestAlertDialog());
		book.turn(1);
		book.tap(160, 80);
		assertEquals("小熊起床了，太阳出来了。\n", text(ShadowAlertDialog.getLatestAlertDialog()));
		book.tap(160, 200);
		// The middle region of page 1 shows a toast and starts the picture screen, with the file
		// name in the img extra.
		assertEquals("手势缩放图片", ShadowToast.getTextOfLatestToast());
		assertEquals("pic.png", started().getStringExtra("img"));
		book.tap(160, 320);
		// The lower region starts the video screen, with the file name as VideoPath.
		assertEquals("v.mp4", started().getStringExtra("VideoPath"));
		book.turn(1);
		book.tap(160, 80);
		assertEquals("小熊出门去，找朋友玩。\n", text(ShadowAlertDialog.getLatestAlertDialog()));
		book.tap(160, 200);
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// On page 2 the middle region starts a dial and the lower one opens a web address.
		assertEquals("tel:10086", dial.getDataString());
		book.tap(160, 320);
		Intent web = started();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://localhost:8765/ad.html", web.getDataString());
		// Kept to show that a tap outside all regions opens neither an activity nor a new dialog.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		book.tap(160, 460);
		assertNull("a tap outside every region", started());
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backAsksBeforeLeaving() {
		// Both down and up are sent, as a real key press does.
		book.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		book.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗?", shadowOf(ask).getMessage());
		// The negative button closes the prompt and leaves the book open.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Book.idle();
		assertFalse(ask.isShowing());
		assertFalse(book.activity.isFinishing());
	}

	private Intent started() {
		return shadowOf(book.activity).getNextStartedActivity();
	}

	private static String text(AlertDialog dialog) {
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.textVw1)).getText().toString();
	}
}
