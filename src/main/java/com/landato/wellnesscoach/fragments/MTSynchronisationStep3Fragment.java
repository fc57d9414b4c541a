/*
 * Shows the Bluetooth devices found earlier and pairs them, either all in sequence or one device
 * by index. The host activity supplies the device list and the BLE manager through setters.
 * onActivityCreated then builds the views, takes the activity's content resolver and fills the
 * list. Pairing runs as a chain: each PairCallback result is posted to the UI thread and stored
 * through the content provider on success, and nextAction moves currentPair on until the list is
 * done. When a device reports user slots, a popup flow lets the user pick and edit one before
 * binding; otherwise the end of the chain opens the step 4 fragment.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.lifesense.ble.LsBleManager;
import com.lifesense.ble.PairCallback;
import com.lifesense.ble.bean.DeviceUserInfo;
import com.lifesense.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.adapters.MTSynchronisationAppareilsAdapter;
import com.landato.wellnesscoach.detections.MTDeviceContentProvider;
import com.landato.wellnesscoach.models.MTDevice;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;
import com.landato.wellnesscoach.views.MTEditUserInfosView;
import com.landato.wellnesscoach.views.MTPopupMessage;
import com.landato.wellnesscoach.views.MTPopupView;
import com.landato.wellnesscoach.views.MTUserInfosView;

import java.util.ArrayList;
import java.util.List;

/**
 * The pairing state lives in fields shared by the two pairing entry points, their callbacks and
 * the popup flow, so each of them reads flags the others set.
 */
public class MTSynchronisationStep3Fragment extends ListFragment {

