/*
 * Shows the screen reached after connecting, with a progress dialog that stays up until the device
 * answers a firmware version request. init opens the dialog, and CheckFWVersion registers a
 * firmware callback and sends the version request. The dialog is dismissed by the reply, or by any
 * of three firmware event-bus messages received between onStart and onStop. A non-null reply is
 * parsed into brand and model and stored with device details in the FotaInfo preferences. After
 * that it starts DoPollingService and uploads client information. The start button leaves
 * ConnectActivity for MainActivity.
 */
package com.teldalia.zeround2.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.ZeApplication;
import com.teldalia.zeround2.activity.ConnectActivity;
import com.teldalia.zeround2.activity.MainActivity;
import com.teldalia.zeround2.client.ZeHttpClient;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.teldalia.zeround2.service.DoPollingService;
import com.teldalia.zeround2.service.ZeService;
import com.mediatek.ctrl.fota.common.FotaOperator;
import com.mediatek.ctrl.fota.common.FotaVersion;
import com.mediatek.ctrl.fota.common.IFotaOperatorCallback;

import java.util.HashMap;

public class OpenBtFragment extends BaseFragment implements View.OnClickListener{

    private final String TAG = OpenBtFragment.class.getSimpleName();
    /**
     * Created and shown in init. Every dismiss path checks isShowing first, so a second dismiss
     * does nothing.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Set by CheckFWVersion and cleared in onDestroyView. It is kept so the same object can be
     * unregistered later.
     */
    private IFotaOperatorCallback mFotaCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_open_bt,container,false);

        // if SDK is 21 or above, keep status bar black
        if(Build.VERSION.SDK_INT >=21){
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0xff000000);
        }

        init(newLayout);

        return newLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so onEventMainThread receives messages only between
        // onStart and onStop.
        EventBusManager.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusManager.unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Unregisters a callback whose reply never arrived. The null checks cover a callback that
        // already unregistered itself and a fragment without an activity.
        if (mFotaCallback != null && getActivity() != null) {
            FotaOperator.getInstance(getActivity()).unregisterFotaCallback(mFotaCallback);
            mFotaCallback = null;
        }
        super.onDestroyView();
    }

    /**
     * All three firmware messages handled here (update available, no update, error) do the same
     * thing: they close the loading dialog. Other message ids are ignored.
     */
    public void onEventMainThread(MessageEvent event) {
        switch(event.getMessageId()){

            case MessageEvent.MSG_ID_MSG_ID_GET_UPDATE_FIRMWARE:
                if(mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                break;
            case MessageEvent.MSG_ID_MSG_ID_NO_UPDATE_FIRMWARE:
                if(mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                break;
            case MessageEvent.MSG_ID_MSG_ID_ERR_UPDATE_FIRMWARE:
                if(mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.btn_back:
                changeFragment(new ConnectStatusFragment());
                break;

            case R.id.btn_start:
                ConnectActivity connectActivity = (ConnectActivity)getActivity();
                // With mode 100, MainActivity starts with ACTION_MAIN through this fragment. Any
                // other mode goes through intentMain, which starts it through the activity. Both
                // finish ConnectActivity.
                int mode=connectActivity.getMode();
                if(mode==100){
                    Intent intent = new Intent(getActivity(), MainActivity.class);

                    intent.setAction(Intent.ACTION_MAIN);
                    startActivity(intent);
                    getActivity().finish();

                }else{
                    intentMain();
                }

                break;

        }

    }

    /**
     * Wires both buttons but hides the back button. Then it shows the loading dialog and starts
     * the version request, so the dialog is already up before any reply can dismiss it.
     */
    private void init(View newLayout){

        ImageButton btn_back = (ImageButton)newLayout.findViewById(R.id.btn_back);
        TextView btn_start = (TextView)newLayout.findViewById(R.id.btn_start);
        btn_back.setOnClickListener(this);
        btn_start.setOnClickListener(this);
        btn_back.setVisibility( View.INVISIBLE );

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getResources().getString(R.string.loading));
        mProgressDialog.show();

        CheckFWVersion();

    }
    /**
     * Builds the callback first and registers it before sending the request, so the reply has a
     * receiver when it arrives. Only onFotaVersionReceived does real work; the other methods only
     * log.
     */
    private void CheckFWVersion() {

        mFotaCallback = new IFotaOperatorCallback() {

            @Override
            public void onFotaTypeReceived(int type) {
                Log.d(TAG, "onFotaTypeReceived:");
            }

            @Override
            public void onCustomerInfoReceived(String info) {
                Log.d(TAG, "onCustomerInfoReceived:");
            }

            @Override
            public void onFotaVersionReceived(FotaVersion version) {

                String mVersionString = null;
                String mReleaseNoteString = null;
                String mBrandString = null;
                String mModuleString = null;
                String mPlatformString = null;
                String mDeviceId = null;

                Log.d(TAG,"[onFotaVersionReceived] enter");
                // The dialog is closed on every reply, including a null version.
                if(mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                if (version == null) {
                    Log.d(TAG,"get_smart_device_version_fail");
                } else {

                    mVersionString = version.mVersionString;
                    mReleaseNoteString = version.mReleaseDateString;

                    mPlatformString = version.mPlatformString;
                    mDeviceId = version.mDeviceIdString;
                    boolean mIsFeaturePhoneLowPower = version.mIsFeaturePhoneLowPower;

                    String mdAndBr = version.mModuleString;

                    //write to local sp
                    MySharedPreferences.SetFirmWareName(mVersionString);
                    // Saves the release date string from the reply as the firmware version
                    // preference, beside the version string saved as the firmware name.
                    MySharedPreferences.SetFirmWareVersion(mReleaseNoteString);

                    //parsing version string and brand string
                    // !///BRAND////MODEL////
                    int pos = mdAndBr.indexOf("" + (char) 0x2f + (char) 0x2f + (char) 0x2f
                            + (char) 0x2f);
                    // The module string is split at the four-character separator. Example: with
                    // the separator at index 4 of a 12-character string, the brand is characters 1
                    // to 3, and the model runs from index 8 up to 10, dropping the last character.
                    // An index of 0 or no match keeps the whole string as the model and uses the
                    // default brand.
                    if (pos > 0) {
                        mBrandString = mdAndBr.substring(1, pos);
                        int startPos = pos + "////".length();
                        int endPos = mdAndBr.length() - 1;
                        mModuleString = mdAndBr.substring(startPos, endPos);
                    } else {
                        mModuleString = mdAndBr;
                        mBrandString = "MTK";
                    }

                    // A non-empty brand field in the reply overrides the brand parsed above.
                    if ((version.mBrandString != null) && !(version.mBrandString.isEmpty())) {
                        // If returned brand string is not empty or null,
                        // use this value as the brand string.
                        mBrandString = version.mBrandString;
                    }

                    Log.d(TAG, "[mFotaCallback][onFotaVersionReceived] mVersionString : " + mVersionString);
                    Log.d(TAG, "[mFotaCallback][onFotaVersionReceived] mReleaseNote : " + mReleaseNoteString);
                    Log.d(TAG, "[mFotaCallback][onFotaVersionReceived] mModule : " + mModuleString);
                    Log.d(TAG, "[mFotaCallback][onFotaVersionReceived] mPlatformString : " + mPlatformString);
                    Log.d(TAG, "[mFotaCallback][onFotaVersionReceived] mDeviceId : " + mDeviceId);
                    Log.d(TAG, "[mFotaCallback][onFotaVersionReceived] mBrandString : " + mBrandString);
                    Log.d(TAG, "[mFotaCallback][onFotaVersionReceived] mIsFeaturePhoneLowPower : "
                            + mIsFeaturePhoneLowPower);

                    // Fixed channel value, stored below with the brand, model and version.
                    String mChannel="mtk";

                    // The reply can arrive after the fragment has left its activity; then nothing
                    // is stored, no service starts, and onDestroyView unregisters the callback.
                    if(ZeService.getInstance()!= null && getActivity()!=null){
                        // The stored device details come from ZeService's firmware helper. Each
                        // key is copied as is, so a missing key is stored as null.
                        HashMap<String, String> devInfo = ZeService.getInstance().fotaHelper.getCustomDevInfo();

                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("FotaInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("brand", mBrandString);
                        editor.putString("model", mModuleString);
                        editor.putString("curVersion", mVersionString);
                        editor.putString("channel", mChannel);
                        editor.putString("app", devInfo.get("app"));
                        editor.putString("app_v", devInfo.get("app_v"));
                        editor.putString("sd", devInfo.get("sd"));
                        editor.putString("os", devInfo.get("os"));
                        editor.putString("os_v", devInfo.get("os_v"));
                        editor.putString("lang", devInfo.get("lang"));
                        editor.putString("country", devInfo.get("country"));
                        editor.putString("sa", devInfo.get("sa"));
                        editor.putString("sn", devInfo.get("sn"));
                        // apply() writes in the background. DoPollingService starts right after,
                        // and is expected to read these same FotaInfo values.
                        editor.apply();

                        Intent intentPolling = new Intent(getActivity(), DoPollingService.class);
                        getActivity().startService(intentPolling);
                        // Unregistered after a successful store (and in onDestroyView), so this
                        // callback handles at most one complete version reply.
                        FotaOperator.getInstance(getActivity()).unregisterFotaCallback(this);
                        uploadClientInformation();
                    }
                }
            }

            @Override
            public void onStatusReceived(int status) {
                Log.d(TAG, "[onStatusReceived]" );
            }

            @Override
            public void onConnectionStateChange(int newState) {
                Log.d(TAG, "[onConnectionStateChange] " + newState);
            }

            @Override
            public void onProgress(int percent) {
                Log.d(TAG, "[onProgress]" );

            }
        };

        // The request goes out from init during onCreateView. The reply may arrive after the view
        // is gone, which the getActivity() check in the callback covers.
        FotaOperator.getInstance(getActivity()).registerFotaCallback(mFotaCallback);
        FotaOperator.getInstance(getActivity()).sendFotaVersionGetCommand(4);
    }

    private void uploadClientInformation(){
        // Sends the saved token and the application's client information to the server.
        ZeHttpClient.getInstance().uploadClientInfo(MySharedPreferences.GetToken(), ZeApplication.getInstance().getClientInfo());
    }

    private void intentMain(){

        Intent intent = new Intent(getActivity(), MainActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();

    }
    @Override
    protected void changeFragment(Fragment newFragment){
        // Swaps fragments in connect_frame with no animation and no back stack entry.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, 0, 0, 0);
        transaction.replace(R.id.connect_frame,newFragment);
        transaction.commit();
    }

}
