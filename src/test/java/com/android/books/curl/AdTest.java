/*
 * Runs the ad flow against an HTTP server on loopback. serve binds a free port, stores the
 * server's address under keyurl in the bookInifo preferences, and answers every path with one
 * body. stop shuts the server after each test, so every test must call serve first. The first test
 * waits for the popup, then checks the stored ggid, the loaded URL, dismissal, the popup on the
 * last page, and the two JavaScript interface methods called through reflection. The second shows
 * that a body that is not JSON, and then a server that is gone, leave no popup and no ggweb.
 */
package com.android.books.curl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import mybooks.abcdefghijklmn.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
	private HttpServer server;

	@After
	public void stop() {
		server.stop(0);
	}

	// A loopback ad server answering the given body, its address stored as the launcher stores k.txt.
	private String serve(String body) throws Exception {
		// Port 0 lets the system choose a free port, which is read back from getAddress.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		final byte[] answer = body.getBytes("UTF-8");
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		String host = "localhost:" + server.getAddress().getPort();
		// The trailing newline matches what the launcher stores, and getServerVerCode trims it.
		prefs().edit().putString("keyurl", "http://" + host + "/ver\n").commit();
		return host;
	}

	@Test
	public void adShowsAfterTheServersDelayAndOnTheLastPage() throws Exception {
		String host = serve("{\"verCode\": 1, \"ggid\": 7, \"ggweb\": \"localhost:1/ad.html\"}");
		Book book = new Book();
		PopupWindow popup = Book.get(book.activity, "popup");
		WebView web = Book.get(book.activity, "webView");
		assertFalse(popup.isShowing());
		// Polls for up to 3000 ms, longer than the one-second delay that verCode 1 asks for.
		waitFor(popup, 3000);
		assertEquals(7, prefs().getInt("ggid", 0));
		assertEquals("http://localhost:1/ad.html", shadowOf(web).getLastLoadedUrl());
		popup.getContentView().findViewById(R.id.webuttgb).performClick();
		assertFalse(popup.isShowing());

		book.button("mlButton").performClick();
		// Item 3 of the contents is the last page, since the book runs from page 0 to page 3.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		Book.idle();
		assertTrue("the last page shows the ad", popup.isShowing());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertFalse("an inner page dismisses it", popup.isShowing());

		Object make = shadowOf(web).getJavascriptInterface("make");
		// Only annotated methods reach the page, when the app targets 17 or later.
		assertTrue(book.activity.getApplicationInfo().targetSdkVersion >= 17);
		assertTrue(make.getClass().getMethod("clickOnAndroid", int.class).isAnnotationPresent(JavascriptInterface.class));
		assertTrue(make.getClass().getMethod("startFunction", String.class).isAnnotationPresent(JavascriptInterface.class));
		// Calls the method through reflection, as the page's script would, and expects a dial
		// intent for the same number.
		make.getClass().getMethod("clickOnAndroid", int.class).invoke(make, 10086);
		Book.idle();
		Intent dial = shadowOf(book.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		make.getClass().getMethod("startFunction", String.class).invoke(make, host);
		Book.idle();
		assertEquals("http://" + host, shadowOf(book.activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void noAdWithoutAnAnswer() throws Exception {
		serve("no json");
		// The direct call proves that a body that is not JSON gives 0. Stopping the server
		// afterwards makes the book's own request fail as well.
		assertEquals(0, NetworkTool.getServerVerCode(prefs().getString("keyurl", null), prefs()));
		server.stop(0);
		Book book = new Book();
		Thread.sleep(1500);
		Book.idle();
		assertFalse(((PopupWindow) Book.get(book.activity, "popup")).isShowing());
		assertNull(prefs().getString("ggweb", null));
	}

	private static void waitFor(PopupWindow popup, long ms) throws InterruptedException {
		// Stops as soon as the popup shows or the time runs out. Idling the main looper runs the
		// posted work that would show the popup.
		for (long end = System.currentTimeMillis() + ms; !popup.isShowing() && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
			Book.idle();
		}
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("bookInifo", 0);
	}
}
