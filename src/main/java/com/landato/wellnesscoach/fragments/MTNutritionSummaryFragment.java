/*
 * Shows a summary of the food products collected on the nutrition dashboard, or of a saved
 * recipe's products, before they are added as a meal. After onAttach stores the host activity,
 * onActivityCreated runs construct to scale, style and wire every view. It then runs reloadDatas,
 * which sets the help HTML, instruction text and help height for the current mode, totals grams
 * and calories, and rebuilds the product rows and the five nutrient columns. The product list
 * comes from the dashboard fragment, and deleteAction removes from it and reloads. The add button
 * checks the name and pushes the step-2 entry fragment, while the info icon toggles an animated
 * help web view and a timed task blocks repeated taps during the animation.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTCookingProduct;
import com.landato.wellnesscoach.models.MTCookingRecipe;
import com.landato.wellnesscoach.models.MTNutritionElement;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTHeaderNutritionView;
import com.landato.wellnesscoach.views.MTNutritionElementView;
import com.landato.wellnesscoach.views.MTPopupMessage;
import com.landato.wellnesscoach.views.MTPopupView;
import com.landato.wellnesscoach.views.MTRecipeProductView;

import java.util.ArrayList;

/**
 * Configure with setDashboardNutrition, setMode and, for mode 6, setRecipe before the view is
 * created, because onActivityCreated reads all three straight away through construct and
 * reloadDatas.
 */
public class MTNutritionSummaryFragment extends Fragment
{
    /**
     * Host activity, cast in onAttach; used for scaling, fonts, keyboard handling and showing
     * popups.
     */
    private MTMainActivity          activity;
    /**
     * Owns the product list and the fragment stack this screen pushes onto; construct,
     * reloadDatas, nextAction and deleteAction all dereference it.
     */
    private MTDashboardNutritionFragment dashboardNutrition;
    /**
     * True while the help panel animates; helpAction sets it and OpenTask clears it about 300 ms
     * later, so taps in between are ignored.
     */
    private boolean                 isAnimationWork = false;
    /**
     * Whether the help web view is expanded; helpAction reads it to choose collapse or expand and
     * the icon, then flips it.
     */
    private boolean                 isHelpShown = false;
    private LinearLayout            nutritionSummaryDetailsLayout;
    private LinearLayout            nutritionSummaryEnergyLayout;
    private TextView                nutritionSummaryEnergyValueTextView;
    private ImageView               nutritionSummaryImageView;
    private EditText                nutritionSummaryNameEditText;
    private TextView                nutritionSummaryNameValueTextView;
    private LinearLayout            nutritionSummaryProductsLayout;
    private LinearLayout            nutritionSummaryQuantityLayout;
    private TextView                nutritionSummaryQuantityValueTextView;
    private TextView                nutritionSummaryRapportTextView;
    private TextView                nutritionSummaryAddStepTextView;
    private WebView                 nutritionSummaryWebView;
    /**
     * reloadDatas handles only modes 1, 2 and 6. Any other value leaves the layout's default
     * visibility, loads no help HTML, keeps heightHelp at 0 and shows rows with addList true.
     */
    private int                     mode = 0;
    /**
     * Read only in mode 6: reloadDatas takes its products and name, and nextAction reuses its
     * name.
     */
    private MTCookingRecipe         recipe;
    /**
     * Pixel height the help web view expands to or collapses from, set per mode in reloadDatas:
     * 120, 160 or 210 units through getRatioForHeight.
     */
    private int                     heightHelp = 0;

    /**
     * Handler for the add button: it either moves on to step 2 or shows an error popup.
     */
    private void addAction()
    {
        // Hides the keyboard first, so neither the popup nor the next screen opens under it.
        MTUtils.hideKeyboard(activity, nutritionSummaryNameEditText);

        String message = getString(R.string.un_ou_plusieurs_champs);
        // In mode 6 the name comes from the recipe, so an empty edit field does not block the user
        // there.
        if(nutritionSummaryNameEditText.getText().length() > 0 || mode == 6)
            nextAction();
        else
            // - Erreur
            {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // The popup has the error title, an empty negative label and the platform OK
                // label; it is final so the listener below can close it.
                final MTPopupMessage popup = new MTPopupMessage(this.activity, this.getString(R.string.erreur), message, "", this.getResources().getString(android.R.string.ok), true);
                popup.setLayoutParams(lp);
                // Both buttons just close the popup, leaving the user on this screen to type a
                // name.
                popup.setOnPopupListener(new MTPopupView.MTPopupListener()
                {
                    @Override
                    public void negativeAction(MTPopupView view)
                    {
                        popup.close(true);
                    }

                    @Override
                    public void positiveAction(MTPopupView view)
                    {
                        popup.close(true);
                    }

                });
                this.activity.showPopup(popup);
            }
    }

