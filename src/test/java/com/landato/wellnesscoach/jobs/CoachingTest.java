/*
 * Drives the signed-in app on screen through the shared test helpers to check the coaching
 * programme and its trophies: the questionnaire and the category it yields, the weekly list of
 * advice, cards and quizzes, expiry, the weekly alarm with its notification, sleep trophies and a
 * blood pressure count. Elapsed time is simulated by writing the coaching start time straight into
 * the per-user preference that startKey names, then relaunching with reopen so the app reads it
 * again. Most tests call signedIn first, reach screens through menu, answer and pick, and check
 * only the fragment on top through shown and top.
 */
package com.landato.wellnesscoach.jobs;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.landato.wellnesscoach.AppTest;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.detections.MTDeviceContentProvider;
import com.landato.wellnesscoach.fragments.MTCoachingCarteFragment;
import com.landato.wellnesscoach.fragments.MTCoachingGameFragment;
import com.landato.wellnesscoach.fragments.MTCoachingHomeFragment;
import com.landato.wellnesscoach.fragments.MTCoachingHomePersoFragment;
import com.landato.wellnesscoach.fragments.MTCoachingHomeStartFragment;
import com.landato.wellnesscoach.fragments.MTCoachingQuestionFragment;
import com.landato.wellnesscoach.fragments.MTCoachingResponseFragment;
import com.landato.wellnesscoach.fragments.MTDashboardFragment;
import com.landato.wellnesscoach.fragments.MTTrophiesFragment;
import com.landato.wellnesscoach.models.MTSleep;
import com.landato.wellnesscoach.models.MTTension;
import com.landato.wellnesscoach.models.MTTrophy;
import com.landato.wellnesscoach.receivers.MTCoachingReceiver;
import com.landato.wellnesscoach.sqlite.MTCoachingDAO;
import com.landato.wellnesscoach.sqlite.MTTensionDAO;
import com.landato.wellnesscoach.sqlite.MTTrophyDAO;
import com.landato.wellnesscoach.utils.MTCustomTypefaceSpan;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTTrophyUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTCoachingExpireView;
import com.landato.wellnesscoach.views.MTPopupTrophy;
import com.landato.wellnesscoach.webservices.MTWebservices;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Coaching and trophies. */
public class CoachingTest extends AppTest {
	/**
	 * One day in milliseconds, 86,400,000; because it is a long, products such as 15 * DAY are
	 * computed in long arithmetic before being subtracted from System.currentTimeMillis().
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Test
	public void startCoachingFromTheQuestionnaire() throws Exception {
		signedIn();
		menu(R.id.menuCoachingTextView);
		waitForScreen(MTCoachingHomeStartFragment.class);
		tap(R.id.homeStartCommencerTextView);
		waitForScreen(MTCoachingQuestionFragment.class);
		pick("stressed", "sleep badly", "relax", "lack energy");
		tap(R.id.coachingQuestionVoirTextView);
		// With only the first four statements picked, the see button shows the error and the
		// question screen stays on top.
		assertEquals(View.VISIBLE, view(R.id.coachingQuestionErrorTextView).getVisibility());
		assertTrue(top() instanceof MTCoachingQuestionFragment);
		pick("lose weight", "snack");
		// pickedRows counts the rows left selected, not clicks, and pick clicks every row whose
		// text contains a statement, so this checks the resulting selection rather than the number
		// of statements passed.
		assertEquals(5, pickedRows());
		tap(R.id.coachingQuestionVoirTextView);
		waitForScreen(MTCoachingHomeFragment.class);
		assertEquals("ZEN", text(R.id.coachingHomeTypeTextView));
		tap(R.id.coachingHomeCommencerTextView);
		waitForScreen(MTCoachingHomePersoFragment.class);
		// The start button also saves the user's coaching category, expected to be id 3 for these
		// answers.
		assertEquals(3, MTCoachingDAO.getCoachingCategoryIdForUser(activity, activity.getUser()));
		// Starting records the current time under startKey; the check allows 60,000 ms, one
		// minute, between that write and this read.
		assertTrue(System.currentTimeMillis() - MTUtils.getSharedPreferenceValueLong(activity, startKey()) < 60000);
	}

	/**
	 * These five statements are expected to give the FORME ET VITALITÉ heading rather than ZEN.
	 */
	@Test
	public void aTieGoesToTheLowerCategory() throws Exception {
		signedIn();
		answer("lack energy", "move more", "lose weight", "snack", "stressed");
		assertEquals("FORME ET VITALITÉ", text(R.id.coachingHomeTypeTextView));
	}

