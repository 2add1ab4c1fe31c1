/*
 * Scans for wearable Bluetooth devices, lists those whose name contains "ZeRound", lets the user
 * tick one, connects to it, then swaps in a ConnectStatusFragment showing the result. init starts
 * the scan with the search panel showing. runStopScan ends the scan after a delay and reveals the
 * device list. Scan results and connect results arrive as bus events in onEventMainThread. The
 * device list and the tick list are parallel: a device and its selection flag share an index and
 * are shared with MyAdapter.
 */
package com.teldalia.zeround2.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.mediatek.wearable.WearableManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick switch serves both panels: back, back2 and cancel on the search panel or header, and
 * next on the list panel.
 */
public class ScanFragment extends BaseFragment implements View.OnClickListener {

    // Debugging
    private final String TAG = ScanFragment.class.getSimpleName();

    /**
     * Milliseconds the first scan runs before runStopScan ends it (10 s).
     */
    private final int STOP_SCAN = 10000;
    /**
     * Milliseconds to wait after connect() before runNoResponse reports a failure (15 s).
     */
    private final int NO_RESPONSE = 15000;

    /**
     * Found devices in discovery order; every add or clear here must be matched in tick so indices
     * stay aligned for the adapter and the click listener.
     */
    private List<BluetoothDevice> list = new ArrayList<BluetoothDevice>();
    // Selection flag per device in list: "1" marks the chosen one, "0" the rest
    private List<String> tick = new ArrayList<String>();

    private ImageView mImgSearch = null;
    private TextView btn_next = null;
    private ListView list_dev = null;
    private Handler mHandler = new Handler();
    private RelativeLayout ll_search, zroundListView;
    private int nIndex = 0;

    /**
     * Kept apart from mHandler; it only ever carries runNoResponse, the connect timeout.
     */
    private Handler handlerNoResponse = new Handler();

    private MyAdapter myAdapter;

    /**
     * True only while exactly one row is ticked; decides whether next connects or rescans.
     */
    private boolean hasSelected = false;

