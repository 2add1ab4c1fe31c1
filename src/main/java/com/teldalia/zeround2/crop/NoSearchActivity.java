/*
 * Activity base that refuses search requests by reporting that no search was started.
 */
package com.teldalia.zeround2.crop;

import android.app.Activity;

public class NoSearchActivity extends Activity {
    @Override
    public boolean onSearchRequested() {
        return false;
    }
}
