/*
 * Uses a Robolectric test to start the app from end to end and print what it finds, not to check
 * it. It creates the launcher and polls the main looper for up to ten seconds until the launcher
 * starts the next activity. It then lists tmpbooks and registers the unpacked music with
 * ShadowMediaPlayer. Next it builds FBookActivity from the recorded intent, waits up to five
 * seconds for the ad popup, and prints the popup's URL or none.
 */
package com.android.books.curl;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import mybooks.abcdefghijklmn.MainAcivity;
import mybooks.abcdefghijklmn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app with Robolectric as its host: storage mounted, the launcher shown until its fade
 * ends and the book is unpacked, then the book opened from the launcher's intent. Prints what the
 * screens hold. Run with the ad stand-in up, as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<MainAcivity> splash = Robolectric.buildActivity(MainAcivity.class).create();
		System.out.println("splash: " + ((TextView) splash.get().findViewById(R.id.textViews1)).getText());
		// The later lifecycle steps run separately, so the title printed above is the one that
		// create sets.
		splash.start().postCreate(null).resume().visible();
		Intent intent = null;
		for (int i = 0; i < 200 && intent == null; i++) {
			Thread.sleep(50);
			Book.idle();
			intent = shadowOf(splash.get()).getNextStartedActivity();
		}
		File tmpbooks = new File(Environment.getExternalStorageDirectory(), "tmpbooks");
		System.out.println("tmpbooks: " + Arrays.toString(tmpbooks.list()));
		// The device's player: it knows the unpacked music.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(tmpbooks, "mius.mp").getPath()),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		FBookActivity book = Robolectric.buildActivity(FBookActivity.class, intent).setup().get();
		// pageCount and currentPage are private fields, read through Book.get.
		System.out.println("book: pages 0.." + Book.get(book, "pageCount") + ", current page " + Book.get(book, "currentPage"));
		PopupWindow popup = Book.get(book, "popup");
		for (int i = 0; i < 100 && !popup.isShowing(); i++) {
			Thread.sleep(50);
			Book.idle();
		}
		WebView web = Book.get(book, "webView");
		System.out.println("ad: " + (popup.isShowing() ? shadowOf(web).getLastLoadedUrl() : "none"));
	}
}
