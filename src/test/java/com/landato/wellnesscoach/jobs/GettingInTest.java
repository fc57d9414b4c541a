/*
 * Drives the app's tutorial, sign-in, sign-up, profile and account-list screens under Robolectric
 * as a user would, then checks the result on screen, in preferences and on the account service.
 * Each test starts from a launch helper inherited from AppTest (launch, signInScreen, signedIn or
 * storedAccount). It then taps and types through views and waits for a fragment type or a popup
 * before the next step, because many actions finish in background tasks that run() must let
 * through. Popups are read from the activity's main popup layout, and server-side state is read
 * back by logging in again in account(). The preferences landato_login, landato_password and
 * landato_tuto_loaded carry state from one launch to the next within a test.
 */
package com.landato.wellnesscoach.jobs;

import android.content.Context;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.VideoView;

import com.landato.wellnesscoach.AppTest;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTCameraActivity;
import com.landato.wellnesscoach.activities.MTVideoPlayerActivity;
import com.landato.wellnesscoach.fragments.MTConnexionFragment;
import com.landato.wellnesscoach.fragments.MTDashboardFragment;
import com.landato.wellnesscoach.fragments.MTConnexionOlderFragment;
import com.landato.wellnesscoach.fragments.MTForgetFragment;
import com.landato.wellnesscoach.fragments.MTInscriptionStep1Fragment;
import com.landato.wellnesscoach.fragments.MTInscriptionStep2Fragment;
import com.landato.wellnesscoach.fragments.MTInscriptionStep3Fragment;
import com.landato.wellnesscoach.fragments.MTInscriptionStep4Fragment;
import com.landato.wellnesscoach.fragments.MTInscriptionStep5Fragment;
import com.landato.wellnesscoach.fragments.MTInscriptionStep6Fragment;
import com.landato.wellnesscoach.fragments.MTIntroFragment;
import com.landato.wellnesscoach.fragments.MTReglagesFragment;
import com.landato.wellnesscoach.fragments.MTUpdateUserFragment;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTNoNetworkView;
import com.landato.wellnesscoach.views.MTPageControlView;
import com.landato.wellnesscoach.webservices.MTWebservices;
import com.landato.wellnesscoach.wheel.WheelView;

import org.json.JSONObject;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Getting in and managing accounts. */
public class GettingInTest extends AppTest {

	/** Lets the app's background tasks end, so that none of them posts into the next test. */
	@Test
	public void firstLaunchShowsTheTutorial() throws Exception {
		// No preference is set here and the tutorial is expected first; signInScreen() sets
		// landato_tuto_loaded to skip it.
		launch();
		waitForScreen(MTIntroFragment.class);
	}

	@Test
	public void storedCredentialsSignInByThemselves() throws Exception {
		// Relies on signedIn() reaching the dashboard from the stored login and password alone,
		// with nothing typed.
		signedIn();
		screenshot("dashboard");
	}

	@Test
	public void withoutNetworkTheStoredProfileOpensOffline() throws Exception {
		// signedIn() leaves Marie's profile and credentials stored; the activity is then finished
		// and relaunched with no network, so the dashboard must come from the local profile.
		signedIn();
		activity.finish();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clears both the active network and the network list, so the app finds no network
		// whichever of the two it asks for.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).clearAllNetworks();
		launch();
		waitForScreen(MTDashboardFragment.class);
		assertEquals("marie@example.com", activity.getUser().getMail());
		assertFalse(activity.isConnected());
		// The sticky connectivity broadcast reaches the app's receivers as a real network change
		// would; run(1000) gives the app time to react by adding the no-network popup as the
		// newest child of the popup layout.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		run(1000);
		assertTrue(popup() instanceof MTNoNetworkView);
		assertEquals("the splash gives way to the popup", View.GONE, activity.getMainSplashLayout().getVisibility());
	}

