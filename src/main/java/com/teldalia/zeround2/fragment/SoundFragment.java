/*
 * Shows and edits a wearable's sound settings: three on/off switches for ring, vibration and
 * silence, plus choices of ringtone, notification tone and vibration pattern. All device traffic
 * goes through EventBusManager. init posts a ring-mode request, and onEventMainThread stores the
 * reply in the strings flags, redraws through switchStatus and then asks for the sound-ring
 * settings. That second reply fills mSoundRingInfo, mSoundRingInfo2 and the three labels. A switch
 * tap flips a flag in changeStatus and posts the resulting ring mode; a popup pick goes through
 * onMenuItemClick to setSoundRing, which posts both info objects together. ring_type is set by the
 * label that opened the popup and decides which info object and label a pick changes.
 */
package com.teldalia.zeround2.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldalia.apk.wible.WiDATATYPE;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.client.json.SoundRingInfo;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;

public class SoundFragment extends BaseFragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    private ImageButton mBtnBack;
    private TextView mTextTittle;
    private View mRingtoneView, mVibrationView, mRingtoneChooseView, mVibModeChooseView;
    private ImageView mRingtoneImg, mVibrationImg, mSilenceImg;

    private TextView ringtone_id, notification_tone_id, vibration_id;

    /**
     * Label texts indexed by ringId, so a ringId outside 0 to 4 would make the label lookups
     * throw.
     */
    private String[] strRings = {"Ringtone1", "Ringtone2", "Ringtone3", "Ringtone4", "Ringtone5"};
    /**
     * Label texts indexed by vibrationId from 0 to 2; the third is the infinity sign shown for the
     * endless mode.
     */
    private String[] strVibrations = {"Single", "Snooze", "\u221E"};

    private String[] strings = {"0", "0", "0"};// index 0: ringtone, 1: vibration, 2: silence

    /**
     * Ringtone settings, posted as KEY_DATA; replies overwrite its fields in place and the field
     * is never reassigned here, so the same object is posted each time.
     */
    private SoundRingInfo mSoundRingInfo = new SoundRingInfo();

    /**
     * Notification-tone settings, posted as KEY_DATA2 next to the ringtone object.
     */
    private SoundRingInfo mSoundRingInfo2 = new SoundRingInfo();

    /**
     * 0 when the ringtone label opened the popup, 1 when the notification-tone label did; a
     * vibration pick leaves it unchanged, so that pick is stored in whichever info object the last
     * ringtone popup chose.
     */
    private int ring_type = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_sound, container, false);
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusManager.register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusManager.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view needs focus to receive key events, so that the listener below can take the
        // Back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on the key release handles Back once per press; returning true stops
                // the default Back handling, while any other key falls through with false.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        changeFragment(new AdvancedSettingsFragment());
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Ringtone items map to positions 0 to 4 and vibration items to 5 to 7. For example,
        // endless gives 7, which setSoundRing stores as vibrationId 2 and setNotifiText shows as
        // strVibrations[2].
        switch (item.getItemId()) {
            case R.id.ring_1:
                setRingText(0);
                setSoundRing(0);
                return true;
            case R.id.ring_2:
                setRingText(1);
                setSoundRing(1);
                return true;
            case R.id.ring_3:
                setRingText(2);
                setSoundRing(2);
                return true;
            case R.id.ring_4:
                setRingText(3);
                setSoundRing(3);
                return true;
            case R.id.ring_5:
                setRingText(4);
                setSoundRing(4);
                return true;
            case R.id.single:
                setNotifiText(0);
                setSoundRing(5);
                return true;
            case R.id.snooze:
                setNotifiText(1);
                setSoundRing(6);
                return true;
            case R.id.endless:
                setNotifiText(2);
                setSoundRing(7);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                changeFragment(new AdvancedSettingsFragment());
                break;
            case R.id.ringtone_img:
                changeStatus(R.id.ringtone_img);
                break;
            case R.id.vibration_img:
                changeStatus(R.id.vibration_img);
                break;
            case R.id.silence_img:
                changeStatus(R.id.silence_img);
                break;
            case R.id.ringtone_id:
                // Set before the popup opens, so the later pick updates the ringtone label and
                // mSoundRingInfo.
                ring_type = 0;
                showRingPopup(ringtone_id);
                break;
            case R.id.vibration_id:
                // ring_type keeps its last value, and that value decides which info object
                // receives the vibration pick.
                showVibrationPopup(vibration_id);
                break;
            case R.id.notification_tone_id:
                // Set before the popup opens, so the later pick updates the notification-tone
                // label and mSoundRingInfo2.
                ring_type = 1;
                showRingPopup(notification_tone_id);
                break;
            default:
                break;
        }
    }

    private void setNotifiText(int position) {
        // position must be 0 to 2, the size of strVibrations.
        vibration_id.setText(strVibrations[position]);
    }

    private void setRingText(int position) {
        // Uses the same ring_type test as setSoundRing, so the label that changes matches the info
        // object that changes.
        if (ring_type == 0) {
            ringtone_id.setText(strRings[position]);
        } else
            notification_tone_id.setText(strRings[position]);
    }

    private void setSoundRingPre() {
        MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_SET_SOUNG_RING_PRE);
        messageEvent.putSerializable("KEY_DATA", mSoundRingInfo);
        EventBusManager.postMsgEvent(messageEvent);
    }

    private void getSoundRingPre() {
        MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_GET_SOUNG_RING_PRE);
        EventBusManager.postMsgEvent(messageEvent);
    }

    // positions 0-4 select a ringtone, 5 and above select a vibration mode
    private void setSoundRing(int position) {

        // For example, with ring_type 1 and position 6, mSoundRingInfo2.vibrationId becomes 1.
        if (ring_type == 0) {
            if (position < 5) {
                mSoundRingInfo.ringId = position;
            } else
                mSoundRingInfo.vibrationId = position - 5;
        } else {
            if (position < 5) {
                mSoundRingInfo2.ringId = position;
            } else
                mSoundRingInfo2.vibrationId = position - 5;
        }

        // Both objects go out on every change, so the receiver gets the full pair and not only the
        // one that was edited.
        MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_SET_SOUNG_RING);
        messageEvent.putSerializable("KEY_DATA", mSoundRingInfo);
        messageEvent.putSerializable("KEY_DATA2", mSoundRingInfo2);
        EventBusManager.postMsgEvent(messageEvent);
    }

    private void getSoundRing() {
        // Sent only after a ring-mode reply has been handled; its answer comes back to
        // onEventMainThread as MSG_ID_GET_SOUNG_RING_SUCCESS or MSG_ID_GET_SOUNG_RING_FAIL.
        MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_GET_SOUNG_RING);
        EventBusManager.postMsgEvent(messageEvent);
    }

    public void showRingPopup(View v) {
        // A new popup is built for each click and anchored to the tapped label; its item clicks
        // come back to onMenuItemClick.
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_ring_fragment, popup.getMenu());
        popup.show();
    }

    public void showVibrationPopup(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_vibration_fragment, popup.getMenu());
        popup.show();
    }

    private void showRingChoose(int id) {
        switch (id) {
            case R.id.ring_tone_view:
                if (mRingtoneChooseView.isShown()) {
                    mRingtoneChooseView.setVisibility(View.GONE);
                } else
                    mRingtoneChooseView.setVisibility(View.VISIBLE);

                break;
            case R.id.vibration_view:
                if (mVibModeChooseView.isShown()) {
                    mVibModeChooseView.setVisibility(View.GONE);
                } else
                    mVibModeChooseView.setVisibility(View.VISIBLE);

                break;
            default:
                break;
        }
    }

    /**
     * Both reply pairs arrive here. A ring-mode reply, successful or not, ends by calling
     * getSoundRing, so the sound-ring reply follows it.
     */
    public void onEventMainThread(MessageEvent event) {
        switch (event.getMessageId()) {
            case MessageEvent.MSG_ID_GET_RING_MODE_SUCCESS:
                int nMode = event.getInt("KEY_DATA", 0);
                // The ring, vibration and ring+vibration modes set the ring and vibration
                // flags and clear the silence flag.
                if (nMode == WiDATATYPE.RingModeToInt(WiDATATYPE.RINGMODE.RM_RINGVIBRATION)) {
                    strings[0] = "1";
                    strings[1] = "1";
                    strings[2] = "0";
                } else if (nMode == WiDATATYPE.RingModeToInt(WiDATATYPE.RINGMODE.RM_VIBERATION)) {
                    strings[0] = "0";
                    strings[1] = "1";
                    strings[2] = "0";
                } else if (nMode == WiDATATYPE.RingModeToInt(WiDATATYPE.RINGMODE.RM_RING)) {
                    strings[0] = "1";
                    strings[1] = "0";
                    strings[2] = "0";
                } else if (nMode == WiDATATYPE.RingModeToInt(WiDATATYPE.RINGMODE.RM_SLIENT)) {
                    // For silent mode, the ring and vibration switches come from the values
                    // changeStatus saved in MySharedPreferences when silence was turned on, so
                    // they show their earlier positions. A mode that matches no branch leaves the
                    // flags as they were.
                    strings[2] = "1";
                    strings[0] = MySharedPreferences.GetRingStatus();
                    strings[1] = MySharedPreferences.GetVibStatus();
                }
                // Redraws the switches first, then chains the sound-ring request so that the two
                // requests run in order.
                switchStatus();
                getSoundRing();
                break;
            case MessageEvent.MSG_ID_GET_RING_MODE_FAIL:
                // -1 matches no index, so all three flags are cleared and every switch shows off.
                resetMode(-1);
                switchStatus();
                getSoundRing();
                break;

            case MessageEvent.MSG_ID_GET_SOUNG_RING_SUCCESS:
                SoundRingInfo soundRingInfo = (SoundRingInfo) event.getSerializable("KEY_DATA");
                // Fields are copied into the existing objects rather than replacing them, so the
                // fields keep pointing at the same objects.
                mSoundRingInfo.ringType = soundRingInfo.ringType;
                mSoundRingInfo.ringId = soundRingInfo.ringId;
                mSoundRingInfo.vibrationId = soundRingInfo.vibrationId;

                SoundRingInfo soundRingInfo2 = (SoundRingInfo) event.getSerializable("KEY_DATA2");
                mSoundRingInfo2.ringType = soundRingInfo2.ringType;
                mSoundRingInfo2.ringId = soundRingInfo2.ringId;
                mSoundRingInfo2.vibrationId = soundRingInfo2.vibrationId;

                // The ids index the label arrays directly, so ringId must be 0 to 4 and
                // vibrationId 0 to 2; the vibration label follows only the ringtone object.
                ringtone_id.setText(strRings[mSoundRingInfo.ringId]);
                notification_tone_id.setText(strRings[mSoundRingInfo2.ringId]);
                vibration_id.setText(strVibrations[mSoundRingInfo.vibrationId]);
                break;
            case MessageEvent.MSG_ID_GET_SOUNG_RING_FAIL:
                // On failure the objects fall back to type 0 for the ringtone and type 1 for the
                // notification tone, with first entries. The labels keep what they showed, which
                // at first is the entries set in init.
                mSoundRingInfo.ringType = 0;
                mSoundRingInfo.ringId = 0;
                mSoundRingInfo.vibrationId = 0;

                mSoundRingInfo2.ringType = 1;
                mSoundRingInfo2.ringId = 0;
                mSoundRingInfo2.vibrationId = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Clears every flag except the one at index; for example, resetMode(1) on {1,1,1} leaves
     * {0,1,0}.
     */
    private void resetMode(int index) {
        for (int i = 0; i < strings.length; i++) {
            if (index != i) {
                strings[i] = "0";
            }
        }
    }

    private void init(View newLayout) {
        mBtnBack = (ImageButton) newLayout.findViewById(R.id.btn_back);
        mTextTittle = (TextView) newLayout.findViewById(R.id.text_tittle);
        mTextTittle.setText(getResources().getString(R.string.sound));

        mRingtoneView = newLayout.findViewById(R.id.ring_view);
        mVibrationView = newLayout.findViewById(R.id.vibration_view);

        mRingtoneChooseView = newLayout.findViewById(R.id.ringtone_choose_view);
        mVibModeChooseView = newLayout.findViewById(R.id.vib_mode_choose_view);

        mRingtoneImg = (ImageView) newLayout.findViewById(R.id.ringtone_img);
        mVibrationImg = (ImageView) newLayout.findViewById(R.id.vibration_img);
        mSilenceImg = (ImageView) newLayout.findViewById(R.id.silence_img);
        mBtnBack.setOnClickListener(this);
        mRingtoneImg.setOnClickListener(this);
        mVibrationImg.setOnClickListener(this);
        mSilenceImg.setOnClickListener(this);

        mRingtoneView.setOnClickListener(this);
        mVibrationView.setOnClickListener(this);

        ringtone_id = (TextView) newLayout.findViewById(R.id.ringtone_id);
        notification_tone_id = (TextView) newLayout.findViewById(R.id.notification_tone_id);
        vibration_id = (TextView) newLayout.findViewById(R.id.vibration_id);
        // Labels start at the first entries until a successful sound-ring reply replaces them.
        ringtone_id.setText(strRings[0]);
        notification_tone_id.setText(strRings[0]);
        vibration_id.setText(strVibrations[0]);
        ringtone_id.setOnClickListener(this);
        notification_tone_id.setOnClickListener(this);
        vibration_id.setOnClickListener(this);

        // All flags are still "0" here, so every switch first draws as off and the rows as
        // clickable until the ring-mode reply arrives.
        switchStatus();
        MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_GET_RING_MODE);
        // Starts the request chain: ring mode first, then sound ring from the reply handler.
        EventBusManager.postMsgEvent(messageEvent);
    }

    @Override
    protected void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Zero resource ids mean no enter, exit, pop-enter or pop-exit animation.
        transaction.setCustomAnimations(0, 0, 0, 0);

        // Replaces whatever is in content_frame, which removes this fragment from it.
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }


    private void changeStatus(int viewId) {
        // Flips one flag between "1" and "0", then works out the mode to send from all three
        // flags.
        switch (viewId) {
            case R.id.ringtone_img:
                if (strings[0].equals("1")) {
                    strings[0] = "0";
                } else {
                    strings[0] = "1";
                }
                break;
            case R.id.silence_img:
                if (strings[2].equals("1")) {
                    strings[2] = "0";
                } else {
                    strings[2] = "1";
                }
                break;
            case R.id.vibration_img:
                if (strings[1].equals("1")) {
                    strings[1] = "0";
                } else {
                    strings[1] = "1";
                }
                break;
            default:
                break;
        }
        MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_SET_RING_MODE);
        String strRing = strings[0];
        String strVibration = strings[1];
        // Silence takes precedence over the other flags: for example, {1,1,1} sends the silent
        // mode and saves ring "1" and vibration "1" for restoring later.
        if (strings[2].equals("1")) {
            // remember ring/vibration switches so they can be restored after silence mode
            messageEvent.putInt("KEY_DATA", WiDATATYPE.RingModeToInt(WiDATATYPE.RINGMODE.RM_SLIENT));
            MySharedPreferences.SetRingStatus(strings[0]);
            MySharedPreferences.SetVibStatus(strings[1]);
        } else if (strRing.equals("1") && strVibration.equals("1")) {
            messageEvent.putInt("KEY_DATA", WiDATATYPE.RingModeToInt(WiDATATYPE.RINGMODE.RM_RINGVIBRATION));
        } else if (strVibration.equals("1") && strRing.equals("0")) {
            messageEvent.putInt("KEY_DATA", WiDATATYPE.RingModeToInt(WiDATATYPE.RINGMODE.RM_VIBERATION));
        } else if (strRing.equals("1") && strVibration.equals("0")) {
            messageEvent.putInt("KEY_DATA", WiDATATYPE.RingModeToInt(WiDATATYPE.RINGMODE.RM_RING));
        } else if (strRing.equals("0") && strVibration.equals("0")) {
            messageEvent.putInt("KEY_DATA", WiDATATYPE.RingModeToInt(WiDATATYPE.RINGMODE.RM_SLIENT));
        }
        // The mode is posted before the redraw, and the screen shows the local flags without
        // waiting for any reply.
        EventBusManager.postMsgEvent(messageEvent);
        switchStatus();
    }

    private void switchStatus() {
        // With silence on, the ring and vibration rows and switches are unclickable and gray, so
        // only the silence switch can change the mode; turning silence off restores white,
        // clickable rows.
        if (strings[2].equals("1")) {
            mRingtoneView.setClickable(false);
            mVibrationView.setClickable(false);
            mRingtoneImg.setClickable(false);
            mVibrationImg.setClickable(false);
            mRingtoneView.setBackground(getResources().getDrawable(R.drawable.btn_gray));
            mVibrationView.setBackground(getResources().getDrawable(R.drawable.btn_gray));

        } else {
            mRingtoneView.setClickable(true);
            mVibrationView.setClickable(true);
            mRingtoneImg.setClickable(true);
            mVibrationImg.setClickable(true);
            mRingtoneView.setBackground(getResources().getDrawable(R.drawable.rectangle_white));
            mVibrationView.setBackground(getResources().getDrawable(R.drawable.rectangle_white));

        }
        // Each switch image follows its own flag whatever the clickable state is, so muted
        // switches still show their saved positions.
        if (strings[0].equals("1")) {
            mRingtoneImg.setImageResource(R.drawable.switch_open);
        } else {
            mRingtoneImg.setImageResource(R.drawable.switch_close);
        }

        if (strings[1].equals("1")) {
            mVibrationImg.setImageResource(R.drawable.switch_open);
        } else {
            mVibrationImg.setImageResource(R.drawable.switch_close);
        }
        if (strings[2].equals("1")) {
            mSilenceImg.setImageResource(R.drawable.switch_open);
        } else {
            mSilenceImg.setImageResource(R.drawable.switch_close);
        }
    }
}
