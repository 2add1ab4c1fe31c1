/*
 * Shows notification switches in one list: three fixed rows (anti-lost alert, calls, SMS) followed
 * by one row for each installed non-system app. init creates empty lists and an adapter bound to
 * the personal-app list, and onViewCreated fills that list from the PackageManager and refreshes
 * the view. Each row map holds an icon, a label, a package name and a Boolean switch state under
 * the VIEW_ITEM_* keys. Turning a switch changes and saves shared state at once: the IgnoreList
 * and BlockList singletons, the ZeService call and SMS services, or the anti-lost preferences.
 */
package com.teldalia.zeround2.fragment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.BlockList;
import com.teldalia.zeround2.Utility.IgnoreList;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.activity.MainActivity;
import com.teldalia.zeround2.bluetooth.AlertSettingReadWriter;
import com.teldalia.zeround2.bluetooth.LocalPxpFmpController;
import com.teldalia.zeround2.service.ZeService;
import com.mediatek.wearable.WearableManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The Class CommunityFragment.
 */
public class CommunityFragment extends BaseFragment{
	
	/** The Constant DISCONNECT_WARNING_PREFERENCE. */
	public static final String DISCONNECT_WARNING_PREFERENCE = "disconnect_warning_preference";
	/** The Constant VIEW_ITEM_CHECKBOX. */
	private static final String VIEW_ITEM_CHECKBOX = "package_switch";
	/** The Constant VIEW_ITEM_ICON. */
	private static final String VIEW_ITEM_ICON = "package_icon";
	/** The Constant VIEW_ITEM_INDEX. */
	private static final String VIEW_ITEM_INDEX = "item_index";
	/** The Constant VIEW_ITEM_NAME. */
	private static final String VIEW_ITEM_NAME = "package_name";
	/** The Constant VIEW_ITEM_TEXT. */
	private static final String VIEW_ITEM_TEXT = "package_text";
	/** The main activity. */
	private MainActivity mainActivity;
	/** The tag. */
	private final String TAG = CommunityFragment.class.getSimpleName();

	/** The list_notifications. */
	private ListView list_notifications = null;

	/** The adapter. */
	private MyAdapter adapter = null;

	/** The strings. */
	private String[] strings = { "1" };

	/** The m personal app list. */
	private List<Map<String, Object>> mPersonalAppList = null;
	/** The m block app list and the m system app list. */
	private List<Map<String, Object>> mBlockAppList = null, mSystemAppList = null;

	/** The listener. */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// getItem returns null, so a row tap only redraws the list; the switches react through
			// their own click listeners set in getView.
			adapter.notifyDataSetChanged();
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View newLayout = inflater.inflate(R.layout.fragment_community,
				container, false);

		init(newLayout);
		return newLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Runs after init has made the adapter and lists, so the filled list is shown by the
		// refresh that follows.
		loadPackageList();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Inits the.
	 *
	 * @param newLayout the new layout
	 */
	private void init(View newLayout) {
		// The host must be a MainActivity; the cast fails otherwise, and loadPackageList later
		// passes the app list to it.
		mainActivity = (MainActivity) getActivity();
		
		mPersonalAppList = new ArrayList<Map<String, Object>>();
		mBlockAppList = new ArrayList<Map<String, Object>>();
		mSystemAppList = new ArrayList<Map<String, Object>>();

		list_notifications = (ListView) newLayout
				.findViewById(R.id.list_notifications);

		// The adapter keeps this same list object, so rows added by loadPackageList show up after
		// notifyDataSetChanged without a new adapter.
		adapter = new MyAdapter(getActivity(), mPersonalAppList);
		list_notifications.setAdapter(adapter);
		list_notifications.setOnItemClickListener(listener);
		// The anti-lost row's starting state comes from the stored preference, not from the
		// device.
		adapter.SetAnti(MySharedPreferences.GetAntiLost());
	}