	@Test
	public void tutorialTurnsPagesThenOpensSignIn() throws Exception {
		// Clears MTUserDAO's language state so that the page count follows this run's default
		// locale: five pages here, six under French.
		MTUserDAO.resetLanguage();
		launch();
		waitForScreen(MTIntroFragment.class);
		// find() searches the whole window for the page indicator, whose page count is the
		// tutorial's length.
		MTPageControlView dots = find(activity.getWindow().getDecorView(), MTPageControlView.class);
		assertEquals(5, dots.getNumberOfPages());
		// a tap on the page where the hidden menu's products item lies stays on the tutorial
		int[] at = new int[2];
		// Down and up 50 ms apart, 10 px right of and below the label's window origin, make a tap
		// on the spot the hidden menu item occupies.
		view(R.id.menuProduitsTextView).getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
		run(700);
		assertTrue(top() instanceof MTIntroFragment);
		// Six swipes over five pages: the last one is made on the final page and must leave it
		// there, so the fifth dot (index 4) ends lit.
		for (int i = 0; i < 6; i++) {
			swipeLeft();
			run(700);
		}
		// The indicator's first child is the row of dots; the current dot is told apart by the
		// drawable its background was created from.
		ViewGroup row = (ViewGroup) dots.getChildAt(0);
		assertEquals(R.drawable.page_control_on, shadowOf(row.getChildAt(4).getBackground()).getCreatedFromResId());
		tap(R.id.introStartTextView);
		waitForScreen(MTConnexionFragment.class);
		// Leaving the tutorial records landato_tuto_loaded, which later launches read to start on
		// sign-in.
		assertTrue(MTUtils.getSharedPreferenceValueBoolean(activity, "landato_tuto_loaded"));
		// Sign-in still links back to the tutorial even though the flag is now set.
		tap(R.id.connexionTutoTextView);
		waitForScreen(MTIntroFragment.class);
	}

	@Test
	@Config(qualifiers = "+fr")
	public void frenchTutorialHasSixPages() throws Exception {
		// The French qualifier gives the tutorial six pages; resetLanguage() runs before the
		// launch and again in finally, so the language state of this run is dropped even when an
		// assertion fails.
		MTUserDAO.resetLanguage();
		try {
			launch();
			waitForScreen(MTIntroFragment.class);
			assertEquals(6, find(activity.getWindow().getDecorView(), MTPageControlView.class).getNumberOfPages());
		} finally {
			MTUserDAO.resetLanguage();
		}
	}

	@Test
	public void videoOpensFromTutorialAndSignInAndCloses() throws Exception {
		launch();
		waitForScreen(MTIntroFragment.class);
		// Robolectric only records the started activity; player() builds it from that intent.
		tap(R.id.introVideoTextView);
		MTVideoPlayerActivity player = player();
		VideoView video = (VideoView) player.findViewById(R.id.player);
		// The video comes from the app's raw resource, through an android.resource URI made of the
		// package name and the resource id.
		assertEquals("android.resource://com.landato.wellnesscoach/" + R.raw.app_landato_wellness_coach, shadowOf(video).getVideoURIString());
		// The close button finishes the player at once.
		player.findViewById(R.id.videoButton).performClick();
		assertTrue(player.isFinishing());
		tap(R.id.introStartTextView);
		waitForScreen(MTConnexionFragment.class);
		tap(R.id.connexionVideoTextView);
		player = player();
		// Calling the completion listener by hand stands for the video reaching its end, which
		// must also finish the player.
		shadowOf((VideoView) player.findViewById(R.id.player)).getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
	}

	@Test
	public void signInWithAGoodPairOpensTheDashboard() throws Exception {
		// The account exists on the service before launch, so the sign-in screen must find it by
		// mail and password.
		createAccount("paul@example.com", "secret2", "80");
		signInScreen();
		type(R.id.connexionEmailEditText, "paul@example.com");
		type(R.id.connexionPasswordEditText, "secret2");
		tap(R.id.connexionSeConnecterTextView);
		waitForScreen(MTDashboardFragment.class);
		assertEquals("paul@example.com", activity.getUser().getMail());
		// A good sign-in stores the login and the password in preferences, and later launches sign
		// in from them.
		assertEquals("paul@example.com", MTUtils.getSharedPreferenceValue(activity, "landato_login"));
		assertEquals("secret2", MTUtils.getSharedPreferenceValue(activity, "landato_password"));
	}

