package com.landato.wellnesscoach.jobs;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.landato.wellnesscoach.AppTest;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.fragments.MTDashboardFragment;
import com.landato.wellnesscoach.fragments.MTDashboardWeightsFragment;
import com.landato.wellnesscoach.views.MTAddWeightsView;
import com.landato.wellnesscoach.views.MTPopupNoDatas;
import com.landato.wellnesscoach.views.MTSleepView;
import com.landato.wellnesscoach.webservices.MTWebservices;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J15 to J24: dashboard and health tracking. */
public class TrackingTest extends AppTest {

	@Test
	public void dashboardShowsTheReplacementsDataAndOffersEntryWithout() throws Exception {
		storedAccount("marie@example.com", "secret1");
		store("weight", "weight=70.5&fatMass=22&muscle=30&boneMass=3&bodyWater=55&date=" + day(-1));
		store("tensiometer", "heartbeat=72&systolic=121&diastolic=79&date=" + day(-1));
		launch();
		waitForScreen(MTDashboardFragment.class);
		waitFor("weight tile", () -> text(R.id.viewWeightsImcWeightsTextView).contains("70"));
		assertEquals("121mmhg", text(R.id.viewTensionSystoliqueValueTextView));
		assertEquals("72bpm", text(R.id.viewTensionRythmeCardiaqueValueTextView));
		find(MTSleepView.class).findViewById(R.id.viewSleepHeaderLayout).performClick();
		run(500);
		assertNotNull(find(MTPopupNoDatas.class));
		screenshot("j15");
	}

	@Test
	public void weightIsAddedShownListedAndDeleted() throws Exception {
		signedInWith("weight", "weight=70.5&fatMass=22&muscle=30&boneMass=3&bodyWater=55&date=" + day(-3));
		view(R.id.viewWeightsImcHeaderLayout).performClick();
		waitForScreen(MTDashboardWeightsFragment.class);
		tap(R.id.dashboardWeightsTopAccessory);
		tap(R.id.viewAddWeightsDateHierTextView);
		pickWeight(72, 3);
		tap(R.id.viewAddWeightsAjouterMesureTextView);
		waitFor("the new weight", () -> text(R.id.dashboardWeightsValueTopTextView).startsWith("72.30"));
		assertTrue(read("weight").contains("\"weight\":72.3,"));
		assertTrue(text(R.id.viewWeightsDetailsValueTopTextView).length() > 1);
		tap(R.id.navGraphsListButton);
		tap(R.id.viewParentGraphsListDeleteButton);
		screenshot("j17");
		ListView list = view(R.id.viewParentGraphsListView);
		assertEquals(2, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.adapterGraphsWeightCrossImageView).performClick();
		run(500);
		tap(R.id.viewDeleteBottomConfirmTextView);
		waitFor("the deletion", () -> !read("weight").contains("72.3"));
		waitFor("the old weight back", () -> text(R.id.dashboardWeightsValueTopTextView).startsWith("70.50"));
	}

	/** Picks whole and tenth values in the add-weight dialog as the user would. */
	private void pickWeight(int whole, int tenths) {
		tap(R.id.viewAddWeightsMesureButtonLayout);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		NumberPicker left = (NumberPicker) dialog.findViewById(R.id.dialogMultipleLeftPicker), right = (NumberPicker) dialog.findViewById(R.id.dialogMultipleRightPicker);
		left.setValue(whole);
		right.setValue(tenths);
		MTAddWeightsView add = find(MTAddWeightsView.class);
		add.onValueChange(left, 0, whole);
		add.onValueChange(right, 0, tenths);
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		run(300);
	}

	private void signedInWith(String kind, String... records) {
		storedAccount("marie@example.com", "secret1");
		for (String r : records)
			store(kind, r);
		launch();
		waitForScreen(MTDashboardFragment.class);
		run(2000);
	}

	private String read(String kind) {
		return MTWebservices.callHttpWithPostBody(MTWebservices.kApiHost + kind + "/read", "token=" + token());
	}

	private String token() {
		String login = MTWebservices.callHttpWithPostBody(MTWebservices.kApiHost + "user/login", "name=marie@example.com&password=secret1");
		return login.replaceAll(".*\"data\":\"([^\"]*)\".*", "$1");
	}

	/** Stores a record of that kind on the replacement for marie, as the app would post it. */
	private void store(String kind, String fields) {
		MTWebservices.callHttpWithPostBody(MTWebservices.kApiHost + kind + "/create", "token=" + token() + "&" + fields);
	}

	/** A date the given number of days from now, in the app's posted form. */
	private static String day(int days) {
		return new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + days * 86400000L));
	}

	/** The first shown view of that class on screen. */
	private <T extends View> T find(Class<T> type) {
		return find(activity.getWindow().getDecorView(), type);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return (T) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
