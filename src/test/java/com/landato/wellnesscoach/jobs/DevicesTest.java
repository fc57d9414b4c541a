/*
 * Checks pairing of LifeSense devices and what happens to their readings: a new LsBleManager per
 * test is given devices in range and sends readings, the sync wizard pairs devices into the device
 * provider, and each reading is either uploaded for the matching profile or counted as pending on
 * the dashboard counter. Tests that start already paired insert rows with paired before signedIn,
 * then retry sendData through waitFor until the app hears it. Uploads are checked by logging in
 * and reading the server's records back through stored.
 */
package com.landato.wellnesscoach.jobs;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.support.v4.app.ListFragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.landato.wellnesscoach.AppTest;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.detections.MTDeviceContentProvider;
import com.landato.wellnesscoach.fragments.MTConnexionFragment;
import com.landato.wellnesscoach.fragments.MTDashboardFragment;
import com.landato.wellnesscoach.fragments.MTReglagesFragment;
import com.landato.wellnesscoach.fragments.MTSynchronisationStep1Fragment;
import com.landato.wellnesscoach.fragments.MTSynchronisationStep3Fragment;
import com.landato.wellnesscoach.fragments.MTSynchronisationStep4Fragment;
import com.landato.wellnesscoach.fragments.MTSynchronisationStepErrorFragment;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.views.MTAccountView;
import com.landato.wellnesscoach.views.MTPopupExclusivity;
import com.landato.wellnesscoach.webservices.MTWebservices;
import com.lifesense.ble.LsBleManager;
import com.lifesense.ble.bean.DeviceUserInfo;
import com.lifesense.ble.bean.LsDeviceInfo;
import com.lifesense.ble.bean.BloodPressureData;
import com.lifesense.ble.bean.PedometerData;
import com.lifesense.ble.bean.WeightData_A2;
import com.lifesense.ble.bean.WeightData_A3;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LifeSense devices played by the stand-in. */
public class DevicesTest extends AppTest {

	private LsBleManager ble;
	/**
	 * Fixture devices with ids d1, d2 and d3; pressure, pedometer and weigh build readings
	 * carrying the same ids, which is how each reading finds its paired device.
	 */
	private final LsDeviceInfo tension = device("d1", "805A0", "05");
	private final LsDeviceInfo band = device("d2", "405A0", "04");
	private final LsDeviceInfo scale = device("d3", "13220", "02");

	@Before
	public void takeTheNewStandIn() {
		// A new manager before each test; every test puts its own devices in range on this
		// instance.
		ble = LsBleManager.newInstance();
	}

	/**
	 * Five devices are in range but three are expected to be found, so the second 805A0 and the
	 * 99999 device are left out; pairing all then asks for a user slot on the scale.
	 */
	@Test
	public void pairsTheDevicesInRangeWithTheScaleUserSlot() throws Exception {
		signedIn();
		ble.putInRange(tension);
		ble.putInRange(device("d8", "805A0", "05"));
		ble.putInRange(device("d9", "99999", "04"));
		ble.putInRange(scale, Arrays.asList(slot(1, "Paul"), slot(2, "")));
		ble.putInRange(band);
		openSync();
		assertEquals("3 appareils trouvés", text(R.id.synchronisationStep3NombreTextView));
		tap(R.id.synchronisationStep3AppareilsLayout);
		tap(R.id.popupBottomPositiveTextView);
		((ListView) view(R.id.userInfosListView)).performItemClick(null, 1, 1);
		run(300);
		type(R.id.editUserInfosEditText, "Marie");
		tap(R.id.popupBottomPositiveTextView);
		waitForScreen(MTSynchronisationStep4Fragment.class);
		assertTrue(text(R.id.synchronisationStep4NombreTextView).endsWith("3 appareils connectés"));
		List<String> paired = new ArrayList<String>();
		for (LsDeviceInfo d : MTDeviceDAO.getAllDevices(activity))
			paired.add(d.getDeviceName() + "/" + d.getDeviceUserNumber());
		assertTrue(paired.containsAll(Arrays.asList("805A0/0", "405A0/0", "13220/2")) && paired.size() == 3);
		tap(R.id.synchronisationStep4AccederTextView);
		waitForScreen(MTDashboardFragment.class);
		// sendData reports false until the app listens, so waitFor retries until the monitor
		// paired a moment ago is heard.
		waitFor("the monitor heard", new Callable<Boolean>() {
			public Boolean call() {
				return ble.sendData(pressure(125));
			}
		});
	}

