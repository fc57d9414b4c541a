/*
 * Drives the nutrition part of the dashboard under Robolectric: meals entered by hand, by barcode
 * scan, with a Bluetooth kitchen scale or from the recipe book, then reviewed and deleted in
 * graphs and lists. The nutrition screen keeps its sub-screens in its historyFragment list. sub()
 * reads the last entry, and waitForSub() waits for both the list's depth and the sub-screen's
 * type, so each test steps through a flow one depth at a time. Meals are checked in the local
 * database through MTCookingDAO or on the service through MTWebservices, and bookRecipe() seeds
 * the service directly. The WaitingClock shadow makes background sleeps follow the clock that
 * run() moves, which the scan timeout relies on.
 */
package com.landato.wellnesscoach.jobs;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SeekBar;
import android.widget.TextView;

import com.landato.wellnesscoach.AppTest;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.fragments.MTDashboardFragment;
import com.landato.wellnesscoach.fragments.MTDashboardNutritionFragment;
import com.landato.wellnesscoach.fragments.MTNutritionAddMealFragment;
import com.landato.wellnesscoach.fragments.MTNutritionCategoryFragment;
import com.landato.wellnesscoach.fragments.MTNutritionDetailsProductFragment;
import com.landato.wellnesscoach.fragments.MTNutritionEntryMealStep1Fragment;
import com.landato.wellnesscoach.fragments.MTNutritionEntryMealStep2Fragment;
import com.landato.wellnesscoach.fragments.MTNutritionRecipesFragment;
import com.landato.wellnesscoach.fragments.MTNutritionScanErrorFragment;
import com.landato.wellnesscoach.fragments.MTNutritionScanFragment;
import com.landato.wellnesscoach.fragments.MTNutritionSummaryFragment;
import com.landato.wellnesscoach.listview.MTIndexableListView;
import com.landato.wellnesscoach.models.MTCookingRecipe;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.sqlite.MTCookingDAO;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.views.MTGraphNutritionDrawView;
import com.landato.wellnesscoach.views.MTQuantityView;
import com.landato.wellnesscoach.webservices.MTWebservices;
import com.lifesense.ble.LsBleManager;
import com.lifesense.ble.bean.KitchenScaleData;
import com.lifesense.ble.bean.LsDeviceInfo;
import com.lifesense.ble.commom.DeviceType;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Nutrition. */
@Config(shadows = NutritionTest.WaitingClock.class)
public class NutritionTest extends AppTest {

