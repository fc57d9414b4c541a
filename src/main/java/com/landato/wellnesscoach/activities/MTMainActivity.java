/*
 * Drives the app's main screen: it hosts two navigation bars, a sliding side menu, a popup layer,
 * a full-screen graph overlay and the splash screen, and it runs the Bluetooth LE receive service
 * that turns scale, blood-pressure, pedometer and sleep readings into local records. Readings from
 * the LsBleManager callback are stored under user id "0". Weights and tensions stay there until
 * associatesDatas hands them to AddDatasTask, while steps and sleep are uploaded by PedometerTask
 * when CheckPedometerTask's 15-second wait ends. A weight that MTWeightDAO can match to a user
 * skips local storage and goes straight to WeightTask. Background tasks share state with the UI
 * through fields such as user, weights, tensions, sleeps, pedometers, nearestUser and dataTask,
 * and each restart of DataNotSyncTask recounts the unassigned records shown on the navbar badge.
 */
package com.landato.wellnesscoach.activities;

import android.app.Dialog;
import android.app.LoaderManager.LoaderCallbacks;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.lifesense.ble.LsBleManager;
import com.lifesense.ble.ReceiveDataCallback;
import com.lifesense.ble.bean.BloodPressureData;
import com.lifesense.ble.bean.HeightData;
import com.lifesense.ble.bean.KitchenScaleData;
import com.lifesense.ble.bean.LsDeviceInfo;
import com.lifesense.ble.bean.PedometerAlarmClock;
import com.lifesense.ble.bean.PedometerData;
import com.lifesense.ble.bean.SexType;
import com.lifesense.ble.bean.UnitType;
import com.lifesense.ble.bean.WeightAppendData;
import com.lifesense.ble.bean.WeightData_A2;
import com.lifesense.ble.bean.WeightData_A3;
import com.lifesense.ble.bean.WeightUserInfo;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.animations.MTAnimationLeftAndScale;
import com.landato.wellnesscoach.detections.MTDeviceContentProvider;
import com.landato.wellnesscoach.fragments.MTConnexionFragment;
import com.landato.wellnesscoach.fragments.MTDashboardFormFragment;
import com.landato.wellnesscoach.fragments.MTDashboardFragment;
import com.landato.wellnesscoach.fragments.MTDashboardNutritionFragment;
import com.landato.wellnesscoach.fragments.MTDashboardSleepFragment;
import com.landato.wellnesscoach.fragments.MTDashboardTensionFragment;
import com.landato.wellnesscoach.fragments.MTDashboardWeightsFragment;
import com.landato.wellnesscoach.fragments.MTIntroFragment;
import com.landato.wellnesscoach.fragments.MTSynchronisationStep2Fragment;
import com.landato.wellnesscoach.gesture.SimpleGestureFilter;
import com.landato.wellnesscoach.models.MTAlarm;
import com.landato.wellnesscoach.models.MTCookingRecipe;
import com.landato.wellnesscoach.models.MTDailyCookingRecipe;
import com.landato.wellnesscoach.models.MTPedometer;
import com.landato.wellnesscoach.models.MTSleep;
import com.landato.wellnesscoach.models.MTTension;
import com.landato.wellnesscoach.models.MTUnit;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.models.MTWeight;
import com.landato.wellnesscoach.receivers.MTCoachingReceiver;
import com.landato.wellnesscoach.sqlite.MTAlarmDAO;
import com.landato.wellnesscoach.sqlite.MTCoachingDAO;
import com.landato.wellnesscoach.sqlite.MTCookingDAO;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTPedometerDAO;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.sqlite.MTTensionDAO;
import com.landato.wellnesscoach.sqlite.MTTrophyConfigurationDAO;
import com.landato.wellnesscoach.sqlite.MTUnitDAO;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.tracker.MTTracking;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTTrophyUtils;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;
import com.landato.wellnesscoach.views.MTAddAccountView;
import com.landato.wellnesscoach.views.MTDataAssociationView;
import com.landato.wellnesscoach.views.MTLoaderSyncView;
import com.landato.wellnesscoach.views.MTMenuView;
import com.landato.wellnesscoach.views.MTNoNetworkView;
import com.landato.wellnesscoach.views.MTParentGraphs;
import com.landato.wellnesscoach.views.MTPopupExclusivity;
import com.landato.wellnesscoach.views.MTPopupMessage;
import com.landato.wellnesscoach.views.MTPopupView;
import com.landato.wellnesscoach.views.MTPopupView.MTPopupListener;
import com.landato.wellnesscoach.webservices.MTWebservices;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONObject;

/**
 * Besides the lifecycle callbacks, it implements LoaderCallbacks so that every stored paired
 * device read from MTDeviceContentProvider is registered with the BLE manager. It also implements
 * the gesture listener, whose callbacks are all empty here; touches reach the detector only once
 * setDetector has been called. Most view fields are set once in construct, so nearly every public
 * method assumes onCreate has already run.
 */
public class MTMainActivity extends MTActivity implements LoaderCallbacks<Cursor>, SimpleGestureFilter.SimpleGestureListener {

	/**
	 * Milliseconds SplashTask sleeps before it hides the splash layout, so the timed splash stays
	 * up for 4 seconds.
	 */
	public static final long SPLASH_TIME = 4000;
	/**
	 * Milliseconds CheckPedometerTask waits before it starts PedometerTask. Each new step or
	 * sleep-wake record cancels the pending wait and starts a new one.
	 */
	public static final long PEDOMETER_TIME = 15000;
	/**
	 * Request code that onActivityResult matches to count a share for trophies; the result code is
	 * not checked, so any return with this code counts.
	 */
	public static final int REQUEST_CODE_SHARE = 50;

	private RelativeLayout mainSplashLayout, mainShadowView, mainPopupLayout, mainMenuLayout, mainContentLayout, mainLoadLayout, mainNavBarDashboardLayout, mainNavBarDefaultLayout, navBackButtonLayout, mainNavBarAddViewLayout, navLayoutParent;
	private LinearLayout mainGraphLayout, navDashboardBackButtonLayout, navDefaultBackButtonLayout;
	private FrameLayout mainFrame;
	private MTMenuView menu;
	private ImageView navDashboardLogoImageView, navDashboardSyncLoaderImageView, navMenuImageView;
	private TextView navDashboardSyncTextView, navDefaultBackTextView;
	private ProgressBar navDashboardSyncLoader;

	/**
	 * isMenuOpened tracks the menu's resting state. isMenuClickable is false while a menu slide
	 * animation runs, which makes showMenu, hideMenu and the close button do nothing until it
	 * ends.
	 */
	private boolean isMenuOpened = false;
	private boolean isMenuClickable = true;
	/**
	 * True while the nav-bar add-view layout is fading, so addViewNav and removeViewNav ignore
	 * calls that overlap a running fade.
	 */
	private boolean animationWork = false;
	private MTAddAccountView accountView;
	/**
	 * Set by startApp when both a stored login and a stored password are non-empty. It makes
	 * onCreate show the splash without a timer, and loadDashboard then hands the reload to
	 * StartReloadTask, which clears the flag.
	 */
	private boolean autoConnect = false;
	/**
	 * True until the tutorial-loaded preference is set. It picks the first fragment in startApp
	 * and feeds showPopupPassword and SplashTask.
	 */
	private boolean showTuto = false;
	/**
	 * Built in the constructor and posted in construct, so it runs only after the first layout
	 * pass, when the window frame and content view positions are known.
	 */
	private Runnable resizeFragment;
	private LsBleManager mLsBleManager;
	/**
	 * Device passed to connectDevice. It also lets initSearch run when no other device is stored,
	 * and setKitchenScaleDevice(null) unregisters it from the manager.
	 */
	private LsDeviceInfo kitchenScaleDevice;
	private DisplayMetrics metrics;
	private MTUser user;
	private WeightUserInfo weightUserInfos;
	private MTDataAssociationView dataAssociationView;
	/**
	 * Height left for fragment content below the status bar, computed by resizeFragment and used
	 * for the shadow view's height.
	 */
	private int heightFragment;
	/**
	 * Dashboard pushed by loadDashboard during auto-connect, held only until StartReloadTask
	 * reloads it and clears the field.
	 */
	private MTDashboardFragment currentDashboardFragment;
	private boolean isSearching = false;
	/**
	 * sleepDateString holds the bed-time date of the night being recorded, and sleepSaveDateString
	 * holds the date of the last accepted sleep record, used to spot an hour change.
	 * selectedDeviceUnit records the unit reported by A3 scales.
	 */
	private String sleepDateString, sleepSaveDateString, selectedDeviceUnit;
	private ArrayList<LsDeviceInfo> devicesArray;
	/**
	 * pedometers and sleeps are filled by PedometerTask and read by unblockAccroTrophies. weights
	 * and tensions are set by associatesDatas and read by AddDatasTask and unblockAccroTrophies.
	 */
	private ArrayList<MTPedometer> pedometers;
	private ArrayList<MTSleep> sleeps, sleepsArray;
	private ArrayList<MTWeight> weights;
	private ArrayList<MTTension> tensions;
	/**
	 * Dates of newly stored weight and step records. A date is skipped only when it equals the
	 * last entry, so non-adjacent duplicates can still appear.
	 */
	private ArrayList<String> dateWeightArray, datePedometerArray;
	private ContentResolver contentResolver;
	/**
	 * Per-hour counters of sleep intensity levels. addSleepData zeroes them whenever a record's
	 * hour differs from the previous record's hour.
	 */
	private double leger, profond, eveil;
	/**
	 * Only one count task is meant to be live: each restart cancels the previous task before it
	 * starts a new one.
	 */
	private DataNotSyncTask dataTask;
	private MTKitchenUpdateListener onUpdateValuesListener;
	private MTParentGraphs parentGraphsView;
	private ArrayList<MTUnit> currentUnits;
	/**
	 * Pending 15-second wait before a step and sleep upload; addPedometer and addSleepData cancel
	 * and replace it.
	 */
	private CheckPedometerTask currentPedometerTask;
	/**
	 * Hand-off between addWeight and WeightTask: the reading and the user it was matched to are
	 * kept here until the upload runs.
	 */
	private MTWeight nearestWeightData = null;
	private MTUser nearestUser = null;
	private MTLoaderSyncView loaderSyncView;
	private SimpleGestureFilter detector;
	/**
	 * Stays false until the first switch to online in updateConnexionStatus. That first switch
	 * logs in through LoginTask, and later switches only reload the dashboards.
	 */
	private boolean isConnectedWithInternet = false;

	/**
	 * The runnable is created here but does not run until construct posts it to the main parent
	 * view.
	 */
	public MTMainActivity() {
		super();
		resizeFragment = new Runnable() {
			// Measures the visible window frame and the content view's top, then derives the
			// fragment height from the screen height.
			@Override
			public void run() {
				Rect r = new Rect();
				Window w = MTMainActivity.this.getWindow();
				w.getDecorView().getWindowVisibleDisplayFrame(r);
				int frameTop = r.top;
				int contentViewTop = w.findViewById(Window.ID_ANDROID_CONTENT).getTop();
				DisplayMetrics metrics = new DisplayMetrics();
				MTMainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int screenHeight = metrics.heightPixels;
				// The frameTop terms cancel, so this is screenHeight minus contentViewTop; for
				// example 1920 - 75 = 1845.
				heightFragment = screenHeight - (contentViewTop - frameTop + frameTop);
				// Safe to use metrics here because construct assigns them right after posting this
				// runnable, and the post runs later on the UI thread.
				resizeShadow();
			}
		};
	}

	/**
	 * Turns one pedometer reading into a stored MTPedometer under user "0" and restarts the upload
	 * wait. The reading's "yyyy-MM-dd HH:mm:ss" date is rewritten as "dd-MMM-yyyy HH:mm:ss" in
	 * English, and a date that fails to parse is replaced by the current time.
	 */
	private void addPedometer(final LsDeviceInfo device, final PedometerData data) {
		MTPedometer pedometer = new MTPedometer();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date parsed = null;
		try {
			parsed = formatter.parse(data.getDate()); // LIFESENSE	
		} catch (Exception e) {
			parsed = new Date();
			Log.e("WellnessCoach", "exception", e);
		}
		formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
		// The id is the current time in milliseconds, so two readings handled within the same
		// millisecond get the same id.
		pedometer.setIdPedometer(String.valueOf(System.currentTimeMillis()));
		pedometer.setDate(formatter.format(parsed)); // LIFESENSE
		pedometer.setCalories(data.getCalories());
		pedometer.setDevice(device);
		pedometer.setDistance(data.getDistance());
		// Total steps add running and walking, e.g. 120 run + 380 walk = 500.
		pedometer.setStep(data.getRunSteps() + data.getWalkSteps());
		pedometer.setUptime(data.getExerciseTime());
		// User "0" marks a record not yet tied to an account; PedometerTask later queries that id.
		pedometer.setIdUser("0");
		// Readings with zero or negative steps are dropped before anything is stored, and the wait
		// is left untouched.
		if (pedometer.getStep() <= 0) {
			return;
		}
		MTPedometerDAO.addPedometer(this, pedometer);
		// Cancels the running wait so the upload is counted from this newest reading.
		if (currentPedometerTask != null) {
			currentPedometerTask.cancel(true);
		}
		// If the executor refuses the new task, the method sleeps one second on the calling thread
		// and retries once. A second refusal is ignored, and the record stays stored for a later
		// upload.
		try {
			startPedometer(pedometer);
		} catch (RejectedExecutionException e) {
			SystemClock.sleep(1000);
			try {
				startPedometer(pedometer);
			} catch (RejectedExecutionException ex) {
			}
		}
	}

