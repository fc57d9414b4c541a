package com.landato.wellnesscoach;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardFragment;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.webservices.MTWebservices;
import com.lifesense.ble.LsBleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.server.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every job's test shares: the backend replacement on loopback with the app pointed at it,
 * the app started from MTMainActivity as a launcher would, and a user's taps and typing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h568dp-mdpi")
public abstract class AppTest {
	protected BackendServer server;
	protected MTMainActivity activity;
	private final List<ActivityController<MTMainActivity>> launched = new ArrayList<ActivityController<MTMainActivity>>();

	@Before
	public void startBackend() throws Exception {
		server = BackendServer.start(0);
		AppStart.pointAppAt(server);
		AppStart.placeDatabase();
		// a new Bluetooth stand-in: no device in range or registered, no receive callback or alarm clock
		Field bleInstance = LsBleManager.class.getDeclaredField("instance");
		bleInstance.setAccessible(true);
		bleInstance.set(null, null);
	}

	/** Closes the app and lets its background tasks end, so that none posts into the next test. */
	@After
	public void stopBackend() {
		settle();
		for (ActivityController<MTMainActivity> controller : launched) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already closed by the app
			}
		}
		settle();
		server.stop();
	}

	/** Starts the app and lets the splash and its tasks run. */
	protected MTMainActivity launch() {
		ActivityController<MTMainActivity> controller = Robolectric.buildActivity(MTMainActivity.class);
		launched.add(controller);
		activity = controller.setup().get();
		run(5000);
		return activity;
	}

	/** Signs in by itself on a new account of the replacement and waits for the dashboard. */
	protected MTMainActivity signedIn() {
		storedAccount("marie@example.com", "secret1");
		launch();
		waitForScreen(MTDashboardFragment.class);
		return activity;
	}

	/** Lets the app's background tasks, such as a screen's refresh, end. */
	protected void settle() {
		waitFor("background tasks", () -> !busy());
		run(200);
	}

	/** An account on the replacement whose credentials the app has stored, past the tutorial. */
	protected void storedAccount(String mail, String password) {
		createAccount(mail, password, "62");
		setPreference("landato_tuto_loaded", true);
		setPreference("landato_login", mail);
		setPreference("landato_password", password);
	}

	protected void createAccount(String mail, String password, String weight) {
		MTWebservices.callHttpWithPostBody(MTWebservices.kApiHost + MTWebservices.kServiceAddUser,
				"firstname=Marie&lastname=Martin&email=" + mail + "&password=" + password
				+ "&gender=F&birthday=01-Jan-1980&size=165&height=165&weight=" + weight + "&waist=70");
	}

	protected void setPreference(String key, Object value) {
		MTUtils.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), key, value);
	}

	/** Lets the app run for the given time of its clock: posted work, timers and background tasks. */
	protected void run(long millis) {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			long end = System.currentTimeMillis() + 200;
			do {
				pause();
			} while (busy() && System.currentTimeMillis() < end);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean busy() {
		return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
	}

	/** Lets the app run until the condition holds. */
	protected void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
			} catch (Exception e) {
				// not yet
			}
			pause();
		}
		fail("timed out waiting for " + what);
	}

	private static void pause() {
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	protected Fragment top() {
		return activity.historyFragment.isEmpty() ? null : activity.historyFragment.get(activity.historyFragment.size() - 1);
	}

	protected void waitForScreen(final Class<? extends Fragment> screen) {
		waitFor(screen.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return screen.isInstance(top()) && top().getView() != null;
			}
		});
		if (screen == MTDashboardFragment.class) {
			// the dashboard refreshes its tiles from the backend as it shows
			settle();
		}
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		return (T) activity.findViewById(id);
	}

	protected void tap(int id) {
		View v = view(id);
		if (v == null) {
			fail("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
		}
		v.performClick();
		run(300);
	}

	protected void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** The first view of the given type in root's tree. */
	protected static <T extends View> T find(View root, Class<T> type) {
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

	/** Writes what shows to target/screenshots/name.png. */
	protected void screenshot(String name) throws Exception {
		AppStart.screenshot(activity.getWindow().getDecorView(), new File("target/screenshots/" + name + ".png"));
	}
}
