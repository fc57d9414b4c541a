/*
 * End-to-end Robolectric tests of the dashboard and its weight, blood pressure, steps, sleep,
 * nutrition and alarm screens. Each test first stores records for the test account through the
 * webservice create endpoints, then launches the app and opens the dashboard with signedInWith. It
 * then drives the app through taps, picker dialogs, seek bars and synthetic touches. Results are
 * checked both on screen and in what the read endpoint returns. Tracker tests call pairedTracker
 * before signing in, so the device row and the in-range tracker exist when the app starts, and
 * then feed PedometerData through LsBleManager.sendData.
 */
package com.landato.wellnesscoach.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.landato.wellnesscoach.AppTest;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.detections.MTDeviceContentProvider;
import com.landato.wellnesscoach.fragments.MTDashboardFormFragment;
import com.landato.wellnesscoach.fragments.MTDashboardFragment;
import com.landato.wellnesscoach.fragments.MTDashboardPositionFragment;
import com.landato.wellnesscoach.fragments.MTDashboardSleepFragment;
import com.landato.wellnesscoach.fragments.MTDashboardTensionFragment;
import com.landato.wellnesscoach.fragments.MTDashboardWeightsFragment;
import com.landato.wellnesscoach.models.MTComment;
import com.landato.wellnesscoach.sqlite.MTAlarmDAO;
import com.landato.wellnesscoach.sqlite.MTCommentDAO;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.sqlite.MTTrophyConfigurationDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.views.MTAddTensionView;
import com.landato.wellnesscoach.views.MTAddWeightsView;
import com.landato.wellnesscoach.views.MTCustomProgressView;
import com.landato.wellnesscoach.views.MTGraphTensionDrawView;
import com.landato.wellnesscoach.views.MTGraphTensionView;
import com.landato.wellnesscoach.views.MTPopupNoDatas;
import com.landato.wellnesscoach.views.MTSleepView;
import com.landato.wellnesscoach.views.MTTensionView;
import com.landato.wellnesscoach.views.MTWeightsIMCView;
import com.landato.wellnesscoach.webservices.MTWebservices;
import com.landato.wellnesscoach.wheel.WheelView;
import com.lifesense.ble.LsBleManager;
import com.lifesense.ble.bean.LsDeviceInfo;
import com.lifesense.ble.bean.PedometerAlarmClock;
import com.lifesense.ble.bean.PedometerData;
import com.lifesense.ble.commom.DeviceType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dashboard and health tracking. */
public class TrackingTest extends AppTest {

	@Test
	public void dashboardShowsTheReplacementsDataAndOffersEntryWithout() throws Exception {
		// The account and both records are stored before launch, so the dashboard's first load
		// already has them; day(-1) keeps each record in the past.
		storedAccount("marie@example.com", "secret1");
		store("weight", "weight=70.5&fatMass=22&muscle=30&boneMass=3&bodyWater=55&date=" + day(-1));
		store("tensiometer", "heartbeat=72&systolic=121&diastolic=79&date=" + day(-1));
		launch();
		waitForScreen(MTDashboardFragment.class);
		// The weight tile fills asynchronously, so this waits for it; the blood pressure values
		// after it are then read directly.
		waitFor("weight tile", () -> text(R.id.viewWeightsImcWeightsTextView).contains("70"));
		assertEquals("121mmhg", text(R.id.viewTensionSystoliqueValueTextView));
		assertEquals("72bpm", text(R.id.viewTensionRythmeCardiaqueValueTextView));
		// No sleep record was stored, so opening the sleep tile has nothing to show and must raise
		// the no-data popup instead of a screen.
		find(MTSleepView.class).findViewById(R.id.viewSleepHeaderLayout).performClick();
		run(500);
		assertNotNull(find(MTPopupNoDatas.class));
	}

	@Test
	public void tilesAreReorderedAndHidden() throws Exception {
		signedIn();
		tap(R.id.dashboardUserListButton);
		waitForScreen(MTDashboardPositionFragment.class);
		// Two drags through the handle-driven list: position 4 to 0, then 2 to 5. Saving should
		// leave sleep first and weights second, and the blood pressure tile must be gone from the
		// dashboard.
		drag(4, 0);
		drag(2, 5);
		// The save control is looked up by its visible text, in whatever case the layout shows it,
		// since withText compares upper-cased strings.
		View save = withText(top().getView(), top().getString(R.string.enregistrer));
		save.performClick();
		waitForScreen(MTDashboardFragment.class);
		ViewGroup tiles = view(R.id.dashboardViewsLayout);
		assertTrue(tiles.getChildAt(0) instanceof MTSleepView);
		assertTrue(tiles.getChildAt(1) instanceof MTWeightsIMCView);
		assertNull(find(MTTensionView.class));
	}