	/**
	 * Builds the running sleep session from records whose sleep status is non-zero. The date must
	 * be exactly 19 characters, i.e. "yyyy-MM-dd HH:mm:ss", and only hours 17-23 and 00-11 pass;
	 * readings from 12:00 to 16:59 are ignored. Status 1 marks going to bed, status 3 marks
	 * waking, and each accepted record appends a snapshot to sleepsArray.
	 */
	private void addSleepData(LsDeviceInfo device, PedometerData pedometerData) {
		if (pedometerData == null)
			return;
		if (pedometerData.getDate().length() != 19) {
			return;
		} else if (Integer.parseInt(pedometerData.getDate().substring(11, 13)) >= 17 || Integer.parseInt(pedometerData.getDate().substring(11, 13)) < 12) {
			if (sleepsArray == null) {
				sleepsArray = new ArrayList<MTSleep>();
			}
			// A bed-time record at an hour before 17 (so 00-11 after the filter above) is moved
			// back one day, so that the night is dated by its evening. For example, a bed time of
			// 01:30 on day D is kept as 01:30 on day D-1.
			if (pedometerData.getSleepStatus() == 1) {
				sleepDateString = pedometerData.getDate();
				if (Integer.parseInt(pedometerData.getDate().substring(11, 13)) >= 0 && Integer.parseInt(pedometerData.getDate().substring(11, 13)) < 17) {
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date = null;
					try {
						date = format.parse(sleepDateString);
					} catch (Exception e) {
						Log.e("WellnessCoach", "exception", e);
					}
					if (date != null) {
						sleepDateString = format.format(new Date(date.getTime() - 1000 * 60 * 60 * 24));
					}
				}
			}
			// Records that arrive before any bed-time record leave sleepDateString null and are
			// ignored by the else branch.
			if (sleepDateString != null && sleepDateString.length() != 0) {
				// The bed time is turned into an int from the time part. If it is at or below
				// 68400 (19:00 counted in seconds), a day of 86400 is added, so 01:30 = 5400
				// becomes 91800 and orders after a 23:00 (82800) bed time.
				int bedTime = MTUtils.timeIntFormatWithString(sleepDateString.substring(11));
				if (bedTime <= 68400) {
					bedTime += 86400;
				}
				int sunRise = 0;
				double sleepTime = 0;
				// Only the wake record gets a sunrise and a duration. The wake time gets one day
				// added when its date differs from the bed date. Example: bed 23:00 (82800) and
				// wake 07:00 the next day (25200 + 86400 = 111600) give (111600 - 82800) / 3600 =
				// 8.0 hours.
				if (pedometerData.getSleepStatus() == 3) {
					sunRise = MTUtils.timeIntFormatWithString(pedometerData.getDate().substring(11));
					if (!sleepDateString.substring(0, 10).contentEquals(pedometerData.getDate().substring(0, 10))) {
						sunRise += 86400;
					}
					sleepTime = (double) (sunRise - bedTime) / 3600;
				}
				// The counters restart when the hour changes, so each snapshot holds counts for
				// the current hour only.
				if (sleepSaveDateString != null && sleepSaveDateString.length() == 19) {
					if (Integer.parseInt(sleepSaveDateString.substring(11, 13)) != Integer.parseInt(pedometerData.getDate().substring(11, 13))) {
						leger = 0;
						profond = 0;
						eveil = 0;
					}
				}
				// Intensity 4-5 counts as eveil (stored as awakening), 2-3 as leger (light sleep)
				// and 0-1 as profond (deep sleep); any other level adds to none of them.
				if (pedometerData.getIntensityLevel() == 4 || pedometerData.getIntensityLevel() == 5) {
					eveil++;
				} else if (pedometerData.getIntensityLevel() == 2 || pedometerData.getIntensityLevel() == 3) {
					leger++;
				} else if (pedometerData.getIntensityLevel() == 0 || pedometerData.getIntensityLevel() == 1) {
					profond++;
				}
				sleepSaveDateString = pedometerData.getDate();
				// Snapshots before the wake record carry sleep time and sunrise 0 and no id, and
				// each is tied to user "0" like the other unsynced data.
				MTSleep sleep = new MTSleep();
				sleep.setIdSleep(null);
				sleep.setSleeptime(sleepTime);
				sleep.setBedtime(bedTime);
				sleep.setSunrise(sunRise);
				sleep.setAwakening(eveil);
				sleep.setLightSleep(leger);
				sleep.setDeepSleep(profond);
				sleep.setDateForSave(sleepSaveDateString);
				sleep.setDate(sleepDateString);
				sleep.setIdUser("0");
				sleep.setTimestamp(0);
				sleep.setDevice(device);
				sleepsArray.add(sleep);
				// On waking, the whole collected session is saved under user "0", and the
				// 15-second wait is restarted so that PedometerTask can upload it.
				if (pedometerData.getSleepStatus() == 3) {
					MTSleepDAO.saveSleeps(this, sleepsArray, "0");
					if (currentPedometerTask != null) {
						currentPedometerTask.cancel(true);
					}
					currentPedometerTask = new CheckPedometerTask();
					currentPedometerTask.startTask();
				}
			} else {
				return;
			}
		}
	}

	/**
	 * Stores one blood-pressure reading under user "0" with the same date rewriting and
	 * current-time fallback as addPedometer. The float values are truncated to ints by the casts,
	 * e.g. 120.7 becomes 120.
	 */
	private void addTension(final LsDeviceInfo device, final BloodPressureData data) {
		MTTension tension = new MTTension();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date parsed = null;
		try {
			parsed = formatter.parse(data.getDate());
		} catch (Exception e) {
			parsed = new Date();
			Log.e("WellnessCoach", "exception", e);
		}
		formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
		tension.setIdTension(String.valueOf(System.currentTimeMillis()));
		tension.setDate(formatter.format(parsed));
		tension.setDevice(device);
		tension.setDiastolic((int) data.getDiastolic());
		tension.setHearthbeat((int) data.getPulseRate());
		tension.setSystolic((int) data.getSystolic());
		tension.setIdUser("0");
		MTTensionDAO.addTension(this, tension);
		// The count task is restarted from the UI thread, where its result updates the navbar
		// badge.
		runOnUiThread(new Runnable() {
			public void run() {
				if (dataTask != null) {
					dataTask.cancel(true);
				}
				dataTask = new DataNotSyncTask();
				dataTask.startTask();
			}
		});
	}

	/**
	 * Builds an MTWeight from an A2 or an A3 reading; A2 wins when both are given. If a user can
	 * be matched to the weight, it is uploaded at once. Otherwise it is stored under user "0" and
	 * the badge count is refreshed.
	 */
	private void addWeight(LsDeviceInfo device, WeightData_A2 weigthA2, WeightData_A3 weigthA3) {
		MTWeight weight = new MTWeight();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date parsed = null;
		if (weigthA2 != null) {
			try {
				parsed = formatter.parse(weigthA2.getDate()); // LIFESENSE
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
				parsed = new Date();
			}
			formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
			weight.setIdWeight(String.valueOf(System.currentTimeMillis()));
			weight.setDate(formatter.format(parsed)); // LIFESENSE
			weight.setBodyWater(weigthA2.getBodyWaterRatio());
			weight.setDevice(device);
			try {
				weight.setFatMass(weigthA2.getBodyFatRatio());
			} catch (NullPointerException e) {
				Log.e("WellnessCoach", "exception", e);
			}
			// The scale's weight goes through MTUnitUtils.recoverValueByStandartUnit. The raw
			// weight is still used for muscle mass, so a 40% ratio at 80 gives 32.
			weight.setWeight(MTUnitUtils.recoverValueByStandartUnit(this, "Weight", weigthA2.getWeight()));
			double muscle = weigthA2.getMuscleMassRatio() * weigthA2.getWeight() / 100;
			// Bone density is stored as bone mass without conversion.
			double boneMass = weigthA2.getBoneDensity();
			weight.setMuscle(muscle);
			weight.setBoneMass(boneMass);
			weight.setIdUser("0");
		} else if (weigthA3 != null) {
			try {
				parsed = formatter.parse(weigthA3.getDate()); // LIFESENSE
			} catch (Exception e) {
				parsed = new Date();
				Log.e("WellnessCoach", "exception", e);
			}
			formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
			weight.setIdWeight(String.valueOf(System.currentTimeMillis()));
			weight.setDate(formatter.format(parsed)); // LIFESENSE
			weight.setBodyWater(weigthA3.getBodyWaterRatio());
			weight.setDevice(device);
			try {
				weight.setFatMass(weigthA3.getBodyFatRatio());
			} catch (NullPointerException e) {
				Log.e("WellnessCoach", "exception", e);
			}
			weight.setWeight(MTUnitUtils.recoverValueByStandartUnit(this, "Weight", weigthA3.getWeight()));
			// Only A3 readings report the unit selected on the device; it is kept in
			// selectedDeviceUnit.
			selectedDeviceUnit = weigthA3.getDeviceSelectedUnit();
			double muscle = weigthA3.getMuscleMassRatio() * weigthA3.getWeight() / 100;
			double boneMass = weigthA3.getBoneDensity();
			weight.setMuscle(muscle);
			weight.setBoneMass(boneMass);
			weight.setIdUser("0");
		}
		// The matched user and the weight are kept in fields because WeightTask reads them later
		// from its background thread.
		nearestUser = MTWeightDAO.getNearestUserWithWeight(this, weight);
		if (nearestUser != null) {
			weight.setIdUser(nearestUser.getIdUser());
			nearestWeightData = weight;
			runOnUiThread(new Runnable() {
				public void run() {
					// The upload starts only when isConnected() is true; nothing further is done
					// with this reading here otherwise.
					if (isConnected()) {
						new WeightTask().startTask();
					}
				}
			});
		} else {
			// Before local storage the value goes through recoverValueByCurrentUnit, the reverse
			// step of the conversion above.
			weight.setWeight(MTUnitUtils.recoverValueByCurrentUnit(this, "Weight", weight.getWeight()));
			MTWeightDAO.addWeight(this, weight);
			// Appends the date only when it differs from the last entry; a null or empty list is
			// replaced by a new one holding this date.
			if (dateWeightArray != null && dateWeightArray.size() > 0) {
				if (!dateWeightArray.get(dateWeightArray.size() - 1).contentEquals(weight.getDate())) {
					dateWeightArray.add(weight.getDate());
				}
			} else {
				dateWeightArray = new ArrayList<String>();
				dateWeightArray.add(weight.getDate());
			}
			runOnUiThread(new Runnable() {
				public void run() {
					if (dataTask != null) {
						dataTask.cancel(true);
					}
					dataTask = new DataNotSyncTask();
					dataTask.startTask();
				}
			});
		}
	}

