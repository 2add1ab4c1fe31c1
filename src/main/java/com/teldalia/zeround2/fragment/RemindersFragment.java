/*
 * Reminder list screen whose only wired control is the add button: it opens
 * ReminderAddTypeFragment when the watch connection is available and shows a toast otherwise.
 * Building the view paints the status bar black on Lollipop and later and, when connected, posts a
 * MSG_ID_CLEAR_REMINDER event on the event bus. The fragment stays registered on the bus from
 * onStart to onStop, and changeFragment swaps screens in the activity's content frame without
 * animation.
 */
package com.teldalia.zeround2.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.activity.MainActivity;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.mediatek.wearable.WearableManager;

public class RemindersFragment extends BaseFragment implements View.OnClickListener {
    private MainActivity mainActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_reminders, container, false);

        // setStatusBarColor exists only from API 21 and takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, so the flag is added before the color.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        init(newLayout);
        return newLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keep the pair balanced, so the bus
        // reaches this fragment only while it is started.
        EventBusManager.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusManager.unregister(this);
    }

    public void onEventMainThread(MessageEvent event) {
        event.getMessageId();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_add_reminder:
                if (!WearableManager.getInstance().isAvailable()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.connect_to_watch), Toast.LENGTH_SHORT).show();
                } else {
                    changeFragment(new ReminderAddTypeFragment());
                }

                break;

            default:
                break;
        }
    }

    private void init(View newLayout) {

        ImageView rl_add_reminder = (ImageView) newLayout.findViewById(R.id.rl_add_reminder);
        rl_add_reminder.setOnClickListener(this);
        // The clear-reminder event is posted only while connected; with no device the screen opens
        // without sending it.
        if (WearableManager.getInstance().isAvailable()) {
            mainActivity = (MainActivity)getActivity();
            MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_CLEAR_REMINDER);
            EventBusManager.postMsgEvent(messageEvent);
        }
    }

    @Override
    protected void changeFragment(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Zero for all four resource ids means no enter, exit, pop-enter or pop-exit animation.
        ft.setCustomAnimations(0, 0, 0, 0);
        // No back-stack entry is added, so Back does not return to the replaced screen.
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }
}
