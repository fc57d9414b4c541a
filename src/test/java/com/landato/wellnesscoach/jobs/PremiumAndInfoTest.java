/*
 * Drives the app through its premium offer, product catalogue, help, contact and settings screens,
 * and checks what each screen shows or which outside intent it starts. Each test signs in or
 * launches with a stored account, then moves on by tapping views and waiting for the expected
 * fragment on top. Shop, promo and account state is read back through the web services, with a
 * fresh login for each call. Device pairing, the subscription steps and the shop's answers are
 * shared by helpers at the end, so the screens are always reached in the same order.
 */
package com.landato.wellnesscoach.jobs;

import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.landato.wellnesscoach.AppTest;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.fragments.MTAssistFragment;
import com.landato.wellnesscoach.fragments.MTCgvFragment;
import com.landato.wellnesscoach.fragments.MTConnexionFragment;
import com.landato.wellnesscoach.fragments.MTDashboardFragment;
import com.landato.wellnesscoach.fragments.MTDashboardWeightsFragment;
import com.landato.wellnesscoach.fragments.MTFragmentFAQ;
import com.landato.wellnesscoach.fragments.MTMentionsFragment;
import com.landato.wellnesscoach.fragments.MTPremiumDetailFragment;
import com.landato.wellnesscoach.fragments.MTPremiumFragment;
import com.landato.wellnesscoach.fragments.MTPremiumHomeFragment;
import com.landato.wellnesscoach.fragments.MTPremiumSuscribe1Fragment;
import com.landato.wellnesscoach.fragments.MTPremiumSuscribe2Fragment;
import com.landato.wellnesscoach.fragments.MTPremiumSuscribe3Fragment;
import com.landato.wellnesscoach.fragments.MTPremiumSuscribe4Fragment;
import com.landato.wellnesscoach.fragments.MTProductDetailFragment;
import com.landato.wellnesscoach.fragments.MTProductHomeFragment;
import com.landato.wellnesscoach.fragments.MTProductListFragment;
import com.landato.wellnesscoach.fragments.MTReglagesFragment;
import com.landato.wellnesscoach.fragments.MTSynchronisationStep1Fragment;
import com.landato.wellnesscoach.fragments.MTSynchronisationStep3Fragment;
import com.landato.wellnesscoach.fragments.MTSynchronisationStep4Fragment;
import com.landato.wellnesscoach.fragments.MTUpdateUserFragment;
import com.landato.wellnesscoach.views.MTPopupExclusivity;
import com.landato.wellnesscoach.views.MTPopupView;
import com.landato.wellnesscoach.views.MTSynchronisationInfoView;
import com.lifesense.ble.LsBleManager;
import com.lifesense.ble.bean.LsDeviceInfo;
import com.lifesense.ble.commom.DeviceType;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.webservices.MTWebservices;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Premium, products, help and settings. */
public class PremiumAndInfoTest extends AppTest {

	@Test
	public void offerAndItsDetailsForAMemberWithoutPremium() throws Exception {
		// A member without premium who taps the nutritionist contact is sent to the offer screen
		// rather than to the dialer, so no activity may have been started.
		signedIn();
		tap(R.id.viewNutritionnisteContacterTextView);
		waitForScreen(MTPremiumFragment.class);
		assertNull(shadowOf(activity).getNextStartedActivity());
		tap(R.id.menuOffresTextView);
		waitForScreen(MTPremiumFragment.class);
		tap(R.id.premiumSavoirPlusTextView);
		waitForScreen(MTPremiumDetailFragment.class);
		ViewGroup questions = view(R.id.premiumDetailContentLayout);
		// The detail screen is expected to list three question blocks, one of which carries the
		// subscription-length text.
		assertEquals(3, questions.getChildCount());
		assertTrue(texts(questions).contains("How long does the subscription last?"));
	}

