package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTCookingRecipe;
import com.landato.wellnesscoach.models.MTDashboardPosition;
import com.landato.wellnesscoach.models.MTData;
import com.landato.wellnesscoach.models.MTPedometer;
import com.landato.wellnesscoach.models.MTSleep;
import com.landato.wellnesscoach.models.MTTension;
import com.landato.wellnesscoach.models.MTTrophy;
import com.landato.wellnesscoach.models.MTWeight;
import com.landato.wellnesscoach.sqlite.MTCookingDAO;
import com.landato.wellnesscoach.sqlite.MTDashboardDAO;
import com.landato.wellnesscoach.sqlite.MTPedometerDAO;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.sqlite.MTTensionDAO;
import com.landato.wellnesscoach.sqlite.MTTrophyDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.tracker.MTTracking;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTTrophyUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;
import com.landato.wellnesscoach.views.MTCoachingView;
import com.landato.wellnesscoach.views.MTDatasView;
import com.landato.wellnesscoach.views.MTFormView;
import com.landato.wellnesscoach.views.MTNutritionView;
import com.landato.wellnesscoach.views.MTNutritionnisteView;
import com.landato.wellnesscoach.views.MTSleepView;
import com.landato.wellnesscoach.views.MTTensionView;
import com.landato.wellnesscoach.views.MTTrophyView;
import com.landato.wellnesscoach.views.MTWeightsIMCView;
import com.landato.wellnesscoach.webservices.MTWebservices;

import java.util.ArrayList;

/**
 * Fragment du dashboard.
 */
public class MTDashboardFragment extends Fragment{

	/**
	 * The host activity, set in onAttach() and again by reloadAction().
	 */
	private MTMainActivity activity;
	
	/** View correspondant au background alpha du "Ajout". */
	private View dashboardAlphaView;
	
	/** View gérant l'ajout. */
	private RelativeLayout dashboardAddLayout;
	
	/**
	 * Set from outside. When true, reloadAction() fetches from the webservices as well as
	 * rebuilding the views.
	 */
	private boolean doReloadData = false;
	
	/**
	 * A false value suppresses one fetch. reloadAction() then sets it back to true.
	 */
	private boolean reload = true;
	
	/** Layout gérant le contenu de la page (tous sauf les navbars). */
	private RelativeLayout dashboardContentLayout;
	
	/** Block "Bonjour". */
	private TextView dashboardUserTextView;
	
	/** Pictogramme de l'utilisateur connecté. */
	private ImageView dashboardUserPictoImageView;
	
	/** View correspondant au background alpha de "Ajout manuel". */
	private View dashboardAddAlphaView;
	
	/** ViewGroup content les différentes views. */
	private LinearLayout dashboardViewsLayout;
	
	/** True tant que l'animation "Ajout manuel" ouverture/fermeture n'est pas terminée. */
	private boolean animationWork;
	
	/** View concernant la nutrition. */
	private MTNutritionView nutritionView;
	
	/** View concernant la tension. */
	private MTTensionView tensionView;
	
	/** View concernant le poids. */
	private MTWeightsIMCView poidsImcView;
	
	/** View concernant la forme. */
	private MTFormView formeView;
	
	/** View concernant le nutritionniste. */
	private MTNutritionnisteView nutritionnisteView;
	
	/** View concernant le sommeil. */
	private MTSleepView sommeilView;
	
	/** Liste contenant les différentes views du dashboard. */
	private ArrayList<MTDashboardPosition> dashboardPositions;
	
	/** TrophyView. */
	private MTTrophyView trophyView;
	
