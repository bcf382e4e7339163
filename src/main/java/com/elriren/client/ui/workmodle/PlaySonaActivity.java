/*
 * Plays the video whose URI string comes in the launching intent's "uri" extra in a VideoView, and
 * closes the screen as soon as playback ends.
 */
package com.elriren.client.ui.workmodle;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.elriren.client.BaseActivity;
import com.elriren.client.R;

public class PlaySonaActivity extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playsona);
		setImmerseLayout();
		VideoView vv = (VideoView) findViewById(R.id.videoplayer);
		vv.setVideoURI(Uri.parse(getIntent().getStringExtra("uri")));
		vv.start();
		// Playback starts before this listener is set, but completion is reported later, so the
		// end is still caught.
		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();//播放结束时完成方法
            }
        });
	}
}