	@Test
	public void premiumMemberDialsTheNutritionist() throws Exception {
		storedAccount("marie@example.com", "secret1");
		// The premium flag is set on the server before launch, so the first sync already sees a
		// premium member.
		api("user/update", "premium=true");
		launch();
		waitForScreen(MTDashboardFragment.class);
		tap(R.id.viewNutritionnisteContacterTextView);
		// For a premium member the same contact link dials straight away instead of opening the
		// offer screen.
		assertEquals("tel:0800000000", shadowOf(activity).getNextStartedActivity().getDataString());
		tap(R.id.menuOffresTextView);
		// With premium, the offers menu leads to the premium home instead of the subscription
		// offer.
		waitForScreen(MTPremiumHomeFragment.class);
		tap(R.id.premiumHomeCallTextView);
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0800000000", dial.getDataString());
		tap(R.id.premiumHomePlusTextView);
		waitForScreen(MTPremiumDetailFragment.class);
		// A member who already has premium sees the details without the subscribe button.
		assertEquals(View.GONE, view(R.id.premiumDetailSouscrireTextView).getVisibility());
	}

	@Test
	public void subscriptionNeedsAnAddressAndTheTermsAndAnUnpaidOrderFails() throws Exception {
		signedIn();
		openSubscription();
		int[] fields = { R.id.premiumSuscribe1StreetEditText, R.id.premiumSuscribe1PostalCodeEditText, R.id.premiumSuscribe1CityEditText };
		// Each pass leaves exactly one of the three address fields empty and puts the street text
		// in the other two. For example, empty = 1 clears the postal code, and the check must
		// still refuse the form.
		for (int empty = 0; empty < 3; empty++) {
			for (int i = 0; i < 3; i++)
				type(fields[i], i == empty ? "" : "12 rue des Lilas");
			tap(R.id.premiumSuscribe1ContinueTextView);
			MTPopupView popup = (MTPopupView) activity.getMainPopupLayout().getChildAt(0);
			assertTrue(texts(popup).contains(activity.getString(R.string.un_ou_plusieurs_champs)));
			// The popup has to be closed so that the next pass taps the form and not the popup.
			popup.getPopupBottomPositiveTextView().performClick();
			run(1000);
			assertTrue(top() instanceof MTPremiumSuscribe1Fragment);
		}
		// After the last pass only the city is empty, so filling it lets the form through. The
		// street and postal code still hold the street text, so the step checks only that the
		// fields are filled.
		type(R.id.premiumSuscribe1CityEditText, "Lyon");
		tap(R.id.premiumSuscribe1ContinueTextView);
		waitForScreen(MTPremiumSuscribe2Fragment.class);
		tap(R.id.premiumSuscribe2ContinueTextView);
		// Going on without ticking the terms shows an error and stays on step 2.
		assertEquals(View.VISIBLE, view(R.id.premiumSuscribe2ErrorTextView).getVisibility());
		assertTrue(top() instanceof MTPremiumSuscribe2Fragment);

		tap(R.id.premiumSuscribe2TermsCheckImageView);
		tap(R.id.premiumSuscribe2ContinueTextView);
		// shopPage follows the shop's own order page, which does not report a paid order, so step
		// 4 shows its error.
		shopAnswers(shopPage());
		assertEquals(View.VISIBLE, view(R.id.premiumSuscribe4ErrorTextView).getVisibility());
		// Restart goes back to the terms step, and the terms box is not ticked again before
		// continuing.
		tap(R.id.premiumSuscribe4RestartTextView);
		waitForScreen(MTPremiumSuscribe2Fragment.class);
		tap(R.id.premiumSuscribe2ContinueTextView);
		shopAnswers(shopPage());
		tap(R.id.premiumSuscribe4CancelTextView);
		waitForScreen(MTDashboardFragment.class);
		// Cancelling an unpaid order must leave premium off both on the server and in the member
		// held by the activity.
		assertFalse(api("user/current", "").getJSONObject("data").getBoolean("premium"));
		assertFalse(activity.getUser().isPremium());
	}