	/** A background task's sleep lasts until run() has moved the app's clock that far (the scan's 12 s). */
	@Implements(SystemClock.class)
	public static class WaitingClock extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			// On the main thread a polling wait would never end, because that thread is the one
			// whose run() moves the paused clock, so the shadow's own sleep is used.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				ShadowPausedSystemClock.sleep(millis);
				return;
			}
			// On a background thread, polls every 2 ms of real time until the paused clock passes
			// the end. A 12 000 ms sleep ends only once run() calls add up to 12 s, and an
			// interrupt ends the wait early.
			long end = SystemClock.uptimeMillis() + millis;
			while (SystemClock.uptimeMillis() < end) {
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	@Test
	public void logAMeal() throws Exception {
		// Paul and Lea exist on the service, and the signed-in user is a third profile.
		createAccount("paul@example.com", "secret2", "80");
		createAccount("lea@example.com", "secret3", "55");
		openAddMeal();
		// Both are then stored as local profiles, so step 2 shows a portion row for each of the
		// three.
		MTUser paul = localProfile("paul@example.com", "secret2");
		MTUser lea = localProfile("lea@example.com", "secret3");
		subTap(R.id.nutritionAddMealManuallyTextView);
		// First product: an 80 g portion, 200 kcal and 3.0 g of proteins (30 tenths).
		product("Pain", "80", 200, 30);
		subTap(R.id.nutritionEntryMeal1AddOtherTextView);
		tap(R.id.otherNutritionViewManuallyTextView);
		// Adding another product goes back to step 1 one level deeper, at depth 3.
		waitForSub(MTNutritionEntryMealStep1Fragment.class, 3);
		product("Beurre", "10", 70, 5);
		subTap(R.id.nutritionEntryMeal1AddTextView);
		waitForSub(MTNutritionSummaryFragment.class, 4);
		((TextView) subView(R.id.nutritionSummaryNameEditText)).setText("Tartine");
		subTap(R.id.nutritionSummaryAddTextView);
		waitForSub(MTNutritionEntryMealStep2Fragment.class, 5);
		step2();
		// one row per local profile, a separator above every row but the first
		ViewGroup rows = subView(R.id.nutritionEntryMeal2AddViewLayout);
		assertEquals(3, rows.getChildCount());
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.viewQuantitySeparator).getVisibility());
		assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.viewQuantitySeparator).getVisibility());
		for (int i = 0; i < 3; i++) {
			MTQuantityView row = (MTQuantityView) rows.getChildAt(i);
			String id = row.getUser().getIdUser();
			// Lea's "150,5" uses a decimal comma and is read as 150.5; the signed-in user gets
			// 250.
			row.getViewQuantityValueEditText().setText(id.equals(paul.getIdUser()) ? "100" : id.equals(lea.getIdUser()) ? "150,5" : "250");
		}
		subTap(R.id.nutritionEntryMeal2AddTextView);
		run(2000);
		MTCookingRecipe meal = MTCookingDAO.getRecipesForUser(activity, activity.getUser()).get(0);
		assertEquals("Tartine", meal.getName());
		assertEquals(250, meal.getQuantitiesConsumed(), 0.01);
		// each other profile keeps its own portion
		assertEquals(150.5, MTCookingDAO.getRecipesForUser(activity, lea).get(0).getQuantitiesConsumed(), 0.01);
		// Nothing for Paul is on the service yet.
		assertEquals(0, MTWebservices.getRecipes(activity, paul).size());
		// Paul's portion waits on the phone until Paul signs in
		setPreference("landato_login", "paul@example.com");
		setPreference("landato_password", "secret2");
		// Relaunching with Paul's credentials stored signs him in, and his pending portion then
		// reaches the service.
		launch();
		waitForScreen(MTDashboardFragment.class);
		MTCookingRecipe his = MTWebservices.getRecipes(activity, paul).get(0);
		assertEquals("Tartine", his.getName());
		assertEquals(100, his.getQuantitiesConsumed(), 0.01);
	}

	@Test
	public void aMealNeedsItsFieldsAndCountsTheEatenPortion() throws Exception {
		openAddMeal();
		subTap(R.id.nutritionAddMealManuallyTextView);
		// An empty name is refused with the fields popup.
		product("", "100", 130, 50);
		subTap(R.id.nutritionEntryMeal1AddTextView);
		assertEquals(activity.getString(R.string.un_ou_plusieurs_champs), closePopup());
		// 150 g of proteins cannot fit in a 100 g portion
		product("Riz", "100", 130, 1500);
		subTap(R.id.nutritionEntryMeal1AddTextView);
		assertEquals(activity.getString(R.string.portion_error), closePopup());
		product("Riz", "100", 129, 25);
		subTap(R.id.nutritionEntryMeal1AddTextView);
		waitForSub(MTNutritionEntryMealStep2Fragment.class, 3);
		((TextView) subView(R.id.viewQuantityValueEditText)).setText("200");
		// A quantity alone is refused; step2() then fills in the date, the hour and the type.
		subTap(R.id.nutritionEntryMeal2AddTextView);
		assertEquals(activity.getString(R.string.un_ou_plusieurs_champs), closePopup());
		step2();
		subTap(R.id.nutritionEntryMeal2AddTextView);
		run(2000);
		// 130 kcal per 100 g portion, 200 g eaten
		MTCookingRecipe meal = MTCookingDAO.getRecipesForUser(activity, activity.getUser()).get(0);
		// The calories stored for the product are those of the eaten quantity, not of the portion.
		assertEquals(260, meal.getProducts().get(0).getCalories(), 0.01);
	}

	/**
	 * Reads the message before the positive button dismisses the popup, and returns it for
	 * comparison.
	 */
	private String closePopup() {
		String message = text(R.id.popupMessageTextView);
		tap(R.id.popupBottomPositiveTextView);
		return message;
	}

	@Test
	public void scanABarcode() throws Exception {
		openAddMeal();
		subTap(R.id.nutritionAddMealScanTextView);
		waitForSub(MTNutritionScanFragment.class, 2);
		// A barcode known to the product service opens its details at depth 3.
		showBarcode("2000000000022");
		waitForSub(MTNutritionDetailsProductFragment.class, 3);
		assertEquals("Pain complet", text(R.id.nutritionDetailsProductNameTextView));
	}

	@Test
	public void anUnknownOrMissingBarcodeLeadsToTheErrorScreen() throws Exception {
		openAddMeal();
		subTap(R.id.nutritionAddMealScanTextView);
		waitForSub(MTNutritionScanFragment.class, 2);
		// An unknown code opens the error screen, and retrying goes back to scanning at depth 2.
		showBarcode("2000000000053");
		waitForSub(MTNutritionScanErrorFragment.class, 3);
		subTap(R.id.nutritionScanErrorRetryTextView);
		waitForSub(MTNutritionScanFragment.class, 2);
		// With no barcode shown, the scan is still running after 11 s and gives up within the next
		// 1.5 s. This matches the 12 s sleep of its background task, which WaitingClock ties to
		// run().
		run(11000);
		assertTrue(sub() instanceof MTNutritionScanFragment);
		run(1500);
		waitForSub(MTNutritionScanErrorFragment.class, 3);
		// From the error screen, manual entry opens step 1 at depth 4.
		subTap(R.id.nutritionScanErrorManuallyTextView);
		waitForSub(MTNutritionEntryMealStep1Fragment.class, 4);
	}

	@Test
	public void weighFoodWithTheKitchenScale() throws Exception {
		openAddMeal();
		// The scale KS-1 is put in range first, and weigh() later sends data under the same device
		// id.
		scaleInRange();
		subTap(R.id.nutritionAddMealBalanceTextView);
		waitForSub(MTNutritionCategoryFragment.class, 2);
		run(1000);
		// 1 lb in the section field plus 2 oz, shown as "1 : 2.00 LB OZ".
		weigh("LB OZ", 1, 2);
		assertEquals("1 : 2.00 LB OZ", text(R.id.nutritionCategoryValueTextView));
		ViewGroup categories = subView(R.id.nutritionCategoryContentLayout);
		categories.getChildAt(0).findViewById(R.id.viewCookingCategoryClickableCell).performClick();
		run(1000);
		ViewGroup foods = (ViewGroup) categories.getChildAt(0).findViewById(R.id.viewCookingCategoryContentLayout);
		foods.getChildAt(0).findViewById(R.id.viewCookingProductClickableCell).performClick();
		waitForSub(MTNutritionDetailsProductFragment.class, 3);
		// 18 oz = 510.3 g
		assertEquals("510 g", text(R.id.nutritionDetailsProductQuantityValueTextView));
	}

	@Test
	public void theScaleInStep2GivesOuncesInGrams() throws Exception {
		openAddMeal();
		subTap(R.id.nutritionAddMealManuallyTextView);
		product("Riz", "100", 130, 25);
		subTap(R.id.nutritionEntryMeal1AddTextView);
		waitForSub(MTNutritionEntryMealStep2Fragment.class, 3);
		scaleInRange();
		subTap(R.id.viewQuantityImageView);
		run(1000);
		// 2.5 oz × 28.35 g ≈ 70.87 g, written into the portion field with two decimals once the
		// popup is confirmed.
		weigh("OZ", 0, 2.5);
		assertEquals("2.50 OZ", text(R.id.popupKitchenScaleValueTextView));
		tap(R.id.popupBottomPositiveTextView);
		assertEquals("70.87", ((TextView) subView(R.id.viewQuantityValueEditText)).getText().toString());
	}

	@Test
	public void reuseARecipeFromTheBook() throws Exception {
		createAccount("marie@example.com", "secret1", "62");
		// Seven recipes with seven different initials, so the list holds seven letter headers.
		for (String name : new String[] { "Bol de riz", "Crêpe", "Dinde", "Frites", "Omelette", "Salade", "Tartine" }) {
			bookRecipe("marie@example.com", "secret1", name, "01-Dec-2026");
		}
		openAddMeal();
		subTap(R.id.nutritionAddMealUseTextView);
		waitForSub(MTNutritionRecipesFragment.class, 2);
		run(1000);
		MTIndexableListView list = subView(android.R.id.list);
		// the index letter D shows D's header on top
		touchIndex(list, 2);
		assertEquals("D", String.valueOf(list.getAdapter().getItem(list.getFirstVisiblePosition())));
		// Headers and items alternate: B 0, Bol de riz 1, C 2, Crêpe 3, D 4, Dinde 5, F 6, Frites
		// 7, O 8, Omelette 9.
		int omelette = 9;
		assertEquals("Omelette", ((MTCookingRecipe) list.getAdapter().getItem(omelette)).getName());
		list.performItemClick(list, omelette, 0);
		waitForSub(MTNutritionSummaryFragment.class, 3);
		subTap(R.id.nutritionSummaryAddTextView);
		waitForSub(MTNutritionEntryMealStep2Fragment.class, 4);
		step2();
		((TextView) subView(R.id.viewQuantityValueEditText)).setText("150");
		subTap(R.id.nutritionEntryMeal2AddTextView);
		run(2000);
		int omelettes = 0;
		for (MTCookingRecipe r : MTWebservices.getRecipes(activity, activity.getUser())) {
			omelettes += r.getName().equals("Omelette") ? 1 : 0;
		}
		// The booked Omelette plus the one just added from it.
		assertEquals(2, omelettes);
	}

	@Test
	public void reviewAndDeleteMeals() throws Exception {
		createAccount("marie@example.com", "secret1", "62");
		SimpleDateFormat day = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
		// Today's Omelette and yesterday's Salade, 300 kcal each (see bookRecipe).
		bookRecipe("marie@example.com", "secret1", "Omelette", day.format(new Date()));
		bookRecipe("marie@example.com", "secret1", "Salade", day.format(new Date(System.currentTimeMillis() - 86400000L)));
		openNutrition();
		run(1000);
		// The target popup's bar is set to 2000 kcal, of which today's 300 kcal is 15%.
		tap(R.id.viewTargetNutritionTopEditImageView);
		((SeekBar) view(R.id.popupTargetNutritionSeekbar)).setProgress(2000);
		tap(R.id.popupBottomPositiveTextView);
		run(1000);
		assertEquals("300 kcal", text(R.id.viewEnergieDetailsEnergieTextView));
		assertTrue(text(R.id.viewEnergieDetailsCurrentTextView).contains("15%"));
		tap(R.id.navGraphsWeekTextView);
		run(500);
		// days under the target show their bars
		assertTrue(barPixels(R.color.red_default) > 0);
		tap(R.id.navGraphsMonthTextView);
		run(500);
		tap(R.id.dashboardNutritionTopFiltre);
		run(1000);
		ViewGroup nutrients = view(R.id.viewFilterNutritionValueLayout);
		// The filter's second nutrient, drawn in orange in the month graph.
		nutrients.getChildAt(1).performClick();
		run(1000);
		assertTrue(barPixels(R.color.orange) > 0);
		tap(R.id.navGraphsListButton);
		// Delete mode shows a cross on each row; the first row's cross and then the confirmation
		// remove one of the two meals from the service.
		tap(R.id.viewParentGraphsListDeleteButton);
		ListView meals = view(R.id.viewParentGraphsListView);
		meals.getChildAt(0).findViewById(R.id.adapterGraphsNutritionCrossImageView).performClick();
		run(300);
		tap(R.id.viewDeleteBottomConfirmTextView);
		run(2000);
		assertEquals(1, MTWebservices.getRecipes(activity, activity.getUser()).size());
	}

	/** Pixels of the graph's bars in the nutrient's colour. */
	private int barPixels(int colour) {
		// Draws the graph into a bitmap of its own size and counts only pixels exactly equal to
		// the colour, so blended edge pixels do not count.
		MTGraphNutritionDrawView graph = find(activity.getWindow().getDecorView(), MTGraphNutritionDrawView.class);
		Bitmap bitmap = Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888);
		graph.draw(new Canvas(bitmap));
		int bar = activity.getResources().getColor(colour), n = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				n += bitmap.getPixel(x, y) == bar ? 1 : 0;
			}
		}
		return n;
	}

	/** A meal eaten on the given day, stored on the replacement. */
	private void bookRecipe(String mail, String password, String name, String day) throws Exception {
		String token = new JSONObject(MTWebservices.callHttpWithPostBody(MTWebservices.kApiHost + MTWebservices.kServiceLoginUser,
				"name=" + mail + "&password=" + password)).getString("data");
		// Each booked meal is a single 200 g product of 300 kcal, eaten in full.
		String products = "[{\"name\":\"" + name + "\",\"calories\":300,\"carbohydrate\":30,\"protein\":10,\"lipid\":12,"
				+ "\"sodium\":0.5,\"fiber\":2,\"quantity\":200}]";
		// The name and the product list are URL-encoded for the form body.
		MTWebservices.callHttpWithPostBody(MTWebservices.kApiHost + MTWebservices.kServiceCreateRecipe, "token=" + token
				+ "&name=" + URLEncoder.encode(name, "UTF-8") + "&type=Dejeuner&productList=" + URLEncoder.encode(products, "UTF-8")
				+ "&dayDate=" + day + "&hourDate=12:00:00&quantitiesConsumed=200&addedDated=2026-12-01&memberId=1");
	}

	/** A finger on the index bar at the given letter. */
	private void touchIndex(MTIndexableListView list, int section) {
		// The bar is taken to lie 10 dp in from the right edge, with 4 dp margins top and bottom
		// and the rest split evenly among the letters; the touch goes to the middle of the
		// letter's slot. With density 1, a 708 px list and 7 letters, each slot is 100 px, so
		// section 2 is touched at y = 4 + 250 = 254.
		int letters = ((SectionIndexer) list.getAdapter()).getSections().length;
		float density = list.getResources().getDisplayMetrics().density;
		float x = list.getWidth() - 10 * density;
		float y = 4 * density + (list.getHeight() - 8 * density) * (section + 0.5f) / letters;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		run(500);
	}

	private void scaleInRange() {
		LsDeviceInfo scale = new LsDeviceInfo();
		// The device id KS-1 ties this scale to the data weigh() sends.
		scale.setDeviceId("KS-1");
		scale.setDeviceName("901A0");
		scale.setDeviceType(DeviceType.KITCHEN_SCALE.getCode());
		LsBleManager.newInstance().putInRange(scale);
	}

	private void weigh(String unit, int pounds, double weight) {
		KitchenScaleData data = new KitchenScaleData();
		data.setDeviceId("KS-1");
		data.setUnit(unit);
		data.setSectionWeight(pounds);
		data.setWeight(weight);
		// weigh() fails unless sendData accepts the data; run(500) lets the app show it.
		assertTrue(LsBleManager.newInstance().sendData(data));
		run(500);
	}

	/** Holds an EAN-13 in front of the scan screen's camera: one preview frame (luma plane, then chroma). */
	private void showBarcode(String ean) throws Exception {
		// mCamera is private, so reflection reads the scan screen's camera in order to feed it a
		// frame.
		Field field = MTNutritionScanFragment.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(sub());
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is drawn as wide as the preview and half as tall.
		BitMatrix bars = new EAN13Writer().encode(ean, BarcodeFormat.EAN_13, size.width, size.height / 2);
		// A width × height × 3/2 frame holds a full luma plane followed by the chroma data; every
		// byte starts at 255.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < bars.getHeight(); y++) {
			for (int x = 0; x < bars.getWidth(); x++) {
				// Bars go into the luma plane only, starting a quarter of the height down, so the
				// half-height code sits in the middle. On a 640×480 preview, for example, rows 120
				// to 359 carry the bars.
				frame[(y + size.height / 4) * size.width + x] = bars.get(x, y) ? 0 : (byte) 255;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		run(1000);
	}

	/** Another profile on this phone, stored as the app stores a signed-in one. */
	private MTUser localProfile(String mail, String password) throws Exception {
		// The token is set on the user before it is stored, as for a profile that signed in on
		// this phone.
		String token = MTWebservices.loginWithUser(activity, mail, password).getString("data");
		MTUser user = MTWebservices.currentUser(activity, token);
		user.setToken(token);
		MTUserDAO.addUser(activity, user);
		return user;
	}

	/** Step 2: today, 12h30, lunch. */
	private void step2() {
		subTap(R.id.nutritionEntryMeal2DateAujourdhuiTextView);
		subTap(R.id.nutritionEntryMeal2HourLayout);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(12, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		subTap(R.id.nutritionEntryMeal2TypeLayout);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
	}

	private MTDashboardNutritionFragment nutrition() {
		return (MTDashboardNutritionFragment) top();
	}

	private Fragment sub() {
		// The nutrition screen's stack of sub-screens; its size is the depth that waitForSub()
		// checks.
		List<Fragment> h = nutrition().historyFragment;
		return h.get(h.size() - 1);
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T subView(int id) {
		return (T) sub().getView().findViewById(id);
	}

	private void subTap(int id) {
		subView(id).performClick();
		run(1000);
	}

	private void waitForSub(final Class<? extends Fragment> screen, final int depth) {
		waitFor(screen.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				// The view check matters because subView() reads from the sub-screen's view, which
				// is null until it has been created.
				return nutrition().historyFragment.size() == depth && screen.isInstance(sub()) && sub().getView() != null;
			}
		});
	}

	/** The dashboard's nutrition tile: the nutrition screen, or with no meal yet a popup leading to it. */
	private void openNutrition() {
		signedIn();
		// Gives the dashboard's startup loading time to end before its tile is tapped.
		run(3000);
		tap(R.id.viewNutritionHeaderLayout);
		// With no meal yet, the tile opens a popup whose entry button leads on to the nutrition
		// screen.
		if (view(R.id.popupNoDatasSaisirTextView) != null) {
			tap(R.id.popupNoDatasSaisirTextView);
		}
		waitForScreen(MTDashboardNutritionFragment.class);
	}

	private void openAddMeal() {
		openNutrition();
		// The top accessory is tapped only when no sub-screen is stacked yet; either way the stack
		// must end up holding just the add-meal screen.
		if (nutrition().historyFragment.isEmpty()) {
			tap(R.id.dashboardNutritionTopAccessory);
		}
		waitForSub(MTNutritionAddMealFragment.class, 1);
		run(1000);
	}

	/**
	 * The proteins bar takes tenths of a gram: 25 is 2.5 g and 1500 is 150 g.
	 */
	private void product(String name, String portion, int kcal, int tenthsOfGram) {
		((TextView) subView(R.id.nutritionEntryMeal1NameEditText)).setText(name);
		((TextView) subView(R.id.nutritionEntryMeal1PortionsValueEditText)).setText(portion);
		((SeekBar) subView(R.id.nutritionEntryMeal1CaloriesSeekbar)).setProgress(kcal);
		((SeekBar) subView(R.id.nutritionEntryMeal1ProteinesSeekbar)).setProgress(tenthsOfGram);
	}
}
