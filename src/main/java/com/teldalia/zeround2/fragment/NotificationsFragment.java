/*
 * Builds the notification settings list. The first three rows are fixed switches for anti-lost,
 * calls and SMS, and each further row is an installed non-system app. init runs from onCreateView
 * and creates empty app lists and the adapter. onViewCreated then fills the personal list from the
 * package manager and refreshes the adapter, which reads that same list at position minus three.
 * Each row's switch writes directly to its backing store: IgnoreList and BlockList for apps,
 * ZeService and preferences for calls and SMS, and alert preferences plus PXP parameters for
 * anti-lost. Both the back key and the back button replace this fragment with SettingsFragment.
 */
package com.teldalia.zeround2.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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

public class NotificationsFragment extends BaseFragment implements View.OnClickListener {

    private final String TAG = NotificationsFragment.class.getSimpleName();

    private ListView list_notifications = null;
    private MyAdapter adapter = null;
    private String[] strings = { "1" };
    /**
     * Preference key for the disconnect warning. Row 0 writes it with the same value as the alert
     * preference.
     */
    public static final String DISCONNECT_WARNING_PREFERENCE = "disconnect_warning_preference";

    // for item view
    private static final String VIEW_ITEM_ICON = "package_icon";
    /**
     * Keys into each per-app map built by loadPackageList: the icon Drawable, the label shown, the
     * package name (the key used in IgnoreList and BlockList), and the switch state as a Boolean.
     */
    private static final String VIEW_ITEM_TEXT = "package_text";
    private static final String VIEW_ITEM_NAME = "package_name";
    private static final String VIEW_ITEM_CHECKBOX = "package_switch";
    private static final String VIEW_ITEM_INDEX = "item_index";

    /**
     * Created fresh by init on every onCreateView, so each new view starts from empty lists.
     * loadPackageList appends to them without clearing.
     */
    private List<Map<String, Object>> mPersonalAppList=null;
    private List<Map<String, Object>> mBlockAppList=null;
    private List<Map<String, Object>> mSystemAppList=null;
    /**
     * Cast from getActivity() in init. It receives the personal app list once loading finishes.
     */
    private MainActivity mainActivity;