	/**
	 * Shows the rating dialog. "Comment" opens the contact mail and "rate" opens the store listing
	 * for this package through an ACTION_VIEW intent; both set "showed" so that onResume never
	 * asks again. "Not now" sets the open counter to -5, so with onResume adding one per resume it
	 * takes 15 resumes to reach 10 again, and the dialog comes back on the next one.
	 */
	private void buildPopupAvis() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = this.getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.dialog_open_app, null);
		dialog.setContentView(dialoglayout);
		TextView pasMaintenantOpenApp = (TextView) dialog.findViewById(R.id.pasMaintenantOpenApp);
		TextView commentaireOpenApp = (TextView) dialog.findViewById(R.id.commentaireOpenApp);
		TextView noterOpenApp = (TextView) dialog.findViewById(R.id.noterOpenApp);
		commentaireOpenApp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MTUtils.sendContactMail(MTMainActivity.this, false, false);
				MTUtils.setSharedPreferenceValue(MTMainActivity.this, "showed", true);
				dialog.dismiss();
			}
		});
		pasMaintenantOpenApp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MTUtils.setSharedPreferenceValue(MTMainActivity.this, "nbAppOpenCount", -5);
				dialog.dismiss();
			}
		});
		noterOpenApp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final String appPackageName = getPackageName();
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				MTUtils.setSharedPreferenceValue(MTMainActivity.this, "showed", true);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Clears every notification this app has posted; a null context is ignored.
	 */
	public static void cancelNotification(Context ctx) {
		if (ctx == null) {
			return;
		}
		NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nMgr != null) {
			nMgr.cancelAll();
		}
	}

	/**
	 * Wires the main layout after setContentView. Navbars are set up first, the fragment-height
	 * runnable is posted to run after layout, and then the screen metrics and layout views are
	 * read and scaled.
	 */
	private void construct() {
		initNavbarDashboard();
		initDefaultNavbar();
		((RelativeLayout) findViewById(R.id.mainParent)).post(resizeFragment);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mainSplashLayout = (RelativeLayout) findViewById(R.id.mainSplashLayout);
		mainPopupLayout = (RelativeLayout) findViewById(R.id.mainPopupLayout);
		mainMenuLayout = (RelativeLayout) findViewById(R.id.mainMenuLayout);
		mainContentLayout = (RelativeLayout) findViewById(R.id.mainContentLayout);
		mainLoadLayout = (RelativeLayout) findViewById(R.id.mainLoadLayout);
		mainGraphLayout = (LinearLayout) findViewById(R.id.mainGraphLayout);
		mainFrame = (FrameLayout) findViewById(R.id.mainFrame);
		MTUtils.scaleView(this, mainFrame, LayoutType.RelativeLayout);
		mainNavBarDashboardLayout = (RelativeLayout) findViewById(R.id.mainNavBarDashboardLayout);
		mainNavBarDefaultLayout = (RelativeLayout) findViewById(R.id.mainNavBarDefaultLayout);
		mainNavBarAddViewLayout = (RelativeLayout) findViewById(R.id.mainNavBarAddViewLayout);
		MTUtils.scaleView(this, mainNavBarAddViewLayout, LayoutType.RelativeLayout);
		MTUtils.scaleView(this, (ProgressBar) findViewById(R.id.mainProgressBar), LayoutType.RelativeLayout);
		// The content layout is pinned to the screen width so that the menu animation can slide it
		// without reflowing it.
		LayoutParams params = new LayoutParams(metrics.widthPixels, LayoutParams.MATCH_PARENT);
		mainContentLayout.setLayoutParams(params);
		// The menu is as wide as 278 scaled by MTUtils.getRatioForHeight and is pushed to the
		// right edge by a left margin of screen width minus that width; for example 1080 - 400 =
		// 680.
		params = new LayoutParams(MTUtils.getRatioForHeight(this, 278), LayoutParams.MATCH_PARENT);
		params.setMargins(metrics.widthPixels - MTUtils.getRatioForHeight(this, 278), 0, 0, 0);
		mainMenuLayout.setLayoutParams(params);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		menu = new MTMenuView(this);
		menu.setLayoutParams(params);
		mainMenuLayout.addView(menu, 0);
		mainShadowView = (RelativeLayout) findViewById(R.id.mainShadowLayout);
		ImageButton menuCloseButton = (ImageButton) findViewById(R.id.mainMenuCloseButton);
		MTUtils.scaleView(this, menuCloseButton, LayoutType.RelativeLayout);
		MTUtils.scaleView(this, (ImageView) findViewById(R.id.mainSplashLogoImageView), LayoutType.RelativeLayout);
		MTUtils.scaleView(this, (ProgressBar) findViewById(R.id.mainSplashProgressBar), LayoutType.RelativeLayout);
		TextView mainSplashChargementTextView = (TextView) findViewById(R.id.mainSplashChargementTextView);
		MTUtils.scaleView(this, mainSplashChargementTextView, LayoutType.RelativeLayout);
		mainSplashChargementTextView.setTypeface(MTFonts.getGothamBook(this));
		// The close button obeys isMenuClickable, so it cannot start a second slide during an
		// animation.
		menuCloseButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isMenuClickable) {
					hideMenu();
				}
			}
		});
	}

	/**
	 * Returns the weekday bitmask written into a pedometer alarm slot: Monday 1, Tuesday 2,
	 * Wednesday 4, Thursday 8, Friday 16, Saturday 32 and Sunday 64. Weekday repeats give 31
	 * (1+2+4+8+16), weekend repeats give 96 (32+64), and any other repeat kind gives -1.
	 */
	private int getRecurrencyWithAlarm(final MTAlarm alarm) {
		SimpleDateFormat dfHOUR = new SimpleDateFormat("HH");
		String hourFormat = dfHOUR.format(new Date());
		SimpleDateFormat dfMIN = new SimpleDateFormat("mm");
		String minutFormat = dfMIN.format(new Date());
		// If the current hour or minute fails to parse, it falls back to 0 and the exception is
		// only logged.
		int currentHour = 0;
		int currentMinute = 0;
		try {
			currentHour = Integer.parseInt(hourFormat);
		} catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		try {
			currentMinute = Integer.parseInt(minutFormat);
		} catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		// A one-shot alarm whose time is already past today moves to tomorrow; an equal hour and
		// minute also counts as past. Example: Saturday 22:10 with an alarm at 07:00 gives 22 > 7,
		// so the day becomes 8, wraps to Sunday and returns 64.
		if (alarm.getRepeat() == MTAlarm.RECURRENCY_NO_REPEAT) {
			boolean useLessToday = false;
			Calendar c = Calendar.getInstance();
			int day = c.get(Calendar.DAY_OF_WEEK);
			int alarmHours = alarm.getHours();
			int alarmMinutes = alarm.getMinutes();
			if (currentHour > alarmHours) {
				useLessToday = true;
				day++;
				if (day > Calendar.SATURDAY) {
					day = Calendar.SUNDAY;
				}
			} else if (currentHour == alarmHours) {
				if (currentMinute >= alarmMinutes) {
					useLessToday = true;
					day++;
					if (day > Calendar.SATURDAY) {
						day = Calendar.SUNDAY;
					}
				}
			}
			Date currentDate = new Date();
			if (useLessToday) {
				currentDate = new Date(currentDate.getTime() + (1000 * 60 * 60 * 24));
			}
			// The alarm's timestamp is set to now or to now plus one day, but it is saved to the
			// database only in the moved-to-tomorrow case.
			alarm.setTimestamp(currentDate.getTime());
			if (useLessToday) {
				MTAlarmDAO.updateAlarm(this, alarm);
			}
			switch (day) {
			case Calendar.SUNDAY:
				return 64;
			case Calendar.MONDAY:
				return 1;
			case Calendar.TUESDAY:
				return 2;
			case Calendar.WEDNESDAY:
				return 4;
			case Calendar.THURSDAY:
				return 8;
			case Calendar.FRIDAY:
				return 16;
			case Calendar.SATURDAY:
				return 32;
			}
			return 64;
		} else if (alarm.getRepeat() == MTAlarm.RECURRENCY_WEEKS) {
			return 31;
		} else if (alarm.getRepeat() == MTAlarm.RECURRENCY_WEEK_END) {
			return 96;
		}
		return -1;
	}

	/**
	 * Scales the default navbar. Both back areas call back(true), and the menu icon toggles the
	 * side menu through showMenu.
	 */
	private void initDefaultNavbar() {
		navLayoutParent = (RelativeLayout) findViewById(R.id.navLayoutParent);
		MTUtils.scaleView(this, navLayoutParent, LayoutType.RelativeLayout);
		navDefaultBackButtonLayout = (LinearLayout) findViewById(R.id.navDefaultBackButtonLayout);
		MTUtils.scaleView(this, navDefaultBackButtonLayout, LayoutType.RelativeLayout);
		MTUtils.scaleView(this, (ImageView) findViewById(R.id.navDefaultBackImageView), LayoutType.LinearLayout);
		navDefaultBackTextView = (TextView) findViewById(R.id.navDefaultBackTextView);
		MTUtils.scaleView(this, navDefaultBackTextView, LayoutType.LinearLayout);
		navDefaultBackTextView.setTypeface(MTFonts.getOpenLight(this));
		navBackButtonLayout = (RelativeLayout) findViewById(R.id.navBackButtonLayout);
		MTUtils.scaleView(this, navBackButtonLayout, LayoutType.RelativeLayout);
		MTUtils.scaleView(this, (ImageView) findViewById(R.id.navBackImageView), LayoutType.RelativeLayout);
		MTUtils.scaleView(this, (ImageView) findViewById(R.id.navLogoImageView), LayoutType.RelativeLayout);
		navBackButtonLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				back(true);
			}
		});
		navDefaultBackButtonLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				back(true);
			}
		});
		navMenuImageView = (ImageView) findViewById(R.id.navMenuImageView);
		MTUtils.scaleView(this, navMenuImageView, LayoutType.RelativeLayout);
		navMenuImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
	}

	/**
	 * Scales the dashboard navbar and sets its starting state: back button hidden, sync spinner
	 * hidden and static sync icon shown. The sync area toggles the data-association panel, and the
	 * account icon toggles the account panel.
	 */
	private void initNavbarDashboard() {
		RelativeLayout navDashboardLayoutParent = (RelativeLayout) findViewById(R.id.navDashboardLayoutParent);
		MTUtils.scaleView(this, navDashboardLayoutParent, LayoutType.RelativeLayout);
		navDashboardBackButtonLayout = (LinearLayout) findViewById(R.id.navDashboardBackButtonLayout);
		MTUtils.scaleView(this, navDashboardBackButtonLayout, LayoutType.RelativeLayout);
		navDashboardLogoImageView = (ImageView) findViewById(R.id.navDashboardLogoImageView);
		MTUtils.scaleView(this, navDashboardLogoImageView, LayoutType.RelativeLayout);
		MTUtils.scaleView(this, (ImageView) findViewById(R.id.navDashboardBackImageView), LayoutType.LinearLayout);
		TextView navDashboardTextView = (TextView) findViewById(R.id.navDashboardTextView);
		MTUtils.scaleView(this, navDashboardTextView, LayoutType.LinearLayout);
		navDashboardTextView.setTypeface(MTFonts.getOpenLight(this));
		navDashboardBackButtonLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				back(true);
			}
		});
		navDashboardBackButtonLayout.setVisibility(View.GONE);
		RelativeLayout navDashboardSyncLayout = (RelativeLayout) findViewById(R.id.navDashboardSyncLayout);
		MTUtils.scaleView(this, navDashboardSyncLayout, LayoutType.RelativeLayout);
		navDashboardSyncLoader = (ProgressBar) findViewById(R.id.navDashboardSyncLoader);
		MTUtils.scaleView(this, navDashboardSyncLoader, LayoutType.RelativeLayout);
		navDashboardSyncLoader.setVisibility(View.GONE);
		navDashboardSyncLoaderImageView = (ImageView) findViewById(R.id.navDashboardSyncLoaderImageView);
		MTUtils.scaleView(this, navDashboardSyncLoaderImageView, LayoutType.RelativeLayout);
		navDashboardSyncLoaderImageView.setVisibility(View.VISIBLE);
		navDashboardSyncLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dataAssociationAction();
			}
		});
		navDashboardSyncTextView = (TextView) findViewById(R.id.navDashboardSyncTextView);
		MTUtils.scaleView(this, navDashboardSyncTextView, LayoutType.RelativeLayout);
		navDashboardSyncTextView.setTypeface(MTFonts.getGothamMedium(this));
		ImageView navDashboardMenuImageView = (ImageView) findViewById(R.id.navDashboardMenuImageView);
		MTUtils.scaleView(this, navDashboardMenuImageView, LayoutType.RelativeLayout);
		navDashboardMenuImageView.setVisibility(View.VISIBLE);
		navDashboardMenuImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showMenu();
			}
		});
		ImageView navDashboardAccountImageView = (ImageView) findViewById(R.id.navDashboardAccountImageView);
		MTUtils.scaleView(this, navDashboardAccountImageView, LayoutType.RelativeLayout);
		navDashboardAccountImageView.setVisibility(View.VISIBLE);
		navDashboardAccountImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				accountAction(false);
			}
		});
	}

	/**
	 * Makes the shadow 10 scaled units wider than the screen and shifts it left by the same
	 * amount, so it extends past the left edge while the menu slides. It needs metrics and
	 * heightFragment to be set first.
	 */
	private void resizeShadow() {
		LayoutParams params = new LayoutParams(metrics.widthPixels + MTUtils.getRatioForHeight(this, 10), heightFragment);
		params.setMargins(-MTUtils.getRatioForHeight(this, 10), 0, 0, 0);
		mainShadowView.setLayoutParams(params);
	}

	/**
	 * Starts a new 15-second wait and records the pedometer's date. Callers must cancel the
	 * previous wait first, as addPedometer does, because this overwrites currentPedometerTask.
	 */
	private void startPedometer(MTPedometer pedometer) {
		currentPedometerTask = new CheckPedometerTask();
		currentPedometerTask.startTask();
		if (datePedometerArray != null && datePedometerArray.size() > 0) {
			if (!datePedometerArray.get(datePedometerArray.size() - 1).contentEquals(pedometer.getDate())) {
				datePedometerArray.add(pedometer.getDate());
			}
		} else {
			datePedometerArray = new ArrayList<String>();
			datePedometerArray.add(pedometer.getDate());
		}
	}

	/**
	 * Reapplies the content and menu widths from freshly read display metrics, e.g. after the
	 * screen size changes. It uses a local metrics object and leaves the field alone.
	 */
	private void updateMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		LayoutParams params = new LayoutParams(metrics.widthPixels, LayoutParams.MATCH_PARENT);
		mainContentLayout.setLayoutParams(params);
		params = new LayoutParams(MTUtils.getRatioForHeight(this, 278), LayoutParams.MATCH_PARENT);
		params.setMargins(metrics.widthPixels - MTUtils.getRatioForHeight(this, 278), 0, 0, 0);
		mainMenuLayout.setLayoutParams(params);
	}

	/**
	 * Toggles the account panel: a second call while it is shown fades it out. The panel is
	 * created twice the screen width wide.
	 */
	public void accountAction(boolean addAccount) {
		if (accountView != null) {
			removeViewNav();
			return;
		}
		MTTracking.trackView(this, "Header utilisateur");
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		LayoutParams params = new LayoutParams(metrics.widthPixels * 2, LayoutParams.WRAP_CONTENT);
		accountView = new MTAddAccountView(this, addAccount);
		accountView.setLayoutParams(params);
		addViewNav(accountView);
	}

	/**
	 * Pushes up to four active alarms to the stored device named 405A0, using its device id.
	 * Alarms go into slots 1-4, each with its slot number as switch value and
	 * getRecurrencyWithAlarm as day mask; any alarms after the fourth are ignored. With no active
	 * alarms, null is sent. Without stored devices, or without such a device, nothing is sent.
	 */
	public void addAlarm() {
		ArrayList<MTAlarm> alarmsArray = MTAlarmDAO.getActiveAlarmsForUser(this, user);
		ArrayList<LsDeviceInfo> deviceArray = MTDeviceDAO.getAllDevices(this);
		String pedometerBrocastID = "";
		if (deviceArray == null || deviceArray.size() == 0) {
			return;
		} else {
			for (LsDeviceInfo device : deviceArray) {
				if (device.getDeviceName().contentEquals("405A0")) {
					pedometerBrocastID = device.getDeviceId();
					break;
				}
			}
		}
		if (pedometerBrocastID.length() > 0) {
			if (alarmsArray != null && alarmsArray.size() > 0) {
				PedometerAlarmClock alarmClock = new PedometerAlarmClock();
				MTAlarm alarm = alarmsArray.get(0);
				alarmClock.setSwitch1(1);
				alarmClock.setDay1(getRecurrencyWithAlarm(alarm));
				alarmClock.setHour1(alarm.getHours());
				alarmClock.setMinute1(alarm.getMinutes());
				if (alarmsArray.size() > 1) {
					MTAlarm second = alarmsArray.get(1);
					alarmClock.setSwitch2(2);
					alarmClock.setDay2(getRecurrencyWithAlarm(second));
					alarmClock.setHour2(second.getHours());
					alarmClock.setMinute2(second.getMinutes());
				}
				if (alarmsArray.size() > 2) {
					MTAlarm third = alarmsArray.get(2);
					alarmClock.setSwitch3(3);
					alarmClock.setDay3(getRecurrencyWithAlarm(third));
					alarmClock.setHour3(third.getHours());
					alarmClock.setMinute3(third.getMinutes());
				}
				if (alarmsArray.size() > 3) {
					MTAlarm fourth = alarmsArray.get(3);
					alarmClock.setSwitch4(4);
					alarmClock.setDay4(getRecurrencyWithAlarm(fourth));
					alarmClock.setHour4(fourth.getHours());
					alarmClock.setMinute4(fourth.getMinutes());
				}
				alarmClock.setDeviceId(pedometerBrocastID);
				if (mLsBleManager != null) {
					mLsBleManager.setPedometerAlarmClock(alarmClock);
				}
			} else if (mLsBleManager != null) {
				mLsBleManager.setPedometerAlarmClock(null);
			}
		}
	}

	/**
	 * Clears the popup layer and shows a fresh sync loader. When a loader already exists, the
	 * layer fades out first and the new loader is shown after the fade.
	 */
	public void addLoader() {
		if (mainPopupLayout.getChildCount() > 0) {
			mainPopupLayout.removeAllViews();
		}
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (loaderSyncView != null) {
			loaderSyncView = new MTLoaderSyncView(this);
			loaderSyncView.setLayoutParams(params);
			hidePopup(true, loaderSyncView);
		} else {
			loaderSyncView = new MTLoaderSyncView(this);
			loaderSyncView.setLayoutParams(params);
			showPopup(loaderSyncView);
		}
	}

	/**
	 * Shows the no-network popup only when no other popup is on screen, so repeated offline events
	 * do not stack it.
	 */
	public void addNoNetworkPopup() {
		if (mainPopupLayout.getChildCount() > 0) {
			return;
		}
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		MTNoNetworkView popup = new MTNoNetworkView(this);
		popup.setLayoutParams(params);
		showPopup(popup);
	}

	/**
	 * Shows the account or data-association panel under the navbar. The other panel is removed
	 * without animation, so only one is present at a time, and calls made during a fade are
	 * ignored.
	 */
	public void addViewNav(final View popup) {
		if (animationWork) {
			return;
		}
		if (popup instanceof MTDataAssociationView && accountView != null) {
			mainNavBarAddViewLayout.removeView(accountView);
			accountView = null;
		} else if (popup instanceof MTAddAccountView && dataAssociationView != null) {
			mainNavBarAddViewLayout.removeView(dataAssociationView);
			dataAssociationView = null;
		}
		mainNavBarAddViewLayout.setVisibility(View.VISIBLE);
		mainNavBarAddViewLayout.addView(popup);
		Animation show = AnimationUtils.loadAnimation(this, R.anim.fade_animation_show);
		mainNavBarAddViewLayout.startAnimation(show);
		show.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation arg0) {
				popup.setVisibility(View.VISIBLE);
				animationWork = true;
			}

			public void onAnimationRepeat(Animation arg0) {
			}

			public void onAnimationEnd(Animation arg0) {
				animationWork = false;
			}
		});
	}

	/**
	 * Stores the chosen weights and tensions for AddDatasTask and counts all four lists; the
	 * sleeps and pedometers arguments only add to the count. Example: 2 weights and 3 tensions
	 * give 5, which starts the upload. A count of 0 calls the no-user delete methods instead and
	 * refreshes the badge. Offline calls do nothing.
	 */
	public void associatesDatas(ArrayList<MTWeight> weights, ArrayList<MTSleep> sleeps, ArrayList<MTPedometer> pedometers, ArrayList<MTTension> tensions) {
		if (!isConnected()) {
			return;
		}
		this.weights = weights;
		this.tensions = tensions;
		int count = 0;
		if (weights != null && weights.size() > 0) {
			count += weights.size();
		}
		if (sleeps != null && sleeps.size() > 0) {
			count += sleeps.size();
		}
		if (pedometers != null && pedometers.size() > 0) {
			count += pedometers.size();
		}
		if (tensions != null && tensions.size() > 0) {
			count += tensions.size();
		}
		if (count > 0) {
			// Shows the blocking load layout, puts the navbar sync icon back and runs the upload
			// in the background.
			mainLoadLayout.setVisibility(View.VISIBLE);
			hideLoader();
			new AddDatasTask().startTask();
			return;
		} else {
			MTWeightDAO.deleteWeightWithNoUser(this);
			MTPedometerDAO.deletePedometerWithNoUser(this);
			MTTensionDAO.deleteTensionWithNoUser(this);
			runOnUiThread(new Runnable() {
				public void run() {
					if (dataTask != null) {
						dataTask.cancel(true);
					}
					dataTask = new DataNotSyncTask();
					dataTask.startTask();
				}
			});
		}
	}

	/**
	 * For premium builds, the stored exclusivity start and end values are multiplied by 1000 after
	 * a long cast, e.g. 1,000 becomes 1,000,000 ms, and compared with now on both ends inclusive.
	 * A first-device trophy inside the window shows the exclusivity popup and returns early,
	 * skipping devicesApparaige. After the window it triggers PromoTask. Every other path ends
	 * with devicesApparaige.
	 */
	public void checkExclusivity() {
		if (MTUtils.getValueWithKey(this, R.string.is_premium)) {
			MTTrophyUtils trophyUtils = new MTTrophyUtils(this, getUser());
			boolean isFirstAccro = trophyUtils.showFirstDeviceTrophy();
			long premiumStart = ((long) MTUtils.getLongValueWithKey(this, R.string.exclusivite_start_premium)) * 1000;
			long premiumEnd = ((long) MTUtils.getLongValueWithKey(this, R.string.exclusivite_end_premium)) * 1000;
			long now = System.currentTimeMillis();
			boolean inExclusivity = now >= premiumStart && now <= premiumEnd;
			if (isFirstAccro && inExclusivity) {
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				MTPopupExclusivity exclusivityPopup = new MTPopupExclusivity(this);
				exclusivityPopup.setLayoutParams(params);
				showPopup(exclusivityPopup);
				return;
			} else if (isFirstAccro && now > premiumEnd) {
				new PromoTask().startTask();
			}
		}
		MTTrophyUtils trophyUtils = new MTTrophyUtils(this, getUser());
		trophyUtils.devicesApparaige();
	}

	/**
	 * Stops receiving and scanning and drops the manager, so the next initSearch or connectDevice
	 * builds a new one. It also clears isSearching.
	 */
	public void clearManager() {
		isSearching = false;
		if (mLsBleManager != null) {
			mLsBleManager.stopDataReceiveService();
			mLsBleManager.stopSearch();
			mLsBleManager = null;
		}
	}

	/**
	 * Remembers the device as the kitchen scale even when it is null. A non-null device is added
	 * to the manager after the scan stops, and initSearch is then asked to restart receiving.
	 */
	public void connectDevice(final LsDeviceInfo device) {
		if (mLsBleManager == null) {
			initManager();
		}
		kitchenScaleDevice = device;
		if (device != null) {
			if (mLsBleManager != null) {
				mLsBleManager.stopSearch();
				mLsBleManager.addMeasureDevice(device);
			}
			initSearch();
		}
	}

	/**
	 * Toggles the data-association panel; it does nothing while offline.
	 */
	public void dataAssociationAction() {
		if (!isConnected()) {
			return;
		}
		if (dataAssociationView != null) {
			removeViewNav();
			return;
		}
		MTTracking.trackView(this, "Header : association donnée");
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dataAssociationView = new MTDataAssociationView(this);
		dataAssociationView.setLayoutParams(params);
		addViewNav(dataAssociationView);
	}

	/**
	 * Touches always reach the view hierarchy first; the detector sees them afterwards. The return
	 * value is false before a detector is set and true after, and super's own result is discarded.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		if (detector == null)
			return false;
		this.detector.onTouchEvent(ev);
		return true;
	}

	/**
	 * Lets the loader view finish, then forgets it and fades the popup layer out. A call with no
	 * loader does nothing.
	 */
	public void endLoader() {
		if (loaderSyncView == null) {
			return;
		}
		loaderSyncView.endLoading();
		loaderSyncView = null;
		hidePopup(true);
	}

	public MTAddAccountView getAccountView() {
		return accountView;
	}

	/**
	 * Refreshes the cached resolver on each call before returning it.
	 */
	public ContentResolver getContentResolverSynchronisation() {
		contentResolver = getContentResolver();
		return contentResolver;
	}

	public ArrayList<MTUnit> getCurrentUnits() {
		return currentUnits;
	}

	public MTDataAssociationView getDataAssociationView() {
		return dataAssociationView;
	}

	public ArrayList<String> getDatePedometerArray() {
		return datePedometerArray;
	}

	public SimpleGestureFilter getDetector() {
		return detector;
	}

	public int getHeightFragment() {
		return heightFragment;
	}

	public LsDeviceInfo getKitchenScaleDevice() {
		return kitchenScaleDevice;
	}

	public FrameLayout getMainFrame() {
		return mainFrame;
	}

	public RelativeLayout getMainLoadLayout() {
		return mainLoadLayout;
	}

	public RelativeLayout getMainNavBarDashboardLayout() {
		return mainNavBarDashboardLayout;
	}

	public RelativeLayout getMainNavBarDefaultLayout() {
		return mainNavBarDefaultLayout;
	}

	public RelativeLayout getMainPopupLayout() {
		return mainPopupLayout;
	}

	public RelativeLayout getMainSplashLayout() {
		return mainSplashLayout;
	}

	public MTMenuView getMenu() {
		return menu;
	}

	public RelativeLayout getNavBackButtonLayout() {
		return navBackButtonLayout;
	}

	public LinearLayout getNavDashboardBackButtonLayout() {
		return navDashboardBackButtonLayout;
	}

	public ImageView getNavDashboardLogoImageView() {
		return navDashboardLogoImageView;
	}

	public LinearLayout getNavDefaultBackButtonLayout() {
		return navDefaultBackButtonLayout;
	}

	public TextView getNavDefaultBackTextView() {
		return navDefaultBackTextView;
	}

	public RelativeLayout getNavLayoutParent() {
		return navLayoutParent;
	}

	public ImageView getNavMenuImageView() {
		return navMenuImageView;
	}

	public MTKitchenUpdateListener getOnUpdateValuesListener() {
		return onUpdateValuesListener;
	}

	public MTUser getUser() {
		return user;
	}

	public LsBleManager getmLsBleManager() {
		return mLsBleManager;
	}

	/**
	 * Clears the graph overlay, drops the graph view and restores the normal layout widths.
	 */
	public void hideGraph() {
		mainGraphLayout.setVisibility(View.GONE);
		mainGraphLayout.removeAllViews();
		if (parentGraphsView != null) {
		}
		parentGraphsView = null;
		updateMetrics();
	}

	/**
	 * Swaps the navbar spinner back to the static sync icon.
	 */
	public void hideLoader() {
		navDashboardSyncLoader.setVisibility(View.GONE);
		navDashboardSyncLoaderImageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Slides the content and shadow back from the menu offset to 0 over 300 ms while scaling them
	 * from 0.95 and 0.98 back to 1. isMenuClickable stays false until the content animation ends.
	 */
	public void hideMenu() {
		if (!isMenuClickable) {
			return;
		}
		if (isMenuOpened) {
			isMenuOpened = false;
		}
		MTTracking.trackView(this, "Menu latéral : fermeture");
		MTAnimationLeftAndScale anim = new MTAnimationLeftAndScale(mainContentLayout, 300, -MTUtils.getRatioForHeight(this, 278), 0, 0.95f, 1);
		mainContentLayout.startAnimation(anim);
		anim.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				mainContentLayout.setClickable(false);
				mainMenuLayout.setClickable(false);
				mainContentLayout.setVisibility(View.VISIBLE);
				isMenuClickable = false;
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				mainContentLayout.setClickable(true);
				mainContentLayout.clearAnimation();
				mainContentLayout.requestLayout();
				mainMenuLayout.setClickable(true);
				isMenuOpened = false;
				isMenuClickable = true;
				// After the animation is cleared, the scale properties are set back to 1
				// explicitly so the view rests at full size.
				mainContentLayout.setScaleX(1f);
				mainContentLayout.setScaleY(1f);
			}
		});
		anim = new MTAnimationLeftAndScale(mainShadowView, 300, -MTUtils.getRatioForHeight(this, 278), 0, 0.98f, 1);
		mainShadowView.startAnimation(anim);
		anim.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				mainShadowView.setClickable(false);
				mainShadowView.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				mainShadowView.setClickable(true);
				mainShadowView.clearAnimation();
				mainShadowView.requestLayout();
				mainShadowView.setScaleX(1f);
				mainShadowView.setScaleY(1f);
			}
		});
	}

	/**
	 * Fades out the popup layer and then removes every popup in it; without animation both happen
	 * at once.
	 */
	public void hidePopup(boolean animated) {
		if (animated) {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_animation_hide);
			mainPopupLayout.startAnimation(anim);
			anim.setAnimationListener(new AnimationListener() {
				public void onAnimationStart(Animation arg0) {
				}

				public void onAnimationRepeat(Animation arg0) {
				}

				public void onAnimationEnd(Animation arg0) {
					mainPopupLayout.setVisibility(View.GONE);
					mainPopupLayout.removeAllViews();
				}
			});
		} else {
			mainPopupLayout.setVisibility(View.GONE);
			mainPopupLayout.removeAllViews();
		}
	}

	/**
	 * Same as hidePopup(boolean), but shows the given view once the old popups are gone. Showing
	 * it only after removeAllViews keeps it from being removed along with the others.
	 */
	public void hidePopup(boolean animated, final View view) {
		if (animated) {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_animation_hide);
			mainPopupLayout.startAnimation(anim);
			anim.setAnimationListener(new AnimationListener() {
				public void onAnimationStart(Animation arg0) {
				}

				public void onAnimationRepeat(Animation arg0) {
				}

				public void onAnimationEnd(Animation arg0) {
					mainPopupLayout.setVisibility(View.GONE);
					mainPopupLayout.removeAllViews();
					if (view != null) {
						showPopup(view);
					}
				}
			});
		} else {
			mainPopupLayout.setVisibility(View.GONE);
			mainPopupLayout.removeAllViews();
			if (view != null) {
				showPopup(view);
			}
		}
	}

	/**
	 * Same as hidePopup(boolean), but when trophy is true it runs devicesApparaige for the current
	 * user after the popups are removed.
	 */
	public void hidePopup(boolean animated, final boolean trophy) {
		if (animated) {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_animation_hide);
			mainPopupLayout.startAnimation(anim);
			anim.setAnimationListener(new AnimationListener() {
				public void onAnimationStart(Animation arg0) {
				}

				public void onAnimationRepeat(Animation arg0) {
				}

				public void onAnimationEnd(Animation arg0) {
					mainPopupLayout.setVisibility(View.GONE);
					mainPopupLayout.removeAllViews();
					if (trophy) {
						MTTrophyUtils trophyUtils = new MTTrophyUtils(MTMainActivity.this, user);
						trophyUtils.devicesApparaige();
					}
				}
			});
		} else {
			mainPopupLayout.setVisibility(View.GONE);
			mainPopupLayout.removeAllViews();
			if (trophy) {
				MTTrophyUtils trophyUtils = new MTTrophyUtils(MTMainActivity.this, user);
				trophyUtils.devicesApparaige();
			}
		}
	}

	/**
	 * Creates the manager only once but calls initialize on every call, always with the
	 * application context.
	 */
	public void initManager() {
		if (mLsBleManager == null) {
			mLsBleManager = LsBleManager.newInstance();
		}
		mLsBleManager.initialize(getApplicationContext());
	}

	/**
	 * Starts BLE data reception. It returns early when offline, already searching, without a user,
	 * or when no device is stored and no kitchen scale is set. The user's profile goes to the
	 * manager, the receive service is restarted, and the device loader is restarted so that
	 * onLoadFinished registers the stored devices.
	 */
	public void initSearch() {
		if (!isConnected()) {
			return;
		}
		if (isSearching) {
			return;
		}
		if (user == null) {
			return;
		}
		devicesArray = MTDeviceDAO.getAllDevices(this);
		if ((devicesArray == null || devicesArray.size() <= 0) && kitchenScaleDevice == null) {
			return;
		}
		if (mLsBleManager == null) {
			initManager();
		}
		getLoaderManager().initLoader(0, null, this);
		weightUserInfos = new WeightUserInfo();
		weightUserInfos.setAge(user.getAge());
		// Height is stored in centimetres and handed over in metres, e.g. 175 becomes 1.75. Any
		// gender other than "M" counts as female.
		weightUserInfos.setHeight((float) user.getSize() / 100f);
		weightUserInfos.setSex(user.getGender().contentEquals("M") ? SexType.MALE : SexType.FEMALE);
		weightUserInfos.setUnit(UnitType.UNIT_KG);
		weightUserInfos.setWaistline((float) user.getWaist());
		weightUserInfos.setAthlete(true);
		weightUserInfos.setAthleteActivityLevel(2);
		weightUserInfos.setProductUserNumber(2);
		mLsBleManager.setProductUserInfo(weightUserInfos);
		// Stopping first means the new callback replaces any previous receive session.
		mLsBleManager.stopDataReceiveService();
		mLsBleManager.startDataReceiveService(new ReceiveDataCallback() {
			@Override
			public void onAlarmClockWriteSuccess(String deviceId, String result) {
				super.onAlarmClockWriteSuccess(deviceId, result);
			}

			@Override
			public void onReceiveBloodPressureData(BloodPressureData pressureData) {
				LsDeviceInfo device = MTDeviceDAO.getDeviceWithId(MTMainActivity.this, pressureData.getDeviceId());
				addTension(device, pressureData);
			}

			@Override
			public void onReceiveHeightData(HeightData heightData) {
			}

			@Override
			public void onReceiveKitchenScaleData(final KitchenScaleData kitScaleData) {
				super.onReceiveKitchenScaleData(kitScaleData);
				runOnUiThread(new Runnable() {
					public void run() {
						if (onUpdateValuesListener != null) {
							onUpdateValuesListener.updateWeight(kitScaleData);
						}
					}
				});
			}

			@Override
			public void onReceivePedometerData(PedometerData pedometerData) {
				try {
					LsDeviceInfo device = MTDeviceDAO.getDeviceWithId(MTMainActivity.this, pedometerData.getDeviceId());
					if (pedometerData.getSleepStatus() > 0) {
						addSleepData(device, pedometerData);
					} else {
						addPedometer(device, pedometerData);
					}
				} catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}

			@Override
			public void onReceiveUserInfo(WeightUserInfo userInfo) {
			}

			@Override
			public void onReceiveWeightData_A3(WeightData_A3 weightData) {
				LsDeviceInfo device = MTDeviceDAO.getDeviceWithId(MTMainActivity.this, weightData.getDeviceId());
				addWeight(device, null, weightData);
			}

			@Override
			public void onReceiveWeightDta_A2(WeightData_A2 weightData) {
				SexType sex = MTMainActivity.this.user.getGender().contentEquals("M") ? SexType.MALE : SexType.FEMALE;
				WeightAppendData appendData = MTMainActivity.this.mLsBleManager.parseAdiposeData(sex, weightData.getWeight(), MTMainActivity.this.user.getSize() / 100.0, MTMainActivity.this.user.getAge(), weightData.getResistance_2(), true);
				if (appendData != null) {
					weightData.setBodyFatRatio((float) appendData.getBodyFatRatio());
					weightData.setBodyWaterRatio((float) appendData.getBodyWaterRatio());
					weightData.setBoneDensity((float) appendData.getBoneDensity());
					weightData.setMuscleMassRatio((float) appendData.getMuscleMassRatio());
				}
				LsDeviceInfo device = MTDeviceDAO.getDeviceWithId(MTMainActivity.this, weightData.getDeviceId());
				addWeight(device, weightData, null);
			}
		});
		getLoaderManager().restartLoader(0, null, this);
	}

	public boolean isAutoConnect() {
		return autoConnect;
	}

	public boolean isConnectedWithInternet() {
		return isConnectedWithInternet;
	}

	public boolean isMenuOpened() {
		return isMenuOpened;
	}

	/**
	 * True when there is an active network that is connected or connecting.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public boolean isSearching() {
		return isSearching;
	}

	/**
	 * Pushes a new dashboard and removes the other fragments. The connectivity popup is shown only
	 * when reload is false, and the fragment reloads its own data only when reload is true and no
	 * auto-connect is pending. During auto-connect, StartReloadTask does that reload 500 ms later.
	 */
	public void loadDashboard(boolean reload) {
		if (menu != null) {
			menu.reloadDatas(this);
		}
		MTDashboardFragment fragment = new MTDashboardFragment();
		fragment.setShowConnectivityPopup(reload == false ? true : false);
		fragment.setDoReloadData((reload && !autoConnect) ? true : false);
		pushFragmentAndRemoveOther(fragment, true);
		if (autoConnect) {
			currentDashboardFragment = fragment;
			new StartReloadTask().startTask();
		}
	}

	/**
	 * A return with the share request code increments the share count for the current user and
	 * lets the trophy helper react; it needs a user to be set.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_SHARE) {
			MTTrophyConfigurationDAO.increaseValue(this, MTTrophyConfigurationDAO.MTTrophyShareCount, getUser().getIdUser());
			MTTrophyUtils trophyUtils = new MTTrophyUtils(this, getUser());
			trophyUtils.sharingSuccess();
		}
	}

	/**
	 * Startup order matters: crash reporting, then the layout, the device loader and construct,
	 * which needs the layout. The tutorial flag is read before startApp, which sets autoConnect,
	 * so units are written only on first run. During auto-connect the splash is shown without a
	 * timer and is hidden later when a popup fade ends; otherwise the timed splash runs. A
	 * notification launch reaches pushAction only when userId, timestamp and devicesCount are all
	 * present in the extras.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is being created.
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_main);
		contentResolver = getContentResolver();
		getLoaderManager().initLoader(0, null, this);
		construct();
		boolean showTutoNotSave = MTUtils.getSharedPreferenceValueBoolean(this, "landato_tuto_loaded");
		startApp();
		refreshUnits(!showTutoNotSave);
		if (autoConnect) {
			mainSplashLayout.setVisibility(RelativeLayout.VISIBLE);
		} else {
			startSplashScreen();
		}
		dataTask = new DataNotSyncTask();
		dataTask.startTask();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("userId") && extras.containsKey("timestamp") && extras.containsKey("devicesCount")) {
				String userId = extras.getString("userId");
				long timestamp = extras.getLong("timestamp");
				int devicesCount = extras.getInt("devicesCount");
				pushAction(userId, devicesCount, timestamp);
			}
		}
	}

	/**
	 * Queries every row and column of the device provider; onLoadFinished reads the columns by
	 * name.
	 */
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this, MTDeviceContentProvider.CONTENT_URI, null, null, null, null);
	}

	/**
	 * Puts the sync icon back and shuts down BLE reception when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideLoader();
		clearManager();
	}

	public void onDoubleTap() {
	}

	/**
	 * Rebuilds an LsDeviceInfo from each provider row and adds it to the manager.
	 * getColumnIndexOrThrow fails with IllegalArgumentException if a column is missing. The cursor
	 * is rewound to before the first row because the loader can hand over the same cursor again. A
	 * non-numeric user_number throws NumberFormatException. Without a manager the rows are only
	 * logged.
	 */
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Log.v("BluetoothDetection", "number of paired devices : " + cursor.getCount());
		int device_nameColumnIndex = cursor.getColumnIndexOrThrow("device_name");
		int device_brocastIDColumnIndex = cursor.getColumnIndexOrThrow("device_brocastID");
		int firmware_versionColumnIndex = cursor.getColumnIndexOrThrow("firmware_version");
		int hardware_versionColumnIndex = cursor.getColumnIndexOrThrow("hardware_version");
		int device_idColumnIndex = cursor.getColumnIndexOrThrow("device_id");
		int manufacture_nameColumnIndex = cursor.getColumnIndexOrThrow("manufacture_name");
		int device_modelnumberColumnIndex = cursor.getColumnIndexOrThrow("device_modelnumber");
		int device_passwordColumnIndex = cursor.getColumnIndexOrThrow("device_password");
		int device_snColumnIndex = cursor.getColumnIndexOrThrow("device_sn");
		int software_versionColumnIndex = cursor.getColumnIndexOrThrow("software_version");
		int device_systemIDColumnIndex = cursor.getColumnIndexOrThrow("device_systemID");
		int device_typeColumnIndex = cursor.getColumnIndexOrThrow("device_type");
		int protocol_typeColumnIndex = cursor.getColumnIndexOrThrow("protocol_type");
		int user_numberColumnIndex = cursor.getColumnIndexOrThrow("user_number");
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			LsDeviceInfo device = new LsDeviceInfo();
			device.setBroadcastID(cursor.getString(device_brocastIDColumnIndex));
			device.setDeviceId(cursor.getString(device_idColumnIndex));
			device.setDeviceSn(cursor.getString(device_snColumnIndex));
			device.setFirmwareVersion(cursor.getString(firmware_versionColumnIndex));
			device.setHardwareVersion(cursor.getString(hardware_versionColumnIndex));
			device.setManufactureName(cursor.getString(manufacture_nameColumnIndex));
			device.setModelNumber(cursor.getString(device_modelnumberColumnIndex));
			device.setPassword(cursor.getString(device_passwordColumnIndex));
			device.setDeviceName(cursor.getString(device_nameColumnIndex));
			device.setDeviceType(cursor.getString(device_typeColumnIndex));
			device.setSoftwareVersion(cursor.getString(software_versionColumnIndex));
			device.setSystemId(cursor.getString(device_systemIDColumnIndex));
			device.setProtocolType(cursor.getString(protocol_typeColumnIndex));
			device.setDeviceUserNumber(Integer.parseInt(cursor.getString(user_numberColumnIndex)));
			if (mLsBleManager != null) {
				mLsBleManager.addMeasureDevice(device);
			}
			Log.v("BluetoothDetection", "paired device : " + cursor.getString(device_nameColumnIndex));
		}
	}

	/**
	 * Forwards the reset to the top fragment in the inherited history when it is the second
	 * synchronisation step.
	 */
	public void onLoaderReset(Loader<Cursor> loader) {
		if (historyFragment != null && historyFragment.size() > 0) {
			Fragment currentFragment = historyFragment.get(historyFragment.size() - 1);
			if (currentFragment instanceof MTSynchronisationStep2Fragment) {
				((MTSynchronisationStep2Fragment) currentFragment).onLoaderReset(loader);
			}
		}
	}

	public void onLongPress() {
	}

	/**
	 * Each resume re-reads the paired devices. When the contact section is enabled and the rating
	 * dialog has not been answered, the open counter rises by one per resume until it reaches 10,
	 * at which point every resume shows the dialog. All notifications are cleared at the end.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (MTMainActivity.this.getLoaderManager() != null) {
			MTMainActivity.this.getLoaderManager().restartLoader(0, null, this);
		}
		if (MTUtils.getValueWithKey(this, R.string.rubrique_contact)) {
			int count = MTUtils.getSharedPreferenceValueInt(this, "nbAppOpenCount");
			boolean showed = MTUtils.getSharedPreferenceValueBoolean(this, "showed");
			if (!showed) {
				if (count >= 10) {
					buildPopupAvis();
				} else {
					count++;
				}
				MTUtils.setSharedPreferenceValue(this, "nbAppOpenCount", count);
			}
		}
		MTMainActivity.cancelNotification(this);
	}

	public void onSwipe(int direction) {
	}

	public void onTap() {
	}

	public void onTwoFingersLongPress() {
	}

	/**
	 * Decides whether to schedule the next coaching alarm one week after the given timestamp.
	 * weeks is whole weeks since the stored coaching registration. Example with devices: 1 device,
	 * 3 weeks and 12 articles give 3*2 + 1*5 = 11 < 12, and 3 weeks is under (1*8 + 2) = 10 weeks,
	 * so the alarm is set. Without devices it is set only in the first week.
	 */
	public void pushAction(String userId, int devicesCount, long timestamp) {
		long validationTimestamp = MTUtils.getSharedPreferenceValueLong(this, "coaching_inscription_" + userId);
		long difference = System.currentTimeMillis() - validationTimestamp;
		// One week is 604,800,000 ms, which still fits in an int. The isGreat bound uses long
		// literals because devicesCount * 8 weeks would exceed int range from 4 devices up.
		int weeks = (int) (difference / (1000 * 60 * 60 * 24 * 7));
		MTUser user = MTUserDAO.getUserWithId(this, userId);
		int categoryId = MTCoachingDAO.getCoachingCategoryIdForUser(this, user);
		int articlesCount = MTCoachingDAO.getArticleForCategory(this, user, categoryId).size();
		boolean activate = false;
		if (devicesCount > 0) {
			boolean isNormal = (weeks * 2 + devicesCount * 5) < articlesCount;
			boolean isGreat = difference < (1000L * 60 * 60 * 24 * 7 * devicesCount * 8 + 1000L * 60 * 60 * 24 * 7 * 2);
			activate = isNormal && isGreat;
		} else {
			activate = weeks == 0;
		}
		if (activate) {
			Date currentDate = new Date(timestamp + (1000 * 60 * 60 * 24 * 7));
			MTCoachingReceiver.activateAlarm(this, currentDate, userId);
		}
	}

	/**
	 * On first run it writes the default units by language: "en" gives inch, lbs and kpa, anything
	 * else cm, kg and mmhg. In every case it then reloads currentUnits from the database.
	 */
	public void refreshUnits(boolean firstTime) {
		if (firstTime) {
			boolean english = MTUserDAO.getLanguageCode(this).contentEquals("en");
			MTUnit unit = new MTUnit();
			unit.setName("Size");
			unit.setIndicative(english ? "inch" : "cm");
			MTUnit unit2 = new MTUnit();
			unit2.setName("Weight");
			unit2.setIndicative(english ? "lbs" : "kg");
			MTUnit unit3 = new MTUnit();
			unit3.setName("Pressure");
			unit3.setIndicative(english ? "kpa" : "mmhg");
			MTUnitDAO.updateUnit(this, unit);
			MTUnitDAO.updateUnit(this, unit2);
			MTUnitDAO.updateUnit(this, unit3);
		}
		currentUnits = MTUnitDAO.getUnits(this);
	}

	/**
	 * Only the first dashboard found in the history is reloaded, followed by the menu's data.
	 */
	public void reloadUser() {
		if (historyFragment != null && historyFragment.size() > 0) {
			for (int i = 0; i < historyFragment.size(); i++) {
				Fragment fragment = historyFragment.get(i);
				if (fragment instanceof MTDashboardFragment) {
					((MTDashboardFragment) fragment).reloadUser();
					break;
				}
			}
		}
		if (menu != null) {
			menu.reloadDatas(this);
		}
	}

	/**
	 * Fades out the add-view layout and then removes whichever panel is present; calls made during
	 * a fade are ignored.
	 */
	public void removeViewNav() {
		if (animationWork) {
			return;
		}
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_animation_hide);
		mainNavBarAddViewLayout.startAnimation(anim);
		anim.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation arg0) {
				animationWork = true;
			}

			public void onAnimationRepeat(Animation arg0) {
			}

			public void onAnimationEnd(Animation arg0) {
				mainNavBarAddViewLayout.setVisibility(View.GONE);
				animationWork = false;
				if (accountView != null) {
					mainNavBarAddViewLayout.removeView(accountView);
					accountView = null;
				}
				if (dataAssociationView != null) {
					mainNavBarAddViewLayout.removeView(dataAssociationView);
					dataAssociationView = null;
				}
			}
		});
	}

	public void setAccountView(MTAddAccountView accountView) {
		this.accountView = accountView;
	}

	public void setAutoConnect(boolean autoConnect) {
		this.autoConnect = autoConnect;
	}

	public void setConnectedWithInternet(boolean isConnectedWithInternet) {
		this.isConnectedWithInternet = isConnectedWithInternet;
	}

	public void setContentResolver(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	public void setCurrentUnits(ArrayList<MTUnit> currentUnits) {
		this.currentUnits = currentUnits;
	}

	public void setDataAssociationView(MTDataAssociationView dataAssociationView) {
		this.dataAssociationView = dataAssociationView;
	}

	public void setDatePedometerArray(ArrayList<String> datePedometerArray) {
		this.datePedometerArray = datePedometerArray;
	}

	public void setDetector(SimpleGestureFilter detector) {
		this.detector = detector;
	}

	public void setHeightFragment(int heightFragment) {
		this.heightFragment = heightFragment;
	}

	/**
	 * Clearing the kitchen scale also removes it from the manager by broadcast id; setting a new
	 * one does not register it.
	 */
	public void setKitchenScaleDevice(LsDeviceInfo kitchenScaleDevice) {
		if (this.kitchenScaleDevice != null && kitchenScaleDevice == null) {
			if (mLsBleManager != null) {
				mLsBleManager.deleteMeasureDevice(this.kitchenScaleDevice.getBroadcastID());
			}
		}
		this.kitchenScaleDevice = kitchenScaleDevice;
	}

	public void setMainFrame(FrameLayout mainFrame) {
		this.mainFrame = mainFrame;
	}

	public void setMainLoadLayout(RelativeLayout mainLoadLayout) {
		this.mainLoadLayout = mainLoadLayout;
	}

	public void setMainPopupLayout(RelativeLayout mainPopupLayout) {
		this.mainPopupLayout = mainPopupLayout;
	}

	public void setMainSplashLayout(RelativeLayout mainSplashLayout) {
		this.mainSplashLayout = mainSplashLayout;
	}

	public void setMenu(MTMenuView menu) {
		this.menu = menu;
	}

	public void setMenuOpened(boolean isMenuOpened) {
		this.isMenuOpened = isMenuOpened;
	}

	public void setNavDashboardLogoImageView(ImageView navDashboardLogoImageView) {
		this.navDashboardLogoImageView = navDashboardLogoImageView;
	}

	public void setNavDefaultBackTextView(TextView navDefaultBackTextView) {
		this.navDefaultBackTextView = navDefaultBackTextView;
	}

	public void setNavLayoutParent(RelativeLayout navLayoutParent) {
		this.navLayoutParent = navLayoutParent;
	}

	public void setOnUpdateValuesListener(MTKitchenUpdateListener onUpdateValuesListener) {
		this.onUpdateValuesListener = onUpdateValuesListener;
	}

	public void setSearching(boolean isSearching) {
		this.isSearching = isSearching;
	}

	public void setUser(MTUser user) {
		this.user = user;
	}

	public void setmLsBleManager(LsBleManager mLsBleManager) {
		this.mLsBleManager = mLsBleManager;
	}

	/**
	 * Opens the full-screen step graph tied to the given fragment and copies that fragment's
	 * period and type into it. When the overlay is hidden, its period and type are copied back and
	 * the fragment's own graph is refreshed.
	 */
	public void showFormGraph(ArrayList<MTPedometer> pedometers, final MTDashboardFormFragment fragment) {
		updateMetrics();
		mainGraphLayout.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		parentGraphsView = new MTParentGraphs(this, getResources().getColor(R.color.red_dark), R.drawable.btn_list_podometre, null, fragment);
		parentGraphsView.setLayoutParams(params);
		parentGraphsView.setOnParentGraphsListener(new MTParentGraphs.MTParentGraphsListener() {
			@Override
			public void hideAction(final Fragment fragment, MTParentGraphs parent) {
				MTDashboardFormFragment formFragment = null;
				if (fragment instanceof MTDashboardFormFragment) {
					formFragment = (MTDashboardFormFragment) fragment;
				}
				if (formFragment != null) {
					formFragment.getParentGraphsView().setTimestampNumber(parent.getTimestampNumber());
					formFragment.getParentGraphsView().refreshAction(parent.getType());
				}
			}
		});
		mainGraphLayout.addView(parentGraphsView);
		if (parentGraphsView != null) {
			parentGraphsView.setTimestampNumber(fragment.getParentGraphsView().getTimestampNumber());
			parentGraphsView.setType(fragment.getParentGraphsView().getType());
			parentGraphsView.loadPedometer(pedometers);
		}
	}

	/**
	 * Toggles the side menu: an open menu is closed instead. The content and shadow slide from 0
	 * to minus the menu width over 300 ms and shrink to 0.95 and 0.98. Both stay invisible until
	 * their animation starts. When the slide ends, any open navbar panel is closed through its
	 * toggle action.
	 */
	public void showMenu() {
		if (!isMenuClickable) {
			return;
		}
		if (isMenuOpened) {
			hideMenu();
			return;
		}
		MTTracking.trackView(this, "Menu latéral : ouverture");
		menu.initAvatar();
		MTAnimationLeftAndScale anim = new MTAnimationLeftAndScale(mainContentLayout, 300, 0, -MTUtils.getRatioForHeight(this, 278), 1f, 0.95f);
		mainContentLayout.setVisibility(View.INVISIBLE);
		anim.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				mainContentLayout.setClickable(false);
				mainMenuLayout.setClickable(false);
				mainContentLayout.setVisibility(View.VISIBLE);
				isMenuClickable = false;
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				mainContentLayout.setClickable(true);
				mainContentLayout.clearAnimation();
				mainContentLayout.requestLayout();
				mainMenuLayout.setClickable(true);
				isMenuClickable = true;
				isMenuOpened = true;
				if (accountView != null) {
					accountAction(false);
				} else if (dataAssociationView != null) {
					dataAssociationAction();
				}
			}
		});
		mainContentLayout.startAnimation(anim);
		anim = new MTAnimationLeftAndScale(mainShadowView, 300, 0, -MTUtils.getRatioForHeight(this, 278), 1f, 0.98f);
		mainShadowView.setVisibility(View.INVISIBLE);
		anim.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				mainShadowView.setClickable(false);
				mainShadowView.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				mainShadowView.setClickable(true);
				mainShadowView.clearAnimation();
				mainShadowView.requestLayout();
			}
		});
		mainShadowView.startAnimation(anim);
	}

	/**
	 * Nutrition counterpart of showFormGraph; it also copies the fragment's typeDataInteger before
	 * it loads the recipes.
	 */
	public void showNutritionGraph(ArrayList<MTDailyCookingRecipe> recipes, final MTDashboardNutritionFragment fragment) {
		updateMetrics();
		mainGraphLayout.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		parentGraphsView = new MTParentGraphs(this, getResources().getColor(R.color.red_default), R.drawable.btn_list_nutrition, null, fragment);
		parentGraphsView.setLayoutParams(params);
		parentGraphsView.setOnParentGraphsListener(new MTParentGraphs.MTParentGraphsListener() {
			@Override
			public void hideAction(final Fragment fragment, MTParentGraphs parent) {
				MTDashboardNutritionFragment nutritionFragment = null;
				if (fragment instanceof MTDashboardNutritionFragment) {
					nutritionFragment = (MTDashboardNutritionFragment) fragment;
				}
				if (nutritionFragment != null) {
					nutritionFragment.getParentGraphsView().setTimestampNumber(parent.getTimestampNumber());
					nutritionFragment.getParentGraphsView().refreshAction(parent.getType());
				}
			}
		});
		mainGraphLayout.addView(parentGraphsView);
		if (parentGraphsView != null) {
			parentGraphsView.setTypeDataInteger(fragment.getParentGraphsView().getTypeDataInteger());
			parentGraphsView.setTimestampNumber(fragment.getParentGraphsView().getTimestampNumber());
			parentGraphsView.setType(fragment.getParentGraphsView().getType());
			parentGraphsView.loadNutrition(recipes);
		}
	}

	/**
	 * Adds the popup on top of any popups already shown and fades it in. The end of the fade also
	 * hides the splash, which is how the splash goes away during auto-connect.
	 */
	public void showPopup(final View popup) {
		mainPopupLayout.setVisibility(View.VISIBLE);
		mainPopupLayout.addView(popup);
		popup.setVisibility(View.INVISIBLE);
		Animation show = AnimationUtils.loadAnimation(this, R.anim.fade_animation_show);
		popup.startAnimation(show);
		show.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation arg0) {
				popup.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation arg0) {
			}

			public void onAnimationEnd(Animation arg0) {
				if (mainSplashLayout.getVisibility() == View.VISIBLE) {
					mainSplashLayout.setVisibility(RelativeLayout.GONE);
				}
			}
		});
	}

	/**
	 * Returns true when the tutorial is pending, when the installed version code is higher than
	 * the stored one, or when no local user exists. The first run stores the current version code
	 * and does not compare it; for example, stored 12 and installed 13 give true.
	 */
	public boolean showPopupPassword() {
		int currentVersionCode = 0;
		try {
			currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		int appVersionCode = MTUtils.getSharedPreferenceValueInt(this, "landato_version_code");
		boolean show = showTuto ? true : false;
		if (appVersionCode > 0) {
			show = show == true ? true : currentVersionCode > appVersionCode ? true : false;
		} else {
			MTUtils.setSharedPreferenceValue(this, "landato_version_code", currentVersionCode);
		}
		if (show == false) {
			ArrayList<MTUser> users = MTUserDAO.getUsers(this);
			if (users == null || users.size() == 0) {
				show = true;
			} else {
				return false;
			}
		}
		return show;
	}

	/**
	 * Sleep counterpart of showFormGraph; it also copies the fragment's typeDataInteger before it
	 * loads the sleeps.
	 */
	public void showSleepGraph(ArrayList<MTSleep> sleeps, final MTDashboardSleepFragment fragment) {
		updateMetrics();
		mainGraphLayout.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		parentGraphsView = new MTParentGraphs(this, getResources().getColor(R.color.violet_dark), R.drawable.btn_list_sleep, null, fragment);
		parentGraphsView.setLayoutParams(params);
		parentGraphsView.setOnParentGraphsListener(new MTParentGraphs.MTParentGraphsListener() {
			@Override
			public void hideAction(final Fragment fragment, MTParentGraphs parent) {
				MTDashboardSleepFragment sleepFragment = null;
				if (fragment instanceof MTDashboardSleepFragment) {
					sleepFragment = (MTDashboardSleepFragment) fragment;
				}
				if (sleepFragment != null) {
					sleepFragment.getParentGraphsView().setTimestampNumber(parent.getTimestampNumber());
					sleepFragment.getParentGraphsView().refreshAction(parent.getType());
				}
			}
		});
		mainGraphLayout.addView(parentGraphsView);
		if (parentGraphsView != null) {
			parentGraphsView.setTypeDataInteger(fragment.getParentGraphsView().getTypeDataInteger());
			parentGraphsView.setTimestampNumber(fragment.getParentGraphsView().getTimestampNumber());
			parentGraphsView.setType(fragment.getParentGraphsView().getType());
			parentGraphsView.loadSleep(sleeps);
		}
	}

	/**
	 * Tension counterpart of showFormGraph, loading the tension list.
	 */
	public void showTensionGraph(ArrayList<MTTension> tensions, final MTDashboardTensionFragment fragment) {
		updateMetrics();
		mainGraphLayout.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		parentGraphsView = new MTParentGraphs(this, getResources().getColor(R.color.green_light), R.drawable.btn_list_tension, null, fragment);
		parentGraphsView.setLayoutParams(params);
		parentGraphsView.setOnParentGraphsListener(new MTParentGraphs.MTParentGraphsListener() {
			@Override
			public void hideAction(final Fragment fragment, MTParentGraphs parent) {
				MTDashboardTensionFragment tensionFragment = null;
				if (fragment instanceof MTDashboardTensionFragment) {
					tensionFragment = (MTDashboardTensionFragment) fragment;
				}
				if (tensionFragment != null) {
					tensionFragment.getParentGraphsView().setTimestampNumber(parent.getTimestampNumber());
					tensionFragment.getParentGraphsView().refreshAction(parent.getType());
				}
			}
		});
		mainGraphLayout.addView(parentGraphsView);
		if (parentGraphsView != null) {
			parentGraphsView.setTimestampNumber(fragment.getParentGraphsView().getTimestampNumber());
			parentGraphsView.setType(fragment.getParentGraphsView().getType());
			parentGraphsView.loadTension(tensions);
		}
	}

	/**
	 * Weight counterpart of showFormGraph; it also copies the fragment's typeDataInteger before it
	 * loads the weights.
	 */
	public void showWeightsGraph(ArrayList<MTWeight> weights, final MTDashboardWeightsFragment fragment) {
		updateMetrics();
		mainGraphLayout.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		parentGraphsView = new MTParentGraphs(this, getResources().getColor(R.color.gray_dark), R.drawable.btn_list_weight, null, fragment);
		parentGraphsView.setLayoutParams(params);
		parentGraphsView.setOnParentGraphsListener(new MTParentGraphs.MTParentGraphsListener() {
			@Override
			public void hideAction(final Fragment fragment, MTParentGraphs parent) {
				MTDashboardWeightsFragment weightFragment = null;
				if (fragment instanceof MTDashboardWeightsFragment) {
					weightFragment = (MTDashboardWeightsFragment) fragment;
				}
				if (weightFragment != null) {
					weightFragment.getParentGraphsView().setTimestampNumber(parent.getTimestampNumber());
					weightFragment.getParentGraphsView().refreshAction(parent.getType());
				}
			}
		});
		mainGraphLayout.addView(parentGraphsView);
		if (parentGraphsView != null) {
			parentGraphsView.setTypeDataInteger(fragment.getParentGraphsView().getTypeDataInteger());
			parentGraphsView.setTimestampNumber(fragment.getParentGraphsView().getTimestampNumber());
			parentGraphsView.setType(fragment.getParentGraphsView().getType());
			parentGraphsView.loadWeight(weights);
		}
	}

	/**
	 * Auto-connect needs both a stored login and a stored password. The first fragment is the
	 * intro while the tutorial is pending and the connexion screen otherwise.
	 */
	public void startApp() {
		if (MTUtils.getSharedPreferenceValue(this, "landato_login").length() > 0) {
			if (MTUtils.getSharedPreferenceValue(this, "landato_password").length() > 0) {
				autoConnect = true;
			}
		}
		showTuto = !MTUtils.getSharedPreferenceValueBoolean(this, "landato_tuto_loaded");
		Fragment fragment = showTuto ? new MTIntroFragment() : new MTConnexionFragment();
		if (fragment != null) {
			setFragment(fragment, false, true);
		}
	}

	/**
	 * Shows the splash and lets SplashTask hide it after SPLASH_TIME.
	 */
	public void startSplashScreen() {
		mainSplashLayout.setVisibility(RelativeLayout.VISIBLE);
		new SplashTask().startTask();
	}

	/**
	 * Feeds 180 synthetic step readings into addPedometer with no device. Times start at 15:00;
	 * whenever i % 19 == 0, including i = 0, the hour advances and the minute resets, and
	 * otherwise the minute rises by 3 up to 54. Steps are 2 * i * 10, so the i = 0 reading of each
	 * loop has 0 steps and is dropped.
	 */
	public void testPedometer() {
		int villebanne = 15;
		int lyon = 0;
		for (int i = 0; i < 60; i++) {
			String p1 = "";
			String p2 = "";
			String p3 = "";
			if (villebanne < 10) {
				p1 += "0";
			}
			p1 += String.valueOf(villebanne);
			p1 += ":";
			if (lyon < 10) {
				p2 += "0";
			}
			p2 += String.valueOf(lyon);
			p3 += ":00";
			String date = "2015-06-15";
			date += " ";
			date += p1;
			date += p2;
			date += p3;
			PedometerData data = new PedometerData();
			data.setDate(date);
			data.setCalories(i * 10);
			data.setDistance(i * 10);
			data.setRunSteps(i * 10);
			data.setWalkSteps(i * 10);
			data.setExerciseTime(2);
			addPedometer(null, data);
			if (i % 19 == 0) {
				lyon = 0;
				villebanne++;
			} else {
				lyon += 3;
			}
		}
		for (int i = 0; i < 120; i++) {
			String p1 = "";
			String p2 = "";
			String p3 = "";
			if (villebanne < 10) {
				p1 += "0";
			}
			p1 += String.valueOf(villebanne);
			p1 += ":";
			if (lyon < 10) {
				p2 += "0";
			}
			p2 += String.valueOf(lyon);
			p3 += ":00";
			String date = "2015-06-16";
			date += " ";
			date += p1;
			date += p2;
			date += p3;
			PedometerData data = new PedometerData();
			data.setDate(date);
			data.setCalories(i * 10);
			data.setDistance(i * 10);
			data.setRunSteps(i * 10);
			data.setWalkSteps(i * 10);
			data.setExerciseTime(2);
			addPedometer(null, data);
			if (i % 19 == 0) {
				lyon = 0;
				villebanne++;
			} else {
				lyon += 3;
			}
		}
	}

	/**
	 * Feeds two nights of 20 synthetic sleep readings into addSleepData. The first reading has
	 * status 1, the last status 3, and the rest status 2, with a random intensity of 0-4. Times go
	 * 00:30, 01:01, 01:31 and so on up to 10:01, all within the accepted morning hours, and both
	 * passes use the same day because the hour never reaches 24.
	 */
	public void testSleep() {
		int s = 1;
		for (int m = 11; m < 13; m++) {
			int h = 0;
			int min = 0;
			for (int i = 0; i < 20; i++) {
				min += 30;
				if (min >= 60) {
					min = 1;
					h++;
				}
				if (h >= 24) {
					h = 0;
					min = 1;
					s++;
				}
				int state = 2;
				if (i == 0) {
					state = 1;
				} else if (i == 19) {
					state = 3;
				}
				Random random = new Random();
				String date = "2015-07-" + String.format("%02d ", s);
				date += String.format("%02d:", h);
				date += String.format("%02d:50", min);
				PedometerData data = new PedometerData();
				data.setDate(date);
				data.setSleepStatus(state);
				data.setIntensityLevel(random.nextInt(5));
				addSleepData(null, data);
			}
		}
	}

	/**
	 * Feeds four identical blood-pressure readings of 50 on consecutive days through addTension.
	 */
	public void testTension() {
		for (int i = 12; i < 16; i++) {
			BloodPressureData pressureData = new BloodPressureData();
			pressureData.setDate("2015-06-" + i + " 10:10:10");
			pressureData.setDiastolic(50f);
			pressureData.setPulseRate(50f);
			pressureData.setSystolic(50f);
			addTension(null, pressureData);
		}
	}

	/**
	 * Feeds one A2 weight of 88.5 (state 0) or 55.5 (state 1) through addWeight. Any other state
	 * passes null, so addWeight gets no reading.
	 */
	public void testWeight(int state) {
		WeightData_A2 a2 = null;
		switch (state) {
		case 0:
			a2 = new WeightData_A2();
			a2.setDate("2015-09-24 11:26:10");
			a2.setWeight(88.5);
			break;
		case 1:
			a2 = new WeightData_A2();
			a2.setDate("2015-09-24 11:26:10");
			a2.setWeight(55.5);
			break;
		}
		addWeight(null, a2, null);
	}

	/**
	 * Runs the trophy check on every weight, tension, sleep and step record; no loop stops early,
	 * so every item is checked even after a win. Returns true if any record won a trophy.
	 */
	public boolean unblockAccroTrophies(MTTrophyUtils trophyUtils) {
		boolean hasSleep = false, hasPedometer = false, hasWeight = false, hasTension = false;
		if (weights != null && weights.size() > 0) {
			for (MTWeight weight : weights) {
				boolean hasGainedWeightTrophy = trophyUtils.accrosDatas(weight);
				if (!hasWeight) {
					hasWeight = hasGainedWeightTrophy;
				}
			}
		}
		if (tensions != null && tensions.size() > 0) {
			for (MTTension tension : tensions) {
				boolean hasGainedTensionTrophy = trophyUtils.accrosDatas(tension);
				if (!hasTension) {
					hasTension = hasGainedTensionTrophy;
				}
			}
		}
		if (sleeps != null && sleeps.size() > 0) {
			for (MTSleep sleep : sleeps) {
				boolean hasGainedTrophy = trophyUtils.accrosDatas(sleep);
				if (!hasSleep) {
					hasSleep = hasGainedTrophy;
				}
			}
		}
		if (pedometers != null && pedometers.size() > 0) {
			for (MTPedometer pedometer : pedometers) {
				boolean hasGainedTrophy = trophyUtils.accrosDatas(pedometer);
				if (!hasPedometer) {
					hasPedometer = hasGainedTrophy;
				}
			}
		}
		if (hasSleep || hasPedometer || hasWeight || hasTension) {
			return true;
		}
		return false;
	}

	/**
	 * Reacts only when the state differs from isConnected(). Going online logs in the first time
	 * and only reloads dashboards later, then restarts BLE reception. Going offline stops BLE and
	 * shows the no-network popup.
	 */
	public void updateConnexionStatus(final boolean isConnectedToInternet) {
		if (isConnectedToInternet == isConnected()) {
			return;
		}
		setConnected(isConnectedToInternet);
		if (isConnectedToInternet) {
			if (!isConnectedWithInternet) {
				isConnectedWithInternet = true;
				new LoginTask().startTask();
			} else {
				reloadDashboards();
			}
			initSearch();
		} else {
			clearManager();
			addNoNetworkPopup();
		}
	}

	/**
	 * Posts the progress update to the UI thread; it is dropped when no loader is shown.
	 */
	public void updateLoaderAndTotal(final int state, final int index, final int total) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (loaderSyncView == null) {
					return;
				}
				loaderSyncView.setTotal(total);
				loaderSyncView.loadWithState(state, index);
			}
		});
	}

	/**
	 * Uploads the weights and tensions chosen in associatesDatas. The first failed upload sets
	 * error and stops the task, and items already uploaded are still deleted locally in
	 * onPostExecute. After the weights, the current user's weight becomes the last uploaded value
	 * and the user is fetched again. Each affected user's full weight or tension list is then
	 * downloaded and saved.
	 */
	private class AddDatasTask extends MTAsyncTask {

		boolean success = false, error = false;
		String token = "";
		MTUser newUser = null;

		ArrayList<MTWeight> weightsToDelete = null;
		ArrayList<MTTension> tensionsToDelete = null;

		@Override
		protected Void doInBackground(Void... params) {
			try {

				if (weights != null && weights.size() > 0) {
					ArrayList<String> usersArray = new ArrayList<String>();
					for (MTWeight weight : weights) {
						// Each upload is sent under the weight's own user id but with the current
						// user's token.
						MTUser weightUser = new MTUser();
						weightUser.setToken(getUser().getToken());
						weightUser.setIdUser(weight.getIdUser());
						success = MTWebservices.addWeightForUser(MTMainActivity.this, weight, weightUser, null);
						if (success == true) {
							if (weightsToDelete == null) {
								weightsToDelete = new ArrayList<MTWeight>();
							}
							weightsToDelete.add(weight);
							if (!usersArray.contains(weightUser.getIdUser())) {
								usersArray.add(weightUser.getIdUser());
							}
						} else {
							error = true;
							return null;
						}
					}
					if (weightsToDelete != null && weightsToDelete.size() > 0) {
						// The token is kept before the update because the refetched user is stored
						// with this token in onPostExecute.
						token = MTMainActivity.this.user.getToken();
						MTMainActivity.this.user.setWeight(weightsToDelete.get(weightsToDelete.size() - 1).getWeight());
						success = MTWebservices.updateWithUser(MTMainActivity.this, MTMainActivity.this.user);
						if (success) {
							newUser = MTWebservices.currentUser(MTMainActivity.this, token);
						}
					}
					for (String userId : usersArray) {
						// This local user shadows the activity's user field inside the loop.
						MTUser user = new MTUser();
						user.setToken(getUser().getToken());
						user.setIdUser(userId);
						ArrayList<MTWeight> weights = MTWebservices.getWeights(MTMainActivity.this, user);
						if (weights != null && weights.size() > 0) {
							MTWeightDAO.saveWeights(MTMainActivity.this, weights, user, false);
						}
					}
				}

				if (tensions != null && tensions.size() > 0) {
					ArrayList<String> usersArray = new ArrayList<String>();
					for (MTTension tension : tensions) {
						MTUser tensionUser = new MTUser();
						tensionUser.setIdUser(tension.getIdUser());
						tensionUser.setToken(getUser().getToken());
						success = MTWebservices.addTensionForUser(MTMainActivity.this, tension, tensionUser, null);
						if (success == true) {
							if (tensionsToDelete == null) {
								tensionsToDelete = new ArrayList<MTTension>();
							}
							tensionsToDelete.add(tension);
							if (!usersArray.contains(tensionUser.getIdUser())) {
								usersArray.add(tensionUser.getIdUser());
							}
						} else {
							error = true;
							return null;
						}
					}
					for (String userId : usersArray) {
						MTUser user = new MTUser();
						user.setIdUser(userId);
						user.setToken(getUser().getToken());
						ArrayList<MTTension> tensionsArray = MTWebservices.getTensions(MTMainActivity.this, user);
						if (tensionsArray != null && tensionsArray.size() > 0) {
							MTTensionDAO.saveTensions(MTMainActivity.this, tensionsArray, user);
						}
					}
				}
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			return null;
		}

		/**
		 * Hides the load layout, replaces the current user with the refetched one, deletes the
		 * uploaded rows and recounts the badge. Success runs the trophy checks; an error shows a
		 * message popup.
		 */
		@Override
		protected void onPostExecute(Void result) {
			mainLoadLayout.setVisibility(RelativeLayout.GONE);
			if (newUser != null) {
				String id = newUser.getIdUser();
				MTUserDAO.addUser(MTMainActivity.this, newUser);
				MTMainActivity.this.user = MTUserDAO.getUserWithId(MTMainActivity.this, id);
				if (MTMainActivity.this.user != null) {
					MTMainActivity.this.user.setToken(token);
				}
			}
			if (weightsToDelete != null && weightsToDelete.size() > 0) {
				MTWeightDAO.deleteWeights(MTMainActivity.this, weightsToDelete);
			}
			if (tensionsToDelete != null && tensionsToDelete.size() > 0) {
				MTTensionDAO.deleteTensions(MTMainActivity.this, tensionsToDelete);
			}
			runOnUiThread(new Runnable() {
				public void run() {
					if (dataTask != null) {
						dataTask.cancel(true);
					}
					dataTask = new DataNotSyncTask();
					dataTask.startTask();
				}
			});
			if (!error) {
				reloadDashboards();
				MTTrophyUtils trophyUtils = new MTTrophyUtils(MTMainActivity.this, MTMainActivity.this.user);
				// A weight counts for the gain and no-gain trophies only when it is dated today or
				// later. Formatting now with df1 and parsing it back drops the time, so at 14:30 a
				// weight from today at 08:00 counts and one from yesterday at 23:00 does not. A
				// parse failure keeps the previous loop's value.
				SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
				SimpleDateFormat df1 = new SimpleDateFormat("dd-MM-yyyy");
				Date date = new Date();
				Date weightDate = new Date();
				if (weights != null && weights.size() > 0) {
					for (MTWeight weight : weights) {
						String string1 = df1.format(date);
						Date parse1 = date;
						Date parse2 = weightDate;
						try {
							parse1 = df1.parse(string1);
						} catch (Exception e) {
						}
						String string2 = weight.getDate();
						try {
							parse2 = df.parse(string2);
						} catch (Exception e) {
						}
						date = parse1;
						weightDate = parse2;
						if (parse2.getTime() >= parse1.getTime()) {
							trophyUtils.gainWeight(weight);
						}
					}
					for (MTWeight weight : weights) {
						String string1 = df1.format(date);
						Date parse1 = date;
						Date parse2 = weightDate;
						try {
							parse1 = df1.parse(string1);
						} catch (Exception e) {
						}
						String string2 = weight.getDate();
						try {
							parse2 = df.parse(string2);
						} catch (Exception e) {
						}
						date = parse1;
						weightDate = parse2;
						if (parse2.getTime() >= parse1.getTime()) {
							trophyUtils.noGainWeight(weight);
						}
					}
				}
				if (tensions != null && tensions.size() > 0) {
					for (MTTension tension : tensions) {
						trophyUtils.datasInOneWeek(tension);
					}
				}
				boolean showAlert = unblockAccroTrophies(trophyUtils);
				if (showAlert) {
					trophyUtils.launchPopup();
				}
			} else {
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				final MTPopupMessage popup = new MTPopupMessage(MTMainActivity.this, "", getResources().getString(R.string.un_probleme_est_survenu), "", getResources().getString(android.R.string.ok), true);
				popup.setLayoutParams(params);
				popup.setOnPopupListener(new MTPopupListener() {
					@Override
					public void negativeAction(MTPopupView view) {
						popup.close(true);
					}

					@Override
					public void positiveAction(MTPopupView view) {
						popup.close(true);
					}
				});
				showPopup(popup);
			}
		}
	}

	/**
	 * Sleeps PEDOMETER_TIME in the background and then starts PedometerTask. An interrupted sleep
	 * is only logged.
	 */
	private class CheckPedometerTask extends MTAsyncTask {

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				Thread.sleep(PEDOMETER_TIME);
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			return null;
		}

		@Override
		protected void onCancelled(Void result) {
			super.onCancelled(result);
		}

		@Override
		protected void onPostExecute(Void result) {
			PedometerTask task = new PedometerTask();
			task.startTask();
		}
	}

	/**
	 * Counts weights and tensions still stored under user "0" and shows the number on the navbar
	 * badge, including 0. A non-zero count reloads an open association panel, and a cancelled task
	 * leaves the UI alone.
	 */
	private class DataNotSyncTask extends MTAsyncTask {

		private int count = 0;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				MTUser notSyncUser = new MTUser();
				notSyncUser.setIdUser("0");
				ArrayList<MTWeight> weights = MTWeightDAO.getWeightForUser(MTMainActivity.this, notSyncUser);
				ArrayList<MTTension> tensions = MTTensionDAO.getTensionsForUser(MTMainActivity.this, notSyncUser);
				if (weights != null && weights.size() > 0) {
					count += weights.size();
				}
				if (tensions != null && tensions.size() > 0) {
					count += tensions.size();
				}
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!isCancelled()) {
				try {
					navDashboardSyncTextView.setVisibility(View.VISIBLE);
					navDashboardSyncTextView.setText(String.valueOf(count));
					if (count > 0) {
						if (dataAssociationView != null) {
							dataAssociationView.reloadDatas();
						}
					}
				} catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
		}
	}

	/**
	 * Receiver for live kitchen scale readings, called on the UI thread; only the one set through
	 * setOnUpdateValuesListener gets them.
	 */
	public interface MTKitchenUpdateListener {
		public void updateWeight(KitchenScaleData kitScaleData);
	}

	/**
	 * Logs in with the stored credentials; the token is the "data" field of the reply. With a
	 * token it fetches the user and then uploads recipes not yet saved remotely, downloads the
	 * saved list and deletes the local unsaved copies.
	 */
	private class LoginTask extends MTAsyncTask {

		/**
		 * This field shadows the activity's user inside the task; setUser in onPostExecute is what
		 * changes the activity's user.
		 */
		MTUser user = null;
		String token = "";
		JSONObject result = null;

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				result = MTWebservices.loginWithUser(MTMainActivity.this, MTUtils.getSharedPreferenceValue(MTMainActivity.this, "landato_login"), MTUtils.getSharedPreferenceValue(MTMainActivity.this, "landato_password"));
				if (result != null && result.has("data")) {
					token = result.getString("data");
				}
				if (token != null && token.length() > 0) {
					user = MTWebservices.currentUser(MTMainActivity.this, token);
				}
				if (token != null && user != null) {
					ArrayList<MTCookingRecipe> recipes = MTCookingDAO.getUnsavedRecipesForUser(MTMainActivity.this, user);
					user.setToken(token);
					if (recipes != null && recipes.size() > 0) {
						for (MTCookingRecipe recipe : recipes) {
							MTWebservices.addRecipeForUser(MTMainActivity.this, recipe, user);
						}
						ArrayList<MTCookingRecipe> savedRecipes = MTWebservices.getRecipes(MTMainActivity.this, user);
						if (savedRecipes != null && savedRecipes.size() > 0) {
							MTCookingDAO.saveRecipes(MTMainActivity.this, savedRecipes);
						}
						for (MTCookingRecipe recipe : recipes) {
							MTCookingDAO.deleteRecipe(MTMainActivity.this, recipe);
						}
					}
				}
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			return null;
		}

		/**
		 * With a valid user and token, the user is stored, read back by id and made current, the
		 * temporary avatar is deleted and the dashboards are reloaded.
		 */
		@Override
		protected void onPostExecute(Void result) {
			if (user != null && token != null && token.length() > 0) {
				String id = user.getIdUser();
				user.setToken(token);
				MTUserDAO.addUser(MTMainActivity.this, user);
				user = MTUserDAO.getUserWithId(MTMainActivity.this, id);
				if (user != null) {
					MTMainActivity.this.setUser(user);
				}
				MTUser.deleteTempAvatar();
				reloadDashboards();
			}
		}
	}

	/**
	 * Uploads new step and sleep records. Every record is sent under the activity's current user
	 * id, replacing the id set by the DAO, and the first failed upload sets error and stops the
	 * task. Afterwards that user's full lists are downloaded and saved, and the results land in
	 * the activity's pedometers and sleeps fields for the trophy checks.
	 */
	private class PedometerTask extends MTAsyncTask {

		private boolean success = false, error = false, doReload = false;

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				sleeps = new ArrayList<MTSleep>();
				pedometers = new ArrayList<MTPedometer>();
				MTUser notSyncUser = new MTUser();
				notSyncUser.setIdUser("0");
				sleeps = MTSleepDAO.getSleepForNewDatasFoundsWithdUser(MTMainActivity.this);
				pedometers = MTPedometerDAO.getNewPedometersForUser(MTMainActivity.this, notSyncUser);
				String date = "";
				if (pedometers != null && pedometers.size() > 0) {
					ArrayList<String> usersArray = new ArrayList<String>();
					ArrayList<MTPedometer> pedometersWithUser = MTPedometerDAO.addUserIdInPedometersDatas(MTMainActivity.this, pedometers);
					doReload = true;
					SimpleDateFormat formatterParse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date parsed = null;
					for (MTPedometer pedometer : pedometersWithUser) {
						date = pedometer.getDate();
						formatterParse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
						try {
							parsed = formatterParse.parse(date); // LIFESENSE
						} catch (Exception e) {
							Log.e("WellnessCoach", "exception", e);
						}
						if (parsed != null) {
							formatterParse = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
							pedometer.setDate(formatterParse.format(parsed));
						}
						pedometer.setIdUser(user.getIdUser());
						success = MTWebservices.addPedometerForUser(MTMainActivity.this, pedometer, user, null);
						if (success == true) {
							if (!usersArray.contains(user.getIdUser())) {
								usersArray.add(user.getIdUser());
							}
						} else {
							error = true;
							return null;
						}
					}
					for (String userId : usersArray) {
						MTUser user = new MTUser();
						user.setIdUser(userId);
						user.setToken(getUser().getToken());
						// This local list shadows the activity's pedometers field, which keeps the
						// records uploaded above.
						ArrayList<MTPedometer> pedometers = MTWebservices.getPedometers(MTMainActivity.this, user);
						if (pedometers != null && pedometers.size() > 0) {
							MTPedometerDAO.savePedometers(MTMainActivity.this, pedometers, user);
						}
					}
				}
				if (sleeps != null && sleeps.size() > 0) {
					ArrayList<String> usersArray = new ArrayList<String>();
					ArrayList<MTSleep> sleepsWithUser = MTSleepDAO.addUserIdInSleepsDatas(MTMainActivity.this, sleeps);
					doReload = true;
					SimpleDateFormat formatterParse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date parsed = null;
					for (MTSleep sleep : sleepsWithUser) {
						date = sleep.getDate();
						formatterParse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
						try {
							parsed = formatterParse.parse(date); // LIFESENSE
						} catch (Exception e) {
							Log.e("WellnessCoach", "exception", e);
						}
						if (parsed != null) {
							formatterParse = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
							sleep.setDate(formatterParse.format(parsed));
						}
						sleep.setIdUser(user.getIdUser());
						success = MTWebservices.addSleepForUser(MTMainActivity.this, sleep, user, null);
						if (success == true) {
							if (!usersArray.contains(user.getIdUser())) {
								usersArray.add(user.getIdUser());
							}
						} else {
							error = true;
							return null;
						}
					}
					for (String userId : usersArray) {
						MTUser u = new MTUser();
						u.setIdUser(userId);
						u.setToken(getUser().getToken());
						// This local list shadows the activity's sleeps field.
						ArrayList<MTSleep> sleeps = MTWebservices.getSleeps(MTMainActivity.this, u);
						if (sleeps != null && sleeps.size() > 0) {
							MTSleepDAO.saveSleeps(MTMainActivity.this, sleeps, userId);
						}
					}
				}
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			return null;
		}

		/**
		 * Runs only when there was something to upload. Records without a user are deleted in
		 * either case; then an error popup is shown, or the dashboards are reloaded and the step
		 * and sleep trophies updated, and the pedometer date list is cleared.
		 */
		@Override
		protected void onPostExecute(Void result) {
			if (doReload) {
				MTPedometerDAO.deletePedometerWithNoUser(MTMainActivity.this);
				MTSleepDAO.deleteSleepWithNoUser(MTMainActivity.this);
				if (error) {
					LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					final MTPopupMessage popup = new MTPopupMessage(MTMainActivity.this, "", getResources().getString(R.string.un_probleme_est_survenu), "", getResources().getString(android.R.string.ok), true);
					popup.setLayoutParams(params);
					popup.setOnPopupListener(new MTPopupListener() {
						@Override
						public void negativeAction(MTPopupView view) {
							popup.close(true);
						}

						@Override
						public void positiveAction(MTPopupView view) {
							popup.close(true);
						}
					});
					showPopup(popup);
				} else {
					reloadDashboards();
					MTTrophyUtils trophyUtils = new MTTrophyUtils(MTMainActivity.this, user);
					trophyUtils.countSleepDatas();
					if (pedometers != null && pedometers.size() > 0) {
						trophyUtils.cumulPedometerDatas();
					}
					datePedometerArray = null;
				}
			}
		}
	}

	/**
	 * Sends the promo request for the current user in the background; failures are only logged and
	 * nothing happens afterwards.
	 */
	private class PromoTask extends MTAsyncTask {

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				MTWebservices.promo(MTMainActivity.this, user);
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/**
	 * Hides the splash after SPLASH_TIME. The password and tutorial check runs only when neither
	 * the tutorial nor auto-connect is active, and its result is not used here.
	 */
	private class SplashTask extends MTAsyncTask {

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				SystemClock.sleep(SPLASH_TIME);
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mainSplashLayout.setVisibility(RelativeLayout.GONE);
			if (!showTuto && !autoConnect) {
				showPopupPassword();
			}
		}
	}

	/**
	 * Waits 500 ms, then reloads the dashboard pushed by loadDashboard and ends the auto-connect
	 * state. Without such a dashboard it builds one, reloads it and sets it as the fragment.
	 */
	private class StartReloadTask extends MTAsyncTask {

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				SystemClock.sleep(500);
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (currentDashboardFragment != null) {
				autoConnect = false;
				currentDashboardFragment.setDoReloadData(true);
				currentDashboardFragment.reloadAction(MTMainActivity.this);
				currentDashboardFragment = null;
			} else {
				currentDashboardFragment = new MTDashboardFragment();
				currentDashboardFragment.setDoReloadData(true);
				currentDashboardFragment.reloadAction(MTMainActivity.this);
				setFragment(currentDashboardFragment, false, false);
			}
		}
	}

	/**
	 * Uploads the matched weight for nearestUser with the current token. On success it sets the
	 * current user's weight to that value, updates it remotely and fetches the user again.
	 * onPostExecute stores the refetched user with the saved token, sets the update-weight flag
	 * and reloads the weight display.
	 */
	private class WeightTask extends MTAsyncTask {

		boolean success = false;
		String token = "";
		MTUser newUser = null;

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				if (nearestWeightData != null && nearestUser != null) {
					nearestUser.setToken(user.getToken());
					success = MTWebservices.addWeightForUser(MTMainActivity.this, nearestWeightData, nearestUser, null);
					if (success == true) {
						token = MTMainActivity.this.user.getToken();
						MTMainActivity.this.user.setWeight(nearestWeightData.getWeight());
						success = MTWebservices.updateWithUser(MTMainActivity.this, MTMainActivity.this.user);
						if (success) {
							newUser = MTWebservices.currentUser(MTMainActivity.this, token);
						}
					}
				}
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (success == true && newUser != null) {
				setUpdateWeight(true);
				String id = newUser.getIdUser();
				MTUserDAO.addUser(MTMainActivity.this, newUser);
				MTMainActivity.this.user = MTUserDAO.getUserWithId(MTMainActivity.this, id);
				if (MTMainActivity.this.user != null) {
					MTMainActivity.this.user.setToken(token);
				}
				reloadWeight();
			}
		}
	}
}