	@Test
	public void questionRowsShowTheNumberSemiboldAndTheStatementLight() throws Exception {
		signedIn();
		menu(R.id.menuCoachingTextView);
		tap(R.id.homeStartCommencerTextView);
		waitForScreen(MTCoachingQuestionFragment.class);
		ViewGroup rows = view(R.id.coachingQuestionLayout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView row = (TextView) rows.getChildAt(i);
			// For row index i the numbered head is i + 1 followed by ". ", so row 0 has the
			// three-character head "1. " and row 9 the four-character head "10. "; each character
			// before that bound must resolve to the semibold face and each one after it to the
			// light face.
			int head = ((i + 1) + ". ").length();
			for (int k = 0; k < row.getText().length(); k++) {
				assertEquals(k < head ? MTFonts.getOpenSemibold(activity) : MTFonts.getOpenLight(activity), faceAt(row, k));
			}
		}
	}

	/**
	 * Eight days after the start the list holds five entries, led by tags 302, 301 and 1; the
	 * show-more button adds a sixth; tag 301 opens a card and tag 302 a quiz; fifteen days after
	 * the start the expiry overlay appears.
	 */
	@Test
	public void followTheCoachingWeekByWeek() throws Exception {
		signedIn();
		answer("stressed", "sleep badly", "relax", "lack energy", "lose weight");
		tap(R.id.coachingHomeCommencerTextView);
		// The start button has already stored the real start time, so this backdated value
		// replaces it, and reopen makes the app read it at launch.
		setPreference(startKey(), System.currentTimeMillis() - 8 * DAY);
		reopen();
		menu(R.id.menuCoachingTextView);
		waitForScreen(MTCoachingHomePersoFragment.class);
		// This ViewGroup reference is kept after the show-more click, so the count of six below is
		// read from the same layout.
		ViewGroup list = shown(R.id.coachingHomePersoConseilsLayout);
		assertEquals(5, list.getChildCount());
		assertEquals(302, list.getChildAt(0).getTag());
		assertEquals(301, list.getChildAt(1).getTag());
		assertEquals(1, list.getChildAt(2).getTag());
		assertTrue(texts(list.getChildAt(0)).contains("Sleep quiz"));
		shown(R.id.coachingHomePersoVoirConseilsTextView).performClick();
		assertEquals(6, list.getChildCount());

		list.findViewWithTag(301).performClick();
		waitForScreen(MTCoachingCarteFragment.class);
		assertTrue(texts(top().getView()).contains("Breathe"));
		// The card's description is loaded into the WebView as HTML data, which texts cannot see,
		// so the check reads the last data string the WebView's shadow received.
		assertTrue(shadowOf((WebView) shown(R.id.coachingCarteDescWebView)).getLastLoadDataWithBaseURL().data.contains("Breathe in slowly"));
		tap(R.id.navDefaultBackButtonLayout);
		waitForScreen(MTCoachingHomePersoFragment.class);

		list.findViewWithTag(302).performClick();
		waitForScreen(MTCoachingGameFragment.class);
		tap(R.id.coachingGameDoneTextView);
		// Tapping done with no answer chosen shows the error and keeps the quiz open.
		assertEquals(View.VISIBLE, view(R.id.coachingGameErrorTextView).getVisibility());
		ViewGroup game = view(R.id.coachingGameContentLayout);
		// Clicking the views tagged 1001 and 2001 chooses the answers; the result page is expected
		// to show one right and one wrong answer, each with its explanation.
		game.findViewWithTag(1001).performClick();
		game.findViewWithTag(2001).performClick();
		tap(R.id.coachingGameDoneTextView);
		waitForScreen(MTCoachingResponseFragment.class);
		assertEquals(activity.getString(R.string.lay_quiz), text(R.id.coachingResponseTextView));
		assertEquals("Test what you know about sleep.", text(R.id.coachingResponseContentTextView));
		String result = texts(view(R.id.coachingResponseContentLayout));
		// The whole collected text is the failure message, so a mismatch prints everything the
		// result page shows.
		assertTrue(result, result.contains("Bonne réponse !") && result.contains("That is the advised amount.")
				&& result.contains("Mauvaise réponse !") && result.contains("Their light delays falling asleep."));

		// Without a device, fifteen days after the start the coaching is expired, so after
		// relaunch waitFor polls until the expiry view is the first child of the popup layout.
		setPreference(startKey(), System.currentTimeMillis() - 15 * DAY);
		reopen();
		menu(R.id.menuCoachingTextView);
		waitFor("expiry overlay", new Callable<Boolean>() {
			public Boolean call() {
				return activity.getMainPopupLayout().getChildAt(0) instanceof MTCoachingExpireView;
			}
		});
	}