    @Override
    public void onResume(){
        super.onResume();
        // The root view must be focusable and focused, otherwise the key listener below never
        // receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only on ACTION_UP, so one press navigates once. Returning true consumes
                // the event, so the activity does not also handle back.
                if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK){
                    changeFragment(new SettingsFragment());
                    return true;
                }
                return false;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_notifications,container,false);
        // init must run here, before onViewCreated, because loadPackageList and
        // notifyDataSetChanged both use the lists and adapter that init creates.
        init(newLayout);


        return newLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The lists are filled after the adapter is already attached to the ListView, so the
        // adapter must be notified for the app rows to appear.
        loadPackageList();

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.btn_back:
                onClickBack();
                break;

        }
    }

    private void onClickBack(){
        changeFragment(new SettingsFragment());
    }

    /**
     * Wires the views and creates state in one order: first the activity reference and the three
     * empty lists, then the adapter over the personal list, and last the listeners and the saved
     * anti-lost state.
     */
    private void init(View newLayout){

        mainActivity=(MainActivity)getActivity();

        mPersonalAppList=new ArrayList<>();
        mBlockAppList=new ArrayList<>();
        mSystemAppList=new ArrayList<>();

        list_notifications = (ListView) newLayout.findViewById(R.id.list_notifications);
        // The adapter keeps this same list object. Items that loadPackageList adds later show up
        // once notifyDataSetChanged is called.
        adapter = new MyAdapter(getActivity(), mPersonalAppList);
        list_notifications.setAdapter(adapter);
        list_notifications.setOnItemClickListener(listener);

        ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        // Restores the anti-lost switch from preferences. SetAnti also triggers a redraw.
        adapter.SetAnti(MySharedPreferences.GetAntiLost());
    }

    /**
     * Tapping a row only redraws the list. Changing state happens only through each row's switch
     * image listener in getView.
     */
    private AdapterView.OnItemClickListener listener  = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            adapter.notifyDataSetChanged();
        }
    };


    /**
     * Exposes three fixed rows followed by the personal apps. Positions 0, 1 and 2 are anti-lost,
     * calls and SMS, and position p of 3 or more maps to mPersonalAppList index p - 3.
     */
    class MyAdapter extends BaseAdapter {

        private LayoutInflater myInflater;
        private Context context = null;
        private List<Map<String, Object>> list= null;
        private boolean bOpen=true;

        public MyAdapter(Context context, List<Map<String, Object>> list) {

            this.context = context;
            this.myInflater = LayoutInflater.from(context);
            this.list = list;
        }

        public int getCount() {
            // Adds the three fixed rows to the app count. For example, 5 personal apps give 8
            // rows.
            return list.size() + 3 ;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewTag viewTag = null;
            // A new row inflates list_notification and caches its three views in a ViewTag. A
            // recycled row reuses the cached tag instead of calling findViewById again.
            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.list_notification, null);
                viewTag = new ViewTag((ImageView) convertView.findViewById(R.id.img_icon),
                        (TextView) convertView.findViewById(R.id.text_title),
                        (ImageView) convertView.findViewById(R.id.img_switch));
                convertView.setTag(viewTag);
            } else {
                viewTag = (ViewTag) convertView.getTag();
            }

            // Final copy so the click listener can change this row's switch image at once, without
            // a full list refresh.
            final ViewTag tag = viewTag;

            // The listener is replaced on every bind, because a recycled view may now show a
            // different position than the one its old listener captured.
            viewTag.img_switch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // App rows subtract the three fixed rows. For example, position 4 edits
                    // mPersonalAppList index 1.
                    if (position >= 3) {
                        // without first 3
                        int index = position - 3;
                        Map<String, Object> item = mPersonalAppList.get(index);
                        Boolean checked = (Boolean) item.get(VIEW_ITEM_CHECKBOX);
                        // Flips the stored switch value. The new value is put back into the same
                        // map, so the next redraw shows it.
                        boolean isChecked = 	checked ? false : true;

                        if (item != null) {
                            item.remove(VIEW_ITEM_CHECKBOX);
                            item.put(VIEW_ITEM_CHECKBOX, isChecked);
                            String appName = (String) item.get(VIEW_ITEM_NAME);

                            // Switching an app off adds it to the ignore list and saves that list
                            // at once.
                            if (isChecked == false) {
                                IgnoreList.getInstance().addIgnoreItem(appName);
                                IgnoreList.getInstance().saveIgnoreList();
                                tag.img_switch.setImageResource(R.drawable.switch_close);
                            } else {
                                // Switching an app on removes it from both the ignore and the
                                // block list and saves both. This turns the app fully back on even
                                // if it was blocked.
                                IgnoreList.getInstance().removeIgnoreItem(appName);
                                IgnoreList.getInstance().saveIgnoreList();
                                BlockList.getInstance().removeBlockItem(appName);
                                BlockList.getInstance().saveBlockList();
                                tag.img_switch.setImageResource(R.drawable.switch_open);
                            }
                        }
                    } else if(position==1){

                        // Reads the live service state, saves its negation as the new preference,
                        // and then stops or starts according to the old value.
                        Boolean checked = ZeService.getInstance().getCallServiceStatus();
                        boolean isChecked =     checked ? false : true;

                        MySharedPreferences.SetCallServiceStatus(isChecked);
                        if (checked == true) {
                            ZeService.getInstance().stopCallService();

                            tag.img_switch.setImageResource(R.drawable.switch_close);
                        } else {
                            ZeService.getInstance().startCallService();

                            tag.img_switch.setImageResource(R.drawable.switch_open);
                        }

                    }else if(position==2){
                        Boolean checked = ZeService.getInstance().getSmsServiceStatus();
                        boolean isChecked =     checked ? false : true;

                        MySharedPreferences.SetSMSServiceStatus(isChecked);
                        if (checked == true) {
                            ZeService.getInstance().stopSmsService();
                            tag.img_switch.setImageResource(R.drawable.switch_close);
                        } else {
                            ZeService.getInstance().startSmsService();
                            tag.img_switch.setImageResource(R.drawable.switch_open);
                        }

                    } else if(position==0){


                        // The anti-lost switch changes only while the wearable link is available.
                        // Otherwise bOpen and the image stay as they were and a toast is shown.
                        if(WearableManager.getInstance().isAvailable()){


                            if(bOpen){
                                bOpen=false;
                                tag.img_switch.setImageResource(R.drawable.switch_close);
                            }else{
                                bOpen=true;
                                tag.img_switch.setImageResource(R.drawable.switch_open);
                            }
                            // The same on/off value goes to both alert preference keys, then the
                            // PXP parameters are pushed to the device from those preferences, and
                            // finally the value is saved for restore in init.
                            AlertSettingReadWriter.setSwtichPreferenceEnabled(getActivity(), "alert_set_preference", bOpen);
                            AlertSettingReadWriter.setSwtichPreferenceEnabled(getActivity(), DISCONNECT_WARNING_PREFERENCE, bOpen);
                            LocalPxpFmpController.updatePxpParams(getActivity());
                            MySharedPreferences.SetAntiLost(bOpen);
                        }else{

                            Toast.makeText(getActivity(), getResources().getString(R.string.dev_not_connect), Toast.LENGTH_LONG).show();
                        }




                    }
                }

            });

            // Binding sets the row's icon, title and switch image. App rows read from the per-app
            // map, and calls and SMS query ZeService each time.
            if (position >= 3) {

                Map<String, Object> packageItem = mPersonalAppList.get(position - 3);
                Drawable data = (Drawable) packageItem.get(VIEW_ITEM_ICON);
                viewTag.icon.setImageDrawable(data);

                String text = (String) packageItem.get(VIEW_ITEM_TEXT);
                viewTag.title.setText(text);

                Boolean checked = (Boolean) packageItem.get(VIEW_ITEM_CHECKBOX);
                // The stored Boolean is unboxed here. Every map in the personal list gets this key
                // in loadPackageList.
                if(checked){
                    viewTag.img_switch.setImageResource(R.drawable.switch_open);
                }else{
                    viewTag.img_switch.setImageResource(R.drawable.switch_close);
                }

            }else if(position==1){

                viewTag.icon.setImageResource(R.drawable.icon_calls);
                viewTag.title.setText(R.string.call_preference_title);
                Boolean checked = ZeService.getInstance().getCallServiceStatus();
                if(checked){
                    viewTag.img_switch.setImageResource(R.drawable.switch_open);
                }else{
                    viewTag.img_switch.setImageResource(R.drawable.switch_close);
                }

            }else if(position==2){

                viewTag.icon.setImageResource(R.drawable.icon_sms);
                viewTag.title.setText(R.string.sms_preference_title);
                Boolean checked = ZeService.getInstance().getSmsServiceStatus();
                if(checked){
                    viewTag.img_switch.setImageResource(R.drawable.switch_open);
                }else{
                    viewTag.img_switch.setImageResource(R.drawable.switch_close);
                }

            }else if(position==0){
                // Row 0 shows the adapter's bOpen field, not a fresh read from preferences, so it
                // reflects the last toggle or SetAnti call.
                if(bOpen){
                    viewTag.img_switch.setImageResource(R.drawable.switch_open);
                }else{
                    viewTag.img_switch.setImageResource(R.drawable.switch_close);
                }
                viewTag.icon.setImageResource(R.drawable.icon_anti_lost);
                viewTag.title.setText(R.string.anti_lost);
            }
            return convertView;
        }

        /**
         * Sets the anti-lost state from outside the adapter and redraws, so row 0 shows it.
         */
        public void SetAnti(boolean bOpen){
            this.bOpen=bOpen;
            notifyDataSetChanged();
        }

        /**
         * Caches a row's icon, title and switch views on the row view's tag, so recycled rows skip
         * view lookups.
         */
        class ViewTag {
            ImageView icon;
            TextView title;
            ImageView img_switch;

            public ViewTag(ImageView icon, TextView title, ImageView img_switch) {

                this.icon = icon;
                this.title = title;
                this.img_switch = img_switch;
            }
        }

    }

    //feed data
    private synchronized void loadPackageList() {

        // get ignore list
        HashSet<String> ignoreList =  IgnoreList.getInstance().getIgnoreList();
        // The ignore and block lists only decide each app's initial switch state. The exclusion
        // list keeps a package out of every list.
        HashSet<CharSequence> blockList = BlockList.getInstance().getBlockList();
        HashSet<String> exclusionList = IgnoreList.getInstance().getExclusionList();

        // Flags 0 requests basic PackageInfo for all installed packages. Only applicationInfo and
        // packageName are used.
        List<PackageInfo> packagelist =  getActivity().getPackageManager().getInstalledPackages(0);
        for(PackageInfo packageInfo : packagelist)
        {

            // Null entries and excluded packages are skipped before any map is built.
            if(packageInfo == null || exclusionList.contains(packageInfo.packageName)) {
                continue;
            }

            Map<String, Object> packageItem = new HashMap<String, Object>();

            // isSystemApp also adds each system package to the in-memory ignore list.
            if( isSystemApp(packageInfo.applicationInfo) == false ) {
                // add to personal app list
                // get package icon
                Drawable icon = getActivity().getPackageManager().getApplicationIcon(packageInfo.applicationInfo);
                packageItem.put(VIEW_ITEM_ICON, icon);
                // get package text
                String appName = getActivity().getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString();
                packageItem.put(VIEW_ITEM_TEXT, appName);
                // get package name
                packageItem.put(VIEW_ITEM_NAME, packageInfo.packageName);
                // check is un-ignore list
                packageItem.put(VIEW_ITEM_CHECKBOX, (!ignoreList.contains(packageInfo.packageName)  && !blockList.contains(packageInfo.packageName)));
                // The switch starts on only when the package is in neither the ignore list nor the
                // block list. For example, a package that is blocked but not ignored starts off.
                mPersonalAppList.add(packageItem);
            }else {
                // System apps are stored as empty maps with no icon, label, name or switch key.
                mSystemAppList.add(packageItem);
            }
        }

        // Hands the filled personal list to MainActivity after every package has been looked at.
        mainActivity.setPersonalAppList(mPersonalAppList);
        Log.i(TAG,"loadPackageList(), PersonalAppList="+mPersonalAppList);
    }

    /**
     * Sorts both lists in place by label, ignoring case, using PackageItemComparator. The null
     * checks allow calls before init has run.
     */
    private synchronized void sortPackageList() {
        // sorting
        PackageItemComparator mComparator = new PackageItemComparator();
        if(mPersonalAppList != null) {
            Collections.sort(mPersonalAppList, mComparator);
        }
        if(mSystemAppList != null) {
            Collections.sort(mSystemAppList, mComparator);
        }
        Log.i(TAG,"sortPackageList(), PersonalAppList="+mPersonalAppList);
    }

    /**
     * A package counts as system if either the system flag or the updated-system flag is set. For
     * example, flags 0x0081 or 0x0080 give true and 0x0004 gives false. A system package is also
     * added to IgnoreList, but that list is not saved here.
     */
    public static boolean isSystemApp(ApplicationInfo appInfo) {
        final int FLAG_SYSTEM = 0x0001;
        final int FLAG_UPDATED_SYSTEM_APP = 0x0080;
        boolean isSystem = false;
        if((appInfo.flags & FLAG_SYSTEM) != 0 || (appInfo.flags & FLAG_UPDATED_SYSTEM_APP) != 0 ) {
            isSystem = true;
            IgnoreList.getInstance().addIgnoreItem(appInfo.packageName);
        }
        return isSystem;
    }

    class PackageItemComparator implements Comparator<Map<String, Object>>{
        /**
         * Orders by the displayed label (VIEW_ITEM_TEXT), not the package name.
         */
        private final String mKey = VIEW_ITEM_TEXT;
        @Override
        public int compare(Map<String, Object> packageItem1, Map<String, Object> packageItem2) {
            String packageName1 = (String) packageItem1.get(mKey);
            String packageName2 = (String) packageItem2.get(mKey);
            return packageName1.compareToIgnoreCase(packageName2);
        }

    }

    @Override
    protected void changeFragment(Fragment newFragment){
        // Swaps fragments in content_frame with every animation set to 0, so the change is
        // immediate. The transaction is not added to the back stack.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, 0, 0, 0);
        transaction.replace(R.id.content_frame,newFragment);
        transaction.commit();
    }

}
