/*
 * Plays a media file full screen from the tmpbooks folder on external storage, named by a relative
 * path in the "VideoPath" intent extra. onCreate resolves that name and shows a still image for
 * audio extensions or hides it for video ones. It then starts playback in the VideoView with a
 * system MediaController attached. The activity closes itself when playback completes or when the
 * close button is tapped.
 */
package com.android.books.curl;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import mybooks.abcdefghijklmn.R;

public class VideoDig extends Activity implements MediaController.MediaPlayerControl {
	VideoView videoView;
	ImageView miusView;
	Button firstButton, secondButton;
	MediaController mediaController;
	private SharedPreferences prefs;
	private String strVideoPath = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.video);
		this.setTitle("播放器");
		Bundle bundle = this.getIntent().getExtras();
		strVideoPath = bundle.getString("VideoPath");
		videoView = (VideoView) this.findViewById(R.id.videoView1);
		miusView = (ImageView) this.findViewById(R.id.imageVideo1);
		if (strVideoPath == null || strVideoPath.isEmpty()) {
			// finish only schedules the close, so the toast still shows; the return stops the rest
			// of onCreate from using the missing path.
			this.finish();
			Toast.makeText(this, "没有内容", Toast.LENGTH_LONG).show();
			return;
		}

		// Audio names show the picture over the player, while .3gp and .mp4 hide it. Any other
		// extension keeps the visibility set in the layout.
		if (strVideoPath.endsWith(".mp3") || strVideoPath.endsWith(".amr")
				|| strVideoPath.endsWith(".m4a")) {
			miusView.setVisibility(View.VISIBLE);
		} else {
			if (strVideoPath.endsWith(".3gp") || strVideoPath.endsWith(".mp4")) {
				miusView.setVisibility(View.GONE);
			}
		}

		// For example, "a.mp4" becomes the external storage root plus "/tmpbooks/a.mp4".
		String dir = (Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/tmpbooks/");
		dir+=strVideoPath;
	
		videoView.setVideoPath(dir);
		mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		videoView.requestFocus();
		videoView.start();
		// Shows the playback controls at once rather than waiting for a touch.
		mediaController.show();
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				VideoDig.this.finish();
			}
		});
		
		Button buttVideogb1=(Button) this.findViewById(R.id.buttVideogb1);
		buttVideogb1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VideoDig.this.finish();
			}
		});
	}

	@Override
	public boolean canPause() {
		videoView.canPause();
		return false;
	}

	@Override
	public boolean canSeekBackward() {
		return false;
	}

	@Override
	public boolean canSeekForward() {
		return false;
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		return 0;
	}

	@Override
	public int getDuration() {
		return 0;
	}

	@Override
	public boolean isPlaying() {
		return false;
	}

	@Override
	public void pause() {
		// The guards make pause and start do nothing when playback is already in the requested
		// state.
		if (videoView.isPlaying()) {
			videoView.pause();
		}
	}

	@Override
	public void seekTo(int arg0) {
		videoView.seekTo(arg0);
	}

	@Override
	public void start() {
		if (!videoView.isPlaying()) {
			videoView.start();
		}
	}
}