    private ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_scan, container, false);
        // setStatusBarColor exists only from API 21, and it takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusManager.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                changeFragment(new StartConnectFragment());
                break;
            case R.id.btn_back2:
                // Ends the scan early and shows the list; removing runStopScan keeps the pending
                // timer from running the same stop again later.
                WearableManager.getInstance().scanDevice(false);
                ll_search.setVisibility(View.GONE);
                zroundListView.setVisibility(View.VISIBLE);
                mHandler.removeCallbacks(runStopScan);
                break;
            case R.id.btn_cancel:
                WearableManager.getInstance().scanDevice(false);
                ll_search.setVisibility(View.GONE);
                zroundListView.setVisibility(View.VISIBLE);
                mHandler.removeCallbacks(runStopScan);
                break;
            case R.id.btn_next:
                if (hasSelected) {
                    // Connects to the first row marked "1"; the click listener leaves at most one
                    // such row. The timeout is armed before connect() so a silent device still
                    // ends in a failure event.
                    for (int i = 0; i < tick.size(); i++) {
                        if (tick.get(i).equals("1")) {
                            btn_next.setClickable(false);
                            list_dev.setClickable(false);
                            handlerNoResponse.postDelayed(runNoResponse, NO_RESPONSE);
                            Log.e(TAG, "connect name :" + list.get(i).getName() + "  address : " +
                                    list.get(i).getAddress());
                            WearableManager.getInstance().setRemoteDevice(list.get(i));
                            WearableManager.getInstance().connect();
                            progressDialog.show();
                            break;
                        }
                    }
                } else {
                    // Nothing ticked: clear both parallel lists together, refresh the list,
                    // restart the scan and its 10 s stop timer, and show the search panel again.
                    list.clear();
                    tick.clear();
                    myAdapter.notifyDataSetChanged();
                    WearableManager.getInstance().scanDevice(true);
                    ll_search.setVisibility(View.VISIBLE);
                    zroundListView.setVisibility(View.GONE);
                    nIndex = 0;
                    mHandler.postDelayed(runStopScan, 10000);
                }
                break;
        }
    }

    /**
     * Receives bus events only while registered, from onCreate to onDestroy.
     */
    public void onEventMainThread(MessageEvent event) {
        switch (event.getMessageId()) {
            case MessageEvent.MSG_ID_DEV_CONNECTED:
                Log.d(TAG, "device connected");
                // Cancelling runNoResponse here stops the timer from posting a second, false
                // failure after a real result.
                progressDialog.dismiss();
                handlerNoResponse.removeCallbacks(runNoResponse);
                ConnectStatusFragment connect_ok = new ConnectStatusFragment();
                Bundle bundleOK = new Bundle();
                bundleOK.putInt("KEY_MODE", ConnectStatusFragment.CONNECT_OK);
                connect_ok.setArguments(bundleOK);
                changeFragment(connect_ok);
                break;
            case MessageEvent.MSG_ID_DEV_CONNECT_FAIL:
                Log.d(TAG, "device connect fail");
                progressDialog.dismiss();
                handlerNoResponse.removeCallbacks(runNoResponse);
                ConnectStatusFragment connect_fail = new ConnectStatusFragment();
                Bundle bundleFail = new Bundle();
                bundleFail.putInt("KEY_MODE", ConnectStatusFragment.CONNECT_FAIL);
                connect_fail.setArguments(bundleFail);
                changeFragment(connect_fail);
                break;
            case MessageEvent.MSG_ID_DEV_SCAN:
                Log.d(TAG, "Get Dev List");
                // Devices with a null name or a name without "ZeRound" are ignored, as is a device
                // already in the list, so repeated scan hits add one row.
                BluetoothDevice device = (BluetoothDevice) event.getParcelable("KEY_DATA");
                String name = device.getName();
                if (name != null && name.contains("ZeRound") && !list.contains(device)) {
                    list.add((BluetoothDevice) event.getParcelable("KEY_DATA"));
                    // Each new device starts unticked, keeping tick the same length as list.
                    tick.add("0");
                    myAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private void init(View newLayout) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("");
        progressDialog.setMessage(getResources().getString(
                R.string.connecting));
        progressDialog.setCancelable(true);

        // The adapter is given the fragment's own list objects, so notifyDataSetChanged on them is
        // enough to redraw.
        myAdapter = new MyAdapter(getActivity(), list, tick);
        list_dev = (ListView) newLayout.findViewById(R.id.list_dev);
        list_dev.setAdapter(myAdapter);
        list_dev.setOnItemClickListener(listener);

        if (WearableManager.getInstance().getRemoteDevice() != null) {
        }

        mImgSearch = (ImageView) newLayout.findViewById(R.id.img_search);

        ImageButton btn_back2 = (ImageButton) newLayout.findViewById(R.id.btn_back2);
        TextView btn_cancel = (TextView) newLayout.findViewById(R.id.btn_cancel);
        btn_back2.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        // Schedules the end of the first scan window; the scan itself starts a few lines below.
        mHandler.postDelayed(runStopScan, STOP_SCAN);

        ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);
        btn_next = (TextView) newLayout.findViewById(R.id.btn_next);
        btn_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);

        // When the manager reports available, drop the current link before scanning for a new
        // device.
        if (WearableManager.getInstance().isAvailable()) {
            Log.d(TAG, "disconnect");
            WearableManager.getInstance().disconnect();
        }
        WearableManager.getInstance().scanDevice(true);
        // Search panel shows and the list is hidden until runStopScan, back2 or cancel swaps them.
        ll_search = (RelativeLayout) newLayout.findViewById(R.id.ll_search);
        ll_search.setVisibility(View.VISIBLE);
        zroundListView = (RelativeLayout) newLayout.findViewById(R.id.zround_list_view);
        zroundListView.setVisibility(View.GONE);
    }

    class MyAdapter extends BaseAdapter {
        private LayoutInflater myInflater;
        private List<BluetoothDevice> strings;
        private List<String> strTick;

        public MyAdapter(Context context, List<BluetoothDevice> strings, List<String> strTick) {
            myInflater = LayoutInflater.from(context);
            this.strings = strings;
            this.strTick = strTick;
        }

        /**
         * Row count follows list; getItem returns null and getItemId returns 0, so clicks are
         * handled by position alone.
         */
        public int getCount() {
            return strings.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewTag viewTag;
            // Inflates a row only when no recycled view is offered; the ViewTag holder saves
            // repeated findViewById calls on reuse.
            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.list_dev, null);
                viewTag = new ViewTag((TextView) convertView.findViewById(R.id.text_dev_name),
                        (ImageView) convertView.findViewById(R.id.img_tick));
                convertView.setTag(viewTag);
            } else {
                viewTag = (ViewTag) convertView.getTag();
            }

            // "0" hides the check mark; any other flag shows it.
            if (strTick.get(position).equals("0")) {
                viewTag.img_tick.setVisibility(View.GONE);
            } else {
                viewTag.img_tick.setVisibility(View.VISIBLE);
            }

            viewTag.text_dev_name.setText(strings.get(position).getName());
            return convertView;
        }


        class ViewTag {
            TextView text_dev_name;
            ImageView img_tick;

            public ViewTag(TextView text_dev_name, ImageView img_tick) {
                this.text_dev_name = text_dev_name;
                this.img_tick = img_tick;
            }
        }
    }

    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Single-choice toggle: clicking the ticked row clears every flag, clicking another
            // row clears all and ticks that one. Example: tick [0,1,0], click row 0 gives [1,0,0];
            // click row 0 again gives [0,0,0].
            if (tick.get(position).equals("1")) {
                for (int i = 0; i < tick.size(); i++) {
                    tick.set(i, "0");
                }
            } else {
                for (int i = 0; i < tick.size(); i++) {
                    tick.set(i, "0");
                }
                tick.set(position, "1");
            }
            myAdapter.notifyDataSetChanged();
            // After the toggle, the clicked row's flag sets the button label and hasSelected. A
            // ticked row shows "next", so a click connects. An empty selection shows "try again",
            // so a click rescans.
            if (tick.get(position).equals("1")) {
                btn_next.setText(getString(R.string.next));
                hasSelected = true;
            } else {
                btn_next.setText(getString(R.string.try_again));
                hasSelected = false;
            }
        }

    };

    private Runnable runNoResponse = new Runnable() {

        // Timeout path. It posts the same connect-fail event a real failure would.
        // onEventMainThread then handles it and shows the failure status screen while this
        // fragment is registered.
        public void run() {
            progressDialog.dismiss();
            MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_DEV_CONNECT_FAIL);
            EventBusManager.postMsgEvent(messageEvent);
        }
    };

    private Runnable runStopScan = new Runnable() {
        // Shared end of a scan window: stop scanning and swap the search panel for the device
        // list.
        public void run() {
            WearableManager.getInstance().scanDevice(false);
            ll_search.setVisibility(View.GONE);
            zroundListView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void changeFragment(Fragment fragment) {
        // Replaces the content of connect_frame with no animation. commitAllowingStateLoss lets
        // this run from a late bus event or timer after the activity has saved its state, where
        // commit() would throw.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, 0, 0, 0);
        transaction.replace(R.id.connect_frame, fragment);
        transaction.commitAllowingStateLoss();
    }
}