	/** True si une popup est ouverte. ("Ajout manuel") */
	private boolean showConnectivityPopup = false;
	
	
	/**
	 * Constructeur par defaut.
	 */
	public MTDashboardFragment() { }
	
	
	/**
	 * Looks up and scales the header and container views. It must run before initAvatar(),
	 * reloadAction() and the popup methods, which use the fields set here without a null check.
	 */
	private void construct(){
		initNavbar();
		
		// Views principales
		dashboardAddLayout = (RelativeLayout)getView().findViewById(R.id.dashboardAddLayout);
		dashboardContentLayout = (RelativeLayout)getView().findViewById(R.id.dashboardContentLayout);
		dashboardAlphaView = (View)getView().findViewById(R.id.dashboardAlphaView);
		RelativeLayout dashboardUserLayout = (RelativeLayout)getView().findViewById(R.id.dashboardUserLayout);
		MTUtils.scaleView(activity, dashboardUserLayout, LayoutType.LinearLayout);
		dashboardUserPictoImageView = (ImageView)getView().findViewById(R.id.dashboardUserPictoImageView);
		MTUtils.scaleView(activity, dashboardUserPictoImageView, LayoutType.RelativeLayout);
		dashboardUserTextView = (TextView)getView().findViewById(R.id.dashboardUserTextView);
		MTUtils.scaleView(activity, dashboardUserTextView, LayoutType.RelativeLayout);
		dashboardUserTextView.setTypeface(MTFonts.getOpenLight(activity));
		ImageButton dashboardUserPlusButton = (ImageButton)getView().findViewById(R.id.dashboardUserPlusButton);
		MTUtils.scaleView(activity, dashboardUserPlusButton, LayoutType.RelativeLayout);
		ImageButton dashboardUserListButton = (ImageButton)getView().findViewById(R.id.dashboardUserListButton);
		MTUtils.scaleView(activity, dashboardUserListButton, LayoutType.RelativeLayout);
		dashboardViewsLayout = (LinearLayout)getView().findViewById(R.id.dashboardViewsLayout);
		MTUtils.scaleView(activity, dashboardViewsLayout, LayoutType.LinearLayout);
		
		
		// Action "+" ajout manuel"
		dashboardUserPlusButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				// Manual entry opens only while connected. Otherwise the tap is ignored.
				if(activity.isConnected())
					dataAction();
			}
		});
		
		// Action "Liste"
		dashboardUserListButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				listAction();
			}
		});
	}
	
	
	/**
	 * Ouvre la page des donnees a ajouter.
	 */
	private void dataAction(){
		MTTracking.trackView(activity, "Picto ajout manuel");
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		MTDatasView dataView = new MTDatasView(activity, this);
		dataView.setLayoutParams(params);
		activity.showPopup(dataView);
	}
	
	
	/**
	 * Ouvre la page de reorganisation des views.
	 */
	private void listAction(){
		MTTracking.trackView(activity, "Picto réorganisation");
		MTDashboardPositionFragment dashboardPositionFragment = new MTDashboardPositionFragment();
		dashboardPositionFragment.setDashboard(this);
		activity.pushFragment(dashboardPositionFragment, true);
	}
	
	
	/**
	 * Ouvre la page de "nutrition".
	 */
	private void nutritionAction(){
		MTDashboardNutritionFragment dashboardNutritionFragment = new MTDashboardNutritionFragment();
		dashboardNutritionFragment.setDashboardFragment(this);
		dashboardNutritionFragment.setOpenAddView(true);
		activity.pushFragment(dashboardNutritionFragment, true);
	}
	
	
	/**
	 * Ouvre la page de "tension".
	 */
	private void tensionAction(){
		MTDashboardTensionFragment dashboardTensionFragment = new MTDashboardTensionFragment();
		dashboardTensionFragment.setDashboard(this);
		dashboardTensionFragment.setTensions(MTTensionDAO.getTensionsForUser(activity, activity.getUser()));
		dashboardTensionFragment.setOpenAddView(true);
		activity.pushFragment(dashboardTensionFragment, true);
	}
	
	
	/**
	 * Ouvre la page de "poids".
	 */
	private void weightsAction(){
		MTDashboardWeightsFragment dashboardWeightsFragment = new MTDashboardWeightsFragment();
		dashboardWeightsFragment.setDashboard(this);
		dashboardWeightsFragment.setWeights(MTWeightDAO.getWeightForUser(activity, activity.getUser()));
		dashboardWeightsFragment.setOpenAddView(true);
		activity.pushFragment(dashboardWeightsFragment, true);
	}
	
	
	/**
	 * Crée les différentes views et le positionnement, remplace les anciennes.
	 */
	public void constructViews(){
		
		// Reloaded on every call so that a new order or active state saved elsewhere is picked up.
		dashboardPositions = MTDashboardDAO.getDashboardPositionWithUser(activity, activity.getUser());		
		
		// When this is called before construct() has found the layout, the splash screen is
		// started instead and nothing is built.
		if(dashboardViewsLayout == null){
			activity.startSplashScreen();
			return;
		}
		
		dashboardViewsLayout.removeAllViews();
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				MTUtils.getRatioForHeight(activity, 300), LayoutParams.WRAP_CONTENT);
		params.setMargins(0, MTUtils.getRatioForHeight(activity, 15), 0, 0);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		
		// The five views are placed only when exactly five positions are stored. Any other count
		// leaves just the nutritionist, trophy and coaching views.
		if(dashboardPositions != null && dashboardPositions.size() == 5){
			// Premium users get the nutritionist view at the top, before the five views.
			if(MTUtils.getValueWithKey(activity, R.string.is_premium) &&
					activity.getUser().isPremium()){
				nutritionnisteView = new MTNutritionnisteView(activity);
				nutritionnisteView.setLayoutParams(params);
				dashboardViewsLayout.addView(nutritionnisteView);
			}
			
			// Cleared first so that a view switched off since the last build is neither added nor
			// refreshed. The refresh methods and DataTask skip null views.
			poidsImcView = null;
			tensionView = null;
			formeView = null;
			nutritionView = null;
			sommeilView = null;
			
			// Recuperation des etats actif (ou non) pour chaque view
			boolean poidsActif = MTDashboardDAO.isActive(activity, activity.getUser(), 1);
			boolean tensionActif = MTDashboardDAO.isActive(activity, activity.getUser(), 2);
			boolean formeActif = MTDashboardDAO.isActive(activity, activity.getUser(), 3);
			boolean nutritionActif = MTDashboardDAO.isActive(activity, activity.getUser(), 4);
			boolean sommeilActif = MTDashboardDAO.isActive(activity, activity.getUser(), 5);
			
			// Views actives
			if(poidsActif){
				poidsImcView = new MTWeightsIMCView(activity,
						MTWeightDAO.getWeightForUser(activity, activity.getUser()), this);
				poidsImcView.setLayoutParams(params);
			}
			if(tensionActif){
				tensionView = new MTTensionView(activity, false, this,
						MTTensionDAO.getTensionsForUser(activity, activity.getUser()), null);
				tensionView.setLayoutParams(params);
			}
			if(formeActif){
				formeView = new MTFormView(activity, this);
				formeView.setLayoutParams(params);
			}
			if(nutritionActif){
				nutritionView = new MTNutritionView(activity, this,
						MTCookingDAO.getRecipesForUser(activity, activity.getUser()));
				nutritionView.setLayoutParams(params);
			}
			if(sommeilActif){
				sommeilView = new MTSleepView(activity,
						MTSleepDAO.getSleepsForUser(activity, activity.getUser(), false), this);
				sommeilView.setLayoutParams(params);
			}
			
			// i is the 1-based index in the list. A position is placed only when its order equals
			// that index, so the list must come back sorted by order 1 to 5. An entry out of step
			// is skipped, and its view is not shown.
			int i=1;
			
			// On ajoute la view dans le bon ordre (suivant l'order de "dashboardPositions")
			for(MTDashboardPosition position : dashboardPositions){				
				if(position.getOrder() == i && position.getElementId() == 1){
					if(poidsImcView != null)
						dashboardViewsLayout.addView(poidsImcView);
				}else if(position.getOrder() == i && position.getElementId() == 2){
					if(tensionView != null)
						dashboardViewsLayout.addView(tensionView);
				}else if(position.getOrder() == i && position.getElementId() == 3){
					if(formeView != null)
						dashboardViewsLayout.addView(formeView);
				}else if(position.getOrder() == i && position.getElementId() == 4){
					if(nutritionView != null)
						dashboardViewsLayout.addView(nutritionView);
				}else if(position.getOrder() == i && position.getElementId() == 5){
					if(sommeilView != null)
						dashboardViewsLayout.addView(sommeilView);
				}
				i++;
			}
		}
		
		if(activity.getUser() != null){
			// With the premium feature on but a non-premium user, the nutritionist view goes after
			// the five views instead.
			if(MTUtils.getValueWithKey(activity, R.string.is_premium) &&
				!activity.getUser().isPremium()){
				nutritionnisteView = new MTNutritionnisteView(activity);
				nutritionnisteView.setLayoutParams(params);
				dashboardViewsLayout.addView(nutritionnisteView);
			}
		}
		
		// TrophyView
		LinearLayout.LayoutParams trophyParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		trophyParams.setMargins(0, MTUtils.getRatioForHeight(activity, 15), 0, 0);
		
		ArrayList<MTTrophy> trophies = MTTrophyDAO.getUnlockedTrophiesForUserAndCategory(activity, activity.getUser(), -1);
		trophyView = new MTTrophyView(activity, null, trophies, 0);
		trophyView.setLayoutParams(trophyParams);
		dashboardViewsLayout.addView(trophyView);
		
		// CoachingView
		MTCoachingView coachingView = new MTCoachingView(activity);
		coachingView.setLayoutParams(params);
		dashboardViewsLayout.addView(coachingView);
		// Hides the loading layout once the views are rebuilt. A fetch started afterwards by
		// reloadAction() shows its own loader.
		activity.getMainLoadLayout().setVisibility(View.GONE);
	}
	
	
	/**
	 * Ferme la popup de "Ajout manuel".
	 * @param popup - Vue que l'on veuille afficher a la suite de cette fermeture.
	 * null si rien.
	 */
	public void hidePopup(final View popup){
		// Stops the fade-in left on the alpha view by showPopup() (kept by fillAfter) before the
		// fade-out starts.
		dashboardAlphaView.clearAnimation();
		// While an open or close animation runs, a second close is ignored.
		if(animationWork)
			return;
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_animation_hide);
		dashboardAddLayout.startAnimation(animation);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				dashboardAddLayout.setVisibility(View.GONE);
				dashboardAddLayout.removeAllViews();
				animationWork = false;
				// The next popup is opened only after the close has finished. Otherwise
				// showPopup() would return early on animationWork.
				if(popup != null)
					showPopup(popup);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				animationWork = true;
			}
		});

		
		Animation animation_alpha = AnimationUtils.loadAnimation(activity, R.anim.fade_animation_hide);
		dashboardAlphaView.startAnimation(animation_alpha);
		animation_alpha.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) { }
			
			@Override
			public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) {
				dashboardAlphaView.setVisibility(View.GONE);
				// dashboardAddAlphaView is created in showPopup() only when the content had a
				// height, so it may not exist here.
				if(dashboardAddAlphaView != null)
					dashboardAddAlphaView.setVisibility(View.GONE);
			}
		});
	}
	
    
	/**
	 * Initialise l'avatar.
	 */
    public void initAvatar(){
    	if(activity.getUser() != null)
    		dashboardUserPictoImageView.setImageDrawable(activity.getUser().getAvatarDrawable(activity));
    }
    
	
	/**
	 * Initialise la navbar.
	 */
	public void initNavbar(){
		// Can be called before onAttach(), when there is no activity yet.
		if(activity == null)
			return;
		activity.getMainNavBarDashboardLayout().setVisibility(View.VISIBLE);
		activity.getNavDashboardBackButtonLayout().setVisibility(View.GONE);
		activity.getNavDashboardLogoImageView().setVisibility(View.VISIBLE);
		activity.getMainNavBarDefaultLayout().setVisibility(View.GONE);
		
		// On gère les marges de NavBar et du contenu
		RelativeLayout.LayoutParams paramsNavBar = (LayoutParams)activity.getNavLayoutParent().getLayoutParams();
		// The navbar height and the content top margin use the same scaled 54 so that the content
		// starts just below the navbar. Change both together.
		paramsNavBar.height = MTUtils.getRatioForHeight(activity, 54);
		RelativeLayout.LayoutParams paramsContent = (LayoutParams)activity.getMainFrame().getLayoutParams();
		paramsContent.topMargin = MTUtils.getRatioForHeight(activity, 54);
	}
	
	
	/**
	 * @return elements de retour provenant d'une vue de dashboard (nutrition ; poids...)
	 */
	public boolean isDoReloadData(){
		return doReloadData;
	}
	
	
	/**
	 * @return si le dashboard doit lancer son "reload" (affrichage)
	 */
	public boolean isReload() {
		return reload;
	}
	
	
	/**
	 * @return true si une popup est affichée. false sinon.
	 */
	public boolean isShowConnectivityPopup() {
		return showConnectivityPopup;
	}

	
	/**
	 * S'occupe de lancer la vue correspondant a la donnee ajoutee.
	 * @param data - MTData correspondant a la donnee ajoutee
	 */
	public void loadWithData(MTData data) {
		// Only weight (1), tension (2) and nutrition (4) open a screen. Any other id does nothing.
		switch(data.getId()){
			case 1:
				weightsAction();
				break;
			case 2:
				tensionAction();
				break;
			case 4:
				nutritionAction();
				break;
		}
	}
	
	
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MTTracking.trackView(activity, "Dashboard principal HP");
		
		// Any count other than five, including zero, writes the default layout: order equal to
		// element id, all active. It is skipped when there is no user, so constructViews() then
		// shows none of the five views.
		if(MTDashboardDAO.getCountDashboardPositionWithUser(activity, activity.getUser()) != 5){
			ArrayList<MTDashboardPosition> arrayList = new ArrayList<MTDashboardPosition>();
			if(activity.getUser() != null){
				for(int i=1; i<=5; i++){
					MTDashboardPosition dashboardPosition = new MTDashboardPosition();
					dashboardPosition.setOrder(i);
					dashboardPosition.setElementId(i);
					dashboardPosition.setUserId(activity.getUser().getIdUser());
					dashboardPosition.setActif(true);
					arrayList.add(dashboardPosition);
				}
				MTDashboardDAO.saveDashboardPosition(activity, arrayList);
			}
		}
		// Read after the defaults may have been saved, so that a first launch sees the five new
		// rows.
		dashboardPositions = MTDashboardDAO.getDashboardPositionWithUser(activity, activity.getUser());
		activity.initSearch();
		// construct() must come before initAvatar() and reloadAction(), because both use views it
		// looks up.
		construct();
		initAvatar();
		reloadAction(activity);
		activity.startCheckingConnexion();
	}
    
	
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is not an MTMainActivity.
		this.activity = (MTMainActivity)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_dashboard, null);
		return v;
	}
	
	
	/**
	 * Rafraichit la vue de forme.
	 */
	public void refreshFormeView(){
		if(formeView != null)
			formeView.reloadDatas();
	}
	
	
	/**
	 * Rafraichit la vue de nutrition.
	 */
	public void refreshNutritionView(){
		if(nutritionView != null)
			nutritionView.reloadDatas(MTCookingDAO.getRecipesForUser(activity, activity.getUser()));
	}
	
	
	/**
	 * Rafraichit la vue de sommeil.
	 */
	public void refreshSleepView(){
		if(sommeilView != null)
			sommeilView.reloadDatas(MTSleepDAO.getSleepsForUser(activity, activity.getUser(), false));
	}
	
	
	/**
	 * Rafraichit la vue de tension.
	 */
	public void refreshTensionView(){
		if(tensionView != null)
			tensionView.reloadDatas(MTTensionDAO.getTensionsForUser(activity, activity.getUser()), null);
	}
	
	/**
	 * Rereads the trophy view's own data. Does nothing before constructViews() has built it.
	 */
	public void refreshTrophyView() {
		if(trophyView != null)
			trophyView.reloadDatas();
	}
	
	
	/**
	 * Rafraichit la vue de poids et IMC.
	 */
	public void refreshWeightsImcView(){
		if(poidsImcView != null)
			poidsImcView.reloadDatas(MTWeightDAO.getWeightForUser(activity, activity.getUser()));
	}
	
	
	/**
	 * Permet de lancer le dashboard depuis n'importe quel point du code.
	 * @param activity - MTMainActivity correspondant a la MTMainActivity.
	 */
	public void reloadAction(MTMainActivity activity){
		this.activity = activity;
		if(activity.getUser() != null && dashboardUserTextView != null){
			dashboardUserTextView.setText(activity.getUser().getFirstname()+ " " +activity.getUser().getLastname());
		}
		constructViews();
		// Data is fetched only when both flags are set. Otherwise reload is set back to true, so
		// setReload(false) skips exactly one fetch. When the fetch does run, reload is left as it
		// is.
		if(reload && doReloadData){
			// If the connectivity popup is up, the no-network popup is shown and nothing is
			// fetched.
			if(showConnectivityPopup){
				activity.addNoNetworkPopup();
			}else{
				activity.addLoader();
				new DataTask().startTask();
			}
		}else
			reload = true;
	}
	
	
	/**
	 * Recharge le nutritionniste.
	 */
	public void reloadNutritionnist(){
		if(nutritionnisteView != null)
			nutritionnisteView.reloadDatas();
	}
	
	
	/**
	 * Recharge l'utilisateur connecte.
	 */
	public void reloadUser(){
		if(activity.getUser() != null && dashboardUserTextView != null)
			dashboardUserTextView.setText(activity.getUser().getFirstname()+ " " +activity.getUser().getLastname());
	}
	
	
	/**
	 * Indique si le dashboard doit recharger les données (si pas de popup pour la connectivité).
	 * @param doReloadData - boolean précisant si on doit recharger les données (si pas de popup pour la connectivité).
	 */
	public void setDoReloadData(boolean doReloadData) {
		this.doReloadData = doReloadData;
	}
	
	
	/**
	 * Spécifie si le dashboard doit lancer son "reload" (affichage)
	 * @param reload - boolean correspondant à l'état du reload
	 */
	public void setReload(boolean reload){
		this.reload = reload;
	}
		
	
	/**
	 * Indique si une popup est affichée.
	 * @param showCompletePopup - boolean true si une popup est affichée.
	 */
	public void setShowConnectivityPopup(boolean showCompletePopup) {
		this.showConnectivityPopup = showCompletePopup;
	}
	
	
	/**
	 * Affiche la vue "Ajout manuel"
	 * @param popup - Vue que l'on veuille afficher à la suite de l'ouverture
	 */
	@SuppressWarnings("deprecation")
	public void showPopup(final View popup){
		// Taps during an open or close animation are ignored, so that two popups are not stacked.
		if(animationWork)
			return;
		// Posted so that it runs after layout, when the content height is known. If the height is
		// still 0, no dim view is added.
		dashboardContentLayout.post(new Runnable() {
			
			@Override
			public void run() {
				if(dashboardContentLayout.getHeight() > 0){
					RelativeLayout.LayoutParams params = (LayoutParams)dashboardAlphaView.getLayoutParams();
					// A fixed height of 3000 for the top dim view. The bottom dim view gets the
					// content height minus this value.
					params.height = 3000;
					dashboardAlphaView.requestLayout();
					RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, dashboardContentLayout.getHeight()-params.height);
					params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					dashboardAddAlphaView = new View(activity);
					dashboardAddAlphaView.setBackgroundColor(Color.BLACK);
					dashboardAddAlphaView.setAlpha((float) 0.7);
					dashboardAddAlphaView.setLayoutParams(params2);
					dashboardAddAlphaView.setVisibility(View.VISIBLE);
					dashboardContentLayout.addView(dashboardAddAlphaView);
				}
			}
		});
		dashboardAddLayout.setVisibility(View.VISIBLE);
		dashboardAddLayout.addView(popup);
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_animation_show);
		popup.startAnimation(animation);
		animation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				popup.setVisibility(View.VISIBLE);
				animationWork = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				animationWork = false;
			}
		});

		AlphaAnimation animation_alpha = new AlphaAnimation(0.0f, 1.0f) ;
		animation_alpha.setDuration(300) ;
		// fillAfter keeps the dim view fully opaque after the 300 ms fade-in, until hidePopup()
		// clears it.
		animation_alpha.setFillAfter(true) ;
		dashboardAlphaView.startAnimation(animation_alpha) ;
		animation_alpha.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				dashboardAlphaView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
	}
	
	
	/**
	 * Fetches the data of every active section, then saves it and refreshes the matching views on
	 * the UI thread.
	 */
	private class DataTask extends MTAsyncTask{
		
		/** Active (ou non) l'affichage de la nutrition dans le dashboard. */
		boolean nutritionActif = false;
		
		/** Active (ou non) l'affichage de la forme dans le dashboard. */
		boolean formeActif = false;
		
		/** Active (ou non) l'affichage du sommeil dans le dashboard. */
		boolean sommeilActif = false;
		
		/** Active (ou non) l'affichage du poids dans le dashboard. */
		boolean poidsActif = false;
		
		/** Active (ou non) l'affichage de la tension dans le dashboard. */
		boolean tensionActif = false;

		/** Liste des items correspondants au trophees. */
		private ArrayList<MTTrophy> trophies;
		
		/** Liste des items correspondants a la nutrition. */
		private ArrayList<MTCookingRecipe> recipes;
		
		/** Liste des items correspondants a la tension. */
		private ArrayList<MTTension> tensions;
		
		/** Liste des items correspondants a la forme. */
		private ArrayList<MTPedometer> pedometers;
		
		/** Liste des items correspondants au poids. */
		private ArrayList<MTWeight> weights;
		
		/** Liste des items correspondants au sommeil. */
		private ArrayList<MTSleep> sleeps;
		
		@Override
		protected Void doInBackground(Void... args) {
			try{
				int currentStep = 0;
				// The active flags are read again here, not taken from the views, so a section
				// switched on after the last build is fetched but has no view to refresh.
				nutritionActif = MTDashboardDAO.isActive(activity, activity.getUser(), 4);
				formeActif = MTDashboardDAO.isActive(activity, activity.getUser(), 3);
				sommeilActif = MTDashboardDAO.isActive(activity, activity.getUser(), 5);
				tensionActif = MTDashboardDAO.isActive(activity, activity.getUser(), 2);
				poidsActif = MTDashboardDAO.isActive(activity, activity.getUser(), 1);
				
				// maxStep is the number of active sections. Trophies are always fetched and do not
				// count as a step.
				int maxStep = 0;
				if(poidsActif)
					maxStep++;
				if(tensionActif)
					maxStep++;
				if(formeActif)
					maxStep++;
				if(nutritionActif)
					maxStep++;
				if(sommeilActif)
					maxStep++;
				trophies = MTWebservices.getTrophies(activity, activity.getUser());
				
				if(poidsActif){
					// The first argument is the fixed slot of each section. The step counts only
					// active ones, e.g. with weight and sleep active: (0, 1, 2), then (4, 2, 2).
					activity.updateLoaderAndTotal(0, ++currentStep, maxStep);
					weights = MTWebservices.getWeights(activity, activity.getUser());
				}

				if(tensionActif){
					activity.updateLoaderAndTotal(1, ++currentStep, maxStep);
					tensions = MTWebservices.getTensions(activity, activity.getUser());
				}
				
				if(formeActif){
					activity.updateLoaderAndTotal(2, ++currentStep, maxStep);
					pedometers = MTWebservices.getPedometers(activity, activity.getUser());
				}
				
				if(nutritionActif){
					activity.updateLoaderAndTotal(3, ++currentStep, maxStep);
					recipes = MTWebservices.getRecipes(activity, activity.getUser());
				}
				
				if(sommeilActif){
					activity.updateLoaderAndTotal(4, ++currentStep, maxStep);
					sleeps = MTWebservices.getSleeps(activity, activity.getUser());
				}
			}catch(Exception e){
				Log.e("WellnessCoach", "exception", e);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			activity.getMainLoadLayout().setVisibility(View.GONE);
			// Only non-empty results are saved. A null or empty answer leaves the local data and
			// the view as they were.
			if (trophies != null && trophies.size() > 0) {
				MTTrophyDAO.saveTrophiesForUser(activity, trophies, activity.getUser());
				if(trophyView != null){
					trophyView.reloadDatas();
					trophyView.setVisibility(View.VISIBLE);
				}
					
			}
			if(tensions != null && tensions.size()>0){
				MTTensionDAO.saveTensions(activity, tensions, activity.getUser());
				if(tensionView != null){
					// The refresh reads back from the DAO, so it must come after the save above.
					refreshTensionView();
					tensionView.setVisibility(View.VISIBLE);
				}
			}
			if(pedometers != null && pedometers.size()>0){
				MTPedometerDAO.savePedometers(activity, pedometers, activity.getUser());
				if(formeView != null){
					refreshFormeView();
					formeView.setVisibility(View.VISIBLE);
				}
					
			}
			if(weights != null && weights.size()>0){
				MTWeightDAO.saveWeights(activity, weights, activity.getUser(), false);
				if(poidsImcView != null){
					refreshWeightsImcView();
					poidsImcView.setVisibility(View.VISIBLE);
				}
			}
			
			if(sleeps != null && sleeps.size() > 0){
				MTSleepDAO.saveSleeps(activity, sleeps, activity.getUser().getIdUser());
				if(sommeilView != null){
					refreshSleepView();
					sommeilView.setVisibility(View.VISIBLE);
				}
			}
			
			if(recipes != null && recipes.size() > 0){
				MTCookingDAO.saveRecipes(activity, recipes);
				if(nutritionView != null){
					refreshNutritionView();
					nutritionView.setVisibility(View.VISIBLE);
				}
			}
			
			// Trophy checks run after every fetch, even a failed one, then the loader is closed.
			MTTrophyUtils tropsUtils = new MTTrophyUtils(activity, activity.getUser());
			tropsUtils.appUsedSinceDay();
			tropsUtils.familyUsers();
			tropsUtils.dateOfApparaige();
			activity.endLoader();
		}
	}
}
