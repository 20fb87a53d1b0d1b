/*
 * Shows one asset image, named by the img extra, in a DragImageView, with a button that closes the
 * activity. The window size is read at creation, and after the first layout the status bar height
 * is measured and subtracted so the view knows the space it really has.
 */
package com.android.books.curl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.io.InputStream;

import mybooks.abcdefghijklmn.R;

public class Imgview extends Activity {

	private int window_width, window_height;// 控件宽度
	private DragImageView dragImageView;// 自定义控件
	private ViewTreeObserver viewTreeObserver;
	private int state_height;// 状态栏的高度

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.img);
		Intent intent = getIntent();
		Bundle bundle =intent.getExtras();
        String path=bundle.getString("img");
		WindowManager manager = getWindowManager();
		window_width = manager.getDefaultDisplay().getWidth();
		window_height = manager.getDefaultDisplay().getHeight();

		dragImageView = (DragImageView) findViewById(R.id.div_main);
		Bitmap bmp=loadBitmap(path);
		dragImageView.setImageBitmap(bmp);
		dragImageView.setmActivity(this);

		// 布局完成后计算可用的屏幕尺寸
		viewTreeObserver = dragImageView.getViewTreeObserver();
		viewTreeObserver
				.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Global layout fires on every layout pass; state_height doubles as a done
						// flag so the size is set only once. With a 1280 tall window and a 50 px
						// bar, the view gets 1230.
						if (state_height == 0) {
							// 获取状况栏高度
							Rect frame = new Rect();
							getWindow().getDecorView()
									.getWindowVisibleDisplayFrame(frame);
							state_height = frame.top;
							dragImageView.setScreen_H(window_height
									- state_height);
							dragImageView.setScreen_W(window_width);
						}

					}
				});
		Button button=(Button)findViewById(R.id.buttonimggb); 
		//获取Button控件
		/*监听button点击*/
		button.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				Imgview.this.finish();	
			}
		});
	}
	/**
	 * Returns null when the asset cannot be opened or decoded.
	 */
	private Bitmap loadBitmap(String str){
		Bitmap bit=null;
		try{
		    InputStream in=getResources().getAssets().open(str);
		    bit=BitmapFactory.decodeStream(in);
		    in.close();
			}catch(Exception e){
			e.printStackTrace();
			}
		
		return bit;
	}
}