	@Test
	public void signInRefusesABadPairAndAMalformedMail() throws Exception {
		createAccount("paul@example.com", "secret2", "80");
		signInScreen();
		// "paul@example" has no dot in its domain, which the local mail check refuses (see
		// mailCheckTakesLongDomains). The inline error therefore shows at once, and no wait is
		// needed.
		type(R.id.connexionEmailEditText, "paul@example");
		type(R.id.connexionPasswordEditText, "secret2");
		tap(R.id.connexionSeConnecterTextView);
		assertEquals(View.VISIBLE, view(R.id.connexionErrorTextView).getVisibility());
		type(R.id.connexionEmailEditText, "paul@example.com");
		type(R.id.connexionPasswordEditText, "wrong");
		tap(R.id.connexionSeConnecterTextView);
		// A well-formed mail with the wrong password is refused by the server, so the error comes
		// later as a popup rather than as the inline text.
		waitFor("error popup", () -> popupText().equals(activity.getString(R.string.votre_email_error)));
		assertTrue(top() instanceof MTConnexionFragment);
		// A refused attempt leaves the stored password empty.
		assertEquals("", MTUtils.getSharedPreferenceValue(activity, "landato_password"));
	}

	@Test
	public void forgottenPasswordAnswersAKnownMailAndRefusesAMalformedOne() throws Exception {
		createAccount("paul@example.com", "secret2", "80");
		signInScreen();
		tap(R.id.connexionPasswordPerduTextView);
		waitForScreen(MTForgetFragment.class);
		// "paul@" fails the local mail check and shows the inline error without a server call.
		type(R.id.forgetEmailEditText, "paul@");
		tap(R.id.forgetRecupererTextView);
		assertEquals(View.VISIBLE, view(R.id.forgetErrorTextView).getVisibility());
		// A well-formed mail unknown to the server gets a popup, which must be dismissed before
		// the field is used again.
		type(R.id.forgetEmailEditText, "nobody@example.com");
		tap(R.id.forgetRecupererTextView);
		waitFor("unknown mail", () -> popupText().equals(activity.getString(R.string.mail_incorrect)));
		popup().findViewById(R.id.popupBottomPositiveTextView).performClick();
		run(1000);
		type(R.id.forgetEmailEditText, "paul@example.com");
		tap(R.id.forgetRecupererTextView);
		waitFor("confirmation", () -> popupText().equals(activity.getString(R.string.email_nouveau_mdp_envoye)));
	}

	/**
	 * Calls updateWithUser directly rather than through the screen. With the size unit in inches,
	 * 70 in × 2.54 = 177.8 cm and 30 in × 2.54 = 76.2 cm must reach the server, with the size
	 * posted both as size and as height.
	 */
	@Test
	public void profileUpdateInInchesPostsCentimetres() throws Exception {
		signedIn();
		MTUnitUtils.getUnitWithName(activity, "Size").setIndicative("inch");
		MTUser user = activity.getUser();
		user.setSize(70);
		user.setWaist(30);
		assertTrue(MTWebservices.updateWithUser(activity, user));
		JSONObject account = account("marie@example.com", "secret1");
		assertEquals(177.8, account.getDouble("size"), 0.01);
		assertEquals(177.8, account.getDouble("height"), 0.01);
		assertEquals(76.2, account.getDouble("waist"), 0.01);
	}

	@Test
	public void profileEditInInchesKeepsTheSizesLeftAlone() throws Exception {
		signedIn();
		MTUnitUtils.getUnitWithName(activity, "Size").setIndicative("inch");
		MTUnitUtils.getUnitWithName(activity, "Weight").setIndicative("lbs");
		// The number of weights is counted before the edit, so that afterwards the test can show
		// that saving the profile added no weight entry.
		int weights = MTWebservices.getWeights(activity, activity.getUser()).size();
		tap(R.id.navDashboardMenuImageView);
		tap(R.id.menuUtilisateurLayout);
		waitForScreen(MTUpdateUserFragment.class);
		// Marie's stored size is about 165 cm (asserted below). 165 / 2.54 ≈ 64.96, which shows as
		// 64 in, so the display cuts the fraction.
		assertEquals("64 in", text(R.id.updateUserSizeTextView));
		type(R.id.updateUserFirstnameEditText, "Marion");
		tap(R.id.updateUserDoneTextView);
		waitForScreen(MTDashboardFragment.class);
		JSONObject account = account("marie@example.com", "secret1");
		assertEquals("Marion", account.getString("firstname"));
		// A tolerance of 1 cm still tells kept values from re-converted ones. 64 in turned back
		// into centimetres is 162.56, and a 70 cm waist shown as 27 in comes back as 68.58.
		assertEquals(165, account.getDouble("size"), 1);
		assertEquals(165, account.getDouble("height"), 1);
		assertEquals(70, account.getDouble("waist"), 1);
		// nor the weight
		assertEquals(weights, MTWebservices.getWeights(activity, activity.getUser()).size());
	}

