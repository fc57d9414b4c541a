/*
 * Builds the popup in which the user records one weight measurement, with a value picked on two
 * number wheels and a date chosen as today, yesterday or from a date picker. The fields
 * currentWeightsKG, currentWeightsG, currentWeights and currentDate are shared state: reloadDatas
 * seeds them from the first stored weight, the wheel listener and the dialog's OK button update
 * the value, and dateAction or mDatesetListener set the date. The add button starts AddWeightTask,
 * which posts the weight and re-reads the user and weight list through web services. If that
 * succeeds, it stores them locally, may award a trophy and asks the owning fragment to refresh and
 * close; otherwise it shows an error popup. construct must run before reloadDatas, because
 * reloadDatas writes into the text views that construct binds.
 */
package com.landato.wellnesscoach.views;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardWeightsFragment;
import com.landato.wellnesscoach.fragments.MTProductListFragment;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.models.MTWeight;
import com.landato.wellnesscoach.sqlite.MTProductDAO;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTCustomTypefaceSpan;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTTrophyUtils;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;
import com.landato.wellnesscoach.webservices.MTWebservices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * @brief Vue pour l'ajout d un poids.
 */
public class MTAddWeightsView extends RelativeLayout implements NumberPicker.OnValueChangeListener {

	/**
	 * Owning dashboard fragment; the close, filter and post-save actions all call back into it.
	 */
	private MTDashboardWeightsFragment fragment;
	private MTMainActivity activity;

	/* data */
	private ArrayList<MTWeight> weights;
	/**
	 * Weight to submit, in the user's display unit; it stays 0 until reloadDatas or the wheel
	 * dialog sets it, and a value of 0 or less makes the add button reopen the dialog instead of
	 * posting.
	 */
	private double currentWeights;
	/**
	 * Date sent with the new measurement; construct sets it to now through dateAction(TAG_TODAY),
	 * so it is not null by the time a post can start.
	 */
	private Date currentDate;

	/* view */
	private TextView viewAddWeightsMesureValueTextView, viewAddWeightsTopDateTextView, viewAddWeightsValueTopTextView,
			viewAddWeightsAjouterTextView, viewAddWeightsDateAujourdhuiTextView, viewAddWeightsDateHierTextView;
	/**
	 * Help panel whose HTML comes from a string resource; helpAction expands and collapses it.
	 */
	private WebView viewAddWeightsWebView;
	private ImageView viewAddWeightsAjouterImageView;
	/**
	 * isAnimationWork blocks further help toggles while the 300 ms expand or collapse runs;
	 * isHelpShown records which way the next toggle goes.
	 */
	private boolean isHelpShown = false, isAnimationWork = false;

	private final int TAG_TODAY = 0, TAG_YESTERDAY = 1, TAG_CALENDAR = 2;
	/**
	 * Whole part and single decimal digit shown on the two wheels; these defaults are used only
	 * when reloadDatas finds no stored weight.
	 */
	private int currentWeightsKG = 52, currentWeightsG = 2;

	/**
	 * Main constructor: weights is the list whose first element seeds the header and the wheel
	 * values.
	 */
	public MTAddWeightsView(MTMainActivity activity, MTDashboardWeightsFragment fragment, ArrayList<MTWeight> weights) {
		super(activity);
		this.activity = activity;
		this.fragment = fragment;
		this.weights = weights;
		construct();
		reloadDatas();
	}

	/**
	 * Layout-inflation constructor; weights stays null, so reloadDatas shows "-" in the header and
	 * the wheel defaults remain.
	 */
	public MTAddWeightsView(MTMainActivity activity, AttributeSet attrs) {
		super(activity, attrs);
		this.activity = activity;
		construct();
		reloadDatas();
	}

	/**
	 * @brief Construction de la view qui est lie a layout/view_add_weights
	 */
	private void construct() {
		// Inflates the layout with this view as parent, so every findViewById below searches the
		// inflated children.
		LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.view_add_weights, this, true);

