package com.landato.wellnesscoach.jobs;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.landato.wellnesscoach.AppTest;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTVideoPlayerActivity;
import com.landato.wellnesscoach.fragments.MTConnexionFragment;
import com.landato.wellnesscoach.fragments.MTDashboardFragment;
import com.landato.wellnesscoach.fragments.MTForgetFragment;
import com.landato.wellnesscoach.fragments.MTIntroFragment;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTNoNetworkView;
import com.landato.wellnesscoach.views.MTPageControlView;
import com.landato.wellnesscoach.webservices.MTWebservices;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 to J10: getting in and managing accounts. */
public class GettingInTest extends AppTest {

	@Test
	public void firstLaunchShowsTheTutorial() throws Exception {
		launch();
		waitForScreen(MTIntroFragment.class);
	}

	@Test
	public void storedCredentialsSignInByThemselves() throws Exception {
		signedIn();
		screenshot("dashboard");
	}

	@Test
	public void withoutNetworkTheStoredProfileOpensOffline() throws Exception {
		signedIn();
		activity.finish();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).clearAllNetworks();
		launch();
		waitForScreen(MTDashboardFragment.class);
		assertEquals("marie@example.com", activity.getUser().getMail());
		assertFalse(activity.isConnected());
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		run(1000);
		assertTrue(popup() instanceof MTNoNetworkView);
	}

	@Test
	public void tutorialTurnsPagesThenOpensSignIn() throws Exception {
		launch();
		waitForScreen(MTIntroFragment.class);
		MTPageControlView dots = find(activity.getWindow().getDecorView(), MTPageControlView.class);
		assertEquals(5, dots.getNumberOfPages());
		for (int i = 0; i < 6; i++) {
			swipeLeft();
			run(700);
		}
		ViewGroup row = (ViewGroup) dots.getChildAt(0);
		assertEquals(R.drawable.page_control_on, shadowOf(row.getChildAt(4).getBackground()).getCreatedFromResId());
		tap(R.id.introStartTextView);
		waitForScreen(MTConnexionFragment.class);
		assertTrue(MTUtils.getSharedPreferenceValueBoolean(activity, "landato_tuto_loaded"));
		tap(R.id.connexionTutoTextView);
		waitForScreen(MTIntroFragment.class);
	}

	@Test
	public void videoOpensFromTutorialAndSignInAndCloses() throws Exception {
		launch();
		waitForScreen(MTIntroFragment.class);
		tap(R.id.introVideoTextView);
		MTVideoPlayerActivity player = player();
		VideoView video = (VideoView) player.findViewById(R.id.player);
		assertEquals("android.resource://com.landato.wellnesscoach/" + R.raw.app_landato_wellness_coach, shadowOf(video).getVideoURIString());
		player.findViewById(R.id.videoButton).performClick();
		assertTrue(player.isFinishing());
		tap(R.id.introStartTextView);
		waitForScreen(MTConnexionFragment.class);
		tap(R.id.connexionVideoTextView);
		player = player();
		shadowOf((VideoView) player.findViewById(R.id.player)).getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
	}

	@Test
	public void signInWithAGoodPairOpensTheDashboard() throws Exception {
		createAccount("paul@example.com", "secret2", "80");
		signInScreen();
		type(R.id.connexionEmailEditText, "paul@example.com");
		type(R.id.connexionPasswordEditText, "secret2");
		tap(R.id.connexionSeConnecterTextView);
		waitForScreen(MTDashboardFragment.class);
		assertEquals("paul@example.com", activity.getUser().getMail());
		assertEquals("paul@example.com", MTUtils.getSharedPreferenceValue(activity, "landato_login"));
		assertEquals("secret2", MTUtils.getSharedPreferenceValue(activity, "landato_password"));
	}

	@Test
	public void signInRefusesABadPairAndAMalformedMail() throws Exception {
		createAccount("paul@example.com", "secret2", "80");
		signInScreen();
		type(R.id.connexionEmailEditText, "paul@example");
		type(R.id.connexionPasswordEditText, "secret2");
		tap(R.id.connexionSeConnecterTextView);
		assertEquals(View.VISIBLE, view(R.id.connexionErrorTextView).getVisibility());
		type(R.id.connexionEmailEditText, "paul@example.com");
		type(R.id.connexionPasswordEditText, "wrong");
		tap(R.id.connexionSeConnecterTextView);
		waitFor("error popup", () -> popupText().equals(activity.getString(R.string.votre_email_error)));
		assertTrue(top() instanceof MTConnexionFragment);
		assertEquals("", MTUtils.getSharedPreferenceValue(activity, "landato_password"));
	}

	@Test
	public void forgottenPasswordAnswersAKnownMailAndRefusesAMalformedOne() throws Exception {
		createAccount("paul@example.com", "secret2", "80");
		signInScreen();
		tap(R.id.connexionPasswordPerduTextView);
		waitForScreen(MTForgetFragment.class);
		type(R.id.forgetEmailEditText, "paul@");
		tap(R.id.forgetRecupererTextView);
		assertEquals(View.VISIBLE, view(R.id.forgetErrorTextView).getVisibility());
		type(R.id.forgetEmailEditText, "nobody@example.com");
		tap(R.id.forgetRecupererTextView);
		waitFor("unknown mail", () -> popupText().equals(activity.getString(R.string.mail_incorrect)));
		popup().findViewById(R.id.popupBottomPositiveTextView).performClick();
		run(1000);
		type(R.id.forgetEmailEditText, "paul@example.com");
		tap(R.id.forgetRecupererTextView);
		waitFor("confirmation", () -> popupText().equals(activity.getString(R.string.email_nouveau_mdp_envoye)));
	}

	@Test
	public void mailCheckTakesLongDomains() {
		assertTrue(MTUtils.isValidEmailAddress("marie@example.info"));
		assertTrue(MTUtils.isValidEmailAddress("marie@example.fr"));
		assertFalse(MTUtils.isValidEmailAddress("marie@example"));
		assertFalse(MTUtils.isValidEmailAddress("marie.example.com"));
	}

	private void signInScreen() {
		setPreference("landato_tuto_loaded", true);
		launch();
		waitForScreen(MTConnexionFragment.class);
	}

	private MTVideoPlayerActivity player() {
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MTVideoPlayerActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(MTVideoPlayerActivity.class, started).setup().get();
	}

	private View popup() {
		ViewGroup layout = activity.getMainPopupLayout();
		return layout.getChildCount() == 0 ? null : layout.getChildAt(layout.getChildCount() - 1);
	}

	private String popupText() {
		return ((android.widget.TextView) popup().findViewById(R.id.popupMessageTextView)).getText().toString();
	}

	private void swipeLeft() {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 180, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 40, 300, 0));
	}

	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