	private synchronized void loadPackageList() {
		// The three sets are read once before the loop; isSystemApp may still add to the ignore
		// list during the loop.
		HashSet<String> ignoreList = IgnoreList.getInstance().getIgnoreList();
		HashSet<CharSequence> blockList = BlockList.getInstance().getBlockList();
		HashSet<String> exclusionList = IgnoreList.getInstance().getExclusionList();

		//Get a list of all installed apps (applications installed on the phone)
		List<PackageInfo> packagelist = this.getActivity().getPackageManager().getInstalledPackages(0);
		for (PackageInfo pn : packagelist) {
			//Apps to the list that are not in the exclusionList
			if (pn != null && !exclusionList.contains(pn.packageName)) {
				//Map of information to add to list
				Map<String, Object> item = new HashMap<String, Object>();

				// isSystemApp also records each system package in the ignore list; system apps go
				// into mSystemAppList as empty maps and get no row.
				if (!this.isSystemApp(pn.applicationInfo)) {
					//add item to list
					Drawable d = getActivity().getPackageManager().getApplicationIcon(pn.applicationInfo);
					item.put(VIEW_ITEM_ICON, d);
					//Get name application
					String labelName = getActivity().getPackageManager()
							.getApplicationLabel(pn.applicationInfo).toString();
					item.put(VIEW_ITEM_TEXT, labelName);
					item.put(VIEW_ITEM_NAME, pn.packageName);
					// A switch is on only if the package is in neither the ignore list nor the
					// block list.
					item.put(VIEW_ITEM_CHECKBOX, !ignoreList.contains(pn.packageName)
							&& !blockList.contains(pn.packageName));

					mPersonalAppList.add(item);
				} else {
					mSystemAppList.add(item);
				}
			}
		}
		// MainActivity is given the same list object, so later switch changes to its maps are
		// visible there as well.
		mainActivity.setPersonalAppList(mPersonalAppList);
		Log.i(TAG, "loadPackageList(), PersonalAppList="+mPersonalAppList);
	}

	/**
	 * Sorts the package lists by application label.
	 */
	private synchronized void sortPackageList() {
		// Both lists are sorted in place by label, ignoring case.
		Comparator<Map<String, Object>> comparator = new PackageItemComparator();
		if (mPersonalAppList != null) {
			Collections.sort(mPersonalAppList, comparator);
		}
		if (mSystemAppList != null) {
			Collections.sort(mSystemAppList, comparator);
		}
		Log.i(TAG, "sortPackageList(), PersonalAppList="+mPersonalAppList);
	}

