/*
 * Base for activity list entries; each subclass reports its kind through getType as an ITEM_TYPE
 * constant.
 */
package com.teldalia.zeround2.fragment.activity;

import android.view.View;

public abstract class ActivityItemData {

    public static final int ITEM_TYPE_PROGRESS = 0;
    public static final int ITEM_TYPE_HEART_RATE = 1;

    public int itemValue;
    public abstract int getType();

    public View.OnClickListener clickListener;
}