	@Test
	public void aPaidOrderFlagsTheMemberPremium() throws Exception {
		signedIn();
		openSubscription();
		addressStep();
		tap(R.id.premiumSuscribe2TermsCheckImageView);
		tap(R.id.premiumSuscribe2ContinueTextView);
		// paid: only this test's code can say so
		shopAnswers(server.baseUrl() + "mobileapp/ordersuccess");
		assertEquals(View.VISIBLE, view(R.id.premiumSuscribe4SuccessTextView).getVisibility());
		// The server's premium flag and the stored address are checked after the success screen,
		// so the test waits instead of asserting at once.
		waitFor("premium on the replacement", () -> api("user/current", "").getJSONObject("data").getBoolean("premium"));
		assertTrue(api("user/current", "").getJSONObject("data").getString("address").contains("69001"));
		// The local user row is read again by id to check that the new premium state was saved to
		// the database, not just to memory.
		waitFor("premium stored", () -> MTUserDAO.getUserWithId(activity, activity.getUser().getIdUser()).isPremium());
		tap(R.id.premiumSuscribe4StartTextView);
		waitForScreen(MTPremiumHomeFragment.class);
		run(1000);
		// renewing starts from the address given
		tap(R.id.premiumHomeRenewTextView);
		waitForScreen(MTPremiumSuscribe2Fragment.class);
		activity.onBackPressed();
		waitForScreen(MTPremiumSuscribe1Fragment.class);
		assertEquals("12 rue des Lilas", text(R.id.premiumSuscribe1StreetEditText));
		assertEquals("69001", text(R.id.premiumSuscribe1PostalCodeEditText));
		assertEquals("Lyon", text(R.id.premiumSuscribe1CityEditText));
	}

	@Test
	public void exclusivityCodeAfterTheFirstDevice() throws Exception {
		signedIn();
		// The first paired device is expected to raise the exclusivity code popup.
		pair("BP-1", DeviceType.SPHYGMOMANOMETER, "805A0");
		waitFor("exclusivity popup", () -> activity.getMainPopupLayout().getChildAt(0) instanceof MTPopupExclusivity);
		View popup = activity.getMainPopupLayout().getChildAt(0);
		TextView ok = (TextView) popup.findViewById(R.id.popupBottomPositiveTextView);
		TextView code = (TextView) popup.findViewById(R.id.popupExclusivityEditText);
		TextView info = (TextView) popup.findViewById(R.id.popupExclusivityInfoTextView);
		code.setText("bonjour");
		// A wrong code shows the error text and leaves the button on its validate label, so the
		// popup waits for another try.
		ok.performClick();
		run(500);
		assertEquals(activity.getString(R.string.offre_error), info.getText().toString());
		assertEquals(activity.getString(R.string.valider), ok.getText().toString());

		code.setText("BIENVENUE");
		ok.performClick();
		run(1000);
		assertEquals(activity.getString(R.string.offre_ok), info.getText().toString());
		// the promo server gives one promo per mail: the app's request took it
		String again = MTWebservices.callHttpWithPostBody(MTWebservices.kServicePromo, "{\"email\":\"marie@example.com\"}");
		assertTrue(again, again.contains("already given"));

		// the offer comes with the first device only
		ok.performClick();
		run(3000);
		activity.hidePopup(false);
		pair("PD-1", DeviceType.PEDOMETER, "402A0");
		run(3000);
		// Pairing a second device must not bring the code popup back.
		assertFalse(activity.getMainPopupLayout().getChildAt(0) instanceof MTPopupExclusivity);
	}