	/** Drags the row at one position of the tile list by its handle and drops it on another. */
	private void drag(int from, int to) {
		ListView list = (ListView) top().getView().findViewById(R.id.dashboardPositionListView);
		// Child indexes of a ListView count header views, so the header count is added to turn
		// list positions into child positions.
		View row = list.getChildAt(from + list.getHeaderViewsCount()), target = list.getChildAt(to + list.getHeaderViewsCount());
		float x = list.getWidth() / 2f;
		// Down, move and up share one down time and carry increasing event times of 0, 10 and 20
		// ms. All three use the list's horizontal centre and the vertical centre of the rows, so
		// the list reads one continuous drag.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, row.getTop() + row.getHeight() / 2f, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, target.getTop() + target.getHeight() / 2f, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, target.getTop() + target.getHeight() / 2f, 0));
		// Lets the list settle the drop before the next drag reads row positions again.
		run(300);
	}

	/**
	 * Depth-first search in child order that returns the first TextView containing the text,
	 * ignoring case, or null when none does.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().toUpperCase().contains(text.toUpperCase()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void weightIsAddedShownListedAndDeleted() throws Exception {
		// One weight of 70.5 kg three days back, so the new entry below becomes the latest.
		signedInWith("weight", "weight=70.5&fatMass=22&muscle=30&boneMass=3&bodyWater=55&date=" + day(-3));
		view(R.id.viewWeightsImcHeaderLayout).performClick();
		waitForScreen(MTDashboardWeightsFragment.class);
		tap(R.id.dashboardWeightsTopAccessory);
		tap(R.id.viewAddWeightsDateHierTextView);
		// Fills the two pickers with 72 and 3, which the app shows as 72.30. pick also calls the
		// view's listener because setting a NumberPicker value in code does not notify it.
		pick(R.id.viewAddWeightsMesureButtonLayout, find(MTAddWeightsView.class), 72, 3);
		tap(R.id.viewAddWeightsAjouterMesureTextView);
		waitFor("the new weight", () -> text(R.id.dashboardWeightsValueTopTextView).startsWith("72.30"));
		assertTrue(read("weight").contains("\"weight\":72.3,"));
		// The asserted figures fit a height where h² = 2.7225 (1.65 m): 72.3 / 2.7225 = 26.56,
		// shown as 26.6.
		assertEquals("IMC 26.6", text(R.id.viewWeightsDetailsTextView));
		// After the new row is deleted, the server must no longer hold 72.3, and the screen must
		// fall back to the older 70.5 record.
		deleteFirstListed(R.id.adapterGraphsWeightCrossImageView);
		waitFor("the deletion", () -> !read("weight").contains("72.3"));
		waitFor("the old weight back", () -> text(R.id.dashboardWeightsValueTopTextView).startsWith("70.50"));
	}

	@Test
	public void bloodPressureIsAddedAveragedAndDeleted() throws Exception {
		// The stored reading is moved to 00:10:00 today, so it shares the day with the new one and
		// both enter the averages.
		signedInWith("tensiometer", "heartbeat=70&systolic=120&diastolic=80&date=" + day(0).replaceAll("..:..:..$", "00:10:00"));
		view(R.id.viewTensionHeaderLayout).performClick();
		waitForScreen(MTDashboardTensionFragment.class);
		tap(R.id.dashboardTensionTopAccessory);
		MTAddTensionView add = find(MTAddTensionView.class);
		pick(R.id.viewAddTensionMesureSystoliqueButtonLayout, add, 140);
		pick(R.id.viewAddTensionMesureDiastoliqueButtonLayout, add, 90);
		((SeekBar) view(R.id.viewAddTensionSeekbar)).setProgress(80 - 30);
		// The heart rate bar is set to 80 - 30 = 50, which yields 80 bpm for a bar that starts at
		// 30.
		tap(R.id.viewAddTensionAjouterTextView);
		// Averages of the two readings: systolic (120 + 140) / 2 = 130, diastolic (80 + 90) / 2 =
		// 85, heart rate (70 + 80) / 2 = 75.
		waitFor("the averages", () -> onTop(R.id.viewTensionSystoliqueValueTextView).equals("130mmhg"));
		assertEquals("85mmhg", onTop(R.id.viewTensionDiastoliqueValueTextView));
		assertEquals("75bpm", onTop(R.id.viewTensionRythmeCardiaqueValueTextView));
		assertTrue(read("tensiometer").contains("\"systolic\":140"));
		deleteFirstListed(R.id.adapterGraphsTensionCrossImageView);
		waitFor("the deletion", () -> !read("tensiometer").contains("140"));
	}

	@Test
	public void trackerStepsShowByHourAndPeriod() throws Exception {
		// The device must be paired and in range before launch so the app picks up the tracker's
		// data.
		pairedTracker();
		signedInWith("pedometer");
		// Two hourly records today; the activity screen must show their sum, 1000 + 2500 = 3500
		// steps.
		steps(today() + " 08:00:00", 1000, 800, 40);
		steps(today() + " 10:00:00", 2500, 2000, 110);
		waitFor("the tracker's records on the replacement", () -> read("pedometer").contains("\"step\":2500"));
		// A zero on the tile means the tracker data has not reached it yet.
		waitFor("the tile refreshed", () -> !text(R.id.viewFormPasValueTextView).startsWith("0"));
		// The refresh started by the tracker data can still show a loader or popups that would
		// swallow the taps below.
		refreshEnds();
		view(R.id.viewFormHeaderLayout).performClick();
		waitForScreen(MTDashboardFormFragment.class);
		// All non-digits are stripped, so any separator or unit the screen adds does not matter.
		assertEquals("3500", onTop(R.id.viewFormActivityPasValueTextView).replaceAll("\\D", ""));
		// a steps target, followed on the dashboard tile
		top().getView().findViewById(R.id.viewTargetFormTopEditImageView).performClick();
		run(500);
		((SeekBar) view(R.id.popupTargetFormSeekbar)).setProgress(5000);
		// Setting the bar to 5000 is taken as a 5000-step target once confirmed. Trophy popups
		// that the new target may raise are closed before navigating back.
		tap(R.id.popupBottomPositiveTextView);
		closeTrophies();
		tap(R.id.navBackButtonLayout);
		waitForScreen(MTDashboardFragment.class);
		assertTrue(text(R.id.viewFormCibleTextView).endsWith(" 5000 pas par jour"));
		// Category 2 holds the steps target, read back from local storage rather than from the
		// screen.
		assertEquals(5000, (int) MTTargetDAO.getTargetForUserAndCategory(activity, activity.getUser(), 2).getValue());
		assertTrue(view(R.id.viewFormProgressBar).isShown());
	}

	@Test
	public void sleepNightIsAddedDetailedAndDeleted() throws Exception {
		pairedTracker();
		signedInWith("sleep");
		view(R.id.viewSleepHeaderLayout).performClick();
		waitForScreen(MTDashboardSleepFragment.class);
		// Opens the alarm form first and closes it by its cross, so the sleep entry form is
		// reached with the alarm screen out of the way.
		tap(R.id.dashboardSleepTopReveil);
		tap(R.id.viewAddAlarmTopCross);
		run(1000);
		// Bedtime 00:20 and wake time 07:05, which make a 6.75-hour night.
		time(R.id.viewAddSleepCoucherButtonLayout, 0, 20);
		time(R.id.viewAddSleepLeverButtonLayout, 7, 5);
		tap(R.id.viewAddSleepDateAujourdhuiTextView);
		tap(R.id.viewAddSleepAjouterMesureTextView);
		waitFor("the night", () -> read("sleep").contains("\"sleepTime\":6.75"));
		String night = read("sleep");
		// Times are stored in seconds from the start of the previous day: 86400 + 20 × 60 = 87600
		// for 00:20, and 86400 + 7 × 3600 + 5 × 60 = 111900 for 07:05.
		assertTrue(night, night.contains("\"bedtimeInt\":87600") && night.contains("\"sunriseInt\":111900"));
		run(1000);
		top().getView().findViewById(R.id.navGraphsWeekTextView).performClick();
		run(1000);
		assertEquals("6 heures 45 minutes", onTop(R.id.viewSleepDetailsTimeTextView));
		// The details show 6.75 hours as hours and minutes, and the two times in the app's 00h20
		// form.
		assertEquals("00h20 07h05", onTop(R.id.viewSleepDetailsCoucherValueTextView) + " " + onTop(R.id.viewSleepDetailsLeverValueTextView));
		deleteFirstListed(R.id.adapterGraphsSleepCrossImageView);
		waitFor("the deletion", () -> !read("sleep").contains("sleepTime"));
	}

	@Test
	public void aPastNightShowsItsOwnFiguresAndTheLandscapeListTheNights() throws Exception {
		// Dates are built in the app's posted dd-MMM-yyyy form, with English month names whatever
		// the device locale.
		SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
		// Two nights. Today's runs from 84600 s (23:30) to 108000 s (06:00 the next day), 6.5
		// hours. Yesterday's runs from 81000 s (22:30) to 109800 s (06:30), 8 hours.
		signedInWith("sleep", "sleepTime=6.5&bedtimeInt=84600&sunriseInt=108000&date=" + format.format(new Date()) + " 06:00:00",
				"sleepTime=8&bedtimeInt=81000&sunriseInt=109800&date=" + format.format(new Date(System.currentTimeMillis() - 86400000L)) + " 06:30:00");
		view(R.id.viewSleepHeaderLayout).performClick();
		waitForScreen(MTDashboardSleepFragment.class);
		run(1000);
		assertEquals("6 heures 30 minutes", onTop(R.id.viewSleepDetailsTimeTextView));
		// Stepping one period back must show yesterday's own 8 hours, not today's figures.
		top().getView().findViewById(R.id.viewParentGraphsContentHeaderBeforeButton).performClick();
		run(1000);
		assertEquals("8 heures 00 minute", onTop(R.id.viewSleepDetailsTimeTextView));
		// In landscape the list view of the graph must count both stored nights. The test turns
		// back to portrait so the window size is restored.
		rotate("w568dp-h320dp-land");
		ViewGroup graph = view(R.id.mainGraphLayout);
		graph.findViewById(R.id.navGraphsListButton).performClick();
		run(300);
		assertEquals(2, ((ListView) graph.findViewById(R.id.viewParentGraphsListView)).getAdapter().getCount());
		rotate("w320dp-h568dp-port");
	}

	@Test
	public void trackerNightShowsDeepLightAndAwake() throws Exception {
		pairedTracker();
		signedInWith("sleep");
		// The night starts on the previous day, so its first record uses yesterday's date and the
		// rest use today's.
		String night = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - 86400000L));
		// Six status and intensity samples from 23:00 to 06:00, sent as the tracker would; the app
		// builds one night from them.
		sleep(night + " 23:00:00", 1, 2);
		sleep(today() + " 01:00:00", 2, 0);
		sleep(today() + " 02:00:00", 2, 0);
		sleep(today() + " 03:00:00", 2, 2);
		sleep(today() + " 04:00:00", 2, 4);
		sleep(today() + " 06:00:00", 3, 2);
		// Waits on the local sleep table, where the synchronised night lands.
		waitFor("the night stored", () -> MTSleepDAO.getSleepsForUser(activity, activity.getUser(), false).size() > 0);
		refreshEnds();
		view(R.id.viewSleepHeaderLayout).performClick();
		waitForScreen(MTDashboardSleepFragment.class);
		run(1000);
		ViewGroup circles = (ViewGroup) top().getView().findViewById(R.id.viewSleepDetailsCircleLayout);
		String shares = "";
		for (int i = 0; i < circles.getChildCount(); i++)
			shares += ((MTCustomProgressView) circles.getChildAt(i)).getText() + " ";
		// With six samples the shares come in sixths: one sixth shows as 16%, three as 50% and two
		// as 33%, which matches truncation rather than rounding.
		assertEquals("awake, light, deep", "16% 50% 33% ", shares);
		// a sleep target of 8 hours a night
		top().getView().findViewById(R.id.viewTargetSleepTopEditImageView).performClick();
		run(500);
		((SeekBar) view(R.id.popupTargetSleepSeekbar)).setProgress(8 - 1);
		// The sleep bar starts at 1 hour, so progress 8 - 1 sets 8 hours; category 3 holds the
		// sleep target.
		tap(R.id.popupBottomPositiveTextView);
		closeTrophies();
		assertEquals(8, (int) MTTargetDAO.getTargetForUserAndCategory(activity, activity.getUser(), 3).getValue());
		assertEquals("Dormir au moins 8 heures par nuit", onTop(R.id.viewTargetSleepGoalTitleTextView));
	}

	/**
	 * Builds one sleep sample for the device id that pairedTracker registers and asserts that the
	 * BLE manager accepted it.
	 */
	private static void sleep(String date, int status, int intensity) {
		PedometerData data = new PedometerData();
		data.setDeviceId("tracker1");
		data.setDate(date);
		data.setSleepStatus(status);
		data.setIntensityLevel(intensity);
		assertTrue(LsBleManager.newInstance().sendData(data));
	}

