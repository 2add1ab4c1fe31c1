/*
 * Shows the saved reminder groups in a list that switches between a preview mode and an edit mode,
 * in which groups can be deleted or opened for change. initView reads KEY_MODE, creates three
 * groups (the displayed list, a copy from preferences, and pending updates), then starts
 * ParserTask to fill them from the arguments or from MySharedPreferences. MyAdapter draws rows
 * from the displayed list's own data object. Deleting in edit mode moves a group into the pending
 * updates. Saving writes the displayed list to preferences and posts MSG_ID_SET_REMINDER with the
 * pending updates through EventBusManager. Adding a reminder and entering edit mode both require
 * WearableManager to report itself available.
 */
package com.teldalia.zeround2.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.activity.MainActivity;
import com.teldalia.zeround2.base.MyBaseFragment;
import com.teldalia.zeround2.client.json.ReminderInfoGroup;
import com.teldalia.zeround2.client.json.ReminderListGroup;
import com.teldalia.zeround2.client.json.ReminderWatchInfo;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.mediatek.wearable.WearableManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyReminderEditFragment extends MyBaseFragment implements AdapterView.OnItemClickListener {

    /**
     * These three views are filled by the matching ViewBinder's bind and set back to null by its
     * unbind.
     */
    @BindView(R.id.list_reminder)
    ListView mlistView;
    @BindView(R.id.rl_add_reminder)
    RelativeLayout mRlAddReminder;
    @BindView(R.id.text_edit)
    TextView mTvEdit;

    /**
     * The task currently loading lists; executeParserTask cancels it before starting a new one.
     */
    private ParserTask mParserTask;

    private MainActivity mainActivity;

    /**
     * Built in initView around nReminderListGroup.data itself, so that list must be changed in
     * place, never replaced.
     */
    private MyAdapter myAdapter = null;
    private ReminderListGroup nReminderListGroup = null;
    /**
     * Set in onPostExecute to the list parsed from preferences at load time.
     */
    private ReminderListGroup nOldListGroup = null;
    /**
     * Groups queued for sending on save: delete clicks fill it, edit-mode loading may replace it
     * with KEY_DATA2, and saving clears it.
     */
    private ReminderListGroup nUpdateListGroup = null;

    /**
     * MyAdapter.getView reads this field directly each time a row is drawn; the adapter's own mode
     * field plays no part.
     */
    private boolean bMode = false;//false for preview, true for edit

    /**
     * Only TIME_OUT is handled below, and it dismisses the activity's progress indicator.
     */
    private final static int CLEAT_ALL = 0x11;
    private static final int CLEAT_ONE = 0x22;
    private static final int TIME_OUT = 0x33;
    /**
     * A Handler built without a Looper attaches to the looper of the thread that creates the
     * fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int nMsgId = msg.what;
            switch (nMsgId) {
                case TIME_OUT:
                    mainActivity.dismissProgress();
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reminder_edit;
    }

    @Override
    public void initView(View contentView) {
        mainActivity = (MainActivity) getActivity();

        // When args exist they must carry KEY_MODE; only the exact value "edit" turns on edit
        // mode.
        if (args != null) {
            if (args.getString("KEY_MODE").equals("edit"))
                bMode = true;
        }
        // All three groups get empty data lists before the task starts, so onPostExecute and the
        // adapter never meet a null list.
        nReminderListGroup = new ReminderListGroup();
        nReminderListGroup.data = new ArrayList<>();

        nOldListGroup = new ReminderListGroup();
        nOldListGroup.data = new ArrayList<>();

        nUpdateListGroup = new ReminderListGroup();
        nUpdateListGroup.data = new ArrayList<>();

        // The task finishes asynchronously, so the adapter built below starts with an empty list
        // and shows rows once onPostExecute calls notifyDataSetChanged.
        executeParserTask();

        initMode();
        myAdapter = new MyAdapter(getActivity(), nReminderListGroup.data);
        mlistView.setAdapter(myAdapter);
        mlistView.setOnItemClickListener(this);
    }

    /**
     * Cancelling first keeps one task at most; a cancelled AsyncTask skips onPostExecute, so an
     * old load cannot append rows after a new one starts.
     */
    protected void executeParserTask() {
        cancelParserTask();
        mParserTask = new ParserTask(getActivity(), args,bMode);
        mParserTask.execute();
    }
    /**
     * Parses the reminder JSON strings on a background thread in doInBackground, then merges the
     * results into the fragment's fields in onPostExecute on the main thread.
     */
    private class ParserTask extends AsyncTask<Bundle, Void, Void> {
        private ReminderListGroup listGroup;
        private ReminderListGroup oldListGroup;
        private ReminderListGroup updateListGroup;

        final private WeakReference<Context> mContext;
        private Bundle aras;
        private boolean isEdit = false;

        private ParserTask(Context context, Bundle args, boolean model) {
            mContext = new WeakReference<Context>(context);
            aras = args;
            isEdit = model;
        }

        @Override
        protected Void doInBackground(Bundle... arg0) {
            // Edit mode takes the displayed list from KEY_DATA and the pending updates from
            // KEY_DATA2, the keys onItemClick fills. Preview mode takes the displayed list from
            // preferences. Both modes also parse the preference copy.
            if (isEdit) {
                listGroup = ReminderListGroup.parse(args.getString("KEY_DATA"));
                updateListGroup = ReminderListGroup.parse(args.getString("KEY_DATA2"));
            } else {
                listGroup = ReminderListGroup.parse(MySharedPreferences.GetReminderListGroup());
            }
            oldListGroup = ReminderListGroup.parse(MySharedPreferences.GetReminderListGroup());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Entries are appended to the existing list rather than assigned, because MyAdapter
            // holds that exact list object and would not see a new one.
            for (ReminderInfoGroup nReminderInfo : listGroup.data) {
                nReminderListGroup.data.add(nReminderInfo);
            }
            // In preview mode doInBackground never sets updateListGroup, so the empty group made
            // in initView stays in place.
            if (updateListGroup != null) {
                nUpdateListGroup = updateListGroup;
            }
            nOldListGroup = oldListGroup;
            myAdapter.notifyDataSetChanged();
        }
    }

    private void cancelParserTask() {
        if (mParserTask != null) {
            // Passing true lets the running background thread be interrupted.
            mParserTask.cancel(true);
            mParserTask = null;
        }
    }

    // bit 0 = Monday ... bit 6 = Sunday
    private String GetReminderWeekString(int nWeekString) {
        // Bits are tested from 0x40 down, and each one found is subtracted and marked. Example:
        // 0x45 = 0x40 + 0x04 + 0x01 marks indexes 6, 2 and 0. A value of 0 marks nothing and
        // returns an empty string.
        boolean[] isWeek = {false, false, false, false, false, false, false};
        int nWeekDay = nWeekString;
        String strWeek = "";
        if (nWeekDay >= 0x40) {
            nWeekDay -= 0x40;
            isWeek[6] = true;
        }
        if (nWeekDay >= 0x20) {
            nWeekDay -= 0x20;
            isWeek[5] = true;
        }
        if (nWeekDay >= 0x10) {
            nWeekDay -= 0x10;
            isWeek[4] = true;
        }
        if (nWeekDay >= 0x08) {
            nWeekDay -= 0x08;
            isWeek[3] = true;
        }
        if (nWeekDay >= 0x04) {
            nWeekDay -= 0x04;
            isWeek[2] = true;
        }
        if (nWeekDay >= 0x02) {
            nWeekDay -= 0x02;
            isWeek[1] = true;
        }
        if (nWeekDay >= 0x01) {
            nWeekDay -= 0x01;
            isWeek[0] = true;
        }

        // Names are appended from index 0 upward, each followed by a space. For 0x45 the result is
        // the mon, wed and sun strings in that order, with a trailing space.
        for (int i = 0; i < isWeek.length; i++) {
            if (isWeek[i]) {
                switch (i) {
                    case 0:
                        strWeek += getResources().getString(R.string.mon) + " ";
                        break;
                    case 1:
                        strWeek += getResources().getString(R.string.tues) + " ";
                        break;
                    case 2:
                        strWeek += getResources().getString(R.string.wed) + " ";
                        break;
                    case 3:
                        strWeek += getResources().getString(R.string.thur) + " ";
                        break;
                    case 4:
                        strWeek += getResources().getString(R.string.fri) + " ";
                        break;
                    case 5:
                        strWeek += getResources().getString(R.string.sat) + " ";
                        break;
                    case 6:
                        strWeek += getResources().getString(R.string.sun) + " ";
                        break;
                }
            }
        }

        return strWeek;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
        // Taps do nothing in preview mode. In edit mode the tapped position and both serialized
        // lists go to MyReminderAddTimeFragment, so the edit keeps the pending deletions.
        if (bMode) {
            Bundle bundle = new Bundle();
            bundle.putInt("KEY_ID", position);
            bundle.putBoolean("KEY_REMINDER_EDIT", true);
            bundle.putString("KEY_DATA", nReminderListGroup.toString());
            bundle.putString("KEY_DATA2", nUpdateListGroup.toString());
            MyReminderAddTimeFragment reminderAddFragment = new MyReminderAddTimeFragment();
            reminderAddFragment.setArguments(bundle);
            changeFragment(reminderAddFragment);
        }
    }

    @Override
    @OnClick({R.id.rl_add_reminder, R.id.text_edit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_add_reminder:
                // The limit counts individual entries across all groups, not groups. Three groups
                // of 7 entries give 21, which shows the reminder_under toast instead of opening
                // the add screen.
                if (WearableManager.getInstance().isAvailable()) {
                    int count = 0;
                    for (ReminderInfoGroup group : nReminderListGroup.data) {
                        count += group.infoData.size();
                    }
                    if (count < 20) {
                        ReminderAddTypeFragment reminderTypeFragment = new ReminderAddTypeFragment();
                        Bundle nEditBundle = new Bundle();
                        nEditBundle.putString("KEY_MODE", "add");
                        reminderTypeFragment.setArguments(nEditBundle);
                        changeFragment(reminderTypeFragment);
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.reminder_under), Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.connect_to_watch), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.text_edit:

                // Save: preferences are written and an event posted only when deletions are
                // pending. Either way the fragment returns to preview mode.
                if (bMode) {
                    if (nUpdateListGroup.data.size() > 0) {
                        // The displayed list, with the deleted groups already removed, becomes the
                        // stored list.
                        MySharedPreferences.SetReminderListGroup(nReminderListGroup.toString());

                        MessageEvent ev = new MessageEvent(MessageEvent.MSG_ID_SET_REMINDER);
                        ev.putString("KEY_DATA", nUpdateListGroup.toString());
                        EventBusManager.postMsgEvent(ev);

                        // The updates were already serialized into the event, so clearing them
                        // here stops a later save from sending them again.
                        nUpdateListGroup.data.clear();
                    }
                    mTvEdit.setText(getResources().getString(R.string.edit));
                    bMode = false;
                    mRlAddReminder.setVisibility(View.VISIBLE);
                    // With no groups left after saving, the progress indicator is dismissed and
                    // the add-type screen opens with no arguments.
                    if (nReminderListGroup.data.size() <= 0) {
                        mainActivity.dismissProgress();
                        ReminderAddTypeFragment reminderFragment = new ReminderAddTypeFragment();
                        changeFragment(reminderFragment);
                    }

                } else {
                    // Entering edit mode needs an available wearable connection; otherwise a toast
                    // appears and the mode stays unchanged.
                    if (WearableManager.getInstance().isAvailable()) {
                        mTvEdit.setText(getResources().getString(R.string.save));
                        bMode = true;
                        mRlAddReminder.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.connect_to_watch), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Brings the label text and the add row's visibility in line with bMode; it uses bound views,
     * so it must run after binding.
     */
    private void initMode() {
        if (bMode) {
            mTvEdit.setText(getResources().getString(R.string.save));
            mRlAddReminder.setVisibility(View.GONE);
        } else {
            mTvEdit.setText(getResources().getString(R.string.edit));
            mRlAddReminder.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Draws one row per reminder group from the list it was given, which is the fragment's
     * nReminderListGroup.data, so changes there appear after notifyDataSetChanged.
     */
    class MyAdapter extends BaseAdapter {
        private Context context = null;
        private LayoutInflater myInflater;
        private List<ReminderInfoGroup> reminderInfos = null;


        private boolean mode = false;

        public MyAdapter(Context con, List<ReminderInfoGroup> list) {
            context = con;
            myInflater = LayoutInflater.from(con);
            reminderInfos = list;
        }

        @Override
        public int getCount() {
            return reminderInfos.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewTag viewTag;
            // Rows are inflated once and their children cached in a ViewTag. Recycled rows reuse
            // that tag, so each branch below must set every child whose state depends on the mode.
            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.list_reminder, null);
                viewTag = new ViewTag((ImageView) convertView.findViewById(R.id.img_delete),
                        (ImageView) convertView.findViewById(R.id.img_icon),
                        (TextView) convertView.findViewById(R.id.text_time),
                        (TextView) convertView.findViewById(R.id.text_day),
                        (ImageView) convertView.findViewById(R.id.img_switch),
                        (ImageView) convertView.findViewById(R.id.img_arrow));
                convertView.setTag(viewTag);
            } else {
                viewTag = (ViewTag) convertView.getTag();
            }

            if (bMode) {
                viewTag.img_arrow.setVisibility(View.VISIBLE);
                viewTag.img_delete.setVisibility(View.VISIBLE);
                viewTag.img_delete.setImageResource(R.drawable.icon_warning);
                // infoReminder values 0 to 8 choose the icon. Any other value leaves whatever icon
                // a recycled row last showed.
                if (reminderInfos.get(position).infoReminder == 0) {
                    viewTag.img_icon.setImageResource(R.drawable.icon_sport_sheet);
                } else if (reminderInfos.get(position).infoReminder == 1) {
                    viewTag.img_icon.setImageResource(R.drawable.icon_sleep_sheet);
                } else if (reminderInfos.get(position).infoReminder == 2) {
                    viewTag.img_icon.setImageResource(R.drawable.icon_eat_sheet);
                } else if (reminderInfos.get(position).infoReminder == 3) {
                    viewTag.img_icon.setImageResource(R.drawable.icon_medicine_sheet);
                } else if (reminderInfos.get(position).infoReminder == 4) {
                    viewTag.img_icon.setImageResource(R.drawable.icon_time_wake_up_sheet);
                } else if (reminderInfos.get(position).infoReminder == 5) {
                    viewTag.img_icon.setImageResource(R.drawable.icon_meeting_sheet);
                } else if (reminderInfos.get(position).infoReminder == 6) {
                    viewTag.img_icon.setImageResource(R.drawable.icon_drink_water_sheet);
                } else if (reminderInfos.get(position).infoReminder == 7) {
                    viewTag.img_icon.setImageResource(R.drawable.icon_bills_sheet);
                } else if (reminderInfos.get(position).infoReminder == 8) {
                    viewTag.img_icon.setImageResource(R.drawable.icon_personnal_reminder_sheet);
                }
                viewTag.text_time.setText(reminderInfos.get(position).infoTime);
                viewTag.text_day.setText(reminderInfos.get(position).infoDateOrWeek);
                // Clears the switch image that a preview-mode row may have left on this recycled
                // view.
                viewTag.img_switch.setImageBitmap(null);

                // A new listener is attached on every draw and captures this row's position. The
                // bounds check stops a click landing after the list has shrunk below that
                // position.
                viewTag.img_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (position < nReminderListGroup.data.size()) {
                            ReminderInfoGroup nReminderInfoGroup = nReminderListGroup.data.get(position);
                            for (ReminderWatchInfo watchInfo : nReminderInfoGroup.infoData) {
                                watchInfo.watchReminder = 9;
                                watchInfo.watchRepeat = 0;
                            }
                            // The group, with its entries marked, moves to the pending updates and
                            // leaves the display; nothing is stored or sent until Save in onClick.
                            nUpdateListGroup.data.add(nReminderInfoGroup);
                            nReminderListGroup.data.remove(position);

                            MyAdapter.this.notifyDataSetChanged();
                        }

                    }
                });

            } else {
                viewTag.img_arrow.setVisibility(View.GONE);
                viewTag.img_delete.setVisibility(View.GONE);
                if (reminderInfos.get(position).infoReminder == 0) {
                    viewTag.img_icon.setImageResource(R.drawable.icon_sport_sheet);
                } else if (reminderInfos.get(position).infoReminder == 1) {
                    viewTag.img_icon.setImageResource(R.drawable.icon_sleep_sheet);
                } else if (reminderInfos.get(position).infoReminder == 2) {
                    viewTag.img_icon.setImageResource(R.drawable.icon_eat_sheet);
                } else if (reminderInfos.get(position).infoReminder == 3) {
                    viewTag.img_icon.setImageResource(R.drawable.icon_medicine_sheet);
                } else if (reminderInfos.get(position).infoReminder == 4) {
                    viewTag.img_icon.setImageResource(R.drawable.icon_time_wake_up_sheet);
                } else if (reminderInfos.get(position).infoReminder == 5) {
                    viewTag.img_icon.setImageResource(R.drawable.icon_meeting_sheet);
                } else if (reminderInfos.get(position).infoReminder == 6) {
                    viewTag.img_icon.setImageResource(R.drawable.icon_drink_water_sheet);
                } else if (reminderInfos.get(position).infoReminder == 7) {
                    viewTag.img_icon.setImageResource(R.drawable.icon_bills_sheet);
                } else if (reminderInfos.get(position).infoReminder == 8) {
                    viewTag.img_icon.setImageResource(R.drawable.icon_personnal_reminder_sheet);
                }
                viewTag.text_time.setText(reminderInfos.get(position).infoTime);
                viewTag.text_day.setText(reminderInfos.get(position).infoDateOrWeek);


                // The group's flag picks the open or closed switch drawable.
                if (reminderInfos.get(position).flag) {
                    viewTag.img_switch.setImageResource(R.drawable.switch_open);
                } else {
                    viewTag.img_switch.setImageResource(R.drawable.switch_close);
                }

                viewTag.img_switch.setVisibility(View.GONE);
                viewTag.img_switch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggling rewrites the whole list to preferences and posts
                        // MSG_ID_SET_REMINDER. Turning a group off shows progress and posts no
                        // data; turning it on attaches the full list as KEY_DATA.
                        if (WearableManager.getInstance().isAvailable()) {
                            if (nReminderListGroup.data.get(position).flag) {
                                nReminderListGroup.data.get(position).flag = false;
                                MySharedPreferences.SetReminderListGroup(nReminderListGroup.toString());
                                mainActivity.showProgress();
                                MessageEvent ev = new MessageEvent(MessageEvent.MSG_ID_SET_REMINDER);
                                EventBusManager.postMsgEvent(ev);
                                myAdapter.notifyDataSetChanged();
                            } else {
                                nReminderListGroup.data.get(position).flag = true;
                                MySharedPreferences.SetReminderListGroup(nReminderListGroup.toString());
                                MessageEvent ev = new MessageEvent(MessageEvent.MSG_ID_SET_REMINDER);
                                ev.putString("KEY_DATA",nReminderListGroup.toString());
                                EventBusManager.postMsgEvent(ev);
                                myAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.connect_to_watch), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * Holds the six child views of one row so that recycled rows skip findViewById.
         */
        class ViewTag {
            ImageView img_delete;
            ImageView img_icon;
            TextView text_time;
            TextView text_day;
            ImageView img_switch;
            ImageView img_arrow;

            public ViewTag(ImageView img_delete, ImageView img_icon,
                           TextView text_time, TextView text_day,
                           ImageView img_switch, ImageView img_arrow) {
                super();
                this.img_delete = img_delete;
                this.img_icon = img_icon;
                this.text_time = text_time;
                this.text_day = text_day;
                this.img_switch = img_switch;
                this.img_arrow = img_arrow;
            }

        }
    }
}