	@Test
	public void productCatalogue() throws Exception {
		signedIn();
		tap(R.id.menuProduitsTextView);
		waitForScreen(MTProductHomeFragment.class);
		tap(R.id.produitHomeLinkLayout);
		// The maker link leaves the app with a view intent on the maker's site.
		assertEquals("http://www.maker.example", shadowOf(activity).getNextStartedActivity().getDataString());
		tap(R.id.produitHomePesePersonneImageView);
		waitForScreen(MTProductListFragment.class);
		assertEquals("BODY SCALES", text(R.id.produitListeTypeTextView));
		ViewGroup rows = view(R.id.produitListeParent);
		// Row 1 is opened, so the detail shows the second product in the list.
		assertEquals(3, rows.getChildCount());
		rows.getChildAt(1).performClick();
		waitForScreen(MTProductDetailFragment.class);
		assertEquals("Body composition scale 8+", text(R.id.produitDetailNomTextView));
		assertTrue(shadowOf((WebView) view(R.id.produitDetailPresentationWebView)).getLastLoadDataWithBaseURL().data.contains("water and bone for 8 users"));
		tap(R.id.produitDetailCaracteristiquesTextView);
		assertEquals(View.VISIBLE, view(R.id.produitDetailCaracteristiquesWebView).getVisibility());
		((ViewPager) view(R.id.produitDetailPager)).setCurrentItem(2);
		run(500);
		assertEquals("Body composition scale XL", text(R.id.produitDetailNomTextView));
		// The characteristics tab stays open across pages and loads the new product's sheet.
		assertTrue(shadowOf((WebView) view(R.id.produitDetailCaracteristiquesWebView)).getLastLoadDataWithBaseURL().data.contains("Capacity 200 kg"));
	}

	@Test
	public void helpPagesAndPopups() throws Exception {
		storedAccount("marie@example.com", "secret1");
		api("weight/create", "weight=62&bodyWater=0&boneMass=0&fatMass=0&muscle=0&date=15-Dec-2026 08:00:00");
		launch();
		waitForScreen(MTDashboardFragment.class);
		tap(R.id.viewWeightsImcHeaderLayout);
		waitForScreen(MTDashboardWeightsFragment.class);
		tap(R.id.viewWeightsDetailsTopInfosButton);
		WebView help = (WebView) activity.getMainPopupLayout().findViewById(R.id.popupHelpWebView);
		// The info button shows the weight help text, loaded as data into the popup's web view.
		assertEquals(activity.getString(R.string.overlay_poids), shadowOf(help).getLastLoadDataWithBaseURL().data);
		activity.onBackPressed();
		run(1000);
		// Page i is expected at list position i + 1. Position 0 is not one of these pages, which
		// is why the adapter holds pages.length + 1 = 7 items.
		String[] pages = { "programme-nutrition", "application", "pese-personnes", "traqueurs", "balances", "tensiometres" };
		for (int i = 0; i < pages.length; i++) {
			// The menu is tapped on every pass because opening a FAQ replaces the category list.
			tap(R.id.menuAssistanceTextView);
			waitForScreen(MTAssistFragment.class);
			ListView categories = view(R.id.listViewCategorieAssistance);
			assertEquals(pages.length + 1, categories.getAdapter().getCount());
			categories.performItemClick(null, i + 1, i + 1);
			waitForScreen(MTFragmentFAQ.class);
			assertEquals("http://app.maker.example/fr/faq-" + pages[i] + "-fr", shadowOf((WebView) view(R.id.webViewFaq)).getLastLoadedUrl());
		}
		tap(R.id.menuSynchroniserTextView);
		waitForScreen(MTSynchronisationStep1Fragment.class);
		tap(R.id.synchronisationStep1InfoButton);
		assertTrue(activity.getMainPopupLayout().getChildAt(0) instanceof MTSynchronisationInfoView);
		tap(R.id.viewSynchronisationInfoFermerTextView);
		run(1000);
		// Closing the synchronisation info empties the popup layout completely.
		assertEquals(0, activity.getMainPopupLayout().getChildCount());
	}

