package com.landato.wellnesscoach.jobs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landato.wellnesscoach.AppTest;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.fragments.MTDashboardFragment;
import com.landato.wellnesscoach.fragments.MTDashboardWeightsFragment;
import com.landato.wellnesscoach.views.MTPopupNoDatas;
import com.landato.wellnesscoach.views.MTSleepView;
import com.landato.wellnesscoach.webservices.MTWebservices;

import org.junit.Test;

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

	/** Stores a record of that kind on the replacement for marie, as the app would post it. */
	private void store(String kind, String fields) {
		String login = MTWebservices.callHttpWithPostBody(MTWebservices.kApiHost + "user/login", "name=marie@example.com&password=secret1");
		String token = login.replaceAll(".*\"data\":\"([^\"]*)\".*", "$1");
		MTWebservices.callHttpWithPostBody(MTWebservices.kApiHost + kind + "/create", "token=" + token + "&" + fields);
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
