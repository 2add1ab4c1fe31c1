/*
 * Lets the user pick a watch face from a grid and sends the choice to the watch through the event
 * bus. Two parallel lists drive the grid: listFlag holds one drawable per cell and listChoice
 * holds a 0/1 selection flag for each cell. The adapter holds the same two list objects, so the
 * fragment changes them in place and then calls notifyDataSetChanged. At view creation the
 * fragment posts a request for the current watch id, and the reply marks the matching cell.
 * Tapping the set text posts the chosen 1-based id and shows a progress dialog until a success or
 * fail event arrives.
 */
package com.teldalia.zeround2.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;

import java.util.ArrayList;

public class WatchFragment extends BaseFragment implements View.OnClickListener {

    private final String TAG = WatchFragment.class.getSimpleName();
    /**
     * Zero-based index of the selected cell, or -1 when nothing is selected yet. The set handler
     * refuses to send while it is negative.
     */
    private int nStyle = -1;
    private TextView mTextSet;
    private GridviewAdapter mAdapter ;
    /**
     * Drawable resource ids, one per grid cell; the position in this list is the cell position and
     * the face index.
     */
    private ArrayList<Integer> listFlag;
    /**
     * Same length as listFlag, with 1 at the selected position and 0 everywhere else. The adapter
     * shares this instance, so changes here appear after notifyDataSetChanged.
     */
    private ArrayList<Integer> listChoice;
    private GridView gridView;
    /**
     * Created in init, shown when a set request is sent, and dismissed only by the set success or
     * set fail event.
     */
    private ProgressDialog dialog = null;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_watch, container, false);
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so onEventMainThread receives events
        // only while the fragment is started.
        EventBusManager.register(this);
    }
    @Override
    public void onStop(){
        super.onStop();
        EventBusManager.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive key events, so the back key opens
        // SettingsFragment instead of the default back action.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {

                // Only ACTION_UP is acted on, so one press replaces the fragment once. Returning
                // true consumes the key.
                if (event.getAction() == KeyEvent.ACTION_UP&&keyCode == KeyEvent.KEYCODE_BACK) {
                    changeFragment(new SettingsFragment());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                changeFragment(new SettingsFragment());
                break;
            case R.id.text_set:
                if(nStyle >= 0) {
                    Log.d(TAG, "select : " + nStyle);
                    // The grid index is converted to the 1-based id that is sent. For example, the
                    // third cell gives nStyle 2, and KEY_DATA becomes 3.
                    final int nResource = nStyle+1;
                    // 显示进度框，等待BLE回复
                    MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_SET_WATCH_ID);
                    messageEvent.putInt("KEY_DATA", nResource);
                    EventBusManager.postMsgEvent(messageEvent);
                    Log.d(TAG,"setWatchIdsendImgEvent");
                    dialog.show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_set), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public void onEventMainThread(MessageEvent event){
        switch (event.getMessageId()){
            // Success and fail are handled the same way here: only the progress dialog is closed.
            case MessageEvent.MSG_ID_SET_WATCH_ID_SUCCESS:
                dialog.dismiss();
                break;
            case MessageEvent.MSG_ID_SET_WATCH_ID_FAIL:
                dialog.dismiss();
                break;
            case MessageEvent.MSG_ID_GET_WATCH_ID_SUCCESS:
                // The id defaults to 1 when KEY_DATA is absent. For example, an id of 5 clears
                // every flag, sets index 4 to 1 and makes nStyle 4.
                int nChoice = event.getInt("KEY_DATA",1);
                for(int i=0; i<listChoice.size(); i++){
                    listChoice.set(i, 0);
                }
                listChoice.set(nChoice - 1, 1);
                this.nStyle = nChoice - 1;
                mAdapter.notifyDataSetChanged();
                break;
            case MessageEvent.MSG_ID_GET_WATCH_ID_FAIL:
                // The set control is hidden when the current id is unknown. A tap on the grid
                // makes it visible again.
                mTextSet.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getResources().getString(R.string.getWatchIdFail), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void init(View newLayout){
        // The lists must exist before the adapter is built, because the adapter keeps references
        // to them.
        prepareList();
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle("");
        dialog.setMessage(getResources().getString(R.string.uploading));
        dialog.setIndeterminate(true);
        mAdapter = new GridviewAdapter( getActivity(), listFlag,listChoice);
        gridView = (GridView) newLayout.findViewById(R.id.gridView);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // Keeps exactly one flag set, at the tapped position, and records that position as
                // nStyle.
                for(int i=0; i<listChoice.size(); i++){
                    if(i== position) {
                        listChoice.set(i, 1);
                        nStyle = position;
                    }
                    else
                        listChoice.set(i, 0);
                }
                if(mTextSet.getVisibility() == View.GONE){
                    mTextSet.setVisibility(View.VISIBLE);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        // mTextSet is assigned after the item listener is attached, but that listener reads it
        // only when a cell is tapped.
        mTextSet = (TextView)newLayout.findViewById(R.id.text_set);
        ImageButton btn_back = (ImageButton)newLayout.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        mTextSet.setOnClickListener(this);
        // Asks for the watch's current id. The answer arrives as MSG_ID_GET_WATCH_ID_SUCCESS or
        // MSG_ID_GET_WATCH_ID_FAIL.
        MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_GET_WATCH_ID);
        EventBusManager.postMsgEvent(messageEvent);
    }

    /**
     * The face set depends on GetFunctionHeart: 18 drawables in the underscore-suffixed set,
     * otherwise 16. listChoice is rebuilt with one 0 for each entry.
     */
    public void prepareList() {
        listFlag = new ArrayList<Integer>();
        if(MySharedPreferences.GetFunctionHeart()){
            listFlag.add(R.drawable.watch_1_);
            listFlag.add(R.drawable.watch_2_);
            listFlag.add(R.drawable.watch_3_);
            listFlag.add(R.drawable.watch_4_);
            listFlag.add(R.drawable.watch_5_);
            listFlag.add(R.drawable.watch_6_);
            listFlag.add(R.drawable.watch_7_);
            listFlag.add(R.drawable.watch_8_);
            listFlag.add(R.drawable.watch_9_);
            listFlag.add(R.drawable.watch_10_);
            listFlag.add(R.drawable.watch_11_);
            listFlag.add(R.drawable.watch_12_);
            listFlag.add(R.drawable.watch_13_);
            listFlag.add(R.drawable.watch_14_);
            listFlag.add(R.drawable.watch_15_);
            listFlag.add(R.drawable.watch_16_);
            listFlag.add(R.drawable.watch_17_);
            listFlag.add(R.drawable.watch_18_);
        }
        else {
            listFlag.add(R.drawable.watch_1);
            listFlag.add(R.drawable.watch_2);
            listFlag.add(R.drawable.watch_3);
            listFlag.add(R.drawable.watch_4);
            listFlag.add(R.drawable.watch_5);
            listFlag.add(R.drawable.watch_6);
            listFlag.add(R.drawable.watch_7);
            listFlag.add(R.drawable.watch_8);
            listFlag.add(R.drawable.watch_9);
            listFlag.add(R.drawable.watch_10);
            listFlag.add(R.drawable.watch_11);
            listFlag.add(R.drawable.watch_12);
            listFlag.add(R.drawable.watch_13);
            listFlag.add(R.drawable.watch_14);
            listFlag.add(R.drawable.watch_15);
            listFlag.add(R.drawable.watch_16);
        }
        listChoice = new ArrayList<Integer>();
        for(int i=0; i<listFlag.size(); i++){
            listChoice.add(0);
        }

    }

    @Override
    protected void changeFragment(Fragment fragment){
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // All four animations are 0, so the swap is instant. replace removes this fragment from
        // content_frame.
        ft.setCustomAnimations(0,0,0,0);
        ft.replace(R.id.content_frame,fragment);
        ft.commit();
    }

    /**
     * Builds cells only from position. getItem and getItemId return fixed values and are not used
     * for display.
     */
    class GridviewAdapter extends BaseAdapter {
        private Activity activity;
        private ArrayList<Integer> listChoice;
        private ArrayList<Integer> listFlag;
        public GridviewAdapter(Activity activity, ArrayList<Integer> listFlag,ArrayList<Integer> listChoice ) {
            super();
            this.listFlag = listFlag;
            this.listChoice = listChoice;
            this.activity = activity;
        }

        public class ViewHolder{
            public ImageView imgViewFlag;
            public ImageView imageViewBg;
        }

        public int getCount() {
            return listFlag.size();
        }

        public String getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            ViewHolder view;
            LayoutInflater inflator = activity.getLayoutInflater();

            // Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
            // when a row is first inflated.
            if(convertView==null)
            {
                view = new ViewHolder();
                convertView = inflator.inflate(R.layout.gridview_row, null);
                view.imgViewFlag = (ImageView) convertView.findViewById(R.id.img_watch);
                view.imageViewBg = (ImageView) convertView.findViewById(R.id.img_watch_bg);
                convertView.setTag(view);

            }else{
                view = (ViewHolder) convertView.getTag();

            }
            view.imgViewFlag.setImageResource(listFlag.get(position));
            // A flag of 0 shows the empty check box; any other value shows the checked icon.
            if(listChoice.get(position) == 0){
                view.imageViewBg.setImageResource(R.drawable.icon_check_box);
            } else {
                view.imageViewBg.setImageResource(R.drawable.icon_checked);
            }
            return convertView;
        }
    }

}