	/** Sets a time through the picker dialog a button opens. */
	private void time(int button, int hour, int minute) {
		tap(button);
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		run(300);
	}

	/** The "405A0" activity tracker, paired as the synchronisation stores it, and in range. */
	private void pairedTracker() {
		// The device id and broadcast id match the deviceId set on every PedometerData this class
		// sends.
		LsDeviceInfo tracker = new LsDeviceInfo();
		tracker.setDeviceId("tracker1");
		tracker.setBroadcastID("tracker1");
		tracker.setDeviceName("405A0");
		tracker.setDeviceType(DeviceType.PEDOMETER.getCode());
		tracker.setProtocolType("A2");
		// The same device is written to the app's device provider, with the column names it reads
		// and user number 1, so the app treats it as paired.
		ContentValues values = new ContentValues();
		values.put("device_name", "405A0");
		values.put("device_brocastID", "tracker1");
		values.put("device_id", "tracker1");
		values.put("device_type", tracker.getDeviceType());
		values.put("protocol_type", "A2");
		values.put("user_number", 1);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MTDeviceContentProvider.CONTENT_URI, values);
		// After this the BLE manager reports the tracker as in range.
		LsBleManager.newInstance().putInRange(tracker);
	}

	/**
	 * Builds one step record for the paired tracker with a fixed exercise time of 30, and asserts
	 * that the BLE manager accepted it.
	 */
	private static void steps(String date, int steps, int metres, double kcal) {
		PedometerData data = new PedometerData();
		data.setDeviceId("tracker1");
		data.setDate(date);
		data.setWalkSteps(steps);
		data.setDistance(metres);
		data.setCalories(kcal);
		data.setExerciseTime(30);
		assertTrue(LsBleManager.newInstance().sendData(data));
	}

	/**
	 * Today's date in the yyyy-MM-dd form used by the tracker records.
	 */
	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
	}

	@Test
	public void historyByPeriodLandscapeGraphAndComment() throws Exception {
		// One weight 40 days back and one yesterday, so the week, month, year and all-time periods
		// cover different spans.
		signedInWith("weight", "weight=71&date=" + day(-40), "weight=70&date=" + day(-1));
		view(R.id.viewWeightsImcHeaderLayout).performClick();
		waitForScreen(MTDashboardWeightsFragment.class);
		run(1000);
		Set<String> shown = new HashSet<String>();
		// Each period tab is clicked in turn and the header date text is collected; four distinct
		// texts prove that each period labels its range differently.
		for (int period : new int[] { R.id.navGraphsWeekTextView, R.id.navGraphsMonthTextView, R.id.navGraphsYearTextView, R.id.navGraphsAllTextView }) {
			top().getView().findViewById(period).performClick();
			run(500);
			shown.add(onTop(R.id.viewParentGraphsContentHeaderDateTextView));
		}
		assertEquals(shown.toString(), 4, shown.size());

		rotate("w568dp-h320dp-land");
		ViewGroup graph = view(R.id.mainGraphLayout);
		// The graph layout exists only in landscape use; in landscape it must be shown with its
		// date header filled.
		assertTrue(graph.isShown() && onTop(R.id.viewParentGraphsContentHeaderDateTextView).length() > 0);
		// The current year must appear somewhere in the landscape graph.
		assertTrue(withText(graph, new SimpleDateFormat("yyyy").format(new Date())) != null);
		rotate("w320dp-h568dp-port");
		assertEquals(View.GONE, graph.getVisibility());

		// Adds a comment dated yesterday. It is read back as the first comment of category 1, the
		// weight category, and its date starts with yesterday in dd/MM/yyyy.
		top().getView().findViewById(R.id.viewParentGraphsContentHeaderMessageButton).performClick();
		run(500);
		tap(R.id.viewCommentDateYesterdayTextView);
		type(R.id.viewCommentEditText, "Repas de fête");
		tap(R.id.viewCommentBottomAddTextView);
		MTComment note = MTCommentDAO.getCommentsForUserAndCategory(activity, activity.getUser(), 1).get(0);
		assertEquals("Repas de fête", note.getMessage());
		assertTrue(note.getDateData().startsWith(new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() - 86400000L))));
	}

	@Test
	public void weightTargetIsSetChangedAndFollowed() throws Exception {
		// A single 60 kg weight, with targets checked against the same height as the weight test.
		signedInWith("weight", "weight=60&date=" + day(-1));
		view(R.id.viewWeightsImcHeaderLayout).performClick();
		waitForScreen(MTDashboardWeightsFragment.class);
		// A BMI target of 20 is 20 × 2.7225 = 54.45 kg, shown as 54 kg; 60 - 54.45 = 5.55 kg
		// remain.
		targetBmi(200);
		assertEquals("ATTEINDRE 54kg", onTop(R.id.viewTargetWeightGoalTitleTextView));
		assertTrue(onTop(R.id.viewTargetWeightGoalResteTextView).contains("5.55 kg"));
		// Raising the target to BMI 21 gives 57.17 kg, leaving 60 - 57.17 = 2.83 kg. The dashboard
		// tile must then show a target starting with 57.
		targetBmi(210);
		assertTrue(onTop(R.id.viewTargetWeightGoalResteTextView).contains("2.83 kg"));
		tap(R.id.navBackButtonLayout);
		waitForScreen(MTDashboardFragment.class);
		waitFor("the target on the tile", () -> text(R.id.viewWeightsImcTopCibleValueTextView).startsWith("57"));
	}

	/** Sets the weight target on the BMI bar (BMI x 10) and confirms. */
	private void targetBmi(int bmiTimesTen) {
		// The BMI bar starts at 13.0, so a BMI of 20.0 (200) is progress 70.
		top().getView().findViewById(R.id.viewTargetWeightTopEditImageView).performClick();
		run(500);
		((SeekBar) view(R.id.popupTargetWeightSeekbar)).setProgress(bmiTimesTen - 130);
		tap(R.id.popupBottomPositiveTextView);
		run(500);
		closeTrophies();
	}

	/** Waits for the refresh that the tracker's data start (loader and popups) to end. */
	private void refreshEnds() {
		run(500);
		// The refresh counts as over only when no popup is left in the main popup layout and the
		// loading layout is not visible.
		waitFor("the refresh to end", () -> activity.getMainPopupLayout().getChildCount() == 0 && activity.getMainLoadLayout().getVisibility() != View.VISIBLE);
	}

	/**
	 * Each tap on a trophy popup's background closes one; the loop repeats while another is still
	 * shown, so stacked trophies are all cleared.
	 */
	private void closeTrophies() {
		while (view(R.id.popupTropheeBackgroundView) != null)
			tap(R.id.popupTropheeBackgroundView);
	}

	@Test
	public void wakeAlarmsAreWrittenToTheTracker() throws Exception {
		pairedTracker();
		signedInWith("sleep");
		view(R.id.viewSleepHeaderLayout).performClick();
		waitForScreen(MTDashboardSleepFragment.class);
		tap(R.id.dashboardSleepTopReveil);
		// The first alarm, 07:30 with recurrence item 0, must reach the tracker as its first alarm
		// slot.
		alarm(R.id.viewAddAlarmAddReveilTextView, 7, 30, 0);
		PedometerAlarmClock clock = LsBleManager.newInstance().getPedometerAlarmClock();
		assertEquals("tracker1", clock.getDeviceId());
		// Recurrence item 0 sets the five lowest day bits, 1 + 2 + 4 + 8 + 16 = 31.
		assertEquals(1 + 2 + 4 + 8 + 16, clock.getDay1());
		assertEquals(7 * 60 + 30, clock.getHour1() * 60 + clock.getMinute1());
		// Three more alarms at 8, 9 and 10 o'clock with recurrence item 1. With four alarms the
		// fourth slot's switch reads 4 and the add button hides, so the form takes four alarms.
		for (int hour = 8; hour <= 10; hour++)
			alarm(R.id.viewAddAlarmAddReveilTextView, hour, 0, 1);
		assertEquals(4, LsBleManager.newInstance().getPedometerAlarmClock().getSwitch4());
		assertEquals(View.GONE, view(R.id.viewAddAlarmAddReveilTextView).getVisibility());

		ViewGroup alarms = view(R.id.viewAddAlarmListLayout);
		// Switching off the fourth alarm clears its slot's switch and brings the add button back.
		alarms.getChildAt(3).findViewById(R.id.viewAlarmImageView).performClick();
		run(300);
		assertEquals(0, LsBleManager.newInstance().getPedometerAlarmClock().getSwitch4());
		assertEquals(View.VISIBLE, view(R.id.viewAddAlarmAddReveilTextView).getVisibility());

		// Editing the first row to 06:45 must rewrite slot 1 on the tracker.
		alarm(alarms.getChildAt(0).findViewById(R.id.viewAlarmTextLayout).getId(), 6, 45, 0);
		clock = LsBleManager.newInstance().getPedometerAlarmClock();
		assertEquals(6 * 60 + 45, clock.getHour1() * 60 + clock.getMinute1());
		alarms.getChildAt(0).findViewById(R.id.viewAlarmTextLayout).performClick();
		// Deleting it leaves 8:00 and 9:00 active, 10:00 being off. The 8:00 alarm moves up into
		// slot 1.
		tap(R.id.viewAddAlarmDeleteReveilTextView);
		assertEquals(2, MTAlarmDAO.getActiveAlarmsForUser(activity, activity.getUser()).size());
		assertEquals(8, LsBleManager.newInstance().getPedometerAlarmClock().getHour1());
	}

	/** Opens the alarm form with a button, turns the wheels, picks a recurrence and saves. */
	private void alarm(int button, int hour, int minute, int recurrence) {
		// The left and right wheels take the hour and the minute by item index, so an index equals
		// the value shown.
		tap(button);
		((WheelView) view(R.id.wheelLeft)).setCurrentItem(hour);
		((WheelView) view(R.id.wheelRight)).setCurrentItem(minute);
		tap(R.id.viewAddAlarmRecurrencyButtonLayout);
		// The recurrence is chosen by its position in the dialog list. Tapping the add text then
		// saves, for a new alarm and for an edited one alike.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(recurrence);
		tap(R.id.viewAddAlarmAddReveilTextView);
	}

	@Test
	public void screenshotIsSharedThroughTheProvider() throws Exception {
		// The account's e-mail must be copied into the share intent, and the attached image served
		// through the app's content provider.
		signedInWith("weight", "weight=70&date=" + day(-1));
		view(R.id.viewWeightsImcHeaderLayout).performClick();
		waitForScreen(MTDashboardWeightsFragment.class);
		run(1000);
		top().getView().findViewById(R.id.viewWeightsDetailsTopShareButton).performClick();
		run(300);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("marie@example.com", share.getStringArrayExtra(Intent.EXTRA_CC)[0]);
		Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// MTUtils.createCachedFile writes a JPEG
		assertEquals("image/jpeg", activity.getContentResolver().getType(image));
		// left open: closing a stream from a provider's file needs java.io opened to Robolectric
		assertNotNull(BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(image)));
		// The share trophy counter may not exist yet; a null or empty value counts as 0. A
		// successful return from the share activity must add exactly one.
		String id = activity.getUser().getIdUser(), key = MTTrophyConfigurationDAO.MTTrophyShareCount;
		String before = MTTrophyConfigurationDAO.valueForKey(activity, key, id);
		shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null);
		run(300);
		assertEquals(Integer.parseInt(before == null || before.isEmpty() ? "0" : before) + 1, Integer.parseInt(MTTrophyConfigurationDAO.valueForKey(activity, key, id)));
	}

	@Test
	public void compositionChartsFilterAndLabelTheirOwnValues() throws Exception {
		// Two weights dated the 1st and 2nd of the current month at 08:00. Only the second one has
		// body water.
		String month = new SimpleDateFormat("-MMM-yyyy 08:00:00", Locale.ENGLISH).format(new Date());
		signedInWith("weight", "weight=70&muscle=30&fatMass=20&date=01" + month, "weight=71&muscle=31&fatMass=21&bodyWater=55&date=02" + month);
		view(R.id.viewWeightsImcHeaderLayout).performClick();
		waitForScreen(MTDashboardWeightsFragment.class);
		tap(R.id.navGraphsMonthTextView);
		// Both records carry muscle, so the monthly muscle chart gets two points.
		assertEquals(2, MTWeightDAO.getWeightsForChartWithIdUser(activity, activity.getUser(), MTWeightDAO.TYPE_MUSCLE, "Month", System.currentTimeMillis()).getDatas().size());
		tap(R.id.dashboardWeightsTopFiltre);
		run(500);
		((ViewGroup) view(R.id.viewFilterWeightsValueLayout)).getChildAt(MTWeightDAO.TYPE_MUSCLE_BODYWATER).performClick();
		run(1000);
		assertNotNull(withText(top().getView(), "KG/%"));
	}

	@Test
	public void poundsAndBmiBandsFollowTheRestOfTheApp() throws Exception {
		// 49 kg and 81 kg at the height used above give BMIs of 18.0 and 29.8, which fall into
		// different bands.
		signedInWith("weight", "weight=49&date=" + day(-2), "weight=81&date=" + day(-1));
		MTUnitUtils.getUnitWithName(activity, "Weight").setIndicative("lbs");
		view(R.id.viewWeightsImcHeaderLayout).performClick();
		waitForScreen(MTDashboardWeightsFragment.class);
		targetBmi(200);
		// Target BMI 20 is 54.45 kg; 81 - 54.45 = 26.55 kg, which is 58.53 lb.
		assertTrue(onTop(R.id.viewTargetWeightGoalResteTextView), onTop(R.id.viewTargetWeightGoalResteTextView).contains("58.53 lb "));

		ListView list = (ListView) top().getView().findViewById(R.id.viewParentGraphsListView);
		tap(R.id.navGraphsListButton);
		// The list shows the newest weight first: row 0 is 81 kg in the yellow band and row 1 is
		// 49 kg in the blue band.
		assertEquals(R.color.yellow_imc, bandOf(list, 0));
		assertEquals(R.color.blue_imc, bandOf(list, 1));

		tap(R.id.dashboardWeightsTopAccessory);
		// The add form starts from the latest weight: 81 kg is 178.57 lb.
		assertEquals("178.57 lb", text(R.id.viewAddWeightsMesureValueTextView));
		tap(R.id.viewAddWeightsAjouterMesureTextView);
		// Posting it adds a second 81 kg record. Splitting on its field then gives three parts.
		waitFor("the weight posted", () -> read("weight").split("\"weight\":81").length == 3);
	}

	/** The colour resource whose colour the BMI dot of a weight row shows. */
	private int bandOf(ListView list, int row) throws Exception {
		// A fresh row is built straight from the adapter, without scrolling the list.
		View dot = list.getAdapter().getView(row, null, list).findViewById(R.id.adapterGraphsWeightImcView);
		// getColor() is newer than the SDK the tests compile against
		int color = ((ColorStateList) GradientDrawable.class.getMethod("getColor").invoke(dot.getBackground())).getDefaultColor();
		for (int band : new int[] { R.color.blue_imc, R.color.green_imc, R.color.yellow_imc, R.color.red_imc })
			if (activity.getResources().getColor(band) == color)
				return band;
		return 0;
	}

	@Test
	public void pinchZoomsTheBloodPressureGraphAsTheOthers() throws Exception {
		// One reading at 00:10 today, so the graph has a point to zoom.
		signedInWith("tensiometer", "heartbeat=70&systolic=120&diastolic=80&date=" + day(0).replaceAll("..:..:..$", "00:10:00"));
		view(R.id.viewTensionHeaderLayout).performClick();
		waitForScreen(MTDashboardTensionFragment.class);
		run(1000);
		MTGraphTensionView graph = find(MTGraphTensionView.class);
		float y = graph.getHeight() / 2f;
		// First finger down at x = 150. Second finger down at x = 170: its pointer index is packed
		// into the action above ACTION_POINTER_INDEX_SHIFT.
		graph.onTouchEvent(touch(MotionEvent.ACTION_DOWN, y, 150));
		graph.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y, 150, 170));
		// The fingers move 30 px further apart on each step, from 20 px up to 320 px, which must
		// raise the draw view's scale above 1.
		for (int spread = 30; spread <= 150; spread += 30)
			graph.onTouchEvent(touch(MotionEvent.ACTION_MOVE, y, 150 - spread, 170 + spread));
		assertTrue(find(MTGraphTensionDrawView.class).getmScaleFactor() > 1);
	}

	/** A touch of one or two fingers at these x on one line. */
	private static MotionEvent touch(int action, float y, float... xs) {
		// Pointer ids follow the order of xs, and the event carries as many pointers as x values
		// given.
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			fingers[i] = new MotionEvent.PointerProperties();
			fingers[i].id = i;
			fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xs[i];
			at[i].y = y;
		}
		// The event is marked as coming from the touchscreen, with the current uptime as its event
		// time.
		return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, xs.length, fingers, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	@Test
	public void proteinTargetIsSetOnTheNutritionScreen() throws Exception {
		signedIn();
		tap(R.id.dashboardUserPlusButton);
		run(500);
		ListView choices = view(R.id.datasViewListView);
		// The third entry of the add menu opens the nutrition form; its cross closes the form to
		// leave the nutrition screen.
		choices.performItemClick(choices.getChildAt(2), 2, 2);
		run(1000);
		tap(R.id.headerNutritionAddTopCross);
		run(1000);
		top().getView().findViewById(R.id.viewTargetNutritionTopEditImageView).performClick();
		run(500);
		tap(R.id.popupTargetNutritionTypeButtonLayout);
		// Item 1 of the type dialog is chosen. The bar's midpoint then reads 500 g and is stored
		// as the category 5 target.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		run(300);
		SeekBar bar = view(R.id.popupTargetNutritionSeekbar);
		bar.setProgress(bar.getMax() / 2);
		assertEquals("500 g", text(R.id.popupTargetNutritionValueTextView));
		tap(R.id.popupBottomPositiveTextView);
		closeTrophies();
		assertEquals(500, (int) MTTargetDAO.getTargetForUserAndCategory(activity, activity.getUser(), 5).getValue());
		assertEquals("Moins de 500 g par jour", onTop(R.id.viewTargetNutritionObjectifTitleTextView));
	}

	/** Turns the phone: the new configuration reaches the app, and the window takes the new size. */
	private void rotate(String qualifiers) {
		// Changing qualifiers alone does not resize views, so the decor view is measured and laid
		// out again at the new display size.
		RuntimeEnvironment.setQualifiers(qualifiers);
		activity.onConfigurationChanged(activity.getResources().getConfiguration());
		DisplayMetrics size = activity.getResources().getDisplayMetrics();
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(size.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size.heightPixels, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, size.widthPixels, size.heightPixels);
		// Listeners that react to layout, such as orientation-dependent visibility, run on this
		// call.
		decor.getViewTreeObserver().dispatchOnGlobalLayout();
		run(1000);
	}

	/** Opens the list of the metric screen on top, switches to deleting and deletes its first row. */
	private void deleteFirstListed(int cross) {
		// The screen is captured once, and every later lookup goes through it, including after the
		// list is opened.
		View screen = top().getView();
		screen.findViewById(R.id.navGraphsListButton).performClick();
		run(300);
		screen.findViewById(R.id.viewParentGraphsListDeleteButton).performClick();
		run(300);
		ListView list = (ListView) screen.findViewById(R.id.viewParentGraphsListView);
		// Taps the delete cross of the first row, then confirms in the delete dialog.
		list.getAdapter().getView(0, null, list).findViewById(cross).performClick();
		run(500);
		tap(R.id.viewDeleteBottomConfirmTextView);
	}

	private String onTop(int id) {
		// Reads a text from the fragment on top, not from the whole window.
		return ((TextView) top().getView().findViewById(id)).getText().toString();
	}

	/** Taps a value button and picks the values in the dialog it opens, as the user would. */
	private void pick(int button, NumberPicker.OnValueChangeListener owner, int... values) {
		// Of the left, right and single pickers, those present in the dialog take the values in
		// that order. Extra values are ignored and missing pickers are skipped.
		tap(button);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		int i = 0;
		for (int id : new int[] { R.id.dialogMultipleLeftPicker, R.id.dialogMultipleRightPicker, R.id.dialogSimplePicker }) {
			NumberPicker picker = (NumberPicker) dialog.findViewById(id);
			if (picker != null && i < values.length) {
				picker.setValue(values[i]);
				owner.onValueChange(picker, 0, values[i++]);
			}
		}
		// The neutral button confirms the dialog.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		run(300);
	}


	/**
	 * Stores each record before launch, so the app's first load already includes them. Two seconds
	 * are then allowed for that load.
	 */
	private void signedInWith(String kind, String... records) {
		storedAccount("marie@example.com", "secret1");
		for (String r : records)
			store(kind, r);
		launch();
		waitForScreen(MTDashboardFragment.class);
		run(2000);
	}

	private String read(String kind) {
		// The server's stored records of that kind, as raw response text, read with a new login
		// token each time.
		return MTWebservices.callHttpWithPostBody(MTWebservices.kApiHost + kind + "/read", "token=" + token());
	}

	private String token() {
		String login = MTWebservices.callHttpWithPostBody(MTWebservices.kApiHost + "user/login", "name=marie@example.com&password=secret1");
		// Extracts the data string of the login reply. If the pattern does not match, replaceAll
		// returns the whole reply unchanged.
		return login.replaceAll(".*\"data\":\"([^\"]*)\".*", "$1");
	}

	/** Stores a record of that kind on the replacement for marie, as the app would post it. */
	private void store(String kind, String fields) {
		// Each call logs in again for a fresh token before posting the record.
		MTWebservices.callHttpWithPostBody(MTWebservices.kApiHost + kind + "/create", "token=" + token() + "&" + fields);
	}

	/** A date the given number of days from now, in the app's posted form. */
	private static String day(int days) {
		// The day count is multiplied as a long: for -40 days, -40 × 86400000 = -3456000000, which
		// does not fit in an int.
		return new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + days * 86400000L));
	}

	/** The first shown view of that class on screen. */
	private <T extends View> T find(Class<T> type) {
		// The search starts at the window's decor view, so it covers every view on screen.
		return find(activity.getWindow().getDecorView(), type);
	}
}