	@Test
	public void pairsTheOneDeviceTapped() throws Exception {
		signedIn();
		ble.putInRange(tension);
		ble.putInRange(band);
		openSync();
		// Tapping the loader icon on one row pairs only that device, so the result list holds the
		// band alone although the monitor is also in range.
		tapRow(((ListFragment) top()).getListView(), "Activi-T Band", R.id.adapterSynchronisationAppareilsLoaderImageView);
		waitForScreen(MTSynchronisationStep4Fragment.class);
		assertEquals(Arrays.asList("Activi-T Band"), rows(((ListFragment) top()).getListView()));
	}

	/**
	 * Two scales with different names both pair alongside the monitor, one stored row each.
	 */
	@Test
	public void pairsTwoScalesInRangeOnceEach() throws Exception {
		signedIn();
		ble.putInRange(tension);
		ble.putInRange(scale);
		ble.putInRange(device("d4", "13655", "02"));
		openSync();
		tap(R.id.synchronisationStep3AppareilsLayout);
		waitForScreen(MTSynchronisationStep4Fragment.class);
		List<String> paired = new ArrayList<String>();
		for (LsDeviceInfo d : MTDeviceDAO.getAllDevices(activity))
			paired.add(d.getDeviceName());
		assertEquals(3, paired.size());
		assertTrue(paired.containsAll(Arrays.asList("805A0", "13220", "13655")));
	}

	/**
	 * With Bluetooth off, start shows the activation popup; after declining and enabling
	 * Bluetooth, the scan finds only an unknown device and the wizard goes to its error screen.
	 */
	@Test
	public void withoutBluetoothOrAKnownDeviceTheWizardStops() throws Exception {
		signedIn();
		ble.putInRange(device("d9", "99999", "04"));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		tap(R.id.navDashboardMenuImageView);
		tap(R.id.menuSynchroniserTextView);
		waitForScreen(MTSynchronisationStep1Fragment.class);
		tap(R.id.synchronisationStep1DemarrerTextView);
		assertEquals(activity.getString(R.string.activation_bluetooth), text(R.id.popupMessageTextView));
		tap(R.id.popupBottomNegativeTextView);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		tap(R.id.synchronisationStep1DemarrerTextView);
		waitForScreen(MTSynchronisationStepErrorFragment.class);
	}

	@Test
	public void aFailedPairingEarnsNoTrophy() throws Exception {
		signedIn();
		ble.putInRange(band);
		openSync();
		// The band is taken out of range after the scan listed it, so pairing fails; getAllDevices
		// then returns null rather than an empty list, and no offer or trophy popup appears.
		ble.clearRange();
		tap(R.id.synchronisationStep3AppareilsLayout);
		waitForScreen(MTSynchronisationStep4Fragment.class);
		assertNull(MTDeviceDAO.getAllDevices(activity));
		assertEquals(new ArrayList<String>(), trophiesShown());
	}

	@Test
	public void twoPairedDevicesEarnTheirTrophiesAndAreRenamedOrDeleted() throws Exception {
		signedIn();
		ble.putInRange(tension);
		ble.putInRange(band);
		openSync();
		tap(R.id.synchronisationStep3AppareilsLayout);
		waitForScreen(MTSynchronisationStep4Fragment.class);
		// Pairing two devices shows the offer first, then two trophies in this order.
		assertEquals(Arrays.asList("offer", "Beginner", "Luck on my side"), trophiesShown());
		ListView list = ((ListFragment) top()).getListView();
		// Tapping a row's text opens the rename popup; the cross icon on a row deletes that
		// device, which the settings list and the table then confirm.
		tapRow(list, "Upper arm blood pressure monitor", R.id.adapterSynchronisationAppareilsTextLayout);
		type(R.id.popupRenommerEditText, "Ma tension");
		tap(R.id.popupBottomPositiveTextView);
		assertEquals(Arrays.asList("Ma tension", "Activi-T Band"), rows(list));
		tapRow(list, "Activi-T Band", R.id.adapterSynchronisationAppareilsCrossImageView);
		tap(R.id.navDashboardMenuImageView);
		tap(R.id.menuReglagesTextView);
		waitForScreen(MTReglagesFragment.class);
		assertEquals(Arrays.asList("Ma tension"), rows((ListView) view(R.id.reglagesAppareilsListView)));
		assertEquals(1, MTDeviceDAO.getAllDevices(activity).size());
	}

