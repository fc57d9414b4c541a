/*
 * Runs the app once against the loopback backend and saves what it shows. The test redirects the
 * app's static endpoint fields and database path, optionally stores a tutorial flag or a fresh
 * account, launches MTMainActivity, drives its main looper for a while, then draws the decor view
 * to a PNG. pointAppAt, placeDatabase and screenshot are static so AppTest reuses them.
 */
package com.landato.wellnesscoach;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTPremiumSuscribe3Fragment;
import com.landato.wellnesscoach.sqlite.QueriesLibrary;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.webservices.MTWebservices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric creates MTMainActivity as a phone's launcher would, with the backend
 * replacement running on loopback, and what shows is written to target/screenshots/start.png.
 * Run with: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h568dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The port comes from the system property start.port, or 0 when it is unset.
		BackendServer server = BackendServer.start(Integer.getInteger("start.port", 0));
		// These writes must come before any webservice call or activity launch, since both read
		// the fields being replaced.
		pointAppAt(server);
		placeDatabase();
		// True only if the property is set to "true", case ignored.
		if (Boolean.getBoolean("start.tutoSeen")) {
			MTUtils.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), "landato_tuto_loaded", true);
		}
		String account = System.getProperty("start.account", "");
		if (account.contains(":")) {
			String mail = account.substring(0, account.indexOf(':'));
			String password = account.substring(account.indexOf(':') + 1);
			// The account is created on the backend first so the stored credentials match a real
			// account when the app signs in.
			MTWebservices.callHttpWithPostBody(MTWebservices.kApiHost + MTWebservices.kServiceAddUser, "firstname=Marie&lastname=Martin&email="
					+ mail + "&password=" + password + "&gender=F&birthday=01-Jan-1980&size=165&height=165&weight=62&waist=70");
			MTUtils.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), "landato_tuto_loaded", true);
			MTUtils.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), "landato_login", mail);
			MTUtils.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), "landato_password", password);
		}
		MTMainActivity activity = Robolectric.buildActivity(MTMainActivity.class).setup().get();
		long end = SystemClock.uptimeMillis() + 10000;
		while (SystemClock.uptimeMillis() < end) {
			// Each round advances the main looper 100 ms and sleeps briefly so background threads
			// can finish and post results.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
		}
		screenshot(activity.getWindow().getDecorView(), new File("target/screenshots/start.png"));
		server.stop();
	}

	/** The setting that points the app's hosts at the replacement. */
	static void pointAppAt(BackendServer server) {
		MTWebservices.kApiHost = server.baseUrl() + "api/";
		MTWebservices.kServicePromo = server.baseUrl() + "mobileapp/getpromo.php";
		MTWebservices.kServiceOpenFoodFacts = server.baseUrl() + "api/v0/produit/";
		MTPremiumSuscribe3Fragment.kServiceOrder = server.baseUrl() + "mobileapp/order.php";
	}

	/** The database goes where this host keeps the app's databases, not under /data/data. */
	static void placeDatabase() {
		QueriesLibrary.DB_PATH = RuntimeEnvironment.getApplication().getDatabasePath("landato").getParent() + "/";
	}

	static void screenshot(View view, File file) throws Exception {
		// The view must already be laid out: a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Creates target/screenshots, relative to the working directory, if absent.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