	/**
	 * Checks if is system app.
	 *
	 * @param applicationInfo the application info
	 * @return true, if is system app
	 */
	public static boolean isSystemApp(ApplicationInfo applicationInfo) {
		// True for preinstalled apps and for updates to them; for example, a package with only
		// FLAG_UPDATED_SYSTEM_APP set still counts as a system app.
		boolean isSystemApp = (applicationInfo
				.flags & ApplicationInfo.FLAG_SYSTEM) != 0
				|| (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
		
		// Adds to the ignore list only in memory; nothing here calls saveIgnoreList.
		if(isSystemApp){
			IgnoreList.getInstance().addIgnoreItem(applicationInfo.packageName);
		}
		return isSystemApp;
	}
	/**
	 * The Class MyAdapter.
	 */
	class MyAdapter extends BaseAdapter {

		/** The context. */
		private Context context = null;
		
		/** The my inflater. */
		private LayoutInflater myInflater;
		
		/** The list. */
		private List<Map<String, Object>> list;
		
		/** The b open. */
		private boolean bOpen = true;

		/**
		 * Instantiates a new my adapter.
		 *
		 * @param context the context
		 * @param list the list
		 */
		public MyAdapter(Context context, List<Map<String, Object>> list) {
			this.context = context;
			myInflater = LayoutInflater.from(context);
			// The list reference is kept, but getView reads mPersonalAppList directly; init passes
			// the same list to both.
			this.list = list;
		}

		/**
		 * The fixed rows take positions 0 to 2, so an app at index i is shown at position i+3.
		 */
		@Override
		public int getCount() {
			// Three fixed rows (anti-lost, calls, SMS) precede the app rows
			return list.size() + 3;
		}

		@Override
		public Object getItem(int position) {
			// No item objects or ids are exposed; row content is built from the position in
			// getView.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewTag tag = null;
			// Recycled rows reuse the ViewTag stored on the view, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = myInflater.inflate(R.layout.list_notification,
						null);
				tag = new ViewTag(
						(ImageView) convertView.findViewById(R.id.img_icon),
						(TextView) convertView.findViewById(R.id.text_title),
						(ImageView) convertView.findViewById(R.id.img_switch));
				convertView.setTag(tag);
			} else {
				tag = (ViewTag) convertView.getTag();
			}

			final ViewTag tag2 = tag;
			// A new listener is set on every bind so a recycled switch acts on its current
			// position and not on the row it showed before.
			tag2.img_switch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final int index = position;
					if (index >= 3) {
						// Maps the position back to the app list; position 5 toggles
						// mPersonalAppList.get(2).
						Map<String, Object> packageItem = mPersonalAppList.get(index-3);
						Boolean bChecked = (Boolean) packageItem.get(VIEW_ITEM_CHECKBOX);
						bChecked = !bChecked;
						if(packageItem!=null){
							packageItem.remove(VIEW_ITEM_CHECKBOX);
							packageItem.put(VIEW_ITEM_CHECKBOX, bChecked);
							String packageName = (String) packageItem.get(VIEW_ITEM_NAME);
							// Turning an app off adds it to the ignore list; turning it on removes
							// it from both the ignore and block lists. Each change is saved at
							// once.
							if(!bChecked){
								IgnoreList.getInstance().addIgnoreItem(packageName);
								IgnoreList.getInstance().saveIgnoreList();
								tag2.img_switch.setImageResource(R.drawable.switch_close);
							}else{
								IgnoreList.getInstance().removeIgnoreItem(packageName);
								IgnoreList.getInstance().saveIgnoreList();
								BlockList.getInstance().removeBlockItem(packageName);
								BlockList.getInstance().saveBlockList();
								tag2.img_switch.setImageResource(R.drawable.switch_open);
							}
						}
					} else if(position==1){
						// The current service state is read first; the inverse is stored in
						// preferences, then the service is stopped or started to match.
						Boolean bEnabled = ZeService.getInstance().getCallServiceStatus();
						MySharedPreferences.SetCallServiceStatus(!bEnabled);
						if(bEnabled){
							ZeService.getInstance().stopCallService();
							tag2.img_switch.setImageResource(R.drawable.switch_close);
						}else{
							ZeService.getInstance().startCallService();
							tag2.img_switch.setImageResource(R.drawable.switch_open);
						}
					}else if(position==2){
						Boolean bEnabled = ZeService.getInstance().getSmsServiceStatus();
						MySharedPreferences.SetSMSServiceStatus(!bEnabled);
						if(bEnabled){
							ZeService.getInstance().stopSmsService();
							tag2.img_switch.setImageResource(R.drawable.switch_close);
						}else{
							ZeService.getInstance().startSmsService();
							tag2.img_switch.setImageResource(R.drawable.switch_open);
						}
					}else if(position==0){
						// The anti-lost switch changes only while the wearable link is available;
						// otherwise a toast is shown and nothing changes.
						if(WearableManager.getInstance().isAvailable()){
							if (bOpen) {
								bOpen = false;
								tag2.img_switch.setImageResource(R.drawable.switch_close); 
							} else {
								bOpen = true;
								tag2.img_switch.setImageResource(R.drawable.switch_open); 
							}
							// The same state is written under two preference keys, and the
							// proximity parameters are refreshed after each write.
							AlertSettingReadWriter.setSwtichPreferenceEnabled(
									getActivity(),
									"alert_set_preference",
									bOpen);
							LocalPxpFmpController.updatePxpParams(getActivity());
							AlertSettingReadWriter.setSwtichPreferenceEnabled(
									getActivity().getApplicationContext(),
									DISCONNECT_WARNING_PREFERENCE,
									bOpen);
							LocalPxpFmpController.updatePxpParams(getActivity().getApplicationContext());
							// Also stored in MySharedPreferences, which init reads through SetAnti
							// the next time the fragment is built.
							MySharedPreferences.SetAntiLost(bOpen);
						}else{
							Toast.makeText(getActivity(), getResources().getString(R.string.dev_not_connect), Toast.LENGTH_LONG).show();
						}
					}
				}
			});

			// Binding mirrors the click mapping: app rows show their stored switch state, and the
			// call and SMS rows ask ZeService for their live status.
			if (position >= 3) {
				Map<String, Object> packageItem = mPersonalAppList.get(position-3);
				// These literal keys are the same strings as VIEW_ITEM_ICON, VIEW_ITEM_TEXT and
				// VIEW_ITEM_CHECKBOX.
				Drawable data = (Drawable) packageItem.get("package_icon");

				tag.icon.setImageDrawable(data);
				String text = (String) packageItem.get("package_text");
				tag.title.setText(text);

				Boolean bChecked = (Boolean) packageItem
						.get("package_switch");
				if (bChecked) {
					tag.img_switch.setImageResource(R.drawable.switch_open);
				} else {
					tag.img_switch.setImageResource(R.drawable.switch_close);
				}
			} else if(position==1){
				tag.icon.setImageResource(R.drawable.icon_calls);
				tag.title.setText(R.string.call_preference_title);
				Boolean bEnabled = ZeService.getInstance().getCallServiceStatus();
				if(bEnabled){
					tag.img_switch.setImageResource(R.drawable.switch_open);
				}else{
					tag.img_switch.setImageResource(R.drawable.switch_close);
				}
			}else if(position==2){
				tag.icon.setImageResource(R.drawable.icon_sms);
				tag.title.setText(R.string.sms_preference_title);
				Boolean bEnabled = ZeService.getInstance().getSmsServiceStatus();
				if(bEnabled){
					tag.img_switch.setImageResource(R.drawable.switch_open);
				}else{
					tag.img_switch.setImageResource(R.drawable.switch_close);
				}
			} else if (position == 0) {
				// The anti-lost row draws from the adapter's bOpen field, which the click handler
				// and SetAnti both change.
				if (bOpen) {
					tag.img_switch.setImageResource(R.drawable.switch_open);
				} else {
					tag.img_switch.setImageResource(R.drawable.switch_close);
				}
				tag.icon.setImageResource(R.drawable.icon_anti_lost);
				tag.title.setText(R.string.anti_lost);
			}
			return convertView;
		}

		/**
		 * Sets the anti.
		 *
		 * @param bOpen the new anti
		 */
		public void SetAnti(boolean bOpen) {
			// The refresh redraws row 0 with the new state.
			this.bOpen = bOpen;
			notifyDataSetChanged();
		}

		/**
		 * The Class ViewTag.
		 */
		class ViewTag {
			
			/** The icon. */
			ImageView icon;
			
			/** The title. */
			TextView title;
			/** The img_switch. */
			ImageView img_switch;

			/**
			 * Instantiates a new view tag.
			 *
			 * @param icon the icon
			 * @param title the title
			 * @param img_switch the img_switch
			 */
			public ViewTag(ImageView icon, TextView title, ImageView img_switch) {
				// Holds the row's three child views so rebinding a recycled row skips repeated
				// lookups.
				this.icon = icon;
				this.title = title;
				this.img_switch = img_switch;
			}
		}

	}

	/**
	 * The Class PackageItemComparator.
	 */
	class PackageItemComparator implements Comparator<Map<String, Object>> {
		// key to compare
		private final String mKey;

		/**
		 * Instantiates a new package item comparator comparing by application label.
		 */
		public PackageItemComparator() {
			mKey = VIEW_ITEM_TEXT;
		}

		@Override
		public int compare(Map<String, Object> packageItem1,
				Map<String, Object> packageItem2) {
			String packageName1 = (String) packageItem1.get(mKey);
			String packageName2 = (String) packageItem2.get(mKey);
			// Case-insensitive order by label, so "maps" sorts before "Notes".
			return packageName1.compareToIgnoreCase(packageName2);
		}
	}

}