	@Test
	public void aWeightGoesToTheProfileNearItElseWaitsWithTheBloodPressure() throws Exception {
		// Rows are inserted before sign-in so the app already knows both devices when it starts
		// listening.
		paired(scale);
		paired(tension);
		ble.putInRange(scale);
		ble.putInRange(tension);
		signedIn();
		final WeightData_A2 near = new WeightData_A2();
		near.setDeviceId("d3");
		near.setDate(now());
		near.setWeight(63.5);
		near.setResistance_2(500);
		waitFor("the scale heard", new Callable<Boolean>() {
			public Boolean call() {
				return ble.sendData(near);
			}
		});
		waitFor("the weight uploaded", uploaded("weight"));
		JSONObject w = stored("weight").getJSONObject(0);
		assertEquals(63.5, w.getDouble("weight"), 0.01);
		// Expected fat mass: 1.65 × 1.65 = 2.7225, 63.5 / 2.7225 ≈ 23.32, × 1.2 ≈ 27.99, plus 0.23
		// × 46 = 10.58, minus 5.4 gives about 33.17, within 0.1.
		assertEquals(1.2 * 63.5 / (1.65 * 1.65) + 0.23 * 46 - 5.4, w.getDouble("fatMass"), 0.1);
		// The 80 kg weighing and the blood pressure reading are not uploaded: the counter shows 2,
		// the dashboard keeps 63.5 and the server still holds one weight and no pressure.
		weigh(80);
		ble.sendData(pressure(125));
		run(1000);
		assertTrue(text(R.id.viewWeightsImcWeightsTextView).startsWith("63.5"));
		assertEquals("2", text(R.id.navDashboardSyncTextView));
		assertEquals(1, stored("weight").length());
		assertEquals(0, stored("tensiometer").length());
	}

	@Test
	public void stepsAndSleepGoToTheCurrentUserOnceTheBandIsQuiet() throws Exception {
		paired(band);
		ble.putInRange(band);
		signedIn();
		final PedometerData steps = pedometer(now(), 0);
		steps.setWalkSteps(4000);
		// The expected upload adds walk and run steps: 4000 + 500 = 4500.
		steps.setRunSteps(500);
		waitFor("the band heard", new Callable<Boolean>() {
			public Boolean call() {
				return ble.sendData(steps);
			}
		});
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd ", Locale.ENGLISH);
		// The trailing space in the day pattern lets "23:00:00" be appended into the same
		// yyyy-MM-dd HH:mm:ss form as now(); 86400000 ms is one day, so the two readings are 23:00
		// yesterday and 07:00 today, eight hours apart, the sleep time expected below.
		ble.sendData(pedometer(day.format(new Date(System.currentTimeMillis() - 86400000L)) + "23:00:00", 1));
		ble.sendData(pedometer(day.format(new Date()) + "07:00:00", 3));
		Thread.sleep(14000); // the app waits 15 s of real time for the band to fall quiet
		// waitFor covers the rest of the app's quiet period after the sleep.
		waitFor("the steps uploaded", uploaded("pedometer"));
		waitFor("the night uploaded", uploaded("sleep"));
		assertEquals(4500, stored("pedometer").getJSONObject(0).getInt("step"));
		JSONArray nights = stored("sleep");
		assertEquals(8, nights.getJSONObject(nights.length() - 1).getDouble("sleepTime"), 0.01);
		run(1000);
		assertTrue(text(R.id.viewFormPasValueTextView).startsWith("4500"));
	}

