/*
 * Setup contract: initView receives an inflated layout and initData takes no arguments.
 */
package com.teldalia.zeround2.interf;

import android.view.View;

public interface BaseFragmentInterface {
    void initView(View newLayout);
    void initData();

}
