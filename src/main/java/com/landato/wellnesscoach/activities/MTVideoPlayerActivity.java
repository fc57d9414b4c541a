/*
 * Plays the app's bundled raw video full screen with a media controller, resuming from a saved
 * position. The activity closes when playback completes or the OK button is pressed. timevideo
 * carries the position from onPause to the next restart. userPresent is flipped by a screen
 * broadcast receiver registered in onCreate and decides whether onResume restarts playback or
 * leaves it to the unlock broadcast.
 */
package com.landato.wellnesscoach.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTVideoPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener {
	private VideoView view;
	/**
	 * Playback position in milliseconds, used as the seek target whenever playback restarts.
	 */
	private int timevideo;
	private BroadcastReceiver mReceiver;
	private boolean userPresent;




	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Bundle b = new Bundle();
		// Refreshes timevideo from the player when the configuration changes.
		timevideo = view.getCurrentPosition();
		b.putInt("POSVIDEO", timevideo);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		userPresent = true;
		Bundle b = getIntent().getExtras();
		view = (VideoView) this.findViewById(R.id.player);
		MTUtils.scaleView(MTVideoPlayerActivity.this, view, MTUtils.LayoutType.RelativeLayout);

		TextView button = (TextView) this.findViewById(R.id.videoButton);
		MTUtils.scaleView(MTVideoPlayerActivity.this, button, MTUtils.LayoutType.RelativeLayout);

		button.setText(getResources().getString(android.R.string.ok).toUpperCase(MTUtils.getCurrentLocale(this)));
		button.setTypeface(MTFonts.getOpenSemibold(this));

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The start position comes from the POSVIDEO extra; getInt gives 0 when the key is absent.
		if(b != null)
			timevideo = b.getInt("POSVIDEO");
		else
			timevideo = 0;

		try {

			// Listens for screen on, screen off and unlock; a registration failure is only logged.
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			mReceiver = new receiverScreen();
			registerReceiver(mReceiver, filter);
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A zero position is not stored, so pausing before playback has advanced keeps the earlier
		// seek point. stopPlayback releases the player, which is why onResume and the receiver set
		// the URI again.
		if(view.getCurrentPosition() != 0)
			timevideo = view.getCurrentPosition();
		view.stopPlayback();
		view.setMediaController(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Once the screen turns off or on, userPresent stays false until the unlock broadcast,
		// which restarts playback itself.
		if(userPresent) {
			view.setMediaController(new MediaController(this));
			view.setOnCompletionListener(this);
			view.setKeepScreenOn(true);
			view.setVideoURI(Uri.parse("android.resource://"+ this.getPackageName() + "/" + R.raw.app_landato_wellness_coach));
			view.seekTo(timevideo);
			view.requestFocus();
			view.start();
		}
	}

	/**
	 * Screen on or off marks the user absent. Unlock marks the user present and restarts playback
	 * from timevideo in the same steps as onResume.
	 */
	public class receiverScreen extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent){
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				userPresent = false;
			}

			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				userPresent = false;
			}

			if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
				userPresent = true;
				view.setMediaController(new MediaController(MTVideoPlayerActivity.this));
				view.setOnCompletionListener(MTVideoPlayerActivity.this);
				view.setKeepScreenOn(true);
				view.setVideoURI(Uri.parse("android.resource://"+ MTVideoPlayerActivity.this.getPackageName() + "/" + R.raw.app_landato_wellness_coach));
				System.out.println("timevideo = " + timevideo);
				view.seekTo(timevideo);
				view.requestFocus();
				view.start();
			}
		}
	}
}
