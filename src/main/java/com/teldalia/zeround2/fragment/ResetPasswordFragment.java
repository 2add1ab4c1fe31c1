/*
 * Password-change screen with fields for the old, new and repeated password. Save first checks
 * that each field holds 6 to 32 characters and that the new and repeated passwords match. It then
 * logs in again with the stored account and the old password. Only a login that returns a token
 * goes on to UpdatePassword, which sends the new password with that token and, when a response
 * arrives, stores the password locally and returns to ProfileFragment. Tapping the area beside a
 * field focuses it and opens the keyboard, and Back on the focused root view also returns to the
 * profile.
 */
package com.teldalia.zeround2.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.activity.MainActivity;
import com.teldalia.zeround2.client.ZeHttpClient;
import com.teldalia.zeround2.client.json.ZeBaseResponse;
import com.teldalia.zeround2.client.json.ZeLoginResponse;

public class ResetPasswordFragment extends BaseFragment implements View.OnClickListener, View.OnKeyListener {
    /**
     * Set in init from getActivity(); the network callbacks use it for the progress indicator and
     * for toasts.
     */
    private MainActivity mainActivity;
    private EditText edit_old, edit_new, edit_repeat;
    private final String TAG = ResetPasswordFragment.class.getSimpleName();
    private Dialog mDialog;
    /**
     * Tappable areas beside each field; onClick maps each one to its EditText so the field gets
     * focus and the keyboard opens.
     */
    private View img_old,img_new,img_repeat;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View newLayout = inflater.inflate(R.layout.fragment_reset_password, container, false);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus moves to the root view on each resume so that the key listener installed by
        // getFocus receives Back.
        getFocus();
    }

    @Override
    public void onStop() {
        super.onStop();
        // All three fields are passed because any of them may be holding the keyboard when the
        // screen stops.
        HideKeyboard(edit_old);
        HideKeyboard(edit_new);
        HideKeyboard(edit_repeat);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                changeFragment(new ProfileFragment());
                break;

            case R.id.btn_save:
                HideKeyboard(edit_old);
                HideKeyboard(edit_new);
                HideKeyboard(edit_repeat);
                // Lengths are checked in the order old, new, repeat, and the first failure shows
                // the shared format toast. For example, an old password of 5 characters stops here
                // even when the other two are valid.
                if (!(edit_old.length() >= 6 && edit_old.length() <= 32)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.pass_format), Toast.LENGTH_SHORT).show();
                } else if (!(edit_new.length() >= 6 && edit_new.length() <= 32)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.pass_format), Toast.LENGTH_SHORT).show();
                } else if (!(edit_repeat.length() >= 6 && edit_repeat.length() <= 32)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.pass_format), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(edit_old.getText()) || TextUtils.isEmpty(edit_new.getText()) || TextUtils.isEmpty(edit_repeat.getText())) {
                    mainActivity.dismissProgress();
                    showDialog(getActivity(), getResources().getString(R.string.password_no_valu));
                } else if (!edit_new.getText().toString().equals(edit_repeat.getText().toString())) {
                    mainActivity.dismissProgress();
                    showDialog(getActivity(), getResources().getString(R.string.confirm_password));
                } else {

                    // Verify the old password by logging in again before changing it
                    mainActivity.showProgress();
                    ZeHttpClient.getInstance().userLogin(MySharedPreferences.GetAccount(), edit_old.getText().toString(), new ZeHttpClient.IZeHttpClientListener() {
                        @Override
                        public void onResponse(String response) {
                            // The answer can arrive after the user has left, so each callback acts
                            // only while the fragment is still added.
                            if (ResetPasswordFragment.this.isAdded()) {
                                if (TextUtils.isEmpty(response)) {
                                    mainActivity.dismissProgress();
                                } else {
                                    ZeLoginResponse zeLoginResponse = ZeLoginResponse.parse(response);
                                    if (zeLoginResponse == null) {
                                        mainActivity.dismissProgress();
                                    } else if (!TextUtils.isEmpty(zeLoginResponse.token)) {

                                        // The new token is saved before UpdatePassword runs
                                        // because UpdatePassword reads the token back from
                                        // preferences.
                                        MySharedPreferences.SetToken(zeLoginResponse.token);
                                        MySharedPreferences.SetIsUserLogin(true);
                                        UpdatePassword();
                                    } else {
                                        mainActivity.dismissProgress();
                                        ResetPasswordFragment.this.showToast(ResetPasswordFragment.this.getString(R.string.Login_failed));
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(int error, String s) {
                            if (ResetPasswordFragment.this.isAdded()) {
                                mainActivity.dismissProgress();
                                // A 403 is reported as a wrong account or password, and any other
                                // error code gets the generic login-failed toast.
                                if (error == 403) {
                                    ResetPasswordFragment.this.showToast(ResetPasswordFragment.this.getString(R.string.account_pass_err));
                                } else {
                                    ResetPasswordFragment.this.showToast(ResetPasswordFragment.this.getString(R.string.Login_failed));
                                }
                            }
                        }
                    });
                }
                break;
            case R.id.old_view:
                edit_old.requestFocus();
                ShowKeyBoard(edit_old);
                break;
            case R.id.new_view:
                edit_new.requestFocus();
                ShowKeyBoard(edit_new);
                break;
            case R.id.repeat_view:
                edit_repeat.requestFocus();
                ShowKeyBoard(edit_repeat);
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = true;
        // Only the release of Back is consumed, to hide the soft keyboard; the press and every
        // other key return false so the EditText still handles them.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            hideSoftInput();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Must run before any click or key callback, since those read the fields assigned here;
     * onCreateView calls it before returning the layout.
     */
    private void init(View newLayout) {
        mainActivity = (MainActivity) getActivity();
        img_old =  newLayout.findViewById(R.id.old_view);
        img_new =  newLayout.findViewById(R.id.new_view);
        img_repeat =  newLayout.findViewById(R.id.repeat_view);
        edit_old = (EditText) newLayout.findViewById(R.id.edit_old);
        edit_new = (EditText) newLayout.findViewById(R.id.edit_new);
        edit_repeat = (EditText) newLayout.findViewById(R.id.edit_repeat);

        ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);
        Button btn_save = (Button) newLayout.findViewById(R.id.btn_save);

        btn_back.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        img_old.setOnClickListener(this);
        img_new.setOnClickListener(this);
        img_repeat.setOnClickListener(this);

        edit_old.setOnKeyListener(this);
        edit_new.setOnKeyListener(this);
        edit_repeat.setOnKeyListener(this);
    }

    @Override
    protected void changeFragment(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(0, 0, 0, 0);
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }


    private void UpdatePassword() {
        // edit_new is read again at this point, so the password sent is whatever the field holds
        // when the login answer arrives.
        ZeHttpClient.getInstance().changePassword(MySharedPreferences.GetToken(), edit_new.getText().toString(), new ZeHttpClient.IZeHttpClientListener() {
            @Override
            public void onResponse(String response) {
                mainActivity.dismissProgress();
                final ZeBaseResponse zeBaseResponse = ZeBaseResponse.parse(response);

                // runOnUiThread moves the toast and the navigation to the UI thread; when the
                // fragment no longer has an activity, the result is dropped.
                if (ResetPasswordFragment.this.getActivity() != null) {
                    ResetPasswordFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ResetPasswordFragment.this.getActivity(), zeBaseResponse.message,
                                    Toast.LENGTH_SHORT).show();
                            changeFragment(new ProfileFragment());
                            // The locally saved password changes only on this response path, and
                            // the error path below leaves it untouched.
                            MySharedPreferences.SetPassword(edit_new.getText().toString());
                        }
                    });
                }
            }

            @Override
            public void onError(int error, final String message) {
                Log.e(TAG, "message : " + message);

                // Both calls switch to the UI thread themselves, so they still run after the
                // fragment has left its activity.
                mainActivity.dismissProgress();
                mainActivity.showToast(message);
            }
        });
    }

    private void ShowKeyBoard(EditText e) {
        // Both keyboard helpers get the InputMethodManager through getActivity(), so they need the
        // fragment to be attached. Hiding uses the field's window token rather than its focus.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(e, InputMethodManager.SHOW_IMPLICIT);
    }

    private void HideKeyboard(EditText e) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(e.getWindowToken(), 0);
    }

    private void getFocus() {

        // The root view must be focusable in touch mode and hold focus for its key listener to get
        // Back. setOnKeyListener replaces any earlier listener, so repeated resumes leave only one
        // listener in place.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Reacting only to ACTION_UP means one Back press navigates once, not once for the
                // press and again for the release.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    changeFragment(new ProfileFragment());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds a new cancelable dialog on each call, puts the message in the layout's text view, and
     * keeps the latest dialog in mDialog.
     */
    private void showDialog(Context context, String massage) {
        View customDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
        TextView title = (TextView) customDialogView.findViewById(R.id.text);
        title.setText(massage);
        mDialog = new Dialog(context, R.style.add_dialog);
        mDialog.setContentView(customDialogView);
        mDialog.setCancelable(true);
        mDialog.show();
    }
}