		// Each child is passed to MTUtils.scaleView with the layout type of its parent container,
		// which is why the LayoutType argument differs from one view to the next.
		ImageView background = (ImageView) findViewById(R.id.viewAddWeightsBackground);
		MTUtils.scaleView(activity, background, LayoutType.RelativeLayout);

		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.viewAddWeightsTopLayout);
		MTUtils.scaleView(activity, topLayout, LayoutType.LinearLayout);
		TextView topTextView = (TextView) findViewById(R.id.viewAddWeightsTopTextView);
		MTUtils.scaleView(activity, topTextView, LayoutType.LinearLayout);
		topTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		topTextView
            .setText(getResources().getString(R.string.poids_imc)
                    .toUpperCase());

		viewAddWeightsTopDateTextView = (TextView) findViewById(R.id.viewAddWeightsTopDateTextView);
		MTUtils.scaleView(activity, viewAddWeightsTopDateTextView, LayoutType.LinearLayout);
		viewAddWeightsTopDateTextView.setTypeface(MTFonts.getOpenLight(activity));

		viewAddWeightsValueTopTextView = (TextView) findViewById(R.id.viewAddWeightsValueTopTextView);
		MTUtils.scaleView(activity, viewAddWeightsValueTopTextView, LayoutType.RelativeLayout);
		viewAddWeightsValueTopTextView.setTypeface(MTFonts.getMisoBold(activity));

		ImageView viewAddWeightsTopCross = (ImageView) findViewById(R.id.viewAddWeightsTopCross);
		MTUtils.scaleView(activity, viewAddWeightsTopCross, LayoutType.RelativeLayout);

		ImageView viewAddWeightsTopFiltre = (ImageView) findViewById(R.id.viewAddWeightsTopFiltre);
		MTUtils.scaleView(activity, viewAddWeightsTopFiltre, LayoutType.RelativeLayout);
		Drawable filtreImg = getResources().getDrawable(R.drawable.picto_filtre);
		LightingColorFilter filtreColor = new LightingColorFilter(0xFF000000, 0xFF000000);
		// mutate() gives this drawable its own state, so the colour filter does not spread to
		// other users of the same resource drawable.
		filtreImg.mutate().setColorFilter(filtreColor);
		viewAddWeightsTopFiltre.setImageDrawable(filtreImg);

		/* image load */
		Drawable loadImage = getContext().getResources().getDrawable(R.drawable.loader_gray);
		LightingColorFilter lframe = new LightingColorFilter(0xFF000000, 0xFF000000);
		// The loader drawable is set as the left compound drawable of the header date text.
		loadImage.mutate().setColorFilter(lframe);
		viewAddWeightsTopDateTextView.setCompoundDrawablesWithIntrinsicBounds(loadImage, null, null, null);

		View viewAddWeightsSeparator = findViewById(R.id.viewAddWeightsSeparator);
		MTUtils.scaleView(activity, viewAddWeightsSeparator, LayoutType.LinearLayout);

		RelativeLayout viewAddWeightsAjouterLayout = (RelativeLayout) findViewById(R.id.viewAddWeightsAjouterLayout);
		MTUtils.scaleView(activity, viewAddWeightsAjouterLayout, LayoutType.LinearLayout);
		viewAddWeightsAjouterTextView = (TextView) findViewById(R.id.viewAddWeightsAjouterTextView);
		MTUtils.scaleView(activity, viewAddWeightsAjouterTextView, LayoutType.RelativeLayout);
		viewAddWeightsAjouterTextView.setTypeface(MTFonts.getOpenSemibold(activity));
        viewAddWeightsAjouterImageView = (ImageView) findViewById(R.id.viewAddWeightsAjouterImageView);
        MTUtils.scaleView(activity, viewAddWeightsAjouterImageView, LayoutType.RelativeLayout);

		TextView viewAddWeightsMesureTextView = (TextView) findViewById(R.id.viewAddWeightsMesureTextView);
		MTUtils.scaleView(activity, viewAddWeightsMesureTextView, LayoutType.LinearLayout);
		viewAddWeightsMesureTextView.setTypeface(MTFonts.getOpenLight(activity));

		RelativeLayout viewAddWeightsMesureButtonLayout = (RelativeLayout) findViewById(R.id.viewAddWeightsMesureButtonLayout);
		MTUtils.scaleView(activity, viewAddWeightsMesureButtonLayout, LayoutType.LinearLayout);
		viewAddWeightsMesureValueTextView = (TextView) findViewById(R.id.viewAddWeightsMesureValueTextView);
		MTUtils.scaleView(activity, viewAddWeightsMesureValueTextView, LayoutType.RelativeLayout);
		viewAddWeightsMesureValueTextView.setTypeface(MTFonts.getOpenLight(activity));

		ImageView viewAddWeightsMesureAccessory = (ImageView) findViewById(R.id.viewAddWeightsMesureAccessory);
		MTUtils.scaleView(activity, viewAddWeightsMesureAccessory, LayoutType.RelativeLayout);

		TextView viewAddWeightsDateTextView = (TextView) findViewById(R.id.viewAddWeightsDateTextView);
		MTUtils.scaleView(activity, viewAddWeightsDateTextView, LayoutType.LinearLayout);
		viewAddWeightsDateTextView.setTypeface(MTFonts.getOpenLight(activity));

		LinearLayout viewAddWeightsDateLayout = (LinearLayout) findViewById(R.id.viewAddWeightsDateLayout);
		MTUtils.scaleView(activity, viewAddWeightsDateLayout, LayoutType.LinearLayout);
		viewAddWeightsDateAujourdhuiTextView = (TextView) findViewById(R.id.viewAddWeightsDateAujourdhuiTextView);
		MTUtils.scaleView(activity, viewAddWeightsDateAujourdhuiTextView, LayoutType.LinearLayout);
		viewAddWeightsDateAujourdhuiTextView.setTypeface(MTFonts.getOpenLight(activity));
		viewAddWeightsDateHierTextView = (TextView) findViewById(R.id.viewAddWeightsDateHierTextView);
		MTUtils.scaleView(activity, viewAddWeightsDateHierTextView, LayoutType.LinearLayout);
		viewAddWeightsDateHierTextView.setTypeface(MTFonts.getOpenLight(activity));
		RelativeLayout viewAddWeightsDateCalendrierLayout = (RelativeLayout) findViewById(R.id.viewAddWeightsDateCalendrierLayout);
		MTUtils.scaleView(activity, viewAddWeightsDateCalendrierLayout, LayoutType.LinearLayout);
		ImageView viewAddWeightsDateCalendrierImageView = (ImageView) findViewById(R.id.viewAddWeightsDateCalendrierImageView);
		MTUtils.scaleView(activity, viewAddWeightsDateCalendrierImageView, LayoutType.RelativeLayout);

		TextView viewAddWeightsAjouterMesureTextView = (TextView) findViewById(R.id.viewAddWeightsAjouterMesureTextView);
		MTUtils.scaleView(activity, viewAddWeightsAjouterMesureTextView, LayoutType.LinearLayout);
		viewAddWeightsAjouterMesureTextView.setTypeface(MTFonts.getMisoBold(activity));

		RelativeLayout viewAddWeightsProduitLayout = (RelativeLayout) findViewById(R.id.viewAddWeightsProduitLayout);
		MTUtils.scaleView(activity, viewAddWeightsProduitLayout, LayoutType.LinearLayout);

		TextView viewAddWeightsProduitTextView = (TextView) findViewById(R.id.viewAddWeightsProduitTextView);
		MTUtils.scaleView(activity, viewAddWeightsProduitTextView, LayoutType.RelativeLayout);
		String str = getResources().getString(R.string.decouvrez_peses);
		String strBold = getResources().getString(R.string.decouvrez_peses_bold);
		SpannableStringBuilder itemLabelSpan = new SpannableStringBuilder(str);
		// The light font covers the text before the bold substring and the semibold font covers
		// everything from that substring to the end of the string; if the substring is absent, no
		// span is applied.
		if (str.contains(strBold)) {
			itemLabelSpan.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenLight(activity)), 0,
					str.indexOf(strBold), 0);
			itemLabelSpan.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)),
					str.indexOf(strBold), str.length(), 0);
		}
		viewAddWeightsProduitTextView.setText(itemLabelSpan);
		ImageView viewAddWeightsProduitPlusImageView = (ImageView) findViewById(R.id.viewAddWeightsProduitPlusImageView);
		MTUtils.scaleView(activity, viewAddWeightsProduitPlusImageView, LayoutType.RelativeLayout);
		ImageView viewAddWeightsProduitImageView = (ImageView) findViewById(R.id.viewAddWeightsProduitImageView);
		MTUtils.scaleView(activity, viewAddWeightsProduitImageView, LayoutType.RelativeLayout);

		viewAddWeightsWebView = (WebView) findViewById(R.id.viewAddWeightsWebView);
		MTUtils.scaleView(activity, viewAddWeightsWebView, LayoutType.LinearLayout);
		viewAddWeightsWebView.setBackgroundColor(Color.TRANSPARENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			viewAddWeightsWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		// Loads the help HTML with an empty base URL and UTF-8 encoding; the panel stays collapsed
		// until helpAction expands it.
		viewAddWeightsWebView.loadDataWithBaseURL("", getResources().getString(R.string.overlay_ajouter_mesure_poids),
				"text/html", "UTF-8", null);

		/* listener */
		viewAddWeightsMesureButtonLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				showDialogWeight();
			}
		});
		viewAddWeightsTopCross.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				fragment.hidePopup(null);
			}
		});
        // click sur ? d'aide panel
        viewAddWeightsAjouterImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                helpAction();
            }
        });
		viewAddWeightsTopFiltre.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				fragment.closeAddAndShowFilter();
			}
		});
        // click sur decouvrez nos produits de mesures
		viewAddWeightsProduitLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				produitAction();
			}
		});
		viewAddWeightsDateCalendrierLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dateAction(TAG_CALENDAR);
			}
		});
		viewAddWeightsDateAujourdhuiTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dateAction(TAG_TODAY);
			}
		});
		viewAddWeightsDateHierTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dateAction(TAG_YESTERDAY);
			}
		});
		viewAddWeightsAjouterMesureTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no weight chosen yet, the press opens the wheel dialog instead of posting.
				if (currentWeights <= 0) {
					showDialogWeight();
					return;
				}
				// Without a connection the press does nothing; when connected, the global loader
				// stays visible until AddWeightTask.onPostExecute hides it.
				if (activity.isConnected()) {
					activity.getMainLoadLayout().setVisibility(View.VISIBLE);
					new AddWeightTask().startTask();
				}
			}
		});

		// Selects "today" by default, which highlights that button and initialises currentDate.
		dateAction(TAG_TODAY);
	}

	/**
	 * @param selected
	 *            TAG_TODAY, TAG_YESTERDAY ou TAG_CALENDAR
	 * @brief Selection de la date de la mesure
	 */
	private void dateAction(int selected) {
		// Both quick-date buttons are reset first, so at most one is highlighted after a quick
		// choice; the calendar case leaves both plain until mDatesetListener highlights one.
		updateTextView(viewAddWeightsDateAujourdhuiTextView, false);
		updateTextView(viewAddWeightsDateHierTextView, false);
		// The calendar starts at the current time; for yesterday, one day is subtracted while the
		// time of day is kept.
		Calendar currentCal = Calendar.getInstance();
		switch (selected) {
		case TAG_TODAY:
			updateTextView(viewAddWeightsDateAujourdhuiTextView, true);
			currentDate = new Date();
			break;

		case TAG_YESTERDAY:
			updateTextView(viewAddWeightsDateHierTextView, true);
			currentCal.add(Calendar.DATE, -1);
			currentDate = currentCal.getTime();
			break;

		case TAG_CALENDAR:
			// Opens the picker on the date already chosen rather than on today.
			if (currentDate != null)
				currentCal.setTime(currentDate);

			DatePickerDialog dpd;
			// Below Honeycomb the dialog is built without a theme; from Honeycomb on it uses the
			// holo light theme. currentDate changes only when the user confirms, through
			// mDatesetListener.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				dpd = new DatePickerDialog(activity, mDatesetListener, currentCal.get(Calendar.YEAR),
						currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DAY_OF_MONTH));
			else
				dpd = new DatePickerDialog(activity, AlertDialog.THEME_HOLO_LIGHT, mDatesetListener,
						currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DAY_OF_MONTH));

			dpd.show();
			break;
		}
	}

	/**
	 * @brief write error on popup
	 */
	private void errorAddAction() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Full-size message popup with only the generic error text; both of its actions simply
		// close it.
		final MTPopupMessage popup = new MTPopupMessage(activity, "", getResources().getString(R.string.un_probleme_est_survenu),
				"", getResources().getString(android.R.string.ok), true);
		popup.setLayoutParams(layoutParams);
		popup.setOnPopupListener(new MTPopupView.MTPopupListener() {

			@Override
			public void positiveAction(MTPopupView view) {
				popup.close(true);
			}

			@Override
			public void negativeAction(MTPopupView view) {
				popup.close(true);
			}
		});
		activity.showPopup(popup);
	}

	/**
	 * @brief Affichage et masquage de l aide
	 */
    private void helpAction() {
        // Ignores taps while a toggle animation is still running; OpenTask clears the flag after
        // 300 ms, matching the animation duration passed below.
        if (isAnimationWork)
            return;
        isAnimationWork = true;
        new OpenTask().startTask();
        int res = R.drawable.picto_info_red;
        // When the panel is shown, it collapses and the icon returns to the info picto; when it is
        // hidden, it expands to a height scaled from 280 and the icon becomes a cross.
        if (isHelpShown) {
            res = R.drawable.picto_info_red;
            MTUtils.collapse(viewAddWeightsWebView, MTUtils.getRatioForHeight(activity, 280), 300);
        } else {
            MTUtils.expand(viewAddWeightsWebView, MTUtils.getRatioForHeight(activity, 280), 300);
            res = R.drawable.picto_cross;
        }
        isHelpShown = !isHelpShown;
        viewAddWeightsAjouterImageView.setBackgroundResource(res);
    }

	/**
	 * @brief Rafraichissement des poids et fermeture de la popup
	 */
	private void nextAction() {
		// Runs after a successful save: the fragment reloads its weight data, closes this popup
		// and then shows its add-data view, in that order.
		fragment.refreshWeightsDatas();
		fragment.hidePopup(null);
		fragment.showAddDataView();
	}

	/**
	 * @brief Affichage des produits de la categorie 4
	 */
	private void produitAction() {
		// Reads the products of category 4 from the local database and pushes a list fragment set
		// to the same category; the local fragment variable hides the field of the same name.
		ArrayList products = MTProductDAO.getProductsForCategory(activity, 4);
		MTProductListFragment fragment = new MTProductListFragment();
		fragment.setCategory(4);
		fragment.setItems(products);
		activity.pushFragment(fragment, true);
	}

	/**
	 * @brief Rafraichissement de l interface
	 */
	private void reloadDatas() {
		// Only the first element of the list is used; an empty or null list leaves "-" in both
		// header fields and keeps the wheel defaults.
		if (weights != null && weights.size() > 0) {
			MTWeight w = weights.get(0);
			viewAddWeightsTopDateTextView.setText(w.getFormatDateHour());
			String unit = MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false).toLowerCase();
			// Header value, e.g. 72.5 in the user's unit gives "72.50 kg"; the size span doubles
			// everything before the unit, including the trailing space.
			String strWeight = String.format("%.2f", MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", w.getWeight()));
			strWeight = strWeight + " " + unit;
			SpannableStringBuilder builder = new SpannableStringBuilder(strWeight);
			builder.setSpan(new RelativeSizeSpan(2), 0, strWeight.indexOf(unit), 0);
			viewAddWeightsValueTopTextView.setText(builder);
			String strWeights = String.format("%.1f", MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", weights.get(0).getWeight()));
			// %.1f follows the default locale and may print a comma, so it is normalised to a dot
			// before the split below, e.g. "72,5" becomes "72.5".
			strWeights = strWeights.replace(",", ".");
			// Both parts are zeroed first, so a failed split leaves 0 rather than the previous
			// values.
			currentWeightsKG = 0;
			currentWeightsG = 0;
			try {
				// This splits the text form of the stored weight at the dot. For example, 72.5
				// gives "72" and "5", so KG is 72 and G is 5. The whole weight is converted to the
				// user's unit with one decimal before splitting.
				currentWeightsKG = Integer.parseInt(strWeights.substring(0, strWeights.indexOf(".")));
				currentWeightsG = Integer.parseInt(strWeights.substring(strWeights.indexOf(".") + 1, strWeights.length()));
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			// currentWeights is the stored value in the user's unit, as labelled and posted.
			currentWeights = MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", weights.get(0).getWeight());
			// The measure button label shows the same value through MTUtils.getFormatDouble,
			// followed by the unit name.
			String str = MTUtils.getFormatDouble(currentWeights) + " ";
			str += MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false);
			viewAddWeightsMesureValueTextView.setText(str);
		} else {
			viewAddWeightsTopDateTextView.setText("-");
			viewAddWeightsValueTopTextView.setText("-");
		}
	}

	/**
	 * @param view
	 * @param actif
	 *            variable definissant l'etat actif ou non de la TextView
	 * @brief Modification du style du bouton date
	 */
	private void updateTextView(TextView view, boolean actif) {
		// Active buttons get the gray corner background and semibold font; inactive ones get the
		// date corner background and light font.
		int res;
		Typeface type;
		if (actif) {
			res = R.layout.corner_button_gray;
			type = MTFonts.getOpenSemibold(activity);
		} else {
			res = R.layout.corner_date;
			type = MTFonts.getOpenLight(activity);
		}
		view.setTypeface(type);
		view.setBackgroundResource(res);
	}

	/**
	 * Action au changement de valeur d'un NumberPicker (tag 0 : partie entiere, sinon decimale)
	 */
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// The tags come from showDialogWeight: 0 marks the whole-part wheel and 1 the decimal
		// wheel. The fields update on every turn, even if the dialog is later dismissed without
		// OK, but currentWeights changes only on OK.
		if (picker.getTag() != null) {
			int index = (Integer) picker.getTag();
			if (index == 0) {
				currentWeightsKG = newVal;
			} else {
				currentWeightsG = newVal;
			}
		}
	}

	/**
	 * @brief Affichage de la boite de dialogue de choix du poids.
	 */
	public void showDialogWeight() {
		// The left wheel runs from 1 to 300 and wraps; blocking descendant focus keeps the
		// keyboard from opening on the wheels.
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_multiple, null);
		NumberPicker pickerLeft = (NumberPicker) view.findViewById(R.id.dialogMultipleLeftPicker);
		pickerLeft.setTag(0);
		pickerLeft.setMinValue(1);
		pickerLeft.setMaxValue(300);
		pickerLeft.setValue(currentWeightsKG);
		pickerLeft.setWrapSelectorWheel(true);
		pickerLeft.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		pickerLeft.setOnValueChangedListener(this);
		TextView dialogMultipleLeftTextView = (TextView) view.findViewById(R.id.dialogMultipleLeftTextView);
		dialogMultipleLeftTextView.setText(MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false));

		NumberPicker pickerRight = (NumberPicker) view.findViewById(R.id.dialogMultipleRightPicker);
		pickerRight.setTag(1);

		// The decimal wheel's values are the indices 0 to 9, shown as "0", "100" … "900"; choosing
		// "500" therefore sets currentWeightsG to 5.
		String[] nums = new String[10];
		for (int i = 0; i < nums.length; i++) {
			nums[i] = Integer.toString(i * 100);
		}

		pickerRight.setMinValue(0);
		pickerRight.setMaxValue(nums.length - 1);
		pickerRight.setValue(currentWeightsG);
		pickerRight.setDisplayedValues(nums);
		pickerRight.setWrapSelectorWheel(true);
		pickerRight.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		pickerRight.setOnValueChangedListener(this);
		TextView dialogMultipleRightTextView = (TextView) view.findViewById(R.id.dialogMultipleRightTextView);
		// The right label uses the unit name variant selected by passing true.
		dialogMultipleRightTextView.setText(MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", true));

		new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).setTitle(getResources().getString(R.string.poids)).setView(view)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Rebuilds the weight as text "KG.G", e.g. KG 72 and G 5 give "72.5",
						// which parses to 72.5; a single digit keeps this a valid decimal.
						currentWeights = Double.parseDouble(currentWeightsKG + "." + currentWeightsG);
						String str = MTUtils.getFormatDouble(currentWeights) + " ";
						str += MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false);
						viewAddWeightsMesureValueTextView.setText(str);
					}
				}).show();
	}

	/**
	 * Field initialisers run before the constructor body, so this listener already exists when
	 * construct reaches dateAction.
	 */
	private DatePickerDialog.OnDateSetListener mDatesetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// DatePicker months are zero-based, so one is added, and month and day are padded to
			// two digits; e.g. monthOfYear 2 and dayOfMonth 5 give "03" and "05".
			String monthStr, dayStr;
			if ((monthOfYear + 1) < 10)
				monthStr = "0" + String.valueOf(monthOfYear + 1);
			else
				monthStr = String.valueOf(monthOfYear + 1);

			if (dayOfMonth < 10)
				dayStr = "0" + String.valueOf(dayOfMonth);
			else
				dayStr = String.valueOf(dayOfMonth);

			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

			try {
				// Parsing "yyyyMMdd" yields midnight of the chosen day; on failure the current
				// time is used instead.
				currentDate = formatter.parse(String.valueOf(year) + monthStr + dayStr);
			} catch (Exception e) {
				currentDate = new Date();
				Log.e("WellnessCoach", "exception", e);
			}

			// The dates are compared as yyyyMMdd strings, so the time of day is ignored; if the
			// chosen day is today or yesterday, that button is highlighted, and any other day
			// leaves both plain.
			String str = formatter.format(currentDate);
			String str1 = formatter.format(new Date()); // aujourd'hui
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -1);
			Date yersterday = cal.getTime();
			String str2 = formatter.format(yersterday); // hier

			if (str.equals(str1)) {
				updateTextView(viewAddWeightsDateAujourdhuiTextView, true);
			} else if (str.equals(str2)) {
				updateTextView(viewAddWeightsDateHierTextView, true);
			}
		}
	};

	/**
	 * Holds isAnimationWork for 300 ms in doInBackground, then releases it in onPostExecute so
	 * that helpAction accepts the next tap.
	 */
	private class OpenTask extends MTAsyncTask {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				SystemClock.sleep(300);
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			isAnimationWork = false;
		}
	}

	/**
	 * The fields carry results from doInBackground to onPostExecute; any exception leaves success
	 * false or newUser null, which leads to the error popup.
	 */
	private class AddWeightTask extends MTAsyncTask {

		MTWeight w = null;
		boolean success = false;
		String token = "";
		MTUser newUser = null;
		ArrayList<MTWeight> weightsArray = null;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				w = new MTWeight();
				w.setWeight(currentWeights);
				// Each step runs only if the previous one succeeded: post the weight, fetch the
				// weight list, save the token and copy the new weight onto the user, update the
				// user remotely, then re-read the user with the saved token.
				success = MTWebservices.addWeightForUser(activity, w, activity.getUser(),currentDate);
				if (success) {
					weightsArray = MTWebservices.getWeights(activity, activity.getUser());
					if (success) {
						// The token is read before the update call, so it can be put back onto the
						// user that is stored and reloaded afterwards.
						token = activity.getUser().getToken();
						activity.getUser().setWeight(w.getWeight());
						success = MTWebservices.updateWithUser(activity, activity.getUser());
						if (success) {
							newUser = MTWebservices.currentUser(activity, token);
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
			activity.getMainLoadLayout().setVisibility(View.GONE);
			// The fetched user is written to the local database, read back by id, given the
			// earlier token and installed as the activity's user before any trophy logic runs.
			if (success && newUser != null) {
				String idUser = newUser.getIdUser();
				MTUserDAO.addUser(activity, newUser);
				newUser = MTUserDAO.getUserWithId(activity, idUser);
				if (newUser != null)
					newUser.setToken(token);

				activity.setUser(newUser);
				
				// Formatting and re-parsing with dd-MM-yyyy removes the time of day, so a
				// measurement dated today compares equal to today at midnight.
				SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
				Date today = new Date();
				Date tempDate = new Date();
				String stringToday = dateFormatter.format(today);

                String stringTempDate = dateFormatter.format(currentDate);
			
				try {
					today = dateFormatter.parse(stringToday);
                    tempDate = dateFormatter.parse(stringTempDate);
				} catch (Exception e) {
				}
				
                //We gain only trophy if weight date greater or equals today
                if (tempDate.getTime() >= today.getTime()) {
                    MTTrophyUtils trophyUtils = new MTTrophyUtils(activity, activity.getUser());
                    trophyUtils.gainWeight(w);
                }
				
				// A null or empty list is not saved, so the locally stored weights stay as they
				// were.
				if (weightsArray != null && weightsArray.size() > 0)
					MTWeightDAO.saveWeights(activity, weightsArray, activity.getUser(), false);

				nextAction();
			} else {
				errorAddAction();
			}
		}
	}

}
