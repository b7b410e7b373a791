/*
 * Plays the video whose address comes in the "url" extra, with a MediaController for play and
 * pause, and starts playback at once.
 */
package com.zendania.xjkb;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays an app's video, given as the extra "url", with the usual play/pause controls.
 */
public class VideoAppdetialActivity extends BaseActivity {
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_appdetial);
		videoView = (VideoView) findViewById(R.id.video_appdetial_vv);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		videoView.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Playback is stopped when the screen is destroyed, which releases the player.
		videoView.stopPlayback();
	}
}
