/*
 * Shows a book as full-screen curling pages in FBView, with page names taken from the asset
 * main.txt and tap hotspots for each page taken from assets named my<page>.xml. Hotspot rectangles
 * are given in the pixel space of the bg drawable and scaled to the screen when a page loads, so
 * the image and screen sizes must be known first. A touch held over 300 ms ends a page turn and
 * reloads hotspots, while a quicker tap is tested against them. A floating bar toggles looping
 * music and opens dialogs, and a background thread may later show a web popup.
 */
package com.android.books.curl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;

import mybooks.abcdefghijklmn.R;

import org.apache.http.util.EncodingUtils;

public class FBookActivity extends Activity {
	// Page indexes range.
	private int currentPage = 0;
	/**
	 * Index of the last page, set to the line count of main.txt minus one; pages run from 0 to
	 * pageCount.
	 */
	private int pageCount =3;
    private LinearLayout layout;
    private Button mlButton;
    private Button playButton;
    private Button gyButton;
	private PopupWindow popup;
	private FBView curlView;
	private int screenWidth;
	private int screenHeight;
	private SharedPreferences prefs;
	private Point []points;
	private int pointCount=0;
	private int mImageWidth;
	private int mImageHeight;
	private String []images;
	private Handler mHandler = new Handler();
	private MediaPlayer mediaPlayer;
    boolean muted = false;
    String musicPath =Environment.getExternalStorageDirectory().getAbsolutePath()+"/tmpbooks/mius.mp";
	boolean popupShown=false;
	boolean hasHotspots=false;
	String textPath;
	