	private MTMainActivity activity;
	/**
	 * True from the start of a pairing run until the hide fade of the pairing overlay ends; other
	 * code can read it through isSynchronisationOn().
	 */
	private boolean isSynchronisationOn = false;
	/**
	 * Set by the host through setmLsBleManager, and handed back to the activity once the overlay
	 * has been hidden.
	 */
	private LsBleManager mLsBleManager;
	private TextView synchronisationStep3NombreTextView;
	/**
	 * Rows shown in the list, built by reloadDatas from deviceInfoArray after dropping entries
	 * whose converted name is null or empty.
	 */
	private ArrayList<MTDevice> items;
	private MTSynchronisationAppareilsAdapter synchroAdapter;
	private LinearLayout synchronisationStep3AppareilsLayout;
	/**
	 * The devices to pair, stored by reference from setDeviceInfoArray; reloadDatas, pairActionAll
	 * and confirmAction reorder or shrink this same list, so the caller's list changes with it.
	 */
	private ArrayList<LsDeviceInfo> deviceInfoArray;
	private RelativeLayout syncrhonisationStep3PairView;
	private ProgressBar syncrhonisationStep3PairProgressBar;
	/**
	 * Index into deviceInfoArray of the device being paired in the pair-all chain; set to 0 when a
	 * run starts and increased by one in nextAction after each outcome.
	 */
	private int currentPair = 0;
	private TextView synchronisationStep3PairNumberTextView;
	/**
	 * Guards synchronisationAction: set false when a show or hide fade of the overlay starts and
	 * true when it ends, so taps during a fade are ignored.
	 */
	private boolean isClickable = true;
	/**
	 * Converted devices that paired successfully in the current run; recreated empty at each
	 * start.
	 */
	private ArrayList<MTDevice> pairedDeviceArray;
	/**
	 * User slots reported by the device through onDiscoverUserInfo; they are passed to the user
	 * selection view.
	 */
	private List<DeviceUserInfo> deUserInfos;
	/**
	 * Set when the device reports user slots. While it is set, a successful pair result does not
	 * advance the chain, and hiding the overlay does not open step 4, which leaves control to the
	 * popup flow.
	 */
	private boolean showDevicesInfos = false;
	/**
	 * True for the sequential run started from the devices button and false for a single-device
	 * run; nextAction uses it both for the progress value and to decide whether to continue.
	 */
	private boolean isPairAll = false;
	private ContentResolver contentResolver;
	/**
	 * One instance is reused for every insert; each insert puts the same fifteen keys, so the
	 * values of the previous device are overwritten.
	 */
	private ContentValues contentValues;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Order matters: construct binds the views that reloadDatas writes to, and initDetection
		// must run before any pairing result is stored; all three rely on activity, which onAttach
		// set.
		super.onActivityCreated(savedInstanceState);
		construct();
		initDetection();
		reloadDatas();
	}
	
	private void initDetection()
	{
		// This resolver is used only to insert paired devices through MTDeviceContentProvider.
		contentResolver = activity.getContentResolverSynchronisation();
		contentValues = new ContentValues();
	}

	/**
	 * Looks up each view of the layout once, scales it through MTUtils and sets its typeface; only
	 * the views touched later are kept in fields.
	 */
	private void construct() {

		initNavbar();

		TextView titleTf = (TextView) getView().findViewById(R.id.synchronisationStep3TitleTextView);
		MTUtils.scaleView(activity, titleTf, LayoutType.LinearLayout);
		titleTf.setTypeface(MTFonts.getOpenLight(activity));

		synchronisationStep3NombreTextView = (TextView) getView().findViewById(R.id.synchronisationStep3NombreTextView);
		MTUtils.scaleView(activity, synchronisationStep3NombreTextView, LayoutType.LinearLayout);
		synchronisationStep3NombreTextView.setTypeface(MTFonts.getOpenSemibold(activity));

		MTUtils.scaleView(activity, getListView(), LayoutType.LinearLayout);

		synchronisationStep3AppareilsLayout = (LinearLayout) getView().findViewById(
				R.id.synchronisationStep3AppareilsLayout);
		MTUtils.scaleView(activity, synchronisationStep3AppareilsLayout, LayoutType.LinearLayout);

		ImageView synchronisationStep3AppareilsImageView = (ImageView) getView().findViewById(
				R.id.synchronisationStep3AppareilsImageView);
		MTUtils.scaleView(activity, synchronisationStep3AppareilsImageView, LayoutType.LinearLayout);

		TextView synchronisationStep3AppareilsTextView = (TextView) getView().findViewById(
				R.id.synchronisationStep3AppareilsTextView);
		MTUtils.scaleView(activity, synchronisationStep3AppareilsTextView, LayoutType.LinearLayout);
		synchronisationStep3AppareilsTextView.setTypeface(MTFonts.getMisoBold(activity));

		syncrhonisationStep3PairView = (RelativeLayout) getView().findViewById(R.id.syncrhonisationStep3PairView);

		syncrhonisationStep3PairProgressBar = (ProgressBar) getView().findViewById(
				R.id.syncrhonisationStep3PairProgressBar);
		MTUtils.scaleView(activity, syncrhonisationStep3PairProgressBar, LayoutType.LinearLayout);
		// The bar runs from 0 to 100, so nextAction can set a percentage directly.
		syncrhonisationStep3PairProgressBar.setMax(100);
		syncrhonisationStep3PairProgressBar.setProgress(0);

		RelativeLayout synchronisationStep3PairCoeurLayout = (RelativeLayout) getView().findViewById(
				R.id.synchronisationStep3PairCoeurLayout);
		MTUtils.scaleView(activity, synchronisationStep3PairCoeurLayout, LayoutType.LinearLayout);

		ProgressBar synchronisationStep3PairLoader = (ProgressBar) getView().findViewById(
				R.id.synchronisationStep3PairLoader);
		MTUtils.scaleView(activity, synchronisationStep3PairLoader, LayoutType.RelativeLayout);

		TextView synchronisationStep3PairTextView = (TextView) getView().findViewById(
				R.id.synchronisationStep3PairTextView);
		MTUtils.scaleView(activity, synchronisationStep3PairTextView, LayoutType.LinearLayout);
		synchronisationStep3PairTextView.setTypeface(MTFonts.getOpenLight(activity));

		synchronisationStep3PairNumberTextView = (TextView) getView().findViewById(
				R.id.synchronisationStep3PairNumberTextView);
		MTUtils.scaleView(activity, synchronisationStep3PairNumberTextView, LayoutType.LinearLayout);
		synchronisationStep3PairNumberTextView.setTypeface(MTFonts.getOpenSemibold(activity));

		// The devices button starts a pair-all run.
		synchronisationStep3AppareilsLayout.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				synchronisationAction();
			}

		});

	}
	
	/**
	 * Starts pairing every listed device in turn; it returns early between the start and end of an
	 * overlay fade.
	 */
	private void synchronisationAction()
	{
		if (!isClickable)
		{
			return;
		}
		
		pairedDeviceArray = new ArrayList<MTDevice>();

		isSynchronisationOn = true;

		// Starting at 0 also lets pairActionAll do its one-time reordering.
		currentPair = 0;
		showPairView();
		pairActionAll();
		
	}

	/**
	 * One step of the pair-all chain: it pairs the device at currentPair and relies on the
	 * callback, or the catch block, to call nextAction, which calls back here for the next index.
	 */
	private void pairActionAll()
	{
		if (deviceInfoArray != null && deviceInfoArray.size() > 0)
		{
			showDevicesInfos = false;
			isPairAll = true;
			
			// the first device of these models is moved to the end of the list
			LsDeviceInfo deviceToMove = null;
			// Takes only the first entry whose device name equals one of the listed strings; any
			// later matches stay where they are.
			for (LsDeviceInfo deviceInfo : deviceInfoArray)
			{
				if (deviceInfo.getDeviceName().contentEquals("13220")
						|| deviceInfo.getDeviceName().contentEquals("13654")
						|| deviceInfo.getDeviceName().contentEquals("13655")
						|| deviceInfo.getDeviceName().contentEquals("13760")
						|| deviceInfo.getDeviceName().contentEquals("13894"))
				{
					deviceToMove = deviceInfo;
					break;
				}
			}
			
			// The move runs once, on the first step of the chain, so later steps keep the order
			// that the index walks through.
			if (deviceToMove != null && currentPair == 0)
			{
				deviceInfoArray.remove(deviceToMove);
				deviceInfoArray.add(deviceToMove);
			}
			
			// For example, with three devices and currentPair 1, the second entry is paired and
			// the label below shows position 2 of 3.
			MTDevice pairDevice = MTUtils.deviceInfoToAppareil(activity, deviceInfoArray.get(currentPair));

			// Stored devices whose id matches the device about to pair are deleted before pairing
			// starts, whatever the pairing outcome turns out to be.
			ArrayList<MTDevice> associatedAppareils = MTDeviceDAO.getAllAppareils(activity);
			if (associatedAppareils != null && associatedAppareils.size() > 0)
			{
				for (MTDevice device : associatedAppareils)
				{
					if (device.getId().contentEquals(pairDevice.getId()))
					{
						MTDeviceDAO.deleteDeviceWithId(activity, device.getId());
					}
				}
			}

			// The format gets the one-based position, the total count and the device name, in that
			// order.
			synchronisationStep3PairNumberTextView.setText(String.format(MTUtils.formatString(getResources().getString(
					R.string.appareil_numero)), currentPair + 1, deviceInfoArray.size(), pairDevice.getNom()));
			
			Log.v("BluetoothDetection", "start pairing : " + pairDevice.getNom());

			try
			{

				// Failure, success without user slots and the catch below all end by calling
				// nextAction; a report of user slots pauses the chain instead.
				mLsBleManager.startPairing(deviceInfoArray.get(currentPair), new PairCallback()
				{

					@Override
					public void onDiscoverUserInfo(final List userInfoList)
					{
						// The flag and the list are set before posting, so a success result posted
						// after this sees the flag and leaves advancing to the popup flow.
						showDevicesInfos = true;

						deUserInfos = userInfoList;
						
						activity.runOnUiThread(new Runnable()
						{
							
							@Override
							public void run()
							{
								Log.v("BluetoothDetection", "pairing for easy view");
								showDevicesInfos();
							}
						});
					}

					@Override
					public void onPairResults(final LsDeviceInfo deviceInfo, int pairState)
					{
						// Any non-zero state counts as a failure: nothing is stored and the chain
						// moves on to the next device.
						if (pairState != 0)
						{
							activity.runOnUiThread(new Runnable()
							{
								
								@Override
								public void run()
								{
									Log.v("BluetoothDetection", "pairing failed");
									nextAction();
								}
							});
							
							return;
						}
						if (pairState == 0)
						{
							activity.runOnUiThread(new Runnable()
							{
								
								@Override
								public void run()
								{
									Log.v("BluetoothDetection", "pairing ok");
									//update values
									contentValues.put("device_name", deviceInfo.getDeviceName());
									contentValues.put("device_brocastID", deviceInfo.getBroadcastID());
									contentValues.put("firmware_version", deviceInfo.getFirmwareVersion());
									contentValues.put("hardware_version", deviceInfo.getHardwareVersion());
									contentValues.put("device_id", deviceInfo.getDeviceId());
									contentValues.put("manufacture_name", deviceInfo.getManufactureName());
									contentValues.put("device_modelnumber", deviceInfo.getModelNumber());
									contentValues.put("device_password", deviceInfo.getPassword());
									contentValues.put("device_sn", deviceInfo.getDeviceSn());
									contentValues.put("software_version", deviceInfo.getSoftwareVersion());
									contentValues.put("device_systemID", deviceInfo.getSystemId());
									contentValues.put("device_type", deviceInfo.getDeviceType());
									contentValues.put("user_number", deviceInfo.getDeviceUserNumber());
									contentValues.put("max_user_number", deviceInfo.getMaxUserQuantity());
									contentValues.put("protocol_type", deviceInfo
											.getProtocolType());
									// Inserting at CONTENT_URI stores the paired device's fields
									// under the column keys put above.
									contentResolver.insert(MTDeviceContentProvider.CONTENT_URI,
											contentValues);
									
									//count one more synchronised device
									int deviceSync = MTUtils.getSharedPreferenceValueInt(activity, "devices_sync") + 1;						
									// Only the pair-all path updates this counter; pairAction
									// stores the device without it.
									MTUtils.setSharedPreferenceValue(activity, "devices_sync", deviceSync);											
									
									MTDevice device = MTUtils.deviceInfoToAppareil(activity, deviceInfo);
									pairedDeviceArray.add(device);
									
									Log.v("BluetoothDetection", "pairing success : " + device.getNom());

									// When user slots were reported the chain stops here;
									// confirmAction clears the flag, so a later success result
									// continues it.
									if (!showDevicesInfos)
									{
										nextAction();
									}
								}
							});
						}
					}

				});
			}
			catch (Exception e)
			{
				// A pairing that throws when it starts, for example because mLsBleManager is null,
				// is treated like a failed one, so the chain still moves on.
				nextAction();
				Log.e("WellnessCoach", "exception", e);
			}
		}
	}

	/**
	 * Pairs only the device at index, with the same storage steps as the pair-all chain; isPairAll
	 * is false, so nextAction ends the run after this one device. index must lie within
	 * deviceInfoArray, whose order matches the list rows after reloadDatas.
	 */
	public void pairAction(int index)
	{
		showDevicesInfos = false;
		
		pairedDeviceArray = new ArrayList<MTDevice>();

		isSynchronisationOn = true;

		if (deviceInfoArray != null && deviceInfoArray.size() > 0)
		{
			// Unlike synchronisationAction, this path does not check isClickable.
			showPairView();

			isPairAll = false;

			MTDevice pairDevice = MTUtils.deviceInfoToAppareil(activity, deviceInfoArray.get(index));

			ArrayList<MTDevice> associatedAppareils = MTDeviceDAO.getAllAppareils(activity);
			if (associatedAppareils != null && associatedAppareils.size() > 0)
			{
				for (MTDevice device : associatedAppareils)
				{
					if (device.getId().contentEquals(pairDevice.getId()))
					{
						MTDeviceDAO.deleteDeviceWithId(activity, device.getId());
					}
				}
			}

			// A single-device run always shows position 1 of 1.
			synchronisationStep3PairNumberTextView.setText(String.format(MTUtils.formatString(getResources().getString(
					R.string.appareil_numero)), 1, 1, pairDevice.getNom()));
			
			Log.v("BluetoothDetection", "start pairing : " + pairDevice.getNom());

			try
			{
				mLsBleManager.startPairing(deviceInfoArray.get(index), new PairCallback()
				{
					@Override
					public void onDiscoverUserInfo(final List userInfoComp)
					{
						// As in the pair-all chain, the flag is set before posting so that a later
						// success result does not call nextAction.
						showDevicesInfos = true;

						deUserInfos = userInfoComp;

						activity.runOnUiThread(new Runnable()
						{
							
							@Override
							public void run()
							{
								Log.v("BluetoothDetection", "pairing for easy view");
								showDevicesInfos();
							}
						});

					}
	
					@Override
					public void onPairResults(final LsDeviceInfo deviceInfo, int pairState)
					{
						// Any non-zero state ends the single run through nextAction without
						// storing anything.
						if (pairState != 0)
						{
							activity.runOnUiThread(new Runnable()
							{
								
								@Override
								public void run()
								{
									Log.v("BluetoothDetection", "pairing failed");
									nextAction();
								}
							});
							return;
						}
						if (pairState == 0)
						{
							activity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									Log.v("BluetoothDetection", "pairing ok");

									//update values
									contentValues.put("device_name", deviceInfo.getDeviceName());
									contentValues.put("device_brocastID", deviceInfo.getBroadcastID());
									contentValues.put("firmware_version", deviceInfo.getFirmwareVersion());
									contentValues.put("hardware_version", deviceInfo.getHardwareVersion());
									contentValues.put("device_id", deviceInfo.getDeviceId());
									contentValues.put("manufacture_name", deviceInfo.getManufactureName());
									contentValues.put("device_modelnumber", deviceInfo.getModelNumber());
									contentValues.put("device_password", deviceInfo.getPassword());
									contentValues.put("device_sn", deviceInfo.getDeviceSn());
									contentValues.put("software_version", deviceInfo.getSoftwareVersion());
									contentValues.put("device_systemID", deviceInfo.getSystemId());
									contentValues.put("device_type", deviceInfo.getDeviceType());
									contentValues.put("user_number", deviceInfo.getDeviceUserNumber());
									contentValues.put("max_user_number", deviceInfo.getMaxUserQuantity());
									contentValues.put("protocol_type", deviceInfo
											.getProtocolType());
									contentResolver.insert(MTDeviceContentProvider.CONTENT_URI,
											contentValues);

									MTDevice device = MTUtils.deviceInfoToAppareil(activity, deviceInfo);
									pairedDeviceArray.add(device);
									
									Log.v("BluetoothDetection", "pairing success : " + device.getNom());

									// With user slots reported, the run ends only after
									// confirmAction and a later success result.
									if (!showDevicesInfos)
									{
										nextAction();
									}
								}
							});
						}
					}
				});
			}
			catch (Exception e)
			{
				// A start that throws ends the single run just as a failure does.
				nextAction();
				Log.e("WellnessCoach", "exception", e);
			}
		}
	}

	/**
	 * Moves the chain on after any outcome and updates the bar. In a pair-all run over 3 devices,
	 * the first call makes currentPair 1 and sets 100 * 1 / 3 = 33, then 66, then 100, and the run
	 * ends. A single run always sets 100 / 1 = 100 and ends.
	 */
	private void nextAction()
	{
		currentPair++;

		int totalProgress = isPairAll ? 100 * currentPair : 100;
		int progressBarMax = isPairAll ? deviceInfoArray.size() : 1;
		int currentProgress = totalProgress / progressBarMax;

		syncrhonisationStep3PairProgressBar.setProgress(currentProgress);

		// The size is read again on each call because confirmAction may have cut the list to one
		// entry. After that cut, currentPair goes from 0 to 1, which is not below the size of 1,
		// so the run ends.
		if (deviceInfoArray.size() > currentPair && isPairAll)
		{
			pairActionAll();
		}
		else
		{
			endPairAction();
		}
	}

	/**
	 * Fades the pairing overlay in and blocks the devices button for the length of the fade.
	 */
	private void showPairView()
	{
		syncrhonisationStep3PairView.setVisibility(View.VISIBLE);

		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_animation_show);
		syncrhonisationStep3PairView.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation animation)
			{
				isClickable = true;
			}

			public void onAnimationRepeat(Animation animation)
			{

			}

			public void onAnimationStart(Animation animation)
			{
				syncrhonisationStep3PairView.setVisibility(View.VISIBLE);
				isClickable = false;
			}
		});
	}

	/**
	 * Fades the overlay out. Only when the fade ends is the view gone, the run marked finished and
	 * the BLE manager handed back to the activity. Step 4 opens unless user slots were reported,
	 * in which case the popup opened by showDevicesInfos takes over.
	 */
	private void hidePairView()
	{
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_animation_hide);
		syncrhonisationStep3PairView.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation animation)
			{
				syncrhonisationStep3PairView.setVisibility(View.GONE);
				isClickable = true;

				isSynchronisationOn = false;
				
				activity.setmLsBleManager(mLsBleManager);

				if (!showDevicesInfos)
				{
					MTSynchronisationStep4Fragment fragmentToShow = new MTSynchronisationStep4Fragment();
					activity.pushFragment(fragmentToShow, true);
				}
			}

			public void onAnimationRepeat(Animation animation)
			{

			}

			public void onAnimationStart(Animation animation)
			{
				isClickable = false;
			}
		});
	}

	/**
	 * Every end of a run, single or pair-all, passes through here.
	 */
	private void endPairAction()
	{
		hidePairView();
	}

	/**
	 * Hides the overlay, which does not open step 4 because showDevicesInfos is set, and shows an
	 * explanation popup. Its positive button replaces the popup with a list of deUserInfos, and
	 * picking an entry leads on to selectDeviceInfo; the negative action does nothing.
	 */
	private void showDevicesInfos()
	{
		hidePairView();

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		MTPopupMessage popup = new MTPopupMessage(activity, getResources().getString(R.string.attribution_user),
				getResources().getString(R.string.attribution_user_details), "",
				getResources().getString(R.string.suivant), false, false);
		popup.setLayoutParams(layoutParams);
		popup.setOnPopupListener(new MTPopupView.MTPopupListener()
		{
			public void negativeAction(MTPopupView popup)
			{

			}

			public void positiveAction(MTPopupView popup)
			{
				LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				MTUserInfosView infoView = new MTUserInfosView(activity, deUserInfos);
				infoView.setLayoutParams(layoutParams);
				activity.hidePopup(true, infoView);

				infoView.setUserInfoListener(new MTUserInfosView.MTUserInfoListener()
				{

					@Override
					public void selectionAction(DeviceUserInfo deUserInfo)
					{
						selectDeviceInfo(deUserInfo);
					}
				});

			}
		});
		activity.showPopup(popup);
	}

	/**
	 * Replaces the user list with an edit view for the chosen slot; confirming binds the slot on
	 * the device, and cancelling does nothing.
	 */
	private void selectDeviceInfo(DeviceUserInfo deUserInfo)
	{
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		MTEditUserInfosView infoView = new MTEditUserInfosView(activity, deUserInfo);
		infoView.setLayoutParams(layoutParams);
		activity.hidePopup(true, infoView);

		infoView.setOnEditUserInfosListener(new MTEditUserInfosView.MTEditUserInfoListener()
		{
			@Override
			public void cancelAction(MTEditUserInfosView view)
			{

			}

			@Override
			public void confirmAction(DeviceUserInfo deUserInfo)
			{
				
				// keep only the first device of these models
				LsDeviceInfo deviceToMove = null;
				for (LsDeviceInfo deviceInfo : deviceInfoArray)
				{
					if (deviceInfo.getDeviceName().contentEquals("13220")
							|| deviceInfo.getDeviceName().contentEquals("13654")
							|| deviceInfo.getDeviceName().contentEquals("13655")
							|| deviceInfo.getDeviceName().contentEquals("13760")
							|| deviceInfo.getDeviceName().contentEquals("13894"))
					{
						deviceToMove = deviceInfo;
						break;
					}
				}
				
				// If no entry matches, the list stays whole, but currentPair is still reset to 0,
				// so the next nextAction in a pair-all run moves on to index 1.
				if (deviceToMove != null)
				{
					deviceInfoArray.clear();
					deviceInfoArray.add(deviceToMove);
				}
				
				currentPair = 0;

				MTDevice device = MTUtils.deviceInfoToAppareil(activity, deviceInfoArray.get(currentPair));

				synchronisationStep3PairNumberTextView.setText(String.format(MTUtils.formatString(getResources()
						.getString(R.string.appareil_numero)), 1, 1, device.getNom()));

				showDevicesInfos = false;

				showPairView();

				// The overlay is shown again before binding, so the run looks in progress; the
				// user number and name come from the confirmed object.
				mLsBleManager.bindDeviceUser(deUserInfo.getUserNumber(), deUserInfo.getUserName());
			}
		});
	}

	/**
	 * Builds the list rows from deviceInfoArray and removes from that list every device whose
	 * converted name is null or empty. Both lists keep their order, so an index into the rows is
	 * also an index into deviceInfoArray.
	 */
	private void reloadDatas()
	{

		items = new ArrayList<MTDevice>();
		ArrayList<LsDeviceInfo> removedDevices = new ArrayList<LsDeviceInfo>();
		if (deviceInfoArray != null && deviceInfoArray.size() > 0)
		{
			for (LsDeviceInfo deviceInfo : deviceInfoArray)
			{
				MTDevice device = MTUtils.deviceInfoToAppareil(activity, deviceInfo);
				if (device.getNom() != null && device.getNom().length() > 0)
				{
					items.add(device);
				}
				else
				{
					removedDevices.add(deviceInfo);
				}
			}

			// Removal happens after the loop because removing from a list during a for-each over
			// it throws ConcurrentModificationException.
			if (removedDevices != null && removedDevices.size() > 0)
			{
				for (LsDeviceInfo deviceInfo : removedDevices)
				{
					deviceInfoArray.remove(deviceInfo);
				}
			}

			// The list height grows with the item count: three devices give 3 ×
			// getRatioForHeight(activity, 100), with a scaled top margin of 20.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					items.size() * MTUtils.getRatioForHeight(activity, 100));
			params.setMargins(0, MTUtils.getRatioForHeight(activity, 20), 0, 0);
			getListView().setLayoutParams(params);
			getListView().setPadding(MTUtils.getValueInDP(activity, 10), 0, MTUtils.getValueInDP(activity, 10), 0);
			getListView().setDividerHeight(0);
			// With one device the singular string is used; with more than one, the plural.
			synchronisationStep3NombreTextView.setText(items.size() + " "
					+ (items.size() > 1 ? getResources().getString(R.string.appareils_trouves) : getResources()
							.getString(R.string.appareil_trouve)));

			synchroAdapter = new MTSynchronisationAppareilsAdapter(activity,
					R.layout.adapter_synchronisation_appareils, items, true, this);
			getListView().setAdapter(synchroAdapter);
			synchroAdapter.notifyDataSetChanged();

			synchronisationStep3AppareilsLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			// Here items is always empty, so the text reads 0 followed by the singular string, and
			// the devices button is hidden.
			synchronisationStep3NombreTextView.setText(items.size() + " "
					+ (items.size() > 1 ? getResources().getString(R.string.appareils_trouves) : getResources()
							.getString(R.string.appareil_trouve)));
			synchronisationStep3AppareilsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Switches the activity to its default nav bar with the menu icon. The bar height and the main
	 * frame's top margin use the same scaled value of 54, so the content starts right under the
	 * bar.
	 */
	public void initNavbar()
	{
		activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
		activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);

		activity.getNavMenuImageView().setVisibility(View.VISIBLE);
		activity.getNavBackButtonLayout().setVisibility(View.GONE);

		activity.getNavDefaultBackButtonLayout().setVisibility(View.VISIBLE);
		activity.getNavDefaultBackTextView().setVisibility(View.GONE);

		// Both casts need RelativeLayout.LayoutParams, or a ClassCastException is thrown.
		LayoutParams navbarParam1 = (LayoutParams) activity.getNavLayoutParent().getLayoutParams();
		navbarParam1.height = MTUtils.getRatioForHeight(activity, 54);

		LayoutParams navbarParam2 = (LayoutParams) activity.getMainFrame().getLayoutParams();
		navbarParam2.topMargin = MTUtils.getRatioForHeight(activity, 54);
	}

	public boolean isSynchronisationOn()
	{
		return isSynchronisationOn;
	}

	public void setSynchronisationOn(boolean isSynchronisationOn)
	{
		this.isSynchronisationOn = isSynchronisationOn;
	}

	public LsBleManager getmLsBleManager()
	{
		return mLsBleManager;
	}

	/**
	 * Must be set before any pairing starts; bindDeviceUser in confirmAction is called outside any
	 * try block.
	 */
	public void setmLsBleManager(LsBleManager mLsBleManager)
	{
		this.mLsBleManager = mLsBleManager;
	}

	public ArrayList<LsDeviceInfo> getDeviceInfoArray()
	{
		return deviceInfoArray;
	}

	/**
	 * Must be called before onActivityCreated: reloadDatas reads the list there and shows the
	 * empty state when it is null.
	 */
	public void setDeviceInfoArray(ArrayList<LsDeviceInfo> deviceInfoArray)
	{
		this.deviceInfoArray = deviceInfoArray;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// The cast throws ClassCastException if the host is not MTMainActivity; every later step
		// uses this field.
		this.activity = (MTMainActivity) activity;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent; the fragment manager attaches the returned view.
		return inflater.inflate(R.layout.fragment_synchronisation_step_3, null);
	}

}
