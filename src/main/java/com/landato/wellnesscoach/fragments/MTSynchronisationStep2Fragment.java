/*
 * Runs a timed Bluetooth scan for nearby scale devices and then sends the user either to the next
 * pairing step or to an error screen. Each resume starts a SearchTask timer and calls
 * initDetection, which resets deviceInfoArray, sets up the shared LsBleManager with the user's
 * body profile and starts the search. Scan results are added to deviceInfoArray on the UI thread,
 * one entry per device name. When the timer ends, the search is stopped and the collected list
 * decides which fragment is pushed. onPause cancels the timer and stops the search.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lifesense.ble.LsBleManager;
import com.lifesense.ble.SearchCallback;
import com.lifesense.ble.bean.LsDeviceInfo;
import com.lifesense.ble.bean.SexType;
import com.lifesense.ble.bean.UnitType;
import com.lifesense.ble.bean.WeightUserInfo;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTDevice;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTSynchronisationInfoView;

import java.util.ArrayList;

public class MTSynchronisationStep2Fragment extends Fragment
{
	/**
	 * Timer that ends the scan window. It is recreated on every onResume and is null until the
	 * first resume.
	 */
	public SearchTask	searchTask;

	private MTMainActivity activity;
	
	/**
	 * The most recently added new device from the scan callback.
	 */
	protected LsDeviceInfo mDevice;
	/**
	 * Either the manager borrowed from the activity or one created in initDetection. Set on every
	 * resume and read by onPause and onPostExecute.
	 */
	private LsBleManager mLsBleManager;
	
	/**
	 * Devices found in the current scan pass, one per non-empty name. initDetection replaces it
	 * with a new list, so results from an earlier pass are discarded.
	 */
	private ArrayList<LsDeviceInfo> deviceInfoArray;
	
	/**
	 * Length of the scan window in milliseconds, used by SystemClock.sleep. 12000 gives about 12
	 * seconds.
	 */
	private final int			TIME_MAX					= 12000;
	
	
	/**
	 * Needs getView() to be non-null, so it is only called from onActivityCreated, after
	 * onCreateView has inflated the layout.
	 */
	private void construct()
	{
		//Init navbar
		initNavbar();
		
		//Titre
		TextView synchronisationStep2TitleTextView = (TextView) getView().findViewById(R.id.synchronisationStep2TitleTextView);
		MTUtils.scaleView(activity, synchronisationStep2TitleTextView, MTUtils.LayoutType.LinearLayout);
		synchronisationStep2TitleTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		//Description
		LinearLayout synchronisationStep2DescriptionLayout = (LinearLayout) getView().findViewById(R.id.synchronisationStep2DescriptionLayout);
		MTUtils.scaleView(activity, synchronisationStep2DescriptionLayout, MTUtils.LayoutType.LinearLayout);
		
		TextView synchronisationStep2DescriptionTextView = (TextView) getView().findViewById(R.id.synchronisationStep2DescriptionTextView);
		MTUtils.scaleView(activity, synchronisationStep2DescriptionTextView, MTUtils.LayoutType.LinearLayout);
		synchronisationStep2DescriptionTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		ImageButton synchronisationStep2InfoButton = (ImageButton) getView().findViewById(R.id.synchronisationStep2InfoButton);
		MTUtils.scaleView(activity, synchronisationStep2InfoButton, MTUtils.LayoutType.LinearLayout);
		
		//Loader
		View synchronisationStep2SeparatorView = (View) getView().findViewById(R.id.synchronisationStep2SeparatorView);
		MTUtils.scaleView(activity, synchronisationStep2SeparatorView, MTUtils.LayoutType.LinearLayout);
		
		RelativeLayout synchronisationStep2CoeurLayout = (RelativeLayout) getView().findViewById(R.id.synchronisationStep2CoeurLayout);
		MTUtils.scaleView(activity, synchronisationStep2CoeurLayout, MTUtils.LayoutType.LinearLayout);
		
		ProgressBar synchronisationStep2Loader = (ProgressBar) getView().findViewById(R.id.synchronisationStep2Loader);
		MTUtils.scaleView(activity, synchronisationStep2Loader, MTUtils.LayoutType.RelativeLayout);
		
		TextView synchronisationStep2RechercherTextView = (TextView) getView().findViewById(R.id.synchronisationStep2RechercherTextView);
		MTUtils.scaleView(activity, synchronisationStep2RechercherTextView, MTUtils.LayoutType.LinearLayout);
		synchronisationStep2RechercherTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		
		//Listener
		synchronisationStep2InfoButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				popupAction();
			}
		});
	}
	
	/**
	 * Linear scan of deviceInfoArray by exact device name. A null or empty name always returns
	 * false, so the scan callback appends every nameless result, even repeated ones.
	 */
	private boolean deviceExists(String name)
	{
		if (name == null || name.length() == 0)
			return false;
		
		if (deviceInfoArray != null && deviceInfoArray.size() > 0)
		{
			for (int i=0; i<deviceInfoArray.size(); i++)
			{
				if (deviceInfoArray.get(i) != null && deviceInfoArray.get(i).getDeviceName() != null && deviceInfoArray.get(i).getDeviceName().equals(name))
				{
					return true;
				}
			}
		}
		else
		{
			return false;
		}
		
		return false;
	}
	
	private SearchCallback mLsScanCallback = new SearchCallback()
	{
		
        @Override
        public void onSearchResults(final LsDeviceInfo lsDevice)
        {
			// The result is posted to the UI thread, so deviceInfoArray is only changed on that
			// thread and not on the thread that delivers the callback.
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Log.v("BluetoothDetection", "Detecting device " + lsDevice.getDeviceName());
					
					// Skips a device whose name is already in the list, so repeated broadcasts
					// from one scale count only once.
					if (deviceExists(lsDevice.getDeviceName()) == false)
					{
						mDevice = lsDevice;
						deviceInfoArray.add(mDevice);
					}
				}
			});
        }
	};

	
	private void initDetection()
	{
		deviceInfoArray = new ArrayList<>();
		
		// Reuses the activity's manager when it has one. Otherwise a new manager is created and
		// initialized with the application context, not the fragment's activity.
		if (activity.getmLsBleManager() != null)
			mLsBleManager = activity.getmLsBleManager();
		else
		{
			mLsBleManager = LsBleManager.newInstance();
			mLsBleManager.initialize(activity.getApplicationContext());
		}
		
		// The data receive service is stopped before the search starts.
		mLsBleManager.stopDataReceiveService();
		WeightUserInfo weightUserInfo = new WeightUserInfo();
		weightUserInfo.setAge(activity.getUser().getAge());
		// The user's size is divided by 100, so 175 becomes 1.75f.
		weightUserInfo.setHeight((float)activity.getUser().getSize() / 100f);
		
		SexType sex = SexType.FEMALE;
		// Only the exact string "M" selects MALE. Any other value keeps the FEMALE default.
		if (activity.getUser().getGender().contentEquals("M"))
			sex = SexType.MALE;
		
		weightUserInfo.setSex(sex);
		
		weightUserInfo.setUnit(UnitType.UNIT_KG);
		weightUserInfo.setWaistline((float)activity.getUser().getWaist());
		weightUserInfo.setAthlete(true);
		weightUserInfo.setAthleteActivityLevel(2);
		weightUserInfo.setProductUserNumber(2);
		
		mLsBleManager.setProductUserInfo(weightUserInfo);
		// The scan filters come from MTUtils. Results arrive in mLsScanCallback until stopSearch
		// is called in onPause or onPostExecute.
		mLsBleManager.searchLsDevice(mLsScanCallback, MTUtils.getScanDeviceList(), MTUtils.getBroadcastType());
	}
	
	public void cancelTask()
	{
		// Null-safe, because searchTask is only created in onResume.
		if (searchTask != null)
		{
			searchTask.cancel(true);
			
		}
	}
	
	private void popupAction()
	{
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		MTSynchronisationInfoView pv = new MTSynchronisationInfoView(activity);
		pv.setLayoutParams(layoutParams);
		
		activity.showPopup(pv);
	}
	
	public SearchTask getSearchTask()
	{
		return searchTask;
	}
	
	public void initNavbar()
	{
		activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
		activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
		activity.getNavMenuImageView().setVisibility(View.VISIBLE);
		activity.getNavBackButtonLayout().setVisibility(View.GONE);
		activity.getNavDefaultBackButtonLayout().setVisibility(View.VISIBLE);
		activity.getNavDefaultBackTextView().setVisibility(View.GONE);
		((RelativeLayout.LayoutParams) activity.getNavLayoutParent().getLayoutParams()).height = MTUtils.getRatioForHeight(activity, 54);
		((RelativeLayout.LayoutParams) activity.getMainFrame().getLayoutParams()).topMargin = MTUtils.getRatioForHeight(activity, 54);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		construct();
	}

	@Override
	public void onActivityResult(int arg0, int arg1, Intent arg2)
	{
		super.onActivityResult(arg0, arg1, arg2);
	}
	
	@Override
	public void onAttach(Activity arg0)
	{
		super.onAttach(arg0);
		
		activity = (MTMainActivity) arg0;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return (inflater.inflate(R.layout.fragment_synchronisation_step_2, null));
	}
	
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
	}
	
	public void onLoaderReset(Loader<Cursor> loader)
	{
	}
	
	@Override
	public void onPause()
	{
		cancelTask();
		mLsBleManager.stopSearch();
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// A new timer is started before detection is initialised, so each resume gets a full
		// TIME_MAX window.
		searchTask = new SearchTask();
		searchTask.startTask();
		
		initDetection();
	}
	
	public void setSearchTask(SearchTask searchTask)
	{
		this.searchTask = searchTask;
	}
	
	
	private class SearchTask extends MTAsyncTask
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				SystemClock.sleep(TIME_MAX);
			}
			catch (Exception e)
			{
				Log.e("WellnessCoach", "exception", e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			// The search is stopped first, so no callbacks add to deviceInfoArray while it is
			// converted.
			mLsBleManager.stopSearch();

			ArrayList<MTDevice> devices = new ArrayList<MTDevice>();
			
			if (deviceInfoArray != null && deviceInfoArray.size()>0)
			{
				for (LsDeviceInfo deviceInfo:deviceInfoArray)
				{
					MTDevice device = MTUtils.deviceInfoToAppareil(activity, deviceInfo);
					
					// A device counts only if its converted MTDevice has a non-empty name. Those
					// named devices decide which screen follows.
					if (device.getNom() != null && device.getNom().length() > 0)
                        devices.add(MTUtils.deviceInfoToAppareil(activity, deviceInfo));
				}
			}
			
			// getActivity() is checked so nothing is pushed once the fragment has been detached
			// before the timer ends.
			if (getActivity() != null && devices != null && devices.size() > 0)
			{
				MTSynchronisationStep3Fragment synchronisationStep3Fragment = new MTSynchronisationStep3Fragment();
				
				// Step 3 receives deviceInfoArray itself and the same manager, so it can keep
				// using the scan results and the Bluetooth session.
				synchronisationStep3Fragment.setDeviceInfoArray(deviceInfoArray);
				synchronisationStep3Fragment.setmLsBleManager(mLsBleManager);
				activity.pushFragment(synchronisationStep3Fragment, true);
			}
			else if (getActivity() != null)
			{
				MTSynchronisationStepErrorFragment synchroErrorFragment = new MTSynchronisationStepErrorFragment();

				activity.pushFragment(synchroErrorFragment, true);
			}
		}
	}
}