	@Test
	public void pendingMeasurementsAreAssignedOrDeletedFromTheCounter() throws Exception {
		paired(scale);
		paired(tension);
		ble.putInRange(scale);
		ble.putInRange(tension);
		signedIn();
		weigh(80);
		ble.sendData(pressure(125));
		waitFor("two pending", counter("2"));
		tap(R.id.navDashboardSyncLayout);
		// Saving with the default choice assigns both pending readings to the current account,
		// which the stored weight and pressure then show.
		tap(R.id.viewDataAssociationSaveTextView);
		waitFor("none pending", counter("0"));
		assertEquals(80, stored("weight").getJSONObject(0).getDouble("weight"), 0.01);
		assertEquals(125, stored("tensiometer").getJSONObject(0).getInt("systolic"));
		ble.sendData(pressure(140));
		waitFor("one pending", counter("1"));
		run(1000);
		tap(R.id.navDashboardSyncLayout);
		tap(R.id.viewAssociationSwitchLayout);
		ViewGroup choices = view(R.id.popupAssociationDatasLayout);
		// The last entry of the account choices is picked for the 140 reading; afterwards the
		// server still holds one pressure reading for this account, so that reading is not added
		// to it.
		choices.getChildAt(choices.getChildCount() - 1).findViewById(R.id.viewAccountImageView).performClick();
		run(1000);
		tap(R.id.viewDataAssociationSaveTextView);
		waitFor("none pending", counter("0"));
		assertEquals(1, stored("tensiometer").length());
	}

	@Test
	public void inPoundsAWeightStillFindsTheProfileNearIt() throws Exception {
		paired(scale);
		ble.putInRange(scale);
		signedIn();
		tap(R.id.navDashboardMenuImageView);
		tap(R.id.menuReglagesTextView);
		waitForScreen(MTReglagesFragment.class);
		// Weights are switched to pounds in settings; the 63 kg reading is still matched and
		// uploaded as 63.
		tap(R.id.reglagesUnitesPoidsLivreTextView);
		tap(R.id.reglagesUnitesEnregistrerTextView);
		tap(R.id.navMenuImageView);
		tap(R.id.menuDashboardTextView);
		waitForScreen(MTDashboardFragment.class);
		weigh(63);
		waitFor("the weight uploaded", uploaded("weight"));
		assertEquals(63, stored("weight").getJSONObject(0).getDouble("weight"), 0.01);
	}

	@Test
	public void aWeightNearTwoProfilesWaitsForTheUserToChooseOne() throws Exception {
		paired(scale);
		ble.putInRange(scale);
		signedIn();
		// A second account is created and signed in as well, so a 62.5 kg reading stays pending
		// until an account is chosen in the association popup.
		createAccount("paul@example.com", "secret2", "63");
		tap(R.id.navDashboardAccountImageView);
		tap(R.id.viewAddAccountTextView);
		waitForScreen(MTConnexionFragment.class);
		type(R.id.connexionEmailEditText, "paul@example.com");
		type(R.id.connexionPasswordEditText, "secret2");
		tap(R.id.connexionSeConnecterTextView);
		waitForScreen(MTDashboardFragment.class);
		weigh(62.5);
		waitFor("one pending", counter("1"));
		tap(R.id.navDashboardSyncLayout);
		tap(R.id.viewAssociationSwitchLayout);
		ViewGroup choices = view(R.id.popupAssociationDatasLayout);
		for (int i = 0; i < choices.getChildCount(); i++)
			if ("marie@example.com".equals(((MTAccountView) choices.getChildAt(i)).getUser().getMail()))
				choices.getChildAt(i).findViewById(R.id.viewAccountImageView).performClick();
		run(1000);
		tap(R.id.viewDataAssociationSaveTextView);
		waitFor("none pending", counter("0"));
		assertEquals(62.5, stored("weight").getJSONObject(0).getDouble("weight"), 0.01);
	}

	/** A weighing on the scale, once the app listens to it. */
	private void weigh(double kg) {
		// Uses the scale's id d3 so the reading reaches the paired scale; no resistance is set,
		// unlike the fat-mass test.
		final WeightData_A3 w = new WeightData_A3();
		w.setDeviceId("d3");
		w.setDate(now());
		w.setWeight(kg);
		waitFor("the scale heard", new Callable<Boolean>() {
			public Boolean call() {
				return ble.sendData(w);
			}
		});
	}