	@Test
	public void contactRatingAndSocialLinks() throws Exception {
		// Starting at 9, no rating dialog has appeared after sign-in, and one reopen is enough to
		// bring it up.
		setPreference("nbAppOpenCount", 9);
		signedIn();
		tap(R.id.menuContactTextView);
		// The started intent wraps the mail intent under EXTRA_INTENT, as a chooser does, so the
		// mail is read from that extra.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0].startsWith("contact@support.example"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Contact - "));
		// The subject ends with the app name, then the installed version name and version code
		// read from the package manager, so the expectation follows the build.
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" WellnessCoach " + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName + " (" + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode + ")"));
		assertEquals(activity.getString(R.string.texte_email_contact), mail.getStringExtra(Intent.EXTRA_TEXT));
		tap(R.id.menuFacebookButton);
		assertEquals(activity.getString(R.string.url_facebook), shadowOf(activity).getNextStartedActivity().getDataString());
		tap(R.id.menuYoutubeButton);
		assertEquals("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID/feed", shadowOf(activity).getNextStartedActivity().getDataString());

		assertNull(ShadowDialog.getLatestDialog());
		reopen();
		ShadowDialog.getLatestDialog().findViewById(R.id.noterOpenApp).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.landato.wellnesscoach", market.getDataString());
		// Choosing to rate opens the store page for the package and records that the prompt was
		// shown.
		assertTrue(MTUtils.getSharedPreferenceValueBoolean(activity, "showed"));
	}

	@Test
	public void ratingPromptNotNowThenComment() throws Exception {
		setPreference("nbAppOpenCount", 10);
		signedIn();
		ShadowDialog.getLatestDialog().findViewById(R.id.pasMaintenantOpenApp).performClick();
		// Not now sets the open count back to -5, so the prompt returns only after more openings.
		assertEquals(-5, MTUtils.getSharedPreferenceValueInt(activity, "nbAppOpenCount"));
		reopen();
		// Right after not now, a reopen shows no new dialog, so the count is still only one.
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		// The count is forced back up to 10 so the prompt appears again on the next reopen.
		setPreference("nbAppOpenCount", 10);
		reopen();
		ShadowDialog.getLatestDialog().findViewById(R.id.commentaireOpenApp).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Avis - "));
		assertEquals(activity.getString(R.string.texte_email_erreur), mail.getStringExtra(Intent.EXTRA_TEXT));
		reopen();
		// After the member chooses to comment, a further reopen adds no dialog, so the count stays
		// at two: the one declined and the one commented on.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void offlineTheShopTheLegalNoticeAndTheSocialLinksStayShut() throws Exception {
		signedIn();
		ConnectivityManager networks = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every known network is marked disconnected through the shadow, so no network type still
		// counts as connected.
		for (NetworkInfo n : networks.getAllNetworkInfo())
			shadowOf(networks).setNetworkInfo(n.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, n.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
		// The connectivity broadcast makes the activity read the network state again. Without it,
		// isConnected could still report the earlier state.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		run(1000);
		assertFalse(activity.isConnected());
		activity.onBackPressed();
		run(1000);
		tap(R.id.menuFacebookButton);
		tap(R.id.menuYoutubeButton);
		// Offline, the social buttons start nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		tap(R.id.menuOffresTextView);
		waitForScreen(MTPremiumFragment.class);
		tap(R.id.premiumSouscrireTextView);
		run(1000);
		// Offline, subscribing stays on the offer screen, and below the legal notice stays on
		// settings.
		assertTrue(top() instanceof MTPremiumFragment);
		tap(R.id.menuReglagesTextView);
		waitForScreen(MTReglagesFragment.class);
		tap(R.id.reglagesMentionsTitleLayout);
		run(1000);
		assertTrue(top() instanceof MTReglagesFragment);
	}

	/** The user leaves the app and comes back to it. */
	private void reopen() {
		// Pause then resume gives the activity the same callbacks as leaving the app and coming
		// back. The short run lets work posted by onResume, such as the rating dialog, happen.
		new Instrumentation().callActivityOnPause(activity);
		new Instrumentation().callActivityOnResume(activity);
		run(300);
	}

	@Test
	public void unitsChangeWhatScreensShowAndLegalTextsOpen() throws Exception {
		storedAccount("marie@example.com", "secret1");
		api("weight/create", "weight=62&bodyWater=0&boneMass=0&fatMass=0&muscle=0&date=15-Dec-2026 08:00:00");
		api("tensiometer/create", "heartbeat=70&systolic=125&diastolic=80&date=15-Dec-2026 08:05:00");
		launch();
		waitForScreen(MTDashboardFragment.class);
		// The stored weight and systolic value are first shown in the default kg and mmHg.
		assertEquals("62.00kg", text(R.id.viewWeightsImcWeightsTextView));
		assertEquals("125mmhg", text(R.id.viewTensionSystoliqueValueTextView));

		tap(R.id.menuReglagesTextView);
		waitForScreen(MTReglagesFragment.class);
		tap(R.id.reglagesUnitesTitleLayout);
		// Pounds, feet and kPa are picked, and nothing changes until the choice is saved.
		tap(R.id.reglagesUnitesPoidsLivreTextView);
		tap(R.id.reglagesUnitesTaillePiedTextView);
		tap(R.id.reglagesUnitesPressionkPaTextView);
		tap(R.id.reglagesUnitesEnregistrerTextView);
		tap(R.id.menuDashboardTextView);
		waitForScreen(MTDashboardFragment.class);
		// 62 kg × 2.20462 ≈ 136.686, shown as 136.69 lb. The systolic 125 mmHg × 0.1333 ≈ 16.7 kPa
		// is expected as 16, so the expectation has no rounding up.
		assertEquals("136.69lb", text(R.id.viewWeightsImcWeightsTextView));
		assertEquals("16kpa", text(R.id.viewTensionSystoliqueValueTextView));
		tap(R.id.menuUtilisateurLayout);
		waitForScreen(MTUpdateUserFragment.class);
		// With height in feet the profile shows the member's height in inches.
		assertEquals("64 in", text(R.id.updateUserSizeTextView));

		tap(R.id.menuReglagesTextView);
		waitForScreen(MTReglagesFragment.class);
		tap(R.id.reglagesMentionsTitleLayout);
		waitForScreen(MTMentionsFragment.class);
		assertEquals(activity.getString(R.string.url_mentions_legales), shadowOf((WebView) view(R.id.mentionsWebView)).getLastLoadedUrl());
		openSubscription();
		addressStep();
		// The terms link opens the sales terms page in the app's web view.
		tap(R.id.premiumSuscribe2TermsTextView);
		waitForScreen(MTCgvFragment.class);
		assertEquals(activity.getString(R.string.url_cgv), shadowOf((WebView) view(R.id.cgvWebView)).getLastLoadedUrl());
	}

	@Test
	public void charterFromTheSignInScreen() throws Exception {
		// With this preference set, launch is expected to reach the sign-in screen directly.
		setPreference("landato_tuto_loaded", true);
		launch();
		waitForScreen(MTConnexionFragment.class);
		tap(R.id.connexionCharteTextView);
		assertEquals(activity.getString(R.string.charte_engagement_texte), text(R.id.popupCharteTextView));
	}

	@Test
	public void linksInTheLegalNoticeLeaveTheApp() throws Exception {
		signedIn();
		tap(R.id.menuReglagesTextView);
		waitForScreen(MTReglagesFragment.class);
		tap(R.id.reglagesMentionsTitleLayout);
		waitForScreen(MTMentionsFragment.class);
		WebView web = view(R.id.mentionsWebView);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A mailto link is taken over by the app, which returns true and opens a mail to the given
		// address.
		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:dpo@maker.example"));
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("dpo@maker.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// Phone links start a call, not a dial, and the spaces are taken out of the number:
		// "tel:01 23 45 67 89" becomes "tel:0123456789".
		client.shouldOverrideUrlLoading(web, "tel:01 23 45 67 89");
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0123456789", call.getDataString());
		// Any other link is handed to an outside view intent on the same address.
		client.shouldOverrideUrlLoading(web, "http://app.maker.example/cnil");
		assertEquals("http://app.maker.example/cnil", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	/**
	 * Puts a device with the given id, type and name within range of the BLE manager, then walks
	 * the synchronisation screens from step 1 to step 4. Bluetooth must be on, or the scan cannot
	 * start. The id is used as both the device id and the broadcast id.
	 */
	private void pair(String id, DeviceType type, String name) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		LsDeviceInfo device = new LsDeviceInfo();
		device.setDeviceId(id);
		device.setBroadcastID(id);
		device.setDeviceType(type.getCode());
		device.setDeviceName(name);
		// The device has to be in range before the scan starts, so this comes before the
		// navigation.
		LsBleManager.newInstance().putInRange(device);
		tap(R.id.menuSynchroniserTextView);
		waitForScreen(MTSynchronisationStep1Fragment.class);
		tap(R.id.synchronisationStep1DemarrerTextView);
		waitForScreen(MTSynchronisationStep3Fragment.class);
		// Picking the listed devices pairs the one put in range and ends on step 4.
		tap(R.id.synchronisationStep3AppareilsLayout);
		waitForScreen(MTSynchronisationStep4Fragment.class);
	}

	/** Fills the order's address and goes on to the terms. */
	private void addressStep() {
		type(R.id.premiumSuscribe1StreetEditText, "12 rue des Lilas");
		type(R.id.premiumSuscribe1PostalCodeEditText, "69001");
		type(R.id.premiumSuscribe1CityEditText, "Lyon");
		tap(R.id.premiumSuscribe1ContinueTextView);
		waitForScreen(MTPremiumSuscribe2Fragment.class);
	}

	/**
	 * Opens the subscription from the offers menu and stops at the address form, which addressStep
	 * fills.
	 */
	private void openSubscription() {
		tap(R.id.menuOffresTextView);
		waitForScreen(MTPremiumFragment.class);
		tap(R.id.premiumSouscrireTextView);
		waitForScreen(MTPremiumSuscribe1Fragment.class);
	}

	/** What the shop's order page sends the web view on to. */
	private String shopPage() {
		// An empty JSON body is posted to the order service. The first relative link, href="/a/b",
		// becomes baseUrl + "a/b". If no link is found, the assertion fails and shows the whole
		// page as its message.
		String page = MTWebservices.callHttpWithPostBody(MTPremiumSuscribe3Fragment.kServiceOrder, "{}");
		Matcher next = Pattern.compile("href=\"/([^\"]+)\"").matcher(page);
		assertTrue(page, next.find());
		return server.baseUrl() + next.group(1);
	}

	/** The shop page's web view navigates to url, as a browser would after the order was posted. */
	private void shopAnswers(String url) {
		// Step 3 must be on top before its web view is looked up. The client is called directly
		// because the web view loads nothing itself here.
		waitForScreen(MTPremiumSuscribe3Fragment.class);
		WebView web = view(R.id.premiumSuscribe3WebView);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		waitForScreen(MTPremiumSuscribe4Fragment.class);
	}

	/** Calls the replacement as marie@example.com and gives its answer. */
	private JSONObject api(String service, String form) throws Exception {
		// Logs in again on each call. The token taken from the login's "data" is put before the
		// form fields, so an empty form leaves a trailing "&".
		String login = MTWebservices.callHttpWithPostBody(MTWebservices.kApiHost + "user/login", "name=marie@example.com&password=secret1");
		String token = new JSONObject(login).getString("data");
		return new JSONObject(MTWebservices.callHttpWithPostBody(MTWebservices.kApiHost + service, "token=" + token + "&" + form));
	}

	/** Every text shown inside the group. */
	private static String texts(android.view.View v) {
		// Every TextView adds its text and a newline, including subclasses such as buttons and
		// edit texts.
		if (v instanceof TextView)
			return ((TextView) v).getText() + "\n";
		// Groups add their children's texts depth first, in child order. Views that are neither a
		// TextView nor a group add nothing.
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
