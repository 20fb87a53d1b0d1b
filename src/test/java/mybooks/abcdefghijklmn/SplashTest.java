/*
 * Checks MainAcivity. With storage mounted, create stores the ad address and makes tmpbooks. With
 * storage removed, it shows a toast and finishes. After setup, the assets are copied into tmpbooks
 * under their new names and FBookActivity starts. MissingAsset adds a name that is not an asset to
 * the front of res.txt's text, so the unpack test shows that a missing entry doesn't stop the
 * others from being copied.
 */
package mybooks.abcdefghijklmn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.books.curl.FBookActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/** Misses the first name of res.txt among the assets. */
	public static class MissingAsset extends MainAcivity {
		@Override
		public String getFromAssets(String fileName) {
			String s = super.getFromAssets(fileName);
			// Only res.txt is changed; every other read passes through.
			return fileName.equals("res.txt") ? "gone.mp4:" + s : s;
		}
	}

	// MainAcivity reads the mount state once, when its class loads, so each test sets it anew.
	private static void storage(String state) throws Exception {
		ShadowEnvironment.setExternalStorageState(state);
		// The field is private and static, so it is set by reflection with a null target.
		Field f = MainAcivity.class.getDeclaredField("sdCardExist");
		f.setAccessible(true);
		f.set(null, state.equals(Environment.MEDIA_MOUNTED));
	}

	@Test
	public void splashSavesTheAdAddressAndMakesTmpbooks() throws Exception {
		storage(Environment.MEDIA_MOUNTED);
		MainAcivity splash = Robolectric.buildActivity(MainAcivity.class).create().get();
		assertEquals("http://localhost:8765/ver\n", splash.getSharedPreferences("bookInifo", 0).getString("keyurl", null));
		assertTrue(tmpbooks().isDirectory());
		assertEquals("图画书", ((TextView) splash.findViewById(R.id.textViews1)).getText());
		DisplayMetrics dm = splash.getResources().getDisplayMetrics();
		ViewGroup.LayoutParams size = splash.findViewById(R.id.welcome_image_view).getLayoutParams();
		// The welcome image takes half the display in each direction.
		assertEquals(dm.widthPixels / 2, size.width);
		assertEquals(dm.heightPixels / 2, size.height);
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse("back does nothing on the splash", splash.isFinishing());
	}

	@Test
	public void noStorageClosesTheSplash() throws Exception {
		storage(Environment.MEDIA_REMOVED);
		MainAcivity splash = Robolectric.setupActivity(MainAcivity.class);
		assertEquals("请插入外部 SD存储卡", ShadowToast.getTextOfLatestToast());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void unpackCopiesTheBookThenOpensIt() throws Exception {
		storage(Environment.MEDIA_MOUNTED);
		MainAcivity splash = Robolectric.setupActivity(MissingAsset.class);
		assertEquals("the fade has ended", "请稍等---", ((TextView) splash.findViewById(R.id.textViews1)).getText());
		Intent book = null;
		// Polls for up to five seconds, and idling the main looper lets the launcher's posted work
		// reach the start of the book.
		for (int i = 0; i < 100 && book == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			book = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull(book);
		assertEquals(FBookActivity.class.getName(), book.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertCopied(splash, "bj.m4a", "mius.mp");
		assertCopied(splash, "v.mp4", "v.mp4");
		assertCopied(splash, "a.mp3", "a.mp3");
	}

	private static File tmpbooks() {
		return new File(Environment.getExternalStorageDirectory(), "tmpbooks");
	}

	private static void assertCopied(MainAcivity splash, String asset, String name) throws Exception {
		InputStream in = splash.getAssets().open(asset);
		byte[] bytes = new byte[in.available()];
		in.read(bytes);
		// Compares the asset with its copy under the new name, for example bj.m4a against mius.mp.
		assertArrayEquals(bytes, Files.readAllBytes(new File(tmpbooks(), name).toPath()));
	}
}