	@Test
	public void withADeviceTheThirdWeekStillListsTheArticlesUnlocked() throws Exception {
		signedIn();
		answer("stressed", "sleep badly", "relax", "lack energy", "lose weight");
		tap(R.id.coachingHomeCommencerTextView);
		// a device lengthens the programme to ten weeks
		ContentValues device = new ContentValues();
		// Only the name and the two ids are written; this provider row is enough for the app to
		// count a device when it works out the programme length.
		device.put("device_name", "405A0");
		device.put("device_id", "tracker1");
		device.put("device_brocastID", "tracker1");
		activity.getContentResolver().insert(MTDeviceContentProvider.CONTENT_URI, device);
		setPreference(startKey(), System.currentTimeMillis() - 15 * DAY);
		reopen();
		menu(R.id.menuCoachingTextView);
		waitForScreen(MTCoachingHomePersoFragment.class);
		ViewGroup list = shown(R.id.coachingHomePersoConseilsLayout);
		// At fifteen days the list opens with tag 304 instead of showing the expiry overlay, and
		// tag 301 is still listed at index 3.
		assertEquals(304, list.getChildAt(0).getTag());
		assertEquals(301, list.getChildAt(3).getTag());
	}

	/**
	 * The start time is written before the questionnaire, and the overlay still shows right after
	 * the start button, so starting again keeps an existing start instead of writing the current
	 * time as in the first test.
	 */
	@Test
	public void restartingKeepsAnExpiredCoachingExpired() throws Exception {
		signedIn();
		setPreference(startKey(), System.currentTimeMillis() - 15 * DAY);
		answer("stressed", "sleep badly", "relax", "lack energy", "lose weight");
		tap(R.id.coachingHomeCommencerTextView);
		waitForScreen(MTCoachingHomePersoFragment.class);
		assertTrue(activity.getMainPopupLayout().getChildAt(0) instanceof MTCoachingExpireView);
	}

