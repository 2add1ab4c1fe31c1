/*
 * Shows the about screen, with a back button and a link to learn more. onCreateView inflates the
 * layout and init wires both views to onClick. onResume gives the root view key focus so the
 * hardware back key, like the back button, swaps in a new SettingsFragment through changeFragment.
 * The link opens a URL held in a string resource in whatever app handles a view intent.
 */
package com.teldalia.zeround2.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teldalia.zeround2.R;

public class AboutFragment extends BaseFragment implements View.OnClickListener {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_about, container, false);
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive key events at all. Only the
        // key-up of back acts, so one press triggers one swap, and returning true consumes the
        // event.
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

            case R.id.learn_more:
                // The URL is parsed into the intent's data, so the system picks a viewer for its
                // scheme.
                String url = getString(R.string.learn_more);
                Intent learnMoreIntent = new Intent(Intent.ACTION_VIEW);
                learnMoreIntent.setData(Uri.parse(url));
                startActivity(learnMoreIntent);
                break;

            default:
                break;
        }
    }

    private void init(View newLayout) {
        ImageButton btn_back = (ImageButton)newLayout.findViewById(R.id.btn_back);
        TextView learn_more = (TextView)newLayout.findViewById(R.id.learn_more);
        btn_back.setOnClickListener(this);
        learn_more.setOnClickListener(this);
    }

    @Override
    protected void changeFragment(Fragment targetFragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // All four animation resources are zero, so the swap shows no animation. No back-stack
        // entry is added, so back navigation only happens through the handlers above.
        transaction.setCustomAnimations(0,0,0,0);
        transaction.replace(R.id.content_frame, targetFragment);
        transaction.commit();
    }
}
