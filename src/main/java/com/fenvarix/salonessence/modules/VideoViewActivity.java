/*
 * Plays the video at the "url" extra as soon as the screen opens, with standard play controls and
 * a header titled from the "title" extra.
 */
package com.fenvarix.salonessence.modules;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.header.Header;

public class VideoViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_view);
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, getIntent().getStringExtra("title"));
		VideoView video = (VideoView) findViewById(R.id.video_view);
		MediaController controller = new MediaController(this);
		// Anchoring places the controller's bar over the video view when it appears.
		controller.setAnchorView(video);
		video.setMediaController(controller);
		video.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		video.start();
	}
}
