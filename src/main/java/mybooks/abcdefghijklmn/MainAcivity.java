/*
 * Splash screen that unpacks bundled assets to external storage and then hands over to
 * FBookActivity. onCreate checks that storage is mounted, saves the text of asset k.txt under
 * "keyurl" in the "bookInifo" preferences, creates the tmpbooks folder and starts a fade on the
 * welcome image. When the fade ends, a worker thread copies bj.m4a to tmpbooks/mius.mp and then
 * each asset listed in res.txt into tmpbooks. It then posts a message to the handler, so the next
 * screen opens only after copying.
 */
package mybooks.abcdefghijklmn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.books.curl.FBookActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.util.EncodingUtils;

@SuppressLint("HandlerLeak")
public class MainAcivity extends Activity implements Animation.AnimationListener {
	private String dir = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/tmpbooks";
	/**
	 * Static, so the mount state is read once when the class loads.
	 */
	private static boolean sdCardExist = Environment.getExternalStorageState()
			.equals(Environment.MEDIA_MOUNTED);
	public static final int FILE_RESULT_CODE = 1;

	private ImageView imageView = null;
	private Animation alphaAnimation = null;
	private TextView textView;
	private SharedPreferences prefs;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.book);
		prefs = this.getSharedPreferences("bookInifo", MODE_PRIVATE);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		imageView = (ImageView) findViewById(R.id.welcome_image_view);
		textView = (TextView) findViewById(R.id.textViews1);
		ViewGroup.LayoutParams para;
		para = imageView.getLayoutParams();
		// Scales the welcome image to half the screen in each dimension; for example, 1080x1920
		// gives 540x960.
		para.height = height / 2;
		para.width = width / 2;
		imageView.setLayoutParams(para);
		if (!sdCardExist) {
			Toast.makeText(this, "请插入外部 SD存储卡", Toast.LENGTH_SHORT).show();
			// finish does not end onCreate, so the remaining setup still runs after the toast.
			this.finish();
		}

		String app = this.getString(R.string.app_name);

		String url = getFromAssets("k.txt");
		// On a read failure, getFromAssets returns its initial literal, which this reference check
		// matches, so the stored value is left unchanged.
		if (url != "")
			prefs.edit().putString("keyurl", url).commit();
		File srcdirFile = new File(dir);
		if (!srcdirFile.exists()) {
			srcdirFile.mkdir();
		}

		// 加载动画资源文件
		alphaAnimation = AnimationUtils.loadAnimation(this,
				R.anim.welcome_alpha);

		alphaAnimation.setFillEnabled(true);

		// 设置动画的最后一帧是否保留
		alphaAnimation.setFillAfter(true);
		imageView.setAnimation(alphaAnimation);
		// 为动画设置监听
		alphaAnimation.setAnimationListener(this);
		textView.setText(app);
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

		textView.setText("请稍等---");

		// Copying is blocking file I/O, so it runs off the main thread. A failed first copy is
		// only logged, and getFile still runs.
		new Thread() {
			@Override
			public void run() {
				try {

					String dirfile = dir + "/mius.mp";

					copyBigDataToSD(dirfile, "bj.m4a");

				} catch (IOException e) {
					e.printStackTrace();
				}
				getFile();
			}
		}.start();

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	private void getFile() {

		String resbook = getFromAssets("res.txt");

		// For example, "a.mp4:b.txt" copies asset a.mp4 to tmpbooks/a.mp4 and b.txt to
		// tmpbooks/b.txt. Each failure is logged and the loop goes on.
		String[] strings = resbook.split(":");
		for (String s : strings) {
			String dirfile = dir + "/";
			dirfile += s;
			try {
				copyBigDataToSD(dirfile, s);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The handler was created with the activity on the main thread, so the activity switch
		// runs there.
		handler.sendEmptyMessage(0);
	}

	private void copyBigDataToSD(String strOutFileName, String fileName)
			throws IOException {
		// The input is opened before the try, so if creating the output fails, the finally block
		// still closes it.
		InputStream myInput = this.getAssets().open(fileName);
		OutputStream myOutput = null;
		try {
			myOutput = new FileOutputStream(strOutFileName);
			byte[] buffer = new byte[1024];
			int length = myInput.read(buffer);
			while (length > 0) {
				myOutput.write(buffer, 0, length);
				length = myInput.read(buffer);
			}

			myOutput.flush();
		} finally {
			myInput.close();
			if (myOutput != null)
				myOutput.close();
		}
	}

	public String getFromAssets(String fileName) {
		String result = "";
		try {
			InputStream in = getResources().getAssets().open(fileName);
			// Treats available() as the whole size and reads once; any exception leaves the result
			// empty.
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			in.close();
			result = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(MainAcivity.this, FBookActivity.class);
			startActivity(intent);

			MainAcivity.this.finish();
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

		}
		return false;
	}

}
