/*
 * Builds the help menu, whose rows open a user guide, a help centre page or a terms page with a
 * viewing app, or compose a support email. A label also shows the app's version name. Each row
 * click arrives in onClick, which chooses the link or intent to launch, and the terms page depends
 * on the country of the device locale. Back, from either the button or the hardware key, replaces
 * this screen with SettingsFragment.
 */
package com.teldalia.zeround2.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldalia.zeround2.R;

public class HelpFragment extends BaseFragment implements View.OnClickListener {

    private final String GUIDE_URL = "https://cdn.vendor.example/media/wysiwyg/swatches/zeround/zeround2-userguide.pdf";
    private final String FREQUENCY_URL = "https://help.vendor.example/hc/en-us";
    private final String GUILD_URL = "http://www.vendor.example/assets/user-guide-zeround.pdf";
    private final String SUPPORT_EMAIL = "support@vendor.example";
    private final String EMAIL_SUBJECT = "[ZeRound² Android APP request]";


    private ImageButton mBtnBack;
    private TextView mTextTittle;
    private RelativeLayout guideView;
    private RelativeLayout mFrequentlyView;
    private RelativeLayout mServiceView;
    private TextView mVersionTv;
    private RelativeLayout mSupportView;

    /**
     * Reassigned from the locale's country on every terms click, just before it is opened.
     */
    private String TERMS_URL = "";
    private final String TERMS_EN = "https://www.vendor.example/eu/en/general-terms/";
    private final String TERMS_FR = "https://www.vendor.example/ch/fr/general-terms/";
    private final String TERMS_CN = "https://www.vendor.example/cn/cn/general-terms/";
    private final String TERMS_IT = "https://www.vendor.example/eu/it/general-terms/";
    private final String TERMS_JA = "https://www.vendor.example/jp/ja/general-terms/";
    private final String TERMS_DE = "https://www.vendor.example/de/de/general-terms/";
    private final String TERMS_RU = "https://www.vendor.example/ru/ru/general-terms/";


    /**
     * Localized row labels; only the fourth, the version label, is read again, by ChangeVersion.
     */
    private String[] strings;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_help, container, false);
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focus is required for the root view's key listener to see Back; only the release of Back
        // is consumed.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    changeFragment(new SettingsFragment());
                    result = true;
                }
                return result;
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_back:
                changeFragment(new SettingsFragment());
                break;

            case R.id.guide_view:

                intentURL(GUIDE_URL);

                break;

            case R.id.frequently_view:

                intentURL(FREQUENCY_URL);

                break;

            case R.id.service_view:
                // The country code of the configured locale chooses the terms page. FR, CN, IT,
                // JP, DE and RU each map to their own page, and any other code, including none,
                // gets the English page.
                String country = getResources().getConfiguration().locale.getCountry();

                switch (country) {
                    case "FR":
                        TERMS_URL = TERMS_FR;
                        break;
                    case "CN":
                        TERMS_URL = TERMS_CN;
                        break;
                    case "IT":
                        TERMS_URL = TERMS_IT;
                        break;
                    case "JP":
                        TERMS_URL = TERMS_JA;
                        break;
                    case "DE":
                        TERMS_URL = TERMS_DE;
                        break;
                    case "RU":
                        TERMS_URL = TERMS_RU;
                        break;
                    default:
                        TERMS_URL = TERMS_EN;
                        break;
                }


                intentURL(TERMS_URL);

                break;

            case R.id.support_view:

                intentEmail();
                break;


        }


    }

    private void init(View newLayout) {

        // The order of the labels matters, because ChangeVersion reads index 3.
        strings = new String[]{getResources().getString(R.string.guild),
                getResources().getString(R.string.frequently),
                getResources().getString(R.string.terms_service),
                getResources().getString(R.string.zeround_version),
                getResources().getString(R.string.contact_support)};

        mBtnBack = newLayout.findViewById(R.id.btn_back);
        mTextTittle = newLayout.findViewById(R.id.text_tittle);
        guideView = newLayout.findViewById(R.id.guide_view);
        mFrequentlyView = newLayout.findViewById(R.id.frequently_view);
        mServiceView = newLayout.findViewById(R.id.service_view);
        mVersionTv = newLayout.findViewById(R.id.version_tv);
        mSupportView = newLayout.findViewById(R.id.support_view);

        mTextTittle.setText(getResources().getString(R.string.help));

        mBtnBack.setOnClickListener(this);
        guideView.setOnClickListener(this);
        mFrequentlyView.setOnClickListener(this);
        mServiceView.setOnClickListener(this);
        mSupportView.setOnClickListener(this);

        // Runs last because it needs mVersionTv, which is found above.
        ChangeVersion();
    }


    @Override
    protected void changeFragment(Fragment targetFragment) {

        // Swaps content_frame with no animation and without a back-stack entry, so the key
        // listener supplies Back navigation.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(0, 0, 0, 0);
        fragmentTransaction.replace(R.id.content_frame, targetFragment);
        fragmentTransaction.commit();
    }

    private void intentURL(String strURL) {
        // Hands the parsed link to whichever app handles ACTION_VIEW for it.
        Uri uri = Uri.parse(strURL);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(i);
    }

    private void intentEmail() {
        // ACTION_SENDTO with a mailto URI limits the handlers to email apps, and the address
        // travels in the URI rather than in an extra; the chooser title is localized.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", SUPPORT_EMAIL, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, EMAIL_SUBJECT);
        startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.chooser)));
    }

    private void ChangeVersion() {

        PackageInfo pInfo = null;
        try {
            // Looks up this app's own package to read its versionName.
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pInfo.versionName;

        // Appends the versionName after a space to the localized version label and keeps the
        // result in strings[3] before showing it.
        strings[3] = strings[3] + " " + version;
        mVersionTv.setText(strings[3]);
    }


}