    /**
     * Finds each view in the inflated layout, scales it to the screen with MTUtils.scaleView using
     * the layout type given for it, and applies a font. Views needed later are kept in fields. It
     * needs getView() to be non-null, which is why it runs from onActivityCreated after
     * onCreateView.
     */
    private void construct()
    {
        // - Header
        RelativeLayout headerLayout = (RelativeLayout) this.getView().findViewById(R.id.nutritionSummaryHeaderLayout);
        MTUtils.scaleView(this.activity, headerLayout, MTUtils.LayoutType.LinearLayout);
        // The header is full width and 50 units high as scaled by getRatioForHeight, and it
        // receives the dashboard fragment.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(this.activity, 50));
        MTHeaderNutritionView header = new MTHeaderNutritionView(this.activity, dashboardNutrition);
        header.setLayoutParams(lp);
        headerLayout.addView(header);

        // - Background
        ImageView backgroundImageView = (ImageView) this.getView().findViewById(R.id.nutritionSummaryBackground);
        MTUtils.scaleView(this.activity, backgroundImageView, MTUtils.LayoutType.RelativeLayout);

        // - Layout
        RelativeLayout layout = (RelativeLayout) this.getView().findViewById(R.id.nutritionSummaryLayout);
        MTUtils.scaleView(this.activity, layout, MTUtils.LayoutType.LinearLayout);

        // - Instructions
        nutritionSummaryAddStepTextView = (TextView) this.getView().findViewById(R.id.nutritionSummaryAddStepTextView);
        MTUtils.scaleView(this.activity, nutritionSummaryAddStepTextView, MTUtils.LayoutType.RelativeLayout);
        nutritionSummaryAddStepTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        // - Image
        nutritionSummaryImageView = (ImageView) this.getView().findViewById(R.id.nutritionSummaryImageView);
        MTUtils.scaleView(this.activity, nutritionSummaryImageView, MTUtils.LayoutType.RelativeLayout);
        // The info image is the toggle for the help panel.
        nutritionSummaryImageView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                helpAction();
            }
        });

        // - WebView
        this.nutritionSummaryWebView = (WebView) this.getView().findViewById(R.id.nutritionSummaryWebView);
        MTUtils.scaleView(this.activity, this.nutritionSummaryWebView, MTUtils.LayoutType.LinearLayout);
        // A transparent background lets the help HTML appear over the screen's own background
        // image.
        this.nutritionSummaryWebView.setBackgroundColor(Color.TRANSPARENT);

        // setLayerType only exists from API 11, so older devices skip the software layer.
        if(Build.VERSION.SDK_INT >= 11)
            this.nutritionSummaryWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        // - Name
        TextView nameTextView = (TextView) this.getView().findViewById(R.id.nutritionSummaryNameTextView);
        MTUtils.scaleView(this.activity, nameTextView, MTUtils.LayoutType.LinearLayout);
        nameTextView.setTypeface(MTFonts.getOpenLight(this.activity));

        // - Name (Edit)
        this.nutritionSummaryNameEditText = (EditText) this.getView().findViewById(R.id.nutritionSummaryNameEditText);
        MTUtils.scaleView(this.activity, this.nutritionSummaryNameEditText, MTUtils.LayoutType.LinearLayout);
        this.nutritionSummaryNameEditText.setTypeface(MTFonts.getOpenLight(this.activity));

        // - Name (Value)
        this.nutritionSummaryNameValueTextView = (TextView) this.getView().findViewById(R.id.nutritionSummaryNameValueText);
        MTUtils.scaleView(this.activity, this.nutritionSummaryNameValueTextView, MTUtils.LayoutType.LinearLayout);
        this.nutritionSummaryNameValueTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));

        // - Separator
        View separator = this.getView().findViewById(R.id.nutritionSummarySeparator);
        MTUtils.scaleView(this.activity, separator, MTUtils.LayoutType.LinearLayout);

        // - Recap
        TextView recapTextView = (TextView) this.getView().findViewById(R.id.nutritionSummaryRecapTextView);
        MTUtils.scaleView(this.activity, recapTextView, MTUtils.LayoutType.LinearLayout);
        recapTextView.setTypeface(MTFonts.getOpenLight(this.activity));

        // - Products
        nutritionSummaryProductsLayout = (LinearLayout) this.getView().findViewById(R.id.nutritionSummaryProductsLayout);
        MTUtils.scaleView(this.activity, nutritionSummaryProductsLayout, MTUtils.LayoutType.LinearLayout);

        // - Quantité et énergie
        LinearLayout quantityEnergyLayout = (LinearLayout) this.getView().findViewById(R.id.nutritionSummaryQuantityEnergyLayout);
        MTUtils.scaleView(this.activity, quantityEnergyLayout, MTUtils.LayoutType.LinearLayout);

        // - Quantité
        nutritionSummaryQuantityLayout = (LinearLayout) this.getView().findViewById(R.id.nutritionSummaryQuantityLayout);
        MTUtils.scaleView(this.activity, nutritionSummaryQuantityLayout, MTUtils.LayoutType.LinearLayout);

        TextView nutritionSummaryQuantityTextView = (TextView) this.getView().findViewById(R.id.nutritionSummaryQuantityTextView);
        MTUtils.scaleView(this.activity, nutritionSummaryQuantityTextView, MTUtils.LayoutType.LinearLayout);
        nutritionSummaryQuantityTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        this.nutritionSummaryQuantityValueTextView = (TextView) this.getView().findViewById(R.id.nutritionSummaryQuantityValueTextView);
        MTUtils.scaleView(this.activity, this.nutritionSummaryQuantityValueTextView, MTUtils.LayoutType.LinearLayout);
        this.nutritionSummaryQuantityValueTextView.setTypeface(MTFonts.getMisoBold(activity));

        // - Energie
        nutritionSummaryEnergyLayout = (LinearLayout) this.getView().findViewById(R.id.nutritionSummaryEnergyLayout);
        MTUtils.scaleView(this.activity, nutritionSummaryEnergyLayout, MTUtils.LayoutType.LinearLayout);

        TextView nutritionSummaryEnergyTextView = (TextView) this.getView().findViewById(R.id.nutritionSummaryEnergyTextView);
        MTUtils.scaleView(this.activity, nutritionSummaryEnergyTextView, MTUtils.LayoutType.LinearLayout);
        nutritionSummaryEnergyTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        this.nutritionSummaryEnergyValueTextView = (TextView) this.getView().findViewById(R.id.nutritionSummaryEnergyValueTextView);
        MTUtils.scaleView(this.activity, this.nutritionSummaryEnergyValueTextView, MTUtils.LayoutType.LinearLayout);
        this.nutritionSummaryEnergyValueTextView.setTypeface(MTFonts.getMisoBold(activity));

        // - Details
        nutritionSummaryDetailsLayout = (LinearLayout) this.getView().findViewById(R.id.nutritionSummaryDetailsLayout);
        MTUtils.scaleView(this.activity, nutritionSummaryDetailsLayout, MTUtils.LayoutType.LinearLayout);

        // - Rapport
        nutritionSummaryRapportTextView = (TextView) this.getView().findViewById(R.id.nutritionSummaryRapportTextView);
        MTUtils.scaleView(this.activity, nutritionSummaryRapportTextView, MTUtils.LayoutType.LinearLayout);
        nutritionSummaryRapportTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        // - Ajouter
        TextView addTextView = (TextView) this.getView().findViewById(R.id.nutritionSummaryAddTextView);
        MTUtils.scaleView(this.activity, addTextView, MTUtils.LayoutType.LinearLayout);
        addTextView.setTypeface(MTFonts.getMisoBold(activity));
        // The label is upper-cased in code rather than in the string resource.
        addTextView.setText(this.getResources().getString(R.string.ajouter_cette_recette).toUpperCase());
        addTextView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                addAction();
            }
        });

        // - Texte du bas
        TextView bottomTextView = (TextView) this.getView().findViewById(R.id.nutritionSummaryBottomTextView);
        MTUtils.scaleView(this.activity, bottomTextView, MTUtils.LayoutType.LinearLayout);
        bottomTextView.setTypeface(MTFonts.getOpenLight(activity));
    }

    /**
     * Sums five nutrients and the total quantity over the products, then adds one
     * MTNutritionElementView column per nutrient. All columns share the same max, so each can be
     * drawn as a share of the combined nutrient total.
     */
    private void constructDetails(ArrayList<MTCookingProduct> products)
    {
        // Clears old columns so that repeated reloads, for example after deleteAction, do not
        // stack duplicates.
        nutritionSummaryDetailsLayout.removeAllViews();
        
        // - Initialisation
        double protein = 0.0;
        double carbohydrate = 0.0;
        double lipid = 0.0;
        double fiber = 0.0;
        double sodium = 0.0;

        double quantity = 0.0;

        // - Recup des données
        if(products != null && products.size() > 0)
            for(MTCookingProduct product : products)
            {
                protein += product.getProtein();
                carbohydrate += product.getCarbohydrate();
                lipid += product.getLipid();
                fiber += product.getFiber();
                sodium += product.getSodium();

                quantity += product.getQuantity();
            }

        // The cast truncates toward zero: protein 12.4, carbohydrate 30.7, lipid 8.2, fiber 3.1
        // and sodium 0.5 sum to 54.9, giving a max of 54.
        int total = (int) (protein + carbohydrate + lipid + fiber + sodium);

        // - Largeur des vues
        DisplayMetrics metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Splits the screen width, minus 40 and 8 scaled units, into five equal columns. If those
        // units came to 80 and 16 pixels on a 1080 px screen, each column would be (1080 - 96) / 5
        // = 196 px after integer division.
        int width = (metrics.widthPixels - MTUtils.getRatioForHeight(this.activity, 40) - MTUtils.getRatioForHeight(this.activity, 8)) / 5;
        
        // - Elements
        MTNutritionElement nutritionElement = new MTNutritionElement();
        nutritionElement.setName(this.getResources().getString(R.string.proteines));
        nutritionElement.setValue(protein);
        nutritionElement.setMax(total);
        nutritionElement.setQuantity(quantity);
        // A color resource id is stored, not a resolved color value.
        nutritionElement.setColor(R.color.orange);

        MTNutritionElement nutritionElement2 = new MTNutritionElement();
        nutritionElement2.setName(this.getResources().getString(R.string.glucides));
        nutritionElement2.setValue(carbohydrate);
        nutritionElement2.setMax(total);
        nutritionElement2.setQuantity(quantity);
        nutritionElement2.setColor(R.color.brown);

        MTNutritionElement nutritionElement3 = new MTNutritionElement();
        nutritionElement3.setName(this.getResources().getString(R.string.lipides));
        nutritionElement3.setValue(lipid);
        nutritionElement3.setMax(total);
        nutritionElement3.setQuantity(quantity);
        nutritionElement3.setColor(R.color.yellow);

        MTNutritionElement nutritionElement4 = new MTNutritionElement();
        nutritionElement4.setName(this.getResources().getString(R.string.fibres));
        nutritionElement4.setValue(fiber);
        nutritionElement4.setMax(total);
        nutritionElement4.setQuantity(quantity);
        nutritionElement4.setColor(R.color.red_light);

        MTNutritionElement nutritionElement5 = new MTNutritionElement();
        nutritionElement5.setName(this.getResources().getString(R.string.sodium));
        nutritionElement5.setValue(sodium);
        nutritionElement5.setMax(total);
        nutritionElement5.setQuantity(quantity);
        nutritionElement5.setColor(R.color.violet_light);

        // - Rajout des vues
        int margin = 0;

        // The list order fixes the left-to-right column order: proteins, carbohydrates, lipids,
        // fibers, sodium.
        ArrayList<MTNutritionElement> array = new ArrayList<MTNutritionElement>();
        array.add(nutritionElement);
        array.add(nutritionElement2);
        array.add(nutritionElement3);
        array.add(nutritionElement4);
        array.add(nutritionElement5);

        for(MTNutritionElement element : array)
        {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The first column gets a zero left margin; margin is updated only after each add, so
            // every later column gets the 2-unit gap.
            lp.setMargins(margin, 0, 0, 0);
            lp.gravity = Gravity.CENTER;

            MTNutritionElementView elementView = new MTNutritionElementView(this.activity, element);
            elementView.setLayoutParams(lp);
            nutritionSummaryDetailsLayout.addView(elementView);

            margin = MTUtils.getRatioForHeight(this.activity, 2);
        }
    }

    /**
     * Rebuilds one 56-unit-high MTRecipeProductView row per product. The first boolean is false
     * only for the first row, and addList is passed through: true in modes 1 and 2, false in mode
     * 6.
     */
    private void constructProducts(ArrayList<MTCookingProduct> products, boolean addList)
    {
        nutritionSummaryProductsLayout.removeAllViews();

        int i = 0;
        if(products != null && products.size() > 0)
            for(MTCookingProduct product : products)
            {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(this.activity, 56));
                MTRecipeProductView productView = new MTRecipeProductView(this.activity, this, product, i > 0, addList);
                productView.setLayoutParams(lp);
                nutritionSummaryProductsLayout.addView(productView);

                i++;
            }
    }

    /**
     * Toggles the help web view with a 300 ms expand or collapse to heightHelp and swaps the icon
     * between the red info picto and the cross.
     */
    private void helpAction()
    {
        // A tap during a running animation is dropped, so expand and collapse never overlap.
        if(isAnimationWork)
            return;

        isAnimationWork = true;
        // OpenTask sleeps for the same 300 ms as the animation, then clears isAnimationWork.
        new OpenTask().startTask();

        // The info icon marks the collapsed state; expanding replaces it with the cross.
        int resourceImage = R.drawable.picto_info_red;
        if(isHelpShown)
            MTUtils.collapse(nutritionSummaryWebView, heightHelp, 300);
        else
        {
            MTUtils.expand(nutritionSummaryWebView, heightHelp, 300);
            resourceImage = R.drawable.picto_cross;
        }

        // The flag flips only after the direction has been chosen, so it describes the state after
        // this tap.
        isHelpShown = !isHelpShown;
        nutritionSummaryImageView.setBackgroundResource(resourceImage);
    }

    /**
     * The new recipe only gets a name here; it is handed to the step-2 fragment in mode 3, which
     * is pushed onto the dashboard's stack.
     */
    private void nextAction()
    {
        // - Recette
        MTCookingRecipe recipe = new MTCookingRecipe();
        // In mode 6 the edit field is hidden and the name is the re-used recipe's.
        recipe.setName(mode == 6 ? this.recipe.getName() : nutritionSummaryNameEditText.getText().toString());

        // - Passage à l'étape 2
        MTNutritionEntryMealStep2Fragment fragment = new MTNutritionEntryMealStep2Fragment();
        fragment.setDashboardNutrition(this.dashboardNutrition);
        fragment.setMode(3);
        fragment.setRecipe(recipe);
        dashboardNutrition.pushFragment(fragment, true);
    }

    /**
     * Applies the per-mode texts and visibility, then computes totals and rebuilds both the
     * product rows and the nutrient columns. It runs on creation and after each deletion.
     */
    private void reloadDatas()
    {
        // - Liste des produits
        ArrayList<MTCookingProduct> products = dashboardNutrition.getArrayOfProducts();

        // - Ajout à la liste
        boolean addList = true;
        switch (mode)
        {
            case 1:
            {
                // - Html
                nutritionSummaryWebView.loadDataWithBaseURL("", this.getResources().getString(R.string.ajout_plat_prepare_popup), "text/html", "UTF-8", null);

                // - Instructions
                nutritionSummaryAddStepTextView.setText(this.getResources().getString(R.string.saisi_manuelle));

                // - Hauteur de l'aide
                heightHelp = MTUtils.getRatioForHeight(activity, 120);

                // - Variables d'affichage
                nutritionSummaryQuantityLayout.setVisibility(View.VISIBLE);
                nutritionSummaryEnergyLayout.setVisibility(View.VISIBLE);
                nutritionSummaryNameValueTextView.setVisibility(View.GONE);
                nutritionSummaryNameEditText.setVisibility(View.VISIBLE);
                addList = true;

                break;
            }

            case 2:
            {
                // - Html
                nutritionSummaryWebView.loadDataWithBaseURL("", this.getResources().getString(R.string.overlay_infos_nutrition_scan), "text/html", "UTF-8", null);

                // - Instructions
                nutritionSummaryAddStepTextView.setText(this.getResources().getString(R.string.scanner_produit));

                // - Hauteur de l'aide
                heightHelp = MTUtils.getRatioForHeight(activity, 210);

                // - Variables d'affichage
                nutritionSummaryQuantityLayout.setVisibility(View.VISIBLE);
                nutritionSummaryEnergyLayout.setVisibility(View.VISIBLE);
                nutritionSummaryNameValueTextView.setVisibility(View.GONE);
                nutritionSummaryNameEditText.setVisibility(View.VISIBLE);
                addList = true;

                break;
            }

            case 6:
            {
                // - Html
                nutritionSummaryWebView.loadDataWithBaseURL("", this.getResources().getString(R.string.overlay_infos_nutrition_carnet_recettes), "text/html", "UTF-8", null);

                // - Instructions
                nutritionSummaryAddStepTextView.setText(this.getResources().getString(R.string.carnet_recettes));

                // - Hauteur de l'aide
                heightHelp = MTUtils.getRatioForHeight(activity, 160);

                // - Variables d'affichage
                nutritionSummaryQuantityLayout.setVisibility(View.VISIBLE);
                nutritionSummaryEnergyLayout.setVisibility(View.VISIBLE);
                nutritionSummaryNameValueTextView.setVisibility(View.VISIBLE);
                nutritionSummaryNameEditText.setVisibility(View.GONE);

                // - Liste des produits
                products.clear();
                if(recipe != null)
                {
                    products.addAll(recipe.getProducts());
                    nutritionSummaryNameValueTextView.setText(recipe.getName());
                }
                // Recipe rows are built with addList false.
                addList = false;

                break;
            }
        }

        // - Initialisation
        int quantity = 0;
        int energy = 0;
        if(products != null && products.size() > 0)
            for(MTCookingProduct product : products)
            {
                quantity += product.getQuantity();
                energy += product.getCalories();
            }

        // - Quantité
        String quantityString = quantity + " " + this.getResources().getString(R.string.g);
        SpannableStringBuilder quantitySpannable = new SpannableStringBuilder(quantityString);
        // The span runs from index 0 to the first occurrence of the unit text, so it enlarges the
        // number and the space 1.5 times: for 250 it covers "250 ", indices 0 to 3, and the unit
        // stays at normal size.
        quantitySpannable.setSpan(new RelativeSizeSpan(1.5f), 0, quantityString.indexOf(this.getResources().getString(R.string.g)), 0);
        this.nutritionSummaryQuantityValueTextView.setText(quantitySpannable);

        // - Energie
        String energyString = energy + " " + this.getResources().getString(R.string.kcal);
        SpannableStringBuilder energySpannable = new SpannableStringBuilder(energyString);
        energySpannable.setSpan(new RelativeSizeSpan(1.5f), 0, energyString.indexOf(this.getResources().getString(R.string.kcal)), 0);
        this.nutritionSummaryEnergyValueTextView.setText(energySpannable);

        // - Rapport
        int equivalence = quantity > 0 ? (energy * 100) / quantity : 0;
        String equivalenceString = this.getResources().getString(R.string.equivalence_pour_grammes);
        // The resource goes through MTUtils.formatString before String.format fills its three
        // arguments: 100, the equivalence and the kcal unit.
        equivalenceString = MTUtils.formatString(equivalenceString);
        equivalenceString = String.format(equivalenceString, 100, equivalence, this.getResources().getString(R.string.kcal));

        nutritionSummaryRapportTextView.setText(equivalenceString);


        // - Recap
        constructProducts(products, addList);

        // - Details
        constructDetails(products);
    }

    // - Public methods
    public void deleteAction(MTCookingProduct product)
    {
        if(dashboardNutrition.getArrayOfProducts().size() > 1)
        {
            dashboardNutrition.getArrayOfProducts().remove(product);

            reloadDatas();
        }
    }

    // - Getters
    public MTDashboardNutritionFragment getDashboardNutrition()
    {
        return this.dashboardNutrition;
    }
    public int getMode()
    {
        return this.mode;
    }
    public MTCookingRecipe getRecipe()
    {
        return this.recipe;
    }


    // - Override methods
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        this.construct();
        this.reloadDatas();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        this.activity = (MTMainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        // Inflating with a null root means the layout's root layout_ attributes are not applied as
        // layout params.
        return inflater.inflate(R.layout.fragment_nutrition_summary, null);
    }

    // - Setters
    public void setDashboardNutrition(MTDashboardNutritionFragment dashboardNutrition)
    {
        this.dashboardNutrition = dashboardNutrition;
    }
    public void setMode(int mode)
    {
        this.mode = mode;
    }
    public void setRecipe(MTCookingRecipe recipe)
    {
        this.recipe = recipe;
    }

    // - Async task
    private class OpenTask extends MTAsyncTask
    {
        protected Void doInBackground(Void... unused)
        {
            try
            {
                // 300 ms equals the expand and collapse duration used in helpAction.
                SystemClock.sleep(300);
            }
            catch (Exception e)
            {
                Log.e("WellnessCoach", "exception", e);
            }
            return null;
        }

        protected void onPostExecute(Void unused)
        {
            // Re-enables help taps once the delay has passed.
            isAnimationWork = false;
        }
    }
}