	/**
	 * Set by openHotspot: true after leaving for a video, dialer or browser, which lets onPause
	 * and onResume pause and restart the music; image and text hotspots clear it, so the music
	 * keeps playing.
	 */
	boolean pauseWhileAway=false;
	boolean isPlay = false;
    WindowManager mWindowManager ;
    LinearLayout mDialog;
	/**
	 * Initialize the activity.
	 */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mWindowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);

		setContentView(R.layout.main);
		
		prefs = getSharedPreferences("bookInifo",	
		Activity.MODE_PRIVATE);		
							
		layout = (LinearLayout) findViewById(R.id.books);

		// Create a page curling view
		curlView = new FBView(this);

		// Save screen dimension
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		// initFloatView must run before Play, because Play sets the label of playButton, which
		// initFloatView creates.
		initFloatView();
		getImageFile();
		// Finally add view to our layout
		layout.addView(curlView);
		
    	Play();
    	Network();
		View pop=getLayoutInflater().inflate(R.layout.gg,null);
		popup=new PopupWindow(pop, 300, 300);
		ImageButton ib=(ImageButton)pop.findViewById(R.id.webuttgb);
		ib.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		webView = (WebView)pop.findViewById(R.id.browser);
		webView.getSettings().setJavaScriptEnabled(true);			
		// Pages in the popup WebView can call make.clickOnAndroid and make.startFunction; both
		// post through mHandler so that the intent starts on the main thread, not on the
		// JavaScript bridge thread.
		webView.addJavascriptInterface(new Object()
		{  
		@JavascriptInterface
		public void clickOnAndroid(final int number)
		{  
              mHandler.post(new Runnable() 
			  {  
				  public void run() 
				  {  
				       Uri telUri = Uri.parse("tel:" +number);  
				       Intent intent = new Intent(Intent.ACTION_DIAL,telUri);
				       startActivity(intent);
				  }  
		      });  
		}
		@JavascriptInterface
		public void startFunction(final String url)
		{  
			mHandler.post(new Runnable() 
            {  
                public void run() 
                {  
					Uri ur = Uri.parse("http://"+url);  
				    Intent is = new Intent(Intent.ACTION_VIEW,ur);
				    startActivity(is);
                }  
        	});  
		}
	  
	}, "make");  
		// Set touch listener
		curlView.setOnTouchListener(new OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				boolean ret = false;
				if (v == curlView) {
					if (e.getAction() == MotionEvent.ACTION_UP) {
						// A touch held over 300 ms counts as a drag, so the turn is finished and
						// the new page's hotspots are loaded; a shorter one is a tap, tested
						// against hotspots on any page but the cover. Either way the event still
						// goes to curlView below.
						if((e.getEventTime()-e.getDownTime())>300){
							currentPage=curlView.finishTurn();
							hasHotspots=AddXML(currentPage);
						}
						else{
							if(currentPage!=0){
								curlView.setRender();
								openHotspot(e.getX(),e.getY());
							}
						}
					}
					ret = curlView.onTouchEvent(e);
				}
				return ret;
			}
		});
	}
	/**
	 * Adds the button bar straight to the WindowManager, so it floats at the bottom-left over the
	 * activity and must be removed in onDestroy.
	 */
	private  void initFloatView() {  
        mDialog = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pop, null);  
        playButton = (Button) mDialog.findViewById(R.id.butplay);  
        mlButton = (Button) mDialog.findViewById(R.id.butml);  
        gyButton= (Button) mDialog.findViewById(R.id.butset);  
        playButton.setOnClickListener(new OnClickListener() {  
            public void onClick(View arg0) {  
            	Play();
            }  
        });  
        mlButton.setOnClickListener(new OnClickListener() {  
            public void onClick(View arg0) {  
            	if(pageCount!=0)
            		showDialog(0);
            }  
        });  
        gyButton.setOnClickListener(new OnClickListener() {  
            public void onClick(View arg0) {  
            	showDialog(2);
            }  
        });  
        
        // Not focusable and not touch-modal, so keys stay with the activity and touches outside
        // the bar reach the page view beneath.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(  
        		WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,  
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,  
                       PixelFormat.RGBA_8888);  
        lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
       mWindowManager.addView(mDialog, lp); 

    }  
	/**
	 * Runs the action of the first hotspot whose rectangle holds the tap and then returns, even
	 * for an unknown id. For a hotspot from 150,90 to 300,240, a tap at 200,100 matches.
	 */
	private void openHotspot(float x, float y){
		
		if(currentPage==0||!hasHotspots){}
		else{
		for(Point point:points)
		{
			Rect rect = new Rect((int)point.x,(int)point.y,(int)point.right,(int)point.bottom);
			Region region = new Region(rect);
			if (region.contains((int)x, (int)y))
			{
				switch(point.id){
				case 83:
					pauseWhileAway=false;
					textPath=point.value;
					// showDialog keeps dialog 3 once built, so it is removed first to make
					// onCreateDialog read the new textPath.
					removeDialog(3);
					showDialog(3);
					return;
				case 84://图片
					pauseWhileAway=false;
					Toast.makeText(this, "手势缩放图片", Toast.LENGTH_SHORT).show();
					Intent im =new Intent(this,Imgview.class);
					im.putExtra("img", point.value);
					startActivity(im);
					return;
				case 86://视频
					pauseWhileAway=true;
					Intent iv=new Intent(this,VideoDig.class);
					iv.putExtra("VideoPath", point.value);
					startActivity(iv);
					return ;
				case 88://拨打电话
					String tel=point.value.trim();
					pauseWhileAway=true;
				    Uri telUri = Uri.parse("tel:" +tel);  
				    Intent intent = new Intent(Intent.ACTION_DIAL,telUri);
				    startActivity(intent);
					return;
				case 89://网页
					pauseWhileAway=true;
					String http=point.value.trim();
					Uri ur = Uri.parse(http);  
				    Intent is = new Intent(Intent.ACTION_VIEW,ur);
				    startActivity(is);
					return;
				default:
					return;
				}
			}
		}
	}
	}

	/**
	 * Toggles the music: a playing player is paused; otherwise the player is built once from
	 * musicPath, set to loop, and started, with isPlay and the button label following.
	 */
	public void Play(){
	   if((mediaPlayer!=null)&&mediaPlayer.isPlaying()){
			mediaPlayer.pause();
			isPlay=false;
			playButton.setText("播放");
	   }
	   else{
        if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                try {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(musicPath);
                        mediaPlayer.setLooping(true);
                        mediaPlayer.prepare();
                } catch (Exception e) {               
                }
        }
        mediaPlayer.start();
        isPlay=true;
    	playButton.setText("暂停");
	   }
	}
	/**
	 * Built on the main thread as the activity is constructed, so handleMessage runs there and may
	 * show the popup; it does so only when the ggweb preference is set.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 更新UI     
		    String adUrl = prefs.getString("ggweb", null);
			if (adUrl != null) {
				  popup.showAtLocation(curlView, Gravity.CENTER, 0, 0);	
	              webView.loadUrl("http://" + adUrl);
			}
		}
	};
	/**
	 * Asks NetworkTool, off the main thread, for a delay in seconds; 0, also when keyurl is unset,
	 * shows nothing, while 5 waits 5000 ms before messaging handler.
	 */
	public void Network(){
		new Thread() {
			public void run() {
				int delay=0;
				String keyUrl = prefs.getString("keyurl", null);
				if (keyUrl != null) {
					delay = NetworkTool.getServerVerCode(keyUrl, prefs);
				}                             
				if(delay!=0){
					try {
						Thread.sleep(delay*1000);
						handler.sendEmptyMessage(0);
					}catch (InterruptedException e) {}
				}

			}
		}.start();
	}
	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
		mediaPlayer.release();
		// The bar was added to the WindowManager directly, so it is not removed along with the
		// activity's own views.
		mWindowManager.removeView(mDialog);
		super.onDestroy();
	}
	@Override
	protected void onPause(){
		super.onPause();
	    if((mediaPlayer!=null)&&mediaPlayer.isPlaying()&&pauseWhileAway){
            mediaPlayer.pause();
		}
	}
	@Override
	protected void onResume(){
		super.onResume();
	    if((mediaPlayer!=null)&&isPlay&&pauseWhileAway){
            mediaPlayer.start();
		}
	}
	/**
	 * The bg drawable is decoded only for its size, the coordinate space of the hotspot files,
	 * then recycled. A main.txt of 4 lines gives pages 0 to 3.
	 */
	private void getImageFile(){
		images=getFromAssets("main.txt").split("\n");
		pageCount=images.length-1;
		curlView.setLastPage(pageCount);
		curlView.setBitmaps(0);
		curlView.setRender();
		Bitmap bitmap= ((BitmapDrawable) getResources().getDrawable(R.drawable.bg)).getBitmap();
		mImageWidth = bitmap.getWidth();
		mImageHeight = bitmap.getHeight();
		bitmap.recycle();
	}
	
	/**
	 * Returns whether hotspots were loaded. The cover and last page load none, and reaching the
	 * last page with a non-zero ggid shows the popup; any other page dismisses it. Each line is
	 * tab-separated: field 1 is the id, fields 2 to 5 are left, top, right and bottom, field 6 is
	 * the value.
	 */
	public boolean AddXML(int current){
		if(current==0||current==pageCount){
			int ggid= prefs.getInt("ggid",0);
			if(current==pageCount&&ggid!=0){
				popupShown=true;
				handler.sendEmptyMessage(0);	
			}
			return false;
		}	

		if(popupShown){
			popup.dismiss();
			popupShown=false;
		}
		String text=getFromAssets("my"+current+".xml");
		// A missing asset reads as an empty string, so it loads no hotspots.
		if(text!=null&&text.length()>1){
			String []arr=text.split("\n");
			pointCount=arr.length;
			points=new Point[pointCount];
		for (int i=0;i<pointCount;i++)
		{
			String []temp=arr[i].split("\t");
			Point point=new Point();
			point.id=Integer.parseInt(temp[1]);
			point.value=temp[6];
			// With the image 480 wide and the screen 720, an x of 100 becomes 100*720/480 = 150.
			point.x=(Float.parseFloat(temp[2])*screenWidth)/mImageWidth;
			point.y=(Float.parseFloat(temp[3])*screenHeight)/mImageHeight;
			point.right=(Float.parseFloat(temp[4])*screenWidth)/mImageWidth;
			point.bottom=(Float.parseFloat(temp[5])*screenHeight)/mImageHeight;
			points[i] = point;
		}
		return true;
		}
		else
			return false;
			
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 0:
			dialog = new AlertDialog.Builder(FBookActivity.this)
					.setTitle("目录:")
					.setItems(images,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Row 0 is the cover line of main.txt and is ignored; any
									// other row jumps to that page and loads its hotspots.
									if (which != 0) {
										curlView.setBitmaps(which);
										currentPage = which;
										hasHotspots = AddXML(currentPage);
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							})

					.create();
			break;
		case 1:
			dialog = new AlertDialog.Builder(FBookActivity.this)
			.setTitle("提示")
			.setMessage("确定要退出吗?")
			.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
					System.exit(0);
				}

			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})

			.create();
	break;
		case 2:
			String txt=getFromAssets("gy.txt");
			dialog = new AlertDialog.Builder(FBookActivity.this)
			.setMessage(txt)
			.setTitle("信息:")
			.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					})
			.create();
		break;
		case 3:
			LayoutInflater factory = LayoutInflater.from(this);
			View linearLayout = factory.inflate(
					R.layout.txtview, null);
			TextView pText = (TextView) linearLayout.findViewById(R.id.textVw1);
			pText.setText(getFromAssets(textPath));
			AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
					FBookActivity.this);
			builder.setView(linearLayout);
			builder.setPositiveButton("关闭",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			dialog = builder.create();
			break;
		}
		return dialog;
	}
	/**
	 * Sizes the buffer by available() and decodes it as UTF-8; on any failure it returns an empty
	 * string, not null.
	 */
	public String getFromAssets(String fileName) {
		String result = "";
		try {
			InputStream in = getResources().getAssets().open(fileName);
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
	private WebView webView;
	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false in every case, so the key is never reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			showDialog(1);
		}
		else  if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getRepeatCount() == 0) {

		}
		return false;
		}
}
