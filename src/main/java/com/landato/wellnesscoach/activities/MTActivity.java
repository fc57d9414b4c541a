/*
 * Keeps its own ordered list of the fragments shown in the mainFrame container and drives
 * navigation through it. Push methods add a fragment on top and may prune older entries after a
 * 700 ms delay, back and backToFirst pop entries, and setFragment resets the list to a single
 * root. After most changes the top entry decides the requested screen orientation, has its navbar
 * rebuilt, and may consume a pending weight refresh. Many operations act only when the concrete
 * activity is MTMainActivity, whose popup, menu, loader and navbar layouts back() checks in a
 * fixed priority order. It also listens for connectivity changes, fans reload requests out to
 * every dashboard-type fragment in the list, and logs the user out through a web service before
 * unwinding the list to its root.
 */
package com.landato.wellnesscoach.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.fragments.MTCoachingCarteFragment;
import com.landato.wellnesscoach.fragments.MTCoachingHomeFragment;
import com.landato.wellnesscoach.fragments.MTCoachingHomePersoFragment;
import com.landato.wellnesscoach.fragments.MTCoachingHomeStartFragment;
import com.landato.wellnesscoach.fragments.MTCoachingQuestionFragment;
import com.landato.wellnesscoach.fragments.MTConnexionFragment;
import com.landato.wellnesscoach.fragments.MTConnexionOlderFragment;
import com.landato.wellnesscoach.fragments.MTDashboardFormFragment;
import com.landato.wellnesscoach.fragments.MTDashboardFragment;
import com.landato.wellnesscoach.fragments.MTDashboardNutritionFragment;
import com.landato.wellnesscoach.fragments.MTDashboardPositionFragment;
import com.landato.wellnesscoach.fragments.MTDashboardSleepFragment;
import com.landato.wellnesscoach.fragments.MTDashboardTensionFragment;
import com.landato.wellnesscoach.fragments.MTDashboardWeightsFragment;
import com.landato.wellnesscoach.fragments.MTForgetFragment;
import com.landato.wellnesscoach.fragments.MTInscriptionStep1Fragment;
import com.landato.wellnesscoach.fragments.MTInscriptionStep2Fragment;
import com.landato.wellnesscoach.fragments.MTInscriptionStep3Fragment;
import com.landato.wellnesscoach.fragments.MTInscriptionStep4Fragment;
import com.landato.wellnesscoach.fragments.MTInscriptionStep5Fragment;
import com.landato.wellnesscoach.fragments.MTInscriptionStep6Fragment;
import com.landato.wellnesscoach.fragments.MTIntroFragment;
import com.landato.wellnesscoach.fragments.MTMentionsFragment;
import com.landato.wellnesscoach.fragments.MTNutritionCategoryFragment;
import com.landato.wellnesscoach.fragments.MTPremiumDetailFragment;
import com.landato.wellnesscoach.fragments.MTPremiumFragment;
import com.landato.wellnesscoach.fragments.MTPremiumHomeFragment;
import com.landato.wellnesscoach.fragments.MTPremiumSuscribe1Fragment;
import com.landato.wellnesscoach.fragments.MTPremiumSuscribe2Fragment;
import com.landato.wellnesscoach.fragments.MTPremiumSuscribe3Fragment;
import com.landato.wellnesscoach.fragments.MTPremiumSuscribe4Fragment;
import com.landato.wellnesscoach.fragments.MTProductHomeFragment;
import com.landato.wellnesscoach.fragments.MTProductListFragment;
import com.landato.wellnesscoach.fragments.MTReglagesFragment;
import com.landato.wellnesscoach.fragments.MTSynchronisationStep1Fragment;
import com.landato.wellnesscoach.fragments.MTSynchronisationStep2Fragment;
import com.landato.wellnesscoach.fragments.MTSynchronisationStep3Fragment;
import com.landato.wellnesscoach.fragments.MTSynchronisationStep4Fragment;
import com.landato.wellnesscoach.fragments.MTSynchronisationStepErrorFragment;
import com.landato.wellnesscoach.fragments.MTTrophiesFragment;
import com.landato.wellnesscoach.fragments.MTUpdateUserFragment;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.sqlite.QueriesLibrary;
import com.landato.wellnesscoach.tracker.MTTracking;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTAddAccountView;
import com.landato.wellnesscoach.views.MTCoachingExpireView;
import com.landato.wellnesscoach.views.MTNutritionHelpScanView;
import com.landato.wellnesscoach.views.MTPopupMessage;
import com.landato.wellnesscoach.views.MTPopupView;
import com.landato.wellnesscoach.webservices.MTWebservices;

import java.util.ArrayList;

/**
 * Subclasses inherit the fragment list and the navigation helpers. The quit and logout popups cast
 * this to MTMainActivity directly, so those paths require that subclass.
 */
public abstract class MTActivity extends FragmentActivity {
	/**
	 * Navigation stack kept alongside the FragmentManager: index 0 is the root and the last
	 * element is the fragment on top. Most methods read the last element with size() - 1, so the
	 * list must not be empty. The field is public and getHistoryFragment returns it too, so
	 * callers share this one instance.
	 */
	public ArrayList<Fragment> historyFragment;

	/**
	 * Read and written only through isConnected and setConnected in this class; the network
	 * receiver reports through MTMainActivity.updateConnexionStatus and does not write here.
	 */
	private boolean isConnected = false;
	/**
	 * Created by startCheckingConnexion and unregistered in onDestroy; it stays null if connection
	 * checking was never started.
	 */
	private NetworkChangeReceiver receiver;
	/**
	 * Pending request to refresh the dashboard weight/IMC view. setUpdateWeight sets it, and
	 * verifyWeightUpdate clears it only once MTDashboardFragment is on top.
	 */
	private boolean updateWeight = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate( savedInstanceState );
		
		// The list is created here, so every navigation method works only after onCreate. The push
		// methods also need at least one entry, usually placed by setFragment.
		this.historyFragment = new ArrayList<Fragment>();
			
