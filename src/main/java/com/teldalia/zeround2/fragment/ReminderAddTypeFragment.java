/*
 * Shows a grid of nine reminder types, each an icon with a label, and passes the one the user
 * picks to the time-setting screen. initView fills two parallel lists in prepareList, wraps them
 * in GridAdapter and listens for item taps. The tapped position is sent as KEY_ID, so the order of
 * the lists decides which type each id means. Taps are refused with a toast while the wearable is
 * unavailable. The back button, which leads to MyReminderEditFragment, is made visible only when
 * the fragment's arguments hold KEY_MODE "add".
 */
package com.teldalia.zeround2.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.base.MyBaseFragment;
import com.mediatek.wearable.WearableManager;

import java.util.ArrayList;

public class ReminderAddTypeFragment extends MyBaseFragment implements AdapterView.OnItemClickListener {
	private static final String TAG = ReminderAddTypeFragment.class.getSimpleName();
	@BindView(R.id.reminder_type) GridView mGridView;
	@BindView(R.id.btn_back) ImageButton mImgBtnBack;
	private ArrayList<Integer> typeImgs;
	private ArrayList<String> typeNames;
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_reminder_add_type;
	}

	@Override
	public void initView(View view) {
		// Only add mode changes the back button here; in any other mode it keeps the visibility
		// the layout gives it.
		if (args != null && args.getString("KEY_MODE").equals("add")) {
			mImgBtnBack.setVisibility(View.VISIBLE);
		}
		prepareList();
		mGridView.setAdapter(new GridAdapter(getActivity(), typeImgs, typeNames));
		mGridView.setOnItemClickListener(this);
	}
	
    @OnClick(R.id.btn_back)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			changeFragment(new MyReminderEditFragment());
			break;
		}
	}
	
	/**
	 * Both lists must keep the same length and order: getCount reads only the icon list, and
	 * getView indexes both with the same position. For example, position 2 shows icon_eat with the
	 * eat label and is sent on as KEY_ID 2.
	 */
	public void prepareList(){
        typeImgs = new ArrayList<>();
        typeImgs.add(R.drawable.icon_sport);
        typeImgs.add(R.drawable.reminder_sleep);
        typeImgs.add(R.drawable.icon_eat);
        typeImgs.add(R.drawable.icon_medicine);
        typeImgs.add(R.drawable.icon_time_wake_up);
        typeImgs.add(R.drawable.icon_meeting);
        typeImgs.add(R.drawable.icon_drink_water);
        typeImgs.add(R.drawable.icon_bills);
        typeImgs.add(R.drawable.icon_personnal_reminder);
        
        typeNames = new ArrayList<>();
        typeNames.add(getString(R.string.sport));
        typeNames.add(getString(R.string.sleep));
        typeNames.add(getString(R.string.eat));
        typeNames.add(getString(R.string.medicine));
        typeNames.add(getString(R.string.wake_up));
        typeNames.add(getString(R.string.meeting));
        typeNames.add(getString(R.string.drink));
        typeNames.add(getString(R.string.bill));
        typeNames.add(getString(R.string.per_reminder));
    }
	
	/**
	 * Keeps the caller's list references, not copies, so the grid reads whatever typeImgs and
	 * typeNames hold when a row is drawn.
	 */
	class GridAdapter extends BaseAdapter{
		private ArrayList<Integer> listFlag;
		private ArrayList<String> listName;
		private Activity activity;

		public GridAdapter(Activity act,ArrayList<Integer> list,ArrayList<String> listName){
			this.listFlag = list;
			this.listName = listName;
			this.activity = act;
		}
		
		@Override
		public int getCount() {
			return listFlag.size();
		}

		@Override
		public String getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(int pos, View child, ViewGroup parent) {
			
			LayoutInflater inflator = activity.getLayoutInflater();
			ViewHolder view;
			// A new row is inflated and given a ViewHolder in its tag, and a recycled row reuses
			// that holder, so findViewById runs once per row view rather than once per bind.
			if (child == null) {
				view = new ViewHolder();
				child = inflator.inflate(R.layout.reminder_type_row, null);
				view.imgViewFlag = (ImageView) child.findViewById(R.id.img);
				view.imageText = (TextView) child.findViewById(R.id.text);
				child.setTag(view);
			} else {
				view = (ViewHolder) child.getTag();
			}

			view.imgViewFlag.setImageResource(listFlag.get(pos));
			view.imageText.setText(listName.get(pos));
			return child;
		}

		public class ViewHolder {
			public ImageView imgViewFlag;
			public TextView imageText;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Selection is blocked while the watch connection is down, so the time screen only opens
		// when a device can receive the reminder.
		if (!WearableManager.getInstance().isAvailable()) {
			showToast(getResources().getString(R.string.dev_not_connect));
		} else {
			Bundle bundle = new Bundle();
	        bundle.putInt("KEY_ID", position);
	        // The mode is passed on as a boolean rather than the string this fragment reads, and
	        // it is true only when this screen was itself opened in add mode.
	        bundle.putBoolean("KEY_MODE", args != null && args.getString("KEY_MODE").equals("add"));
	        MyReminderAddTimeFragment reminderAddTimeFragment = new MyReminderAddTimeFragment();
	        reminderAddTimeFragment.setArguments(bundle);
			changeFragment(reminderAddTimeFragment);			
		}		
	}
}