	private Callable<Boolean> uploaded(final String kind) {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Each poll logs in and reads the server again, so it turns true as soon as one
				// record of the kind exists.
				return stored(kind).length() > 0;
			}
		};
	}

	private Callable<Boolean> counter(final String count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Compares the dashboard sync counter's text, the number of pending readings, with
				// the expected string.
				return text(R.id.navDashboardSyncTextView).equals(count);
			}
		};
	}

	private static BloodPressureData pressure(int systolic) {
		BloodPressureData p = new BloodPressureData();
		p.setDeviceId("d1");
		p.setDate(now());
		p.setSystolic(systolic);
		p.setDiastolic(80);
		p.setPulseRate(70);
		return p;
	}

	private static PedometerData pedometer(String date, int sleepStatus) {
		PedometerData p = new PedometerData();
		p.setDeviceId("d2");
		p.setDate(date);
		p.setSleepStatus(sleepStatus);
		return p;
	}

	private static String now() {
		// Same pattern the pedometer strings are built to match.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
	}

	private void openSync() throws Exception {
		// Bluetooth is switched on first so the start button goes straight to the scan, ending on
		// the found-devices screen.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		tap(R.id.navDashboardMenuImageView);
		tap(R.id.menuSynchroniserTextView);
		waitForScreen(MTSynchronisationStep1Fragment.class);
		tap(R.id.synchronisationStep1DemarrerTextView);
		waitForScreen(MTSynchronisationStep3Fragment.class);
	}

	/** Declines the exclusive offer if shown ("offer"), then closes each trophy popup in turn: what showed. */
	private List<String> trophiesShown() {
		List<String> names = new ArrayList<String>();
		// Lets the first popup appear before checking; each closed popup gets two seconds so the
		// next one can take its place, and the loop ends when no trophy name view is left.
		run(1000);
		ViewGroup popups = activity.getMainPopupLayout();
		if (popups.getChildCount() > 0 && popups.getChildAt(0) instanceof MTPopupExclusivity) {
			names.add("offer");
			tap(R.id.popupBottomNegativeTextView);
			run(2000);
		}
		while (view(R.id.popupTropheeNameTextView) != null) {
			names.add(text(R.id.popupTropheeNameTextView));
			tap(R.id.popupTropheeBackgroundView);
			run(2000);
		}
		return names;
	}

	private List<String> rows(ListView list) {
		// Waits for the list to lay out; only rows laid out as children are read.
		run(300);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.adapterSynchronisationAppareilsTextView)).getText().toString());
		return names;
	}

	private void tapRow(ListView list, String name, int control) {
		// A name not listed gives index -1, so getChildAt returns null and the click throws a
		// NullPointerException.
		list.getChildAt(rows(list).indexOf(name)).findViewById(control).performClick();
		run(300);
	}

	/** The records of a kind (weight, tensiometer, pedometer, sleep, trophy) the replacement holds for Marie. */
	private JSONArray stored(String kind) throws Exception {
		// Logs in with the fixed account and reads the token from the data field, then posts it to
		// the kind's read endpoint and returns that response's data array.
		String token = new JSONObject(MTWebservices.callHttpWithPostBody(MTWebservices.kApiHost + "user/login",
				"name=marie@example.com&password=secret1")).getString("data");
		return new JSONObject(MTWebservices.callHttpWithPostBody(MTWebservices.kApiHost + kind + "/read", "token=" + token))
				.getJSONArray("data");
	}

	/** A device the app paired earlier, as pairing stores it. */
	private static void paired(LsDeviceInfo d) {
		// Writes the same columns pairing fills, including device type and user number, straight
		// into the provider.
		ContentValues v = new ContentValues();
		v.put("device_name", d.getDeviceName());
		v.put("device_id", d.getDeviceId());
		v.put("device_brocastID", d.getBroadcastID());
		v.put("device_type", d.getDeviceType());
		v.put("user_number", d.getDeviceUserNumber());
		RuntimeEnvironment.getApplication().getContentResolver().insert(MTDeviceContentProvider.CONTENT_URI, v);
	}

	private static LsDeviceInfo device(String id, String name, String type) {
		LsDeviceInfo d = new LsDeviceInfo();
		d.setDeviceId(id);
		// The broadcast id is the device id prefixed with b, so d1 gives bd1.
		d.setBroadcastID("b" + id);
		d.setDeviceName(name);
		d.setDeviceType(type);
		return d;
	}

	private static DeviceUserInfo slot(int number, String name) {
		DeviceUserInfo u = new DeviceUserInfo();
		u.setUserNumber(number);
		u.setUserName(name);
		return u;
	}
}
