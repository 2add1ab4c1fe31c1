package com.teldalia.zeround2.Utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The Twitter login button; SignLoginBaseActivity.initTWlogin gives it its click action.
 */
public class TwLoginButton extends Button {

    public TwLoginButton(Context context) {
        super(context);
    }

    public TwLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwLoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