		// QueriesLibrary is opened with this activity before any setup that a subclass does after
		// calling super.onCreate.
		QueriesLibrary.open(this);
		MTTracking.trackView(this, "Android : active");
	}	
		
	@Override
    protected void onDestroy() {
        super.onDestroy();        
        
        // unregisterReceiver throws when the receiver was never registered, for example when
        // startCheckingConnexion was not called. The exception is logged so destruction continues.
        try {
        	unregisterReceiver(receiver);
        } catch (Exception exception) {
        	Log.e("WellnessCoach", "exception", exception);
        }    
    }	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// An intent delivered to the running activity is forwarded only when all three extras are
		// present and the activity is MTMainActivity. Any other intent is ignored here.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			if (extras.containsKey("userId") && extras.containsKey("timestamp") && extras.containsKey("devicesCount")) {
				String userId = extras.getString("userId");
				long timestamp = extras.getLong("timestamp");
				int devicesCount = extras.getInt("devicesCount");
				
				// The values are passed as userId, devicesCount, timestamp, which differs from the
				// order in which they are read above.
				if (this instanceof MTMainActivity) {
					((MTMainActivity)this).pushAction(userId, devicesCount, timestamp);	
				}
			}		
		}	
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        
        // Pairs with activityStop in onStop so EasyTracker sees the span during which the activity
        // is started.
        EasyTracker.getInstance(this).activityStart(this); 
    }
    
    protected void onStop() {
    	super.onStop();
       	EasyTracker.getInstance(this).activityStop(this);
    	}
    
    /**
     * Rebuilds the navigation bar for the fragment on top by matching its concrete type and
     * calling that type's own initNavbar. Types not listed get no call, and an empty list does
     * nothing. It runs after pops, backToFirst and logout so the bar matches the screen now
     * exposed.
     */
    private void initNavbar() {
    	if (historyFragment != null && historyFragment.size() > 0) {    	
	    	Fragment fragment = historyFragment.get(historyFragment.size() - 1);
	    		    	
	    	// Branches are tested in order and only the first match runs. The main dashboard also
	    	// has its avatar rebuilt.
	    	if(fragment instanceof MTCoachingCarteFragment) {
	    		((MTCoachingCarteFragment)fragment).initNavbar();
	    	}
	    	else if (fragment instanceof MTCoachingHomeFragment) {
	    		((MTCoachingHomeFragment)fragment).initNavbar();
	    	} 
	    	else if (fragment instanceof MTCoachingHomePersoFragment) {
	    		((MTCoachingHomePersoFragment)fragment).initNavbar();
	    	} 
	    	else if (fragment instanceof MTCoachingHomeStartFragment) {
	    		((MTCoachingHomeStartFragment)fragment).initNavbar();
	    	}
	    	else if (fragment instanceof MTConnexionFragment) {
	    		((MTConnexionFragment)fragment).initNavbar();
	    	}
	    	else if (fragment instanceof MTConnexionOlderFragment) {
	    		((MTConnexionOlderFragment)fragment).initNavbar();
	    	}
	    	else if (fragment instanceof MTDashboardFormFragment) {
	    		((MTDashboardFormFragment)fragment).initNavbar();
	    	}
	    	else if (fragment instanceof MTDashboardFragment) {
	    		((MTDashboardFragment)fragment).initNavbar();
	    		((MTDashboardFragment)fragment).initAvatar();
	    	}
	    	else if (fragment instanceof MTDashboardNutritionFragment) {
	    		((MTDashboardNutritionFragment)fragment).initNavbar();
	    	}
	    	else if (fragment instanceof MTDashboardPositionFragment) {
	    		((MTDashboardPositionFragment)fragment).initNavbar();
	    	}
	    	else if (fragment instanceof MTDashboardSleepFragment) {
	    		((MTDashboardSleepFragment)fragment).initNavbar();
	    	}
	    	else if (fragment instanceof MTDashboardTensionFragment) {
	    		((MTDashboardTensionFragment)fragment).initNavbar();
	    	}
	    	else if (fragment instanceof MTDashboardWeightsFragment) {
	    		((MTDashboardWeightsFragment)fragment).initNavbar();
	    	}
	    	else if (fragment instanceof MTForgetFragment) {
	    		((MTForgetFragment)fragment).initNavbar();
	    	}
	    	else if (fragment instanceof MTInscriptionStep1Fragment) {
	    		((MTInscriptionStep1Fragment)fragment).initNavbar();
	    	}
	    	else if (fragment instanceof MTInscriptionStep2Fragment) {
	    		((MTInscriptionStep2Fragment)fragment).initNavbar();
	    	}
	    	else if (fragment instanceof MTInscriptionStep3Fragment) {
	    		((MTInscriptionStep3Fragment)fragment).initNavbar();
	    	}
	    	else if (fragment instanceof MTInscriptionStep4Fragment) {
	    		((MTInscriptionStep4Fragment)fragment).initNavbar();
	    	}
	    	else if (fragment instanceof MTInscriptionStep5Fragment) {
	    		((MTInscriptionStep5Fragment)fragment).initNavbar();
	    	}
	    	else if (fragment instanceof MTInscriptionStep6Fragment) {
	    		((MTInscriptionStep6Fragment)fragment).initNavbar();
	    	}
	    	else if (fragment instanceof MTIntroFragment) {
	    		((MTIntroFragment)fragment).initNavbar();
	    	}
	    	else if (fragment instanceof MTMentionsFragment) {
	    		((MTMentionsFragment)fragment).initNavbar();
	    	}
	    	else if (fragment instanceof MTPremiumDetailFragment) {
	    		((MTPremiumDetailFragment)fragment).initNavbar();
	    	}
	    	else if (fragment instanceof MTPremiumFragment) {
	    		((MTPremiumFragment)fragment).initNavbar();
	    	}
	    	else if (fragment instanceof MTPremiumHomeFragment) {
	    		((MTPremiumHomeFragment)fragment).initNavbar();
	    	}
	    	else if (fragment instanceof MTPremiumSuscribe1Fragment) {
	    		((MTPremiumSuscribe1Fragment)fragment).initNavbar();
	    	}
	    	else if (fragment instanceof MTPremiumSuscribe2Fragment) {
	    		((MTPremiumSuscribe2Fragment)fragment).initNavbar();
	    	}
	    	else if (fragment instanceof MTPremiumSuscribe3Fragment) {
	    		((MTPremiumSuscribe3Fragment)fragment).initNavbar();
	    	}
	    	else if (fragment instanceof MTPremiumSuscribe4Fragment) {
	    		((MTPremiumSuscribe4Fragment)fragment).initNavbar();
	    	}
	    	else if (fragment instanceof MTPremiumDetailFragment) {
	    		((MTPremiumDetailFragment)fragment).initNavbar();
	    	}	    	
	    	else if (fragment instanceof MTProductHomeFragment) {
	    		((MTProductHomeFragment)fragment).initNavbar();
	    	}
	    	else if (fragment instanceof MTProductListFragment) {
	    		((MTProductListFragment)fragment).initNavbar();
	    	}
	    	else if (fragment instanceof MTReglagesFragment) {
	    		((MTReglagesFragment)fragment).initNavbar();
	    	}
			else if (fragment instanceof MTSynchronisationStep1Fragment) {
				((MTSynchronisationStep1Fragment)fragment).initNavbar();
			}
			else if (fragment instanceof MTSynchronisationStep2Fragment) {
				((MTSynchronisationStep2Fragment)fragment).initNavbar();
			}
			else if (fragment instanceof MTSynchronisationStep3Fragment) {
				((MTSynchronisationStep3Fragment)fragment).initNavbar();
			}
			else if (fragment instanceof MTSynchronisationStep4Fragment) {
				((MTSynchronisationStep4Fragment)fragment).initNavbar();
			}
			else if (fragment instanceof MTSynchronisationStepErrorFragment) {
				((MTSynchronisationStepErrorFragment)fragment).initNavbar();
			}
	    	else if (fragment instanceof MTTrophiesFragment) {
	    		((MTTrophiesFragment)fragment).initNavbar();
	    	}
	    	else if (fragment instanceof MTUpdateUserFragment) {
	    		((MTUpdateUserFragment)fragment).initNavbar();
	    	}
    	}
    }
    
    /**
     * Applies window settings for the top fragment. On MTMainActivity the soft keyboard is kept
     * hidden and the window resizes around it. The five detail dashboards (form, nutrition,
     * tension, sleep, weights) may follow the sensor, while every other fragment, including
     * MTDashboardFragment and MTDashboardPositionFragment, is locked to portrait. With an empty
     * list the orientation request is left as it was.
     */
    private void setOrientation() {
    	if (this instanceof MTMainActivity) {
    		((MTMainActivity)this).getWindow().setSoftInputMode(
            	      WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	}
    	
    	if (historyFragment != null && historyFragment.size() > 0) {
	    	Fragment fragment = historyFragment.get(historyFragment.size() - 1);
    	
        	if (fragment instanceof MTDashboardFormFragment
        			|| fragment instanceof MTDashboardNutritionFragment
        			|| fragment instanceof MTDashboardTensionFragment
        			|| fragment instanceof MTDashboardSleepFragment
        			|| fragment instanceof MTDashboardWeightsFragment) {
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        	}
        	else
        	{
        		// For example, popping back from the weights dashboard to MTDashboardFragment
        		// moves the request from SENSOR to PORTRAIT here.
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	}
    	}
    }
    
    /**
     * Consumes the updateWeight flag only when MTDashboardFragment is on top: its weight/IMC view
     * is refreshed and the flag is cleared. With any other fragment on top the flag stays set, so
     * a later back, backToFirst or two-argument pushFragmentAndRemoveOther can apply it once the
     * dashboard is reached.
     */
    private void verifyWeightUpdate() {   
    	if (historyFragment != null && historyFragment.size() > 0) {
	    	Fragment fragment = historyFragment.get(historyFragment.size() - 1);
	    	
	    	if (fragment instanceof MTDashboardFragment) {
	    		MTDashboardFragment dashboardFragment = (MTDashboardFragment)historyFragment.get(historyFragment.size() - 1);
		    	if (updateWeight && dashboardFragment != null) {
	    			dashboardFragment.refreshWeightsImcView();
	    			// Clearing the flag after the refresh means one setUpdateWeight(true) yields
	    			// one refresh.
	    			updateWeight = false;
	    		}
	    	}
    	}
    }
    
    /* 
     * BACKS 
     */
    
	@Override
	public void onBackPressed() {
		// A hardware back press always uses the animated pop.
		this.back(true);
	}
    
	/**
	 * Tries, in this order, to handle a popup, close the menu, handle an account or
	 * data-association view, pop the top fragment, and finally offer to quit; only the first step
	 * that applies is done. In landscape nothing happens at all, and only the detail dashboards
	 * can rotate. Outside MTMainActivity the method also does nothing.
	 */
	public void back(boolean animation) {			
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
	    	if (this instanceof MTMainActivity) {
	    		MTMainActivity mainActivity = (MTMainActivity)this;
	    		
	    		// Only the first child of the popup layout is inspected. A nutrition scan help
	    		// view is passed to its scan fragment's helpAction, a coaching-expiry view is left
	    		// open, and any other popup is hidden.
	    		if (mainActivity.getMainPopupLayout().getChildCount() > 0) {
	    			if (mainActivity.getMainPopupLayout().getChildAt(0) instanceof MTNutritionHelpScanView) {
	    				((MTNutritionHelpScanView)mainActivity.getMainPopupLayout().getChildAt(0)).getScanFragment().helpAction();    				
	    			}
	    			else if (!(mainActivity.getMainPopupLayout().getChildAt(0) instanceof MTCoachingExpireView)) {
	    				mainActivity.hidePopup(true);
	    			}
	    		}
	    		else if (mainActivity.isMenuOpened()) {
	    			mainActivity.hideMenu();
	    		}
	    		else if (mainActivity.getAccountView() != null || mainActivity.getDataAssociationView() != null) {
	    			if (mainActivity.getAccountView() != null) {
	    				MTAddAccountView accountView = mainActivity.getAccountView();
	    				if (accountView.isViewOpened()) {
	    					accountView.cancelAction();    					
	    				} else {
	    					mainActivity.removeViewNav(); 
	    				}
	    			} else {
    					mainActivity.removeViewNav();
	    			}
	    		}
		    	else if (mainActivity.getMainLoadLayout().getVisibility() == View.VISIBLE) {
		    		// Back is ignored while loading
		    	}
	    		else if (historyFragment.size() > 1) {
		    		// Sync step 2 has its task cancelled and is then popped like any other
		    		// fragment. Step 3 blocks back entirely while its synchronisation is on.
		    		if (historyFragment.get(historyFragment.size() - 1) instanceof MTSynchronisationStep2Fragment) {
		    			((MTSynchronisationStep2Fragment)historyFragment.get(historyFragment.size() - 1)).cancelTask();
		    		} else if (historyFragment.get(historyFragment.size() - 1) instanceof MTSynchronisationStep3Fragment) {
						if (((MTSynchronisationStep3Fragment)historyFragment.get(historyFragment.size() - 1)).isSynchronisationOn()) {
							return;
						}
					}else if (historyFragment.get(historyFragment.size() - 2) instanceof MTConnexionFragment) {
		    			Fragment fragment = historyFragment.get(historyFragment.size() - 1);
		    			boolean disconnectString = (!(fragment instanceof MTForgetFragment) && !(fragment instanceof MTInscriptionStep1Fragment) && !(fragment instanceof MTConnexionOlderFragment));
		    			
		    			if (disconnectString) {
			    			disconnectAction(false);
			    			return;
		    			}
		    		} else if (historyFragment.get(historyFragment.size() - 1) instanceof MTDashboardNutritionFragment) {
		    			ArrayList<?> secondaryFragments = ((MTDashboardNutritionFragment)historyFragment.get(historyFragment.size() - 1)).getHistoryFragment();
		    			
		    			if (secondaryFragments != null && secondaryFragments.size() > 0) {
		    				((MTDashboardNutritionFragment)historyFragment.get(historyFragment.size() - 1)).back(true);
		    				return;
		    			}
		    		}
		    		
		    		// The transaction and the list are changed together. The FragmentManager
		    		// applies the commit later, but the list update is immediate, so the checks
		    		// below already see the newly exposed fragment.
		    		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		    		if (animation) {
		    			ft.setCustomAnimations(R.anim.left_translate_back, R.anim.right_translate_back);
		    		}
		    		ft.remove(historyFragment.get(historyFragment.size() - 1));
		    		historyFragment.remove(historyFragment.size() - 1);
		    		ft.commit();

		    		// The exposed fragment is revived by its type. Sync step 2 has onResume called
		    		// directly, a coaching question is scrolled to the top and rebuilt, a
		    		// nutrition category restarts its detection, and any dashboard screen has the
		    		// dashboard navbar shown again.
		    		if (historyFragment.get(historyFragment.size() - 1) instanceof MTSynchronisationStep2Fragment) {
		    			((MTSynchronisationStep2Fragment)historyFragment.get(historyFragment.size() - 1)).onResume();
		    		} else if (historyFragment.get(historyFragment.size() - 1) instanceof MTCoachingQuestionFragment) {
		    			((MTCoachingQuestionFragment)historyFragment.get(historyFragment.size() - 1)).getCoachingQuestionParent().scrollTo(0, 0);    			
		    			((MTCoachingQuestionFragment)historyFragment.get(historyFragment.size() - 1)).constructQuestion();
		    		} else if (historyFragment.get(historyFragment.size() - 1) instanceof MTNutritionCategoryFragment) {
		    			((MTNutritionCategoryFragment)historyFragment.get(historyFragment.size() - 1)).initDetection();
		    		} else if (historyFragment.get(historyFragment.size() - 1) instanceof MTDashboardFragment 
		    				|| historyFragment.get(historyFragment.size() - 1) instanceof MTDashboardNutritionFragment
		    				|| historyFragment.get(historyFragment.size() - 1) instanceof MTDashboardWeightsFragment
		    				|| historyFragment.get(historyFragment.size() - 1) instanceof MTDashboardFormFragment
		    				|| historyFragment.get(historyFragment.size() - 1) instanceof MTDashboardPositionFragment
		    				|| historyFragment.get(historyFragment.size() - 1) instanceof MTDashboardSleepFragment
		    				|| historyFragment.get(historyFragment.size() - 1) instanceof MTDashboardTensionFragment) {
		    			mainActivity.getMainNavBarDashboardLayout().setVisibility(View.VISIBLE);
		    		}
		    		
		    		// These calls run after the list shrinks because each reads the new top entry.
		    		// For example, history [Dashboard, Weights] with updateWeight set pops to
		    		// [Dashboard], refreshes its weight view, locks portrait and rebuilds the
		    		// dashboard navbar and avatar.
		    		verifyWeightUpdate();
		    		setOrientation();
		    		initNavbar();	    		    		
		    	}
		    	else if (mainActivity.getMainLoadLayout().getVisibility() != View.VISIBLE) {
		    		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		    		
		    		// Add popup quitter
		        	final MTPopupMessage popup = new MTPopupMessage((MTMainActivity)this, getString(R.string.quitter)+" "+getString(R.string.app_name), getString(R.string.etes_vous_sur_quitter), getString(android.R.string.cancel), getString(android.R.string.ok), true);
		        	popup.setLayoutParams(params);
		        	popup.setOnPopupListener(new MTPopupView.MTPopupListener() {
						// Negatif
						@Override
						public void negativeAction(MTPopupView popupView) {
							popup.close(true);
						}
						
						// Positif
						@Override
						public void positiveAction(MTPopupView popupView) {
							finish();
						}
					});
		                	
		        	((MTMainActivity)this).showPopup(popup);        	
		    	}
	    	}
			
    	}
	}	
	
	/**
	 * Unwinds to the root in one transaction by removing every entry above index 0, then applies
	 * the weight flag, navbar and orientation for the root. With a single entry no transaction is
	 * made but the refresh still runs. Outside MTMainActivity nothing happens.
	 */
	public void backToFirst(boolean animation) {
		if (this instanceof MTMainActivity) {
			if (historyFragment.size() > 1) {
        		// Get the fragment manager and a transaction.
        		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction(); 
        		if (animation) {
        			fragmentTransaction.setCustomAnimations(R.anim.left_translate_back, R.anim.right_translate_back);
        		}
        		// Example: [A, B, C, D] removes D, C and B in that order and leaves A.
        		for (int i = historyFragment.size() - 1; i > 0; i --) {
        			fragmentTransaction.remove(historyFragment.get(i));
        		}
        		         	        		
        		Fragment fragment = historyFragment.get(0);
        		
        		// The list is rebuilt around the saved root before the commit is issued, so the
        		// refresh calls below see only the root.
        		historyFragment.clear();
        		historyFragment.add(fragment);
        		
        		fragmentTransaction.commit();
        	}
			
			verifyWeightUpdate();		
			initNavbar();
			setOrientation();
		}
	}
	
	/* 
	* CONSTRUCTION 
	*/
	
	public void pushFragmentWithBackAnimation(Fragment fragment, boolean animate) {
		// Adds the fragment on top with the backward animation. After 700 ms it drops the entry
		// that was just below, so the new fragment takes that entry's place in the history.
		final Fragment finalFragment = fragment;
		
		// Nothing is added when the top fragment already has the same class name. This method and
		// the other push methods read the last entry, so an empty list throws
		// IndexOutOfBoundsException.
		if (!historyFragment.get(historyFragment.size() - 1).getClass().getName().contentEquals(finalFragment.getClass().getName())) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();   				 
			if (animate) {
				fragmentTransaction.setCustomAnimations(R.anim.left_translate_back, R.anim.right_translate_back);
			} 

	        // Add the fragment.
			fragmentTransaction.add(R.id.mainFrame, finalFragment);	        
	        fragmentTransaction.commit();
	        
	        historyFragment.add(finalFragment);
		}
        
        Handler refreshHandler=new Handler();
		// Captured after any add: with [A, B, C] plus D, size is 4 and indexStart is 2.
		final int indexStart = historyFragment.size() - 2;
        // size always exceeds size minus two, so the delayed pruning is always scheduled.
        if (historyFragment.size() > indexStart) {
			// new Handler() binds to the calling thread's Looper, so the Runnable later runs on
			// that same thread. The 700 ms delay leaves the older fragment attached while the new
			// one is added.
			refreshHandler.postDelayed(new Runnable() {
		    	@Override
		    	public void run() {
        			ArrayList<Fragment> arrayFragmentSave = new ArrayList<Fragment>();
        			
        			// Entries below indexStart are kept as they are; in the example these are A
        			// and B.
        			for (int i = 0; i < indexStart; i ++) {
        				arrayFragmentSave.add(historyFragment.get(i));
        			}
        			
        			Fragment lastFragment = historyFragment.get(historyFragment.size() - 1);
        			
					// Every entry from indexStart up to, but not including, the top is removed,
					// each in its own transaction. In the example only C goes, giving [A, B, D].
					for (int i = indexStart; i <= historyFragment.size() - 1; i++) {
						if (i != historyFragment.size()-1) {
							try {
								FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

								fragmentTransaction.remove(historyFragment.get(i));
								fragmentTransaction.commit();
							} catch (Exception exception) {
								Log.e("WellnessCoach", "exception", exception);
							}
						}
					}
					
					// The list is rebuilt from the saved prefix plus the top entry, which is read
					// when the Runnable runs.
					historyFragment.clear();					
					
					for (Fragment tmpFragment : arrayFragmentSave) {
						historyFragment.add(tmpFragment);
					}
					
					historyFragment.add(lastFragment);
					
					setOrientation();
		         }
		     }, 700);
        }
	}
	
	/**
	 * Adds the fragment on top with the forward animation and keeps every earlier entry, so back
	 * returns to the previous screen. Orientation is then set for the top entry, including when
	 * the class-name guard skipped the add.
	 */
	public void pushFragment(Fragment fragment, boolean animate) {
		final Fragment finalFragment = fragment;
		
		if (!historyFragment.get(historyFragment.size() - 1).getClass().getName().contentEquals(finalFragment.getClass().getName())) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();   				 
			if (animate) {
				fragmentTransaction.setCustomAnimations(R.anim.right_translate, R.anim.left_translate);
			} 

	        // Add the fragment.
	        fragmentTransaction.add(R.id.mainFrame, finalFragment);	        
	        fragmentTransaction.commit();
	        
	        historyFragment.add(finalFragment);
		}
        	
		setOrientation();		
	}
	
	public void pushFragmentAndRemoveAll(Fragment fragment, boolean animate) {
		// Adds the fragment, then after 700 ms removes everything below the top so that it becomes
		// the only entry and the new root. For example, [A, B] plus C ends as [C], after which
		// back offers to quit.
		final Fragment finalFragment = fragment;		
		
		if (!historyFragment.get(historyFragment.size() - 1).getClass().getName().contentEquals(finalFragment.getClass().getName())) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();   				 
			if (animate) {
				fragmentTransaction.setCustomAnimations(R.anim.right_translate, R.anim.left_translate);
			} 

	        // Add the fragment.
	        fragmentTransaction.add(R.id.mainFrame, finalFragment);	        
	        fragmentTransaction.commit();
	        
	        historyFragment.add(finalFragment);
		}
		
		Handler refreshHandler=new Handler();
		
		if (historyFragment.size() > 0) {
			refreshHandler.postDelayed(new Runnable() {
		    	@Override
		    	public void run() {
		    		
		    		// The top is read when the Runnable runs, not when it was posted, so a
		    		// fragment pushed in between would be the one kept.
		    		Fragment tmpFragment = historyFragment.get(historyFragment.size() - 1);
					for (int i = 0; i <= historyFragment.size()-1; i++) {
						if (i != historyFragment.size()-1) {
							try {
								FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

								fragmentTransaction.remove(historyFragment.get(i));
								fragmentTransaction.commit();
							} catch (Exception exception) {
								Log.e("WellnessCoach", "exception", exception);
							}
						}
					}
					
					historyFragment.clear();				
					historyFragment.add(tmpFragment);
					
					setOrientation();
		         }
		     }, 700);
        }
	}
	
	public void pushFragmentAndRemoveOther(Fragment fragment, boolean animate) {
		// Adds the fragment, then after 700 ms keeps only the root and the top. For example, [A,
		// B, C] plus D ends as [A, D], so back from D returns straight to A.
		final Fragment finalFragment = fragment;				
		
		if (!historyFragment.get(historyFragment.size() - 1).getClass().getName().contentEquals(finalFragment.getClass().getName())) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();   				 
			if (animate) {
				fragmentTransaction.setCustomAnimations(R.anim.right_translate, R.anim.left_translate);
			} 

	        // Add the fragment.
	        fragmentTransaction.add(R.id.mainFrame, finalFragment);	        
	        // commitAllowingStateLoss lets the add go through even after the activity state has
	        // been saved, where commit would throw.
	        fragmentTransaction.commitAllowingStateLoss();
	        
	        historyFragment.add(finalFragment);
		}
		
		Handler refreshHandler=new Handler();
		
		// Pruning needs a root distinct from the top, so it is scheduled only with two or more
		// entries.
		if (historyFragment.size() > 1) {
			refreshHandler.postDelayed(new Runnable() {
		    	@Override
		    	public void run() {
		    		
		    		
		    		Fragment tmpFragment = historyFragment.get(historyFragment.size() - 1);
		    		Fragment firstFragment = historyFragment.get(0);
					// Starting at index 1 spares the root; the top index is skipped inside the
					// loop.
					for (int i = 1; i <= historyFragment.size()-1; i++) {
						if (i != historyFragment.size()-1) {
							try {
								FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

								fragmentTransaction.remove(historyFragment.get(i));
								fragmentTransaction.commit();
							} catch (Exception exception) {
								Log.e("WellnessCoach", "exception", exception);
							}
						}
					}
					
					historyFragment.clear();				
					historyFragment.add(firstFragment);
					historyFragment.add(tmpFragment);
					
					setOrientation();
					// Unlike the other push methods, this one also applies a pending weight
					// refresh, which takes effect when the kept top is MTDashboardFragment.
					verifyWeightUpdate(); 
		         }
		     }, 700);
        }
	}
	
	public void pushFragmentAndRemoveOther(Fragment fragment, boolean animate, int indexStartConst) {
		// After 700 ms, keeps the first indexStartConst entries and the top and removes everything
		// in between. With [A, B, C] plus D, indexStartConst 1 gives [A, D] and 2 gives [A, B, D].
		// When the list has no more than indexStartConst entries after the add, nothing is pruned.
		final Fragment finalFragment = fragment;
		final int indexStart = indexStartConst;
		
		if (!historyFragment.get(historyFragment.size() - 1).getClass().getName().contentEquals(finalFragment.getClass().getName())) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();   				 
			if (animate) {
				fragmentTransaction.setCustomAnimations(R.anim.right_translate, R.anim.left_translate);
			} 

	        // Add the fragment.
	        fragmentTransaction.add(R.id.mainFrame, finalFragment);	        
	        fragmentTransaction.commit();
	        
	        historyFragment.add(finalFragment);
		}
		
		Handler refreshHandler=new Handler();
		
		if (historyFragment.size() > indexStart) {
			refreshHandler.postDelayed(new Runnable() {
		    	@Override
		    	public void run() {
		    		
		    		ArrayList<Fragment> arrayFragmentSave = new ArrayList<Fragment>();
		    		
		    		for (int i = 0; i < indexStart; i ++) {
		    			arrayFragmentSave.add(historyFragment.get(i));
		    		}
		    		
		    		Fragment tmpFragment = historyFragment.get(historyFragment.size() - 1);
		    		
					// Removal starts at indexStart, so an indexStart of 0 also removes the root
					// and leaves only the top.
					for (int i = indexStart; i <= historyFragment.size()-1; i++) {
						if (i != historyFragment.size()-1) {
							try {
								FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

								fragmentTransaction.remove(historyFragment.get(i));
								fragmentTransaction.commit();
							} catch (Exception exception) {
								Log.e("WellnessCoach", "exception", exception);
							}
						}
					}
					
					historyFragment.clear();
					
					for (Fragment fragments : arrayFragmentSave) {
						historyFragment.add(fragments);
					}
					
					historyFragment.add(tmpFragment);
					
					setOrientation();
		         }
		     }, 700);
        }
	}
	
	/**
	 * Always adds the new fragment on top, without the class-name guard. After 700 ms it removes
	 * whichever entry is second from the top at that moment, so the new fragment takes the old
	 * one's place; for example, [A, B] plus C ends as [A, C], and [A] plus B ends as [B].
	 */
	public void replaceFragment(Fragment newFragment, boolean animate) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();   				 
		if (animate) {
			fragmentTransaction.setCustomAnimations(R.anim.right_translate, R.anim.left_translate);
		} 

        // Add the fragment.
        fragmentTransaction.add(R.id.mainFrame, newFragment);	        
        fragmentTransaction.commit();
       
        historyFragment.add(newFragment);
        
        if (historyFragment != null && historyFragment.size() > 1) {
        	new Handler().postDelayed(new Runnable() {
		    	@Override
		    	public void run() {		 
		    		// Read when the Runnable runs, so it is whichever entry sits second from the
		    		// top after any later pushes.
		    		Fragment oldFragment = historyFragment.get(historyFragment.size() - 2);
		    		
		    		removeFragment(oldFragment);		 
		    		setOrientation();
		         }
			}, 700);
	    }
	}
	
	/**
	 * Removes the fragment from the container and from the list together. ArrayList.remove(Object)
	 * drops only the first matching entry and leaves the list unchanged when the fragment is
	 * absent.
	 */
	public void removeFragment(Fragment fragment) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

		fragmentTransaction.remove(fragment);        
        historyFragment.remove(fragment);
        
        fragmentTransaction.commit();
	}
	
	public void setFragment(Fragment fragment, boolean animate, boolean checkInitialFragment) {
		// Makes the fragment the sole root: replace removes the fragments added to mainFrame, and
		// the list is reset to this one entry. With checkInitialFragment the call is skipped when
		// the top already has the same class, though an empty list always proceeds. Without that
		// flag the replace always happens, even for the same class.
		final Fragment finalFragment = fragment;
		final boolean finalAnimate = animate;
		
		if (checkInitialFragment) {
			// size() < 1 is tested first, so get(size() - 1) is never reached on an empty list.
			if (historyFragment.size() < 1 || !historyFragment.get(historyFragment.size() - 1).getClass().getName().contentEquals(finalFragment.getClass().getName())) {
		        // Get the fragment manager and a transaction.
		        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction(); 
		        if (finalAnimate) {
		        	fragmentTransaction.setCustomAnimations(R.anim.left_translate_back, R.anim.right_translate_back);
		        }
			        
		     	fragmentTransaction.replace(R.id.mainFrame, finalFragment); 	        
		        // Commit the transaction.
		        fragmentTransaction.commit();  
		        
		        historyFragment.clear();				
				historyFragment.add(finalFragment);
			}
		}
		else
		{
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction(); 
		    if (finalAnimate) {
		    	fragmentTransaction.setCustomAnimations(R.anim.left_translate_back, R.anim.right_translate_back);
			}
			        
			fragmentTransaction.replace(R.id.mainFrame, finalFragment); 	        
		    // Commit the transaction.
		    fragmentTransaction.commit();
		    
		    historyFragment.clear();				
			historyFragment.add(finalFragment);
		}
		        
		// Runs whether or not the replace happened.
		setOrientation();
	}
	
	/**
	 * An inner class rather than a static one, so it can reach the enclosing activity. On each
	 * connectivity broadcast it recomputes availability and passes it to
	 * MTMainActivity.updateConnexionStatus; for other subclasses it does nothing.
	 */
	public class NetworkChangeReceiver extends BroadcastReceiver {

	    @Override
	    public void onReceive(final Context context, final Intent intent) {
	        boolean available = isNetworkAvailable(context);
	        
        	if (MTActivity.this instanceof MTMainActivity) {
				((MTMainActivity)MTActivity.this).updateConnexionStatus(available);	        	
	        }
	    }

	    /**
	     * Returns true as soon as any network reports CONNECTED, whatever its type. A missing
	     * ConnectivityManager, a null network array or no connected entry all give false.
	     */
	    private boolean isNetworkAvailable(Context context) {
	        ConnectivityManager connectivity = (ConnectivityManager) context
	                .getSystemService(Context.CONNECTIVITY_SERVICE);
	        if (connectivity != null) {
	            NetworkInfo[] info = connectivity.getAllNetworkInfo();
	            if (info != null) {
	                for (int i = 0; i < info.length; i++) {
	                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
	                    	return true;
	                    }
	                }
	            }
	        }
	        
	        return false;
	    }

	} 
	
	/**
	 * Each call registers a new receiver for CONNECTIVITY_ACTION and stores it in the receiver
	 * field that onDestroy unregisters.
	 */
	public void startCheckingConnexion() {
		// Listen the network changes
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		receiver = new NetworkChangeReceiver();
		registerReceiver(receiver, filter);
	}
	
	/**
	 * Walks the whole list, not only the top, so dashboards hidden under other screens also reload
	 * their nutritionist data. Only the four listed types react.
	 */
	public void reloadNutritionnistViews() {
		if (historyFragment != null && historyFragment.size() > 0) {
			for (Fragment fragment : historyFragment) {
    			if (fragment instanceof MTDashboardFragment) {
					((MTDashboardFragment)fragment).reloadNutritionnist();
				}
    			else if (fragment instanceof MTDashboardWeightsFragment) {    				
					((MTDashboardWeightsFragment)fragment).reloadNutritionnist();
				}
    			else if (fragment instanceof MTDashboardSleepFragment) {
					((MTDashboardSleepFragment)fragment).reloadNutritionnist();
				}
    			else if (fragment instanceof MTDashboardFormFragment) {
					((MTDashboardFormFragment)fragment).reloadNutritionnist();
				}
	    	}
		}
	}
	
	/**
	 * Returns the MTDashboardFragment nearest the root, or null when the list holds none or is
	 * empty.
	 */
	public MTDashboardFragment getDashboard() {
		if (historyFragment != null && historyFragment.size() > 0) {
			for (Fragment fragment : historyFragment) {
				if (fragment instanceof MTDashboardFragment) {
					return (MTDashboardFragment)fragment;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Refreshes data in every dashboard-type fragment anywhere in the list. The main dashboard is
	 * flagged to reload, told not to show its connectivity popup, and reloaded with this activity
	 * cast to MTMainActivity. The weights, sleep, tension and form dashboards refresh their own
	 * data; nutrition and position dashboards are not touched.
	 */
	public void reloadDashboards() {
		if (historyFragment != null && historyFragment.size() > 0) {
			for (Fragment fragment : historyFragment) {
    			if (fragment instanceof MTDashboardFragment) {
					((MTDashboardFragment)fragment).setDoReloadData(true);
					((MTDashboardFragment)fragment).setShowConnectivityPopup(false);
					((MTDashboardFragment)fragment).reloadAction((MTMainActivity)this);
				} 
	    		else if (fragment instanceof MTDashboardWeightsFragment) {
					((MTDashboardWeightsFragment)fragment).refreshWeightsDatas();
				}
	    		else if (fragment instanceof MTDashboardSleepFragment) {
					((MTDashboardSleepFragment)fragment).refreshSleepsDatas();
				}
	    		else if (fragment instanceof MTDashboardTensionFragment) {
					((MTDashboardTensionFragment)fragment).refreshTensionDatas();
				}
	    		else if (fragment instanceof MTDashboardFormFragment) {
					((MTDashboardFormFragment)fragment).refreshFormDatas();
				}
			}
		}
	}

	/**
	 * A weights-only variant of reloadDashboards: only the main dashboard, reloaded with its popup
	 * setting unchanged, and the weights dashboard react. It iterates the list with no null check,
	 * so the list must exist.
	 */
	public void reloadWeight() {
		for (Fragment fragment : historyFragment) {
			if (fragment instanceof MTDashboardFragment) {
				((MTDashboardFragment)fragment).setDoReloadData(true);
				((MTDashboardFragment)fragment).reloadAction((MTMainActivity)this);
			} else if (fragment instanceof MTDashboardWeightsFragment) {
				((MTDashboardWeightsFragment)fragment).refreshWeightsDatas();
			}
		}
	}
	
	/**
	 * Logs out in doInBackground and resets navigation in onPostExecute. disconnectAction starts
	 * it after showing the loading layout, and back() ignores presses until onPostExecute hides
	 * that layout.
	 */
	private class DisconnectTask extends MTAsyncTask {
		@Override
		protected Void doInBackground(Void... params) {
			// Any failure, including a null user, is logged and swallowed. onPostExecute therefore
			// still runs, and the local logout proceeds even when the web service call fails.
			try {
				if (MTActivity.this instanceof MTMainActivity) {
					MTUser user = ((MTMainActivity)MTActivity.this).getUser();
					
					MTWebservices.logoutWithToken((MTMainActivity)MTActivity.this, user.getToken());			
				}
			} catch (Exception exception) {
				Log.e("WellnessCoach", "exception", exception);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
        	if (MTActivity.this instanceof MTMainActivity) {
        		((MTMainActivity)MTActivity.this).getMainLoadLayout().setVisibility(View.GONE);
        	}
        	
	    	// The stored password preference is overwritten on every logout, after the loader is
	    	// hidden.
	    	MTUtils.setSharedPreferenceValue(MTActivity.this, "landato_password", "");
	    	
	    	// As in backToFirst, the list is cut back to its root, but each removal uses its own
	    	// animated transaction. With only the root present no transaction is made.
	    	if (historyFragment.size() > 1) {    		
	    		Fragment fragment = historyFragment.get(0);
	    		
				for (int i = 1; i <= historyFragment.size()-1; i ++) {
					try {
						FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();   				 
				        fragmentTransaction.setCustomAnimations(R.anim.left_translate_back, R.anim.right_translate_back);
				        fragmentTransaction.remove(historyFragment.get(i));        
				        fragmentTransaction.commit();
					} catch (Exception exception) {
						Log.e("WellnessCoach", "exception", exception);
					}
				}
				
				historyFragment.clear();				
				historyFragment.add(fragment);
				
				// When the root is the connection screen, its data is reloaded.
				if (fragment instanceof MTConnexionFragment) {
					((MTConnexionFragment)fragment).reloadDatas();
				}
	    	} 
        	
        	// Runs even when nothing was removed, so the root's navbar is rebuilt on every logout.
        	initNavbar();
		}	
	}
	
	/**
	 * Logs out either at once (greyDisconnect true) or after a confirmation popup. Both paths show
	 * the loading layout, hide the loader, stop searching, clear the manager and start a new
	 * DisconnectTask. The loader, search and manager calls cast this to MTMainActivity directly,
	 * so both paths require that subclass.
	 */
	public void disconnectAction(boolean greyDisconnect) { 	
		if (greyDisconnect) { 
			if (this instanceof MTMainActivity) {
				((MTMainActivity)this).getMainLoadLayout().setVisibility(View.VISIBLE);
    		}
			
			((MTMainActivity)this).hideLoader();
			((MTMainActivity)this).setSearching(false);
    		((MTMainActivity)this).clearManager();
    		
    		DisconnectTask disconnectTask = new DisconnectTask();
    		disconnectTask.startTask();
		} else {			
	    	// back() takes this branch, so a back press above the connection screen always asks
	    	// before logging out.
	    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    	
	    	// Add popup deconnection
	    	final MTPopupMessage popup = new MTPopupMessage((MTMainActivity)this, getString(R.string.deconnexion), getString(R.string.etes_vous_certain_deconnection), getString(android.R.string.cancel), getString(android.R.string.ok), true);
	    	popup.setLayoutParams(params);
	    	popup.setOnPopupListener(new MTPopupView.MTPopupListener() {
				// Negatif
				@Override
				public void negativeAction(MTPopupView popupView) {
					popup.close(true);
				}
				
				// Positif
				@Override
				public void positiveAction(MTPopupView popupAction) {
					// Deconnection action
		        	if (MTActivity.this instanceof MTMainActivity) {
		        		((MTMainActivity)MTActivity.this).getMainLoadLayout().setVisibility(View.VISIBLE);
		        	}
					
					((MTMainActivity)MTActivity.this).hideLoader();
					((MTMainActivity)MTActivity.this).setSearching(false);
		    		((MTMainActivity)MTActivity.this).clearManager();
		    		
		    		DisconnectTask disconnectTask = new DisconnectTask();
		    		disconnectTask.startTask();
		    		
					// The popup closes only after the task has been started.
					popup.close(true);
				}
			});
	    	
	    	((MTMainActivity)this).showPopup(popup);
		}
    }	
	
	/**
	 * Refreshes the five summary views of every MTDashboardFragment in the list; other fragment
	 * types are skipped.
	 */
	public void reloadViewsInDashboard() {
		if (historyFragment != null && historyFragment.size() > 0) {
			for (Fragment fragment : historyFragment) {
				if (fragment instanceof MTDashboardFragment) {
					((MTDashboardFragment)fragment).refreshFormeView();
					((MTDashboardFragment)fragment).refreshNutritionView();
					((MTDashboardFragment)fragment).refreshSleepView();
					((MTDashboardFragment)fragment).refreshTensionView();
					((MTDashboardFragment)fragment).refreshWeightsImcView();	
				}
			}
		}
	}
	
	/**
	 * Sends trophy changes to every matching fragment in the list. The trophies screen reloads its
	 * data and each dashboard type redraws its trophy view; position dashboards are not included.
	 */
	public void reloadTrophiesViews() {
		if (historyFragment != null && historyFragment.size() > 0) {
			for (Fragment fragment : historyFragment) {				
				if (fragment instanceof MTTrophiesFragment) {
					((MTTrophiesFragment)fragment).reloadDatas();	
				} else if (fragment instanceof MTDashboardFragment) {
					((MTDashboardFragment)fragment).refreshTrophyView();
	    		} else if (fragment instanceof MTDashboardWeightsFragment) {
					((MTDashboardWeightsFragment)fragment).refreshTrophyView();
				} else if (fragment instanceof MTDashboardSleepFragment) {
					((MTDashboardSleepFragment)fragment).refreshTrophyView();
				} else if (fragment instanceof MTDashboardTensionFragment) {
					((MTDashboardTensionFragment)fragment).refreshTrophyView();
				} else if (fragment instanceof MTDashboardFormFragment) {
					((MTDashboardFormFragment)fragment).refreshTrophyView();
				} else if (fragment instanceof MTDashboardNutritionFragment) {
					((MTDashboardNutritionFragment)fragment).refreshTrophyView();
				}
	    	}
		}
	}
	
	/**
	 * Setting true defers the refresh until verifyWeightUpdate sees MTDashboardFragment on top;
	 * setting false cancels a pending refresh.
	 */
	public void setUpdateWeight(boolean updateWeight) {
		this.updateWeight = updateWeight;		
	}
	
	public boolean isUpdateWeight() {
		return updateWeight;
	}

	/* 
	* GET & SET 
	*/

	public ArrayList<Fragment> getHistoryFragment() {
		// Returns the live list rather than a copy, so changes made by callers directly affect
		// navigation.
		return historyFragment;
	}
	
	public void setHistoryFragment(ArrayList<Fragment> historyFragment) {
		// Replacing the list also affects delayed pruning Runnables that have not yet run, because
		// they read the field when they execute.
		this.historyFragment = historyFragment;
	}
	
	public boolean isConnected() {
		return isConnected;
	}
	
	public void setConnected(boolean connected) {
		this.isConnected = connected;
	}
}