	@Test
	public void weeklyNotificationOpensTheAppAndSchedulesTheNext() throws Exception {
		signedIn();
		// start lies one minute less than seven days back, so the first weekly mark, start + 7 *
		// DAY, is one minute ahead and is the alarm the start button schedules.
		long start = System.currentTimeMillis() - 7 * DAY + 60000;
		setPreference(startKey(), start);
		answer("stressed", "sleep badly", "relax", "lack energy", "lose weight");
		tap(R.id.coachingHomeCommencerTextView);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(start + 7 * DAY, alarm.triggerAtTime);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		// The receiver is run by hand with the alarm's own saved intent, as the alarm manager
		// would deliver it.
		new MTCoachingReceiver().onReceive(activity, fired);

		List<Notification> shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals(activity.getString(R.string.notification_msg), shadowOf(shown.get(0)).getContentText());
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(MTMainActivity.class.getName(), open.getComponent().getClassName());
		// The notification's intent carries the user id, the mark it fired for and a device count
		// of 0; -1 as the default makes a missing extra fail instead of reading as 0.
		assertEquals(activity.getUser().getIdUser(), open.getStringExtra("userId"));
		assertEquals(start + 7 * DAY, open.getLongExtra("timestamp", 0));
		assertEquals(0, open.getIntExtra("devicesCount", -1));

		// Clearing the recorded alarms lets the next read see only what the relaunched activity
		// schedules, the following mark at start + 14 * DAY.
		alarms.getScheduledAlarms().clear();
		Robolectric.buildActivity(MTMainActivity.class, open).setup();
		assertEquals(start + 14 * DAY, alarms.getNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void anAlarmNotDueTodayNotifiesNothing() throws Exception {
		signedIn();
		// A time extra one day in the past is not due today, so the receiver posts no
		// notification.
		Intent late = new Intent(activity, MTCoachingReceiver.class).putExtra("time", System.currentTimeMillis() - DAY)
				.putExtra("userId", activity.getUser().getIdUser());
		new MTCoachingReceiver().onReceive(activity, late);
		assertTrue(shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
	}

	@Test
	public void trophyEarnedIsSentShownListedAndShared() throws Exception {
		signedIn();
		// night(23, 12) gives a bedtime of 23:00 yesterday and a wake-up at 12:00 today, which is
		// expected to earn trophy 45, named Lie-in.
		new MTTrophyUtils(activity, activity.getUser()).analysisSleeptime(night(23, 12));
		trophyPopup();
		assertTrue(serverTrophies().contains("45"));
		assertEquals("Lie-in", text(R.id.popupTropheeNameTextView));
		tap(R.id.popupTropheeShareImageView);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Sharing starts a chooser with request code 50; the share intent it wraps carries the
		// trophy name in its text.
		assertEquals(50, started.requestCode);
		Intent chooser = started.intent;
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Lie-in"));

		tap(R.id.popupTropheeBackgroundView);
		// Gives the popup time to close before the side menu is opened.
		run(2000);
		menu(R.id.menuTropheesTextView);
		waitForScreen(MTTrophiesFragment.class);
		ListFragment trophies = (ListFragment) top();
		assertEquals(1, trophies.getListView().getAdapter().getCount());
		assertEquals("45", ((MTTrophy) trophies.getListView().getAdapter().getItem(0)).getTrophyId());
		tap(R.id.trophiesTousTextView);
		// After the all button the list shows every trophy in the local table, not only the earned
		// one.
		assertEquals(MTTrophyDAO.getAllTrophies(activity).size(), trophies.getListView().getAdapter().getCount());
	}

	@Test
	public void aLateWakeUpIsNoLateNight() throws Exception {
		signedIn();
		new MTTrophyUtils(activity, activity.getUser()).analysisSleeptime(night(23, 12));
		trophyPopup();
		tap(R.id.popupTropheeBackgroundView);
		run(2000);
		// After the single popup closes none is left and the server holds only trophy 45, so the
		// 23:00 bedtime earns no second trophy.
		assertEquals(0, activity.getMainPopupLayout().getChildCount());
		assertEquals("[45]", serverTrophies().toString());
	}

	@Test
	public void bloodPressureCountKeepsTheDaysOfTheWeek() throws Exception {
		signedIn();
		SimpleDateFormat app = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		long now = System.currentTimeMillis();
		for (int i = 0; i < 5; i++) {
			MTTension tension = new MTTension();
			tension.setIdTension("t" + i);
			tension.setIdUser(activity.getUser().getIdUser());
			tension.setSystolic(120);
			tension.setDiastolic(80);
			tension.setHearthbeat(60);
			// Five readings dated yesterday, one minute apart, written in the app's English
			// dd-MMM-yyyy format while the count below is asked with yyyy-MM-dd day bounds.
			tension.setDate(app.format(now - DAY - i * 60000));
			MTTensionDAO.addTension(activity, tension);
		}
		String uid = activity.getUser().getIdUser();
		// With a threshold of 5 the count comes back as 5, and with 6 it is 0, so below the
		// threshold the result is zero rather than the real count.
		assertEquals(5, MTTensionDAO.getCountTensionForTrophiesValue(activity, uid, day.format(now - 7 * DAY), day.format(now), 5));
		assertEquals(0, MTTensionDAO.getCountTensionForTrophiesValue(activity, uid, day.format(now - 7 * DAY), day.format(now), 6));
	}

	// the side menu's entry, as the user opens the menu and taps it
	private void menu(int entry) {
		// The one-second runs let the side menu open and the chosen screen come up before the next
		// tap.
		tap(R.id.navMenuImageView);
		run(1000);
		tap(entry);
		run(1000);
	}

	// a view of the screen on top (screens below it stay in the window)
	@SuppressWarnings("unchecked")
	private <T extends View> T shown(int id) {
		// The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
		// at the caller's assignment.
		return (T) top().getView().findViewById(id);
	}

	// the user comes back to the app later
	private void reopen() {
		launch();
		// After relaunch the signed-in user lands on the dashboard, which this waits for before
		// callers use the menu.
		waitForScreen(MTDashboardFragment.class);
	}

	private String startKey() {
		// Per-user key holding the coaching start time in milliseconds; a user id u7 would give
		// coaching_inscription_u7.
		return "coaching_inscription_" + activity.getUser().getIdUser();
	}

	/**
	 * Runs the questionnaire from the side menu to the result screen; callers here pass five
	 * statements.
	 */
	private void answer(String... statements) {
		menu(R.id.menuCoachingTextView);
		waitForScreen(MTCoachingHomeStartFragment.class);
		tap(R.id.homeStartCommencerTextView);
		waitForScreen(MTCoachingQuestionFragment.class);
		pick(statements);
		tap(R.id.coachingQuestionVoirTextView);
		waitForScreen(MTCoachingHomeFragment.class);
	}

	private void pick(String... statements) {
		ViewGroup rows = view(R.id.coachingQuestionLayout);
		for (String statement : statements) {
			for (int i = 0; i < rows.getChildCount(); i++) {
				// Matching is by substring because each row's text starts with its number; every
				// matching row is clicked, once for each statement given.
				if (((TextView) rows.getChildAt(i)).getText().toString().contains(statement)) {
					rows.getChildAt(i).performClick();
				}
			}
		}
	}

	private int pickedRows() {
		ViewGroup rows = view(R.id.coachingQuestionLayout);
		int n = 0;
		for (int i = 0; i < rows.getChildCount(); i++) {
			n += rows.getChildAt(i).isSelected() ? 1 : 0;
		}
		return n;
	}

	// the face a character is drawn with: the row's own, then its spans in order
	private static Object faceAt(TextView row, int k) {
		// The paint starts with the row's own typeface, then each MTCustomTypefaceSpan covering
		// character k applies its face in the order getSpans returns them, so the last one wins.
		TextPaint paint = new TextPaint();
		paint.setTypeface(row.getTypeface());
		for (MTCustomTypefaceSpan span : ((Spanned) row.getText()).getSpans(k, k + 1, MTCustomTypefaceSpan.class)) {
			span.updateDrawState(paint);
		}
		return paint.getTypeface();
	}

	private static String texts(View v) {
		// Collects text depth-first: each TextView's text followed by a newline, a group's
		// children in order, and nothing for any other view, so one contains check can cover a
		// whole screen.
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	// a night of six hours, in bed yesterday at bedHour, up today at upHour
	private static MTSleep night(int bedHour, int upHour) {
		Calendar up = Calendar.getInstance();
		// Only hour and minute are set, so seconds and milliseconds keep the current time; the
		// bedtime is a clone moved back one day, so night(23, 12) runs from 23:00 yesterday to
		// 12:00 today.
		up.set(Calendar.HOUR_OF_DAY, upHour);
		up.set(Calendar.MINUTE, 0);
		Calendar bed = (Calendar) up.clone();
		bed.add(Calendar.DAY_OF_MONTH, -1);
		bed.set(Calendar.HOUR_OF_DAY, bedHour);
		MTSleep sleep = new MTSleep();
		// The sleep time is 6 whatever hours are passed.
		sleep.setSleeptime(6);
		// Bedtime and wake-up are stored in epoch seconds, cast to int.
		sleep.setBedtime((int) (bed.getTimeInMillis() / 1000));
		sleep.setSunrise((int) (up.getTimeInMillis() / 1000));
		// The record's date is the wake-up time in the English dd-MMM-yyyy HH:mm:ss form.
		sleep.setDate(new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH).format(up.getTime()));
		return sleep;
	}

	private void trophyPopup() {
		waitFor("trophy popup", new Callable<Boolean>() {
			public Boolean call() {
				return activity.getMainPopupLayout().getChildAt(0) instanceof MTPopupTrophy;
			}
		});
	}

	private List<String> serverTrophies() {
		List<String> ids = new ArrayList<String>();
		// Ids are kept in the order the server returns them, so toString gives a form such as
		// [45].
		for (MTTrophy trophy : MTWebservices.getTrophies(activity, activity.getUser())) {
			ids.add(trophy.getTrophyId());
		}
		return ids;
	}
}