	@Test
	public void forgottenPasswordFromTheAccountListWantsThatProfilesMail() throws Exception {
		createPaul();
		signedIn();
		// Paul is added to the local list as a signed-in profile is stored: a login token, then
		// the current-user call, then MTUserDAO.addUser.
		String token = MTWebservices.loginWithUser(activity, "paul@example.com", "secret2").getString("data");
		MTUserDAO.addUser(activity, MTWebservices.currentUser(activity, token));
		tap(R.id.navDashboardAccountImageView);
		ViewGroup rows = view(R.id.viewAddAccountLayout);
		// Rows are matched by the first name their label starts with, not by position.
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (((TextView) rows.getChildAt(i).findViewById(R.id.viewAccountTextView)).getText().toString().startsWith("Paul")) {
				rows.getChildAt(i).findViewById(R.id.viewAccountClickableCell).performClick();
			}
		}
		run(1000);
		tap(R.id.viewConnectForgetTextView);
		run(1000);
		// The forget view opened from a saved profile wants that profile's own mail; Marie's mail
		// is refused inline.
		type(R.id.viewForgetEmailEditText, "marie@example.com");
		tap(R.id.viewForgetDoneTextView);
		assertEquals(View.VISIBLE, view(R.id.viewForgetErrorTextView).getVisibility());
		type(R.id.viewForgetEmailEditText, "paul@example.com");
		tap(R.id.viewForgetDoneTextView);
		// Success closes the forget view, which the test sees as its edit text leaving the
		// hierarchy, and shows no popup.
		waitFor("back to the list", () -> view(R.id.viewForgetEmailEditText) == null);
		assertEquals(null, popup());
	}

	@Test
	public void mailCheckTakesLongDomains() {
		// The domain part needs a dot, and a four-letter suffix is accepted as well as a
		// two-letter one.
		assertTrue(MTUtils.isValidEmailAddress("marie@example.info"));
		assertTrue(MTUtils.isValidEmailAddress("marie@example.fr"));
		assertFalse(MTUtils.isValidEmailAddress("marie@example"));
		assertFalse(MTUtils.isValidEmailAddress("marie.example.com"));
	}

	@Test
	public void signUpInSixStepsCreatesTheAccountAndItsFirstWeight() throws Exception {
		signInScreen();
		tap(R.id.connexionCreerTextView);
		// true turns on the refused entries described on signUp().
		signUp("lea@example.info", true);
		// After step 6 the app offers to add a device; the negative answer goes on to the
		// dashboard.
		waitFor("add a device?", () -> popupText().equals(activity.getString(R.string.voulez_vous_ajouter_appreil)));
		popup().findViewById(R.id.popupBottomNegativeTextView).performClick();
		waitForScreen(MTDashboardFragment.class);
		JSONObject account = account("lea@example.info", "secret3");
		assertEquals("Lea", account.getString("firstname"));
		assertEquals("F", account.getString("gender"));
		assertEquals("12-May-1985", account.getString("birthday"));
		// The sign-up wheels work in inches and pounds: 65 in is 165.1 cm, 150 lbs × 0.4536 ≈
		// 68.04 kg, and 30 in is 76.2 cm.
		assertEquals(165.1, account.getDouble("size"), 0.01);
		assertEquals(165.1, account.getDouble("height"), 0.01);
		assertEquals(68.04, account.getDouble("weight"), 0.01);
		assertEquals(76.2, account.getDouble("waist"), 0.01);
		assertEquals("lea@example.info", activity.getUser().getMail());
		// The first weight is also stored in the local database for the new user.
		assertEquals(68.04, MTWeightDAO.getWeightForUser(activity, activity.getUser()).get(0).getWeight(), 0.01);
	}

	@Test
	public void olderSubProfileBecomesAnAccount() throws Exception {
		// Registers the famille account with two sub-profiles, Lea and Tom, so the sign-in lists
		// them instead of opening the dashboard.
		server.addOlderAccount("famille@example.com", "vieux1", "Lea", "Tom");
		signInScreen();
		type(R.id.connexionEmailEditText, "famille@example.com");
		type(R.id.connexionPasswordEditText, "vieux1");
		tap(R.id.connexionSeConnecterTextView);
		waitForScreen(MTConnexionOlderFragment.class);
		ViewGroup rows = view(R.id.connexionOlderUsersLayout);
		assertEquals(2, rows.getChildCount());
		// Row 1 is Tom, the second name given; choosing him leads to a full sign-up from step 1.
		rows.getChildAt(1).findViewById(R.id.viewOlderUserClickableCell).performClick();
		tap(R.id.connexionOlderDoneTextView);
		waitForScreen(MTInscriptionStep1Fragment.class);
		signUp("tom@example.com", false);
		waitFor("add a device?", () -> popupText().equals(activity.getString(R.string.voulez_vous_ajouter_appreil)));
		// The account is read back while the device popup is still up, since it is already created
		// by then.
		JSONObject account = account("tom@example.com", "secret3");
		assertEquals(165.1, account.getDouble("size"), 0.01);
		assertEquals(165.1, account.getDouble("height"), 0.01);
		assertEquals(76.2, account.getDouble("waist"), 0.01);
		assertEquals("tom@example.com", activity.getUser().getMail());
		popup().findViewById(R.id.popupBottomNegativeTextView).performClick();
		waitForScreen(MTDashboardFragment.class);
		tap(R.id.navDashboardAccountImageView);
		ViewGroup accounts = view(R.id.viewAddAccountLayout);
		for (int i = 0; i < accounts.getChildCount(); i++) {
			if (((TextView) accounts.getChildAt(i).findViewById(R.id.viewAccountTextView)).getText().toString().trim().equals("Lea")) {
				accounts.getChildAt(i).findViewById(R.id.viewAccountClickableCell).performClick();
			}
		}
		run(1000);
		// For a sub-profile the connect view asks for a mail and the password twice, then
		// continues the sign-up at step 2, skipping step 1.
		type(R.id.viewConnectMailEditText, "lea@example.com");
		type(R.id.viewConnectPasswordEditText, "secret3");
		type(R.id.viewConnectPasswordConfirmEditText, "secret3");
		tap(R.id.viewConnectDoneTextView);
		waitForScreen(MTInscriptionStep2Fragment.class);
		signUpFromStep2(false);
		// Checking popup() first keeps popupText() from reading a popup that has not appeared yet.
		waitFor("add a device?", () -> popup() != null && popupText().equals(activity.getString(R.string.voulez_vous_ajouter_appreil)));
		assertEquals("lea@example.com", activity.getUser().getMail());
	}

	@Test
	public void accountListAddsAnAccountAndSwitchesBack() throws Exception {
		createPaul();
		signedIn();
		tap(R.id.navDashboardAccountImageView);
		// Adding an account goes back to the sign-in screen, and Marie stays in the local list.
		tap(R.id.viewAddAccountTextView);
		waitForScreen(MTConnexionFragment.class);
		type(R.id.connexionEmailEditText, "paul@example.com");
		type(R.id.connexionPasswordEditText, "secret2");
		tap(R.id.connexionSeConnecterTextView);
		// The wait needs both things: the current user has become Paul and the dashboard is on
		// top.
		waitFor("paul", () -> "paul@example.com".equals(activity.getUser().getMail()) && top() instanceof MTDashboardFragment);
		tap(R.id.navDashboardAccountImageView);
		ViewGroup rows = view(R.id.viewAddAccountLayout);
		assertEquals(2, rows.getChildCount());
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (((TextView) rows.getChildAt(i).findViewById(R.id.viewAccountTextView)).getText().toString().startsWith("Marie")) {
				rows.getChildAt(i).findViewById(R.id.viewAccountClickableCell).performClick();
			}
		}
		run(1000);
		// A wrong password for a stored profile is answered by a popup and leaves Paul signed in.
		type(R.id.viewConnectPasswordEditText, "wrong");
		tap(R.id.viewConnectDoneTextView);
		waitFor("error popup", () -> popup() != null && popupText().equals(activity.getString(R.string.votre_email_error)));
		assertEquals("paul@example.com", activity.getUser().getMail());
		popup().findViewById(R.id.popupBottomPositiveTextView).performClick();
		run(1000);
		type(R.id.viewConnectPasswordEditText, "secret1");
		tap(R.id.viewConnectDoneTextView);
		waitFor("marie", () -> "marie@example.com".equals(activity.getUser().getMail()));
		// Switching profiles also rewrites the stored login.
		assertEquals("marie@example.com", MTUtils.getSharedPreferenceValue(activity, "landato_login"));
		waitForScreen(MTDashboardFragment.class);
	}

	@Test
	public void profileEditIsSentAndShown() throws Exception {
		signedIn();
		tap(R.id.navDashboardMenuImageView);
		tap(R.id.menuUtilisateurLayout);
		waitForScreen(MTUpdateUserFragment.class);
		type(R.id.updateUserFirstnameEditText, "Marion");
		tap(R.id.updateUserPasswordLayout);
		// The password popup checks the current password and shows its error inside the popup,
		// which stays open for a second try.
		type(R.id.popupPasswordCurrentEditText, "wrong");
		type(R.id.popupPasswordNewEditText, "secret9");
		type(R.id.popupPasswordConfirmEditText, "secret9");
		tap(R.id.popupBottomPositiveTextView);
		assertEquals(activity.getString(R.string.le_mot_de_passe_actuel_error), text(R.id.popupPasswordErrorTextView));
		type(R.id.popupPasswordCurrentEditText, "secret1");
		tap(R.id.popupBottomPositiveTextView);
		run(1000);
		// The size dialog has two wheels: left 1 with right 78 ends as 178 cm. The waist dialog
		// with 0 and 76 ends as 76 cm.
		pick(R.id.updateUserSizeLayout, 1, 78);
		pick(R.id.updateUserWaistLayout, 0, 76);
		tap(R.id.updateUserDoneTextView);
		waitForScreen(MTDashboardFragment.class);
		// The server account now answers to the new password, which shows that the change was
		// sent.
		JSONObject account = account("marie@example.com", "secret9");
		assertEquals("Marion", account.getString("firstname"));
		assertEquals(178, account.getDouble("size"), 0.01);
		assertEquals(178, account.getDouble("height"), 0.01);
		assertEquals(76, account.getDouble("waist"), 0.01);
		// The new first name shows both in the side menu and on the dashboard.
		assertTrue(text(R.id.menuUtilisateurTextView).contains("Marion"));
		assertTrue(text(R.id.dashboardUserTextView).contains("Marion"));
		// the next start signs in by itself with the new password
		activity.finish();
		launch();
		waitForScreen(MTDashboardFragment.class);
	}

	@Test
	public void profilePhotoFromTheGalleryOrTheCamera() throws Exception {
		signedIn();
		tap(R.id.navDashboardMenuImageView);
		tap(R.id.menuUtilisateurLayout);
		waitForScreen(MTUpdateUserFragment.class);
		tap(R.id.updateUserPhotoLayout);
		tap(R.id.viewPhotoPickTextView);
		// The gallery request is only recorded; receiveResult hands the picture back as the
		// gallery would.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picture returned is a 400×320 PNG written to a temporary file.
		File picture = File.createTempFile("picture", ".png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(400, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
		out.close();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		run(1500);
		Bitmap avatar = BitmapFactory.decodeFile(activity.getUser().getAvatarPath());
		// The avatar is stored as a 300×300 square, whatever the 400×320 size of the source.
		assertEquals(300, avatar.getWidth());
		assertEquals(300, avatar.getHeight());
		tap(R.id.updateUserPhotoLayout);
		tap(R.id.viewPhotoNewTextView);
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MTCameraActivity.class.getName(), camera.getComponent().getClassName());
		// The camera activity receives the current user as a serializable extra under
		// landato_user.
		assertEquals("marie@example.com", ((MTUser) camera.getSerializableExtra("landato_user")).getMail());
	}

	@Test
	public void logOutWithConfirmationAndDeleteAProfileInSettings() throws Exception {
		createPaul();
		// Paul's credentials are stored before launch, so the launch signs him in with nothing
		// typed.
		storedAccount("paul@example.com", "secret2");
		launch();
		waitForScreen(MTDashboardFragment.class);
		// Back on the dashboard asks for confirmation; the positive answer returns to sign-in with
		// the mail kept and the password cleared.
		activity.onBackPressed();
		run(1000);
		popup().findViewById(R.id.popupBottomPositiveTextView).performClick();
		waitForScreen(MTConnexionFragment.class);
		assertEquals("paul@example.com", text(R.id.connexionEmailEditText));
		assertEquals("", MTUtils.getSharedPreferenceValue(activity, "landato_password"));
		createAccount("marie@example.com", "secret1", "62");
		type(R.id.connexionEmailEditText, "marie@example.com");
		type(R.id.connexionPasswordEditText, "secret1");
		tap(R.id.connexionSeConnecterTextView);
		waitForScreen(MTDashboardFragment.class);
		// Signing in as Marie adds a second local profile next to Paul.
		assertEquals(2, MTUserDAO.getUsers(activity).size());
		tap(R.id.navDashboardMenuImageView);
		tap(R.id.menuReglagesTextView);
		waitForScreen(MTReglagesFragment.class);
		ListView users = view(R.id.reglagesUtilisateursListView);
		// Rows are built through the adapter rather than read from the ListView's children. The
		// loop deletes the first profile that is not Marie's (Paul's) and stops there, because the
		// list has then changed.
		for (int i = 0; i < users.getAdapter().getCount(); i++) {
			View row = users.getAdapter().getView(i, null, users);
			if (((TextView) row.findViewById(R.id.adapterUtilisateursTextView)).getText().toString().startsWith("Marie")) {
				continue;
			}
			row.findViewById(R.id.adapterUtilisateursCrossImageView).performClick();
			run(1000);
			popup().findViewById(R.id.popupBottomPositiveTextView).performClick();
			run(1000);
			break;
		}
		assertEquals(1, MTUserDAO.getUsers(activity).size());
		assertEquals("marie@example.com", MTUserDAO.getUsers(activity).get(0).getMail());
		// Deleting a profile other than the current one leaves the settings screen open.
		assertTrue(top() instanceof MTReglagesFragment);
		// Deleting the last profile, Marie's, signs out to the sign-in screen, and getUsers then
		// returns null rather than an empty list.
		users.getAdapter().getView(0, null, users).findViewById(R.id.adapterUtilisateursCrossImageView).performClick();
		run(1000);
		popup().findViewById(R.id.popupBottomPositiveTextView).performClick();
		waitForScreen(MTConnexionFragment.class);
		assertEquals(null, MTUserDAO.getUsers(activity));
		assertEquals("", MTUtils.getSharedPreferenceValue(activity, "landato_password"));
	}

	/** Opens the size or waist dialog of the profile edit and turns its wheels as a finger would. */
	private void pick(int field, int left, int right) {
		tap(field);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Each wheel is moved through turn(), because setting a NumberPicker's value in code does
		// not notify its listener.
		turn((NumberPicker) dialog.findViewById(R.id.dialogMultipleLeftPicker), left);
		turn((NumberPicker) dialog.findViewById(R.id.dialogMultipleRightPicker), right);
		// The neutral button confirms the dialog; run(300) lets the chosen values reach the
		// screen.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		run(300);
	}

	private void turn(NumberPicker picker, int value) {
		// The old value is kept so that the fragment on top, which the cast requires to be the
		// change listener, can be called by hand with both the old and the new value.
		int old = picker.getValue();
		picker.setValue(value);
		((NumberPicker.OnValueChangeListener) top()).onValueChange(picker, old, value);
	}

	/**
	 * Registers Paul with a direct post to the add-user service, bypassing the sign-up screens,
	 * with size and height 180, weight 80 and waist 90.
	 */
	private void createPaul() {
		MTWebservices.callHttpWithPostBody(MTWebservices.kApiHost + MTWebservices.kServiceAddUser,
				"firstname=Paul&lastname=Durand&email=paul@example.com&password=secret2&gender=M&birthday=02-Feb-1975&size=180&height=180&weight=80&waist=90");
	}

	/** Steps 1 to 6 as "Lea Martin", born 12 May 1985, 65 in, 150 lbs, 30 in; with refused entries on the way when asked. */
	private void signUp(String mail, boolean refusals) {
		type(R.id.inscriptionStep1EmailEditText, mail);
		type(R.id.inscriptionStep1ChoosePasswordEditText, "secret3");
		// With refusals, step 1 first gets a confirmation that differs from the password, which
		// must be refused before the matching one is typed.
		type(R.id.inscriptionStep1ConfirmPasswordEditText, refusals ? "secret4" : "secret3");
		if (refusals) {
			refused(R.id.inscriptionStep1ContinuerTextView);
			type(R.id.inscriptionStep1ConfirmPasswordEditText, "secret3");
		}
		tap(R.id.inscriptionStep1ContinuerTextView);
		waitForScreen(MTInscriptionStep2Fragment.class);
		signUpFromStep2(refusals);
	}

	private void signUpFromStep2(boolean refusals) {
		type(R.id.inscriptionStep2PrenomEditText, "Lea");
		type(R.id.inscriptionStep2NomEditText, "Martin");
		// With refusals, step 2 is tried with both names filled but no gender chosen.
		if (refusals) {
			refused(R.id.inscriptionStep2ContinuerTextView);
		}
		tap(R.id.inscriptionStep2FemmePicto);
		tap(R.id.inscriptionStep2ContinuerTextView);
		waitForScreen(MTInscriptionStep3Fragment.class);
		tap(R.id.inscriptionStep3DateLayout);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 4 is May, because DatePicker months start at 0; the account later holds
		// "12-May-1985".
		date.updateDate(1985, 4, 12);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(300);
		tap(R.id.inscriptionStep3ContinuerTextView);
		waitForScreen(MTInscriptionStep4Fragment.class);
		wheel(R.id.inscriptionStep4SizePicker, 65);
		// Only the size wheel is set at this point, so continuing shows the step's inline error
		// and stays on step 4.
		if (refusals) {
			tap(R.id.inscriptionStep4ContinuerTextView);
			assertEquals(View.VISIBLE, view(R.id.inscriptionStep4ChampsTextView).getVisibility());
			assertTrue(top() instanceof MTInscriptionStep4Fragment);
		}
		// Index 149 on the weight wheel is what gives the 150 lbs (68.04 kg) that the sign-up
		// tests expect.
		wheel(R.id.inscriptionStep4WeightPicker, 149);
		wheel(R.id.inscriptionStep4WaistPicker, 30);
		tap(R.id.inscriptionStep4ContinuerTextView);
		waitForScreen(MTInscriptionStep5Fragment.class);
		// Step 5 is skipped.
		tap(R.id.inscriptionStep5PasserTextView);
		waitForScreen(MTInscriptionStep6Fragment.class);
		// Finishing without accepting the charter shows its inline error; tapping the charter row
		// then accepts it.
		if (refusals) {
			tap(R.id.inscriptionStep6TerminerTextView);
			assertEquals(View.VISIBLE, view(R.id.inscriptionStep6CharteErreurTextView).getVisibility());
		}
		tap(R.id.inscriptionStep6CharteLayout);
		tap(R.id.inscriptionStep6TerminerTextView);
	}

	/**
	 * Taps a continue button and expects the shared "one or more fields" popup. After the popup is
	 * dismissed, the very same fragment instance must still be on top, so the step was neither
	 * left nor rebuilt.
	 */
	private void refused(int next) {
		Fragment step = top();
		tap(next);
		assertEquals(activity.getString(R.string.un_ou_plusieurs_champs), popupText());
		popup().findViewById(R.id.popupBottomPositiveTextView).performClick();
		run(1000);
		assertTrue(top() == step);
	}

	/**
	 * Sets the left wheel inside the composite picker view by item index.
	 */
	private void wheel(int picker, int index) {
		((WheelView) view(picker).findViewById(R.id.wheelLeft)).setCurrentItem(index);
	}

	/** The account as the replacement keeps it. */
	private static JSONObject account(String mail, String password) throws Exception {
		// Logs in through the login service and takes the token from "data". It then returns the
		// "data" object of the current-user call made with that token.
		String token = new JSONObject(MTWebservices.callHttpWithPostBody(MTWebservices.kApiHost + MTWebservices.kServiceLoginUser,
				"name=" + mail + "&password=" + password)).getString("data");
		return new JSONObject(MTWebservices.callHttpWithPostBody(MTWebservices.kApiHost + MTWebservices.kServiceCurrent, "token=" + token)).getJSONObject("data");
	}

	private void signInScreen() {
		// The flag skips the tutorial, so this launch opens on sign-in.
		setPreference("landato_tuto_loaded", true);
		launch();
		waitForScreen(MTConnexionFragment.class);
	}

	private MTVideoPlayerActivity player() {
		// Fails unless the next recorded activity is the video player; setup() then creates,
		// starts and resumes it with that same intent.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MTVideoPlayerActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(MTVideoPlayerActivity.class, started).setup().get();
	}

	private View popup() {
		ViewGroup layout = activity.getMainPopupLayout();
		// The newest popup is the layout's last child; the result is null when no popup is shown.
		return layout.getChildCount() == 0 ? null : layout.getChildAt(layout.getChildCount() - 1);
	}

	private String popupText() {
		// Needs a popup on screen, because popup() returns null otherwise.
		return ((TextView) popup().findViewById(R.id.popupMessageTextView)).getText().toString();
	}

	private void swipeLeft() {
		// A 240 px leftward drag over 40 ms, in three events, reads as a swipe to the next page.
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 180, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 40, 300, 0));
	}
}
