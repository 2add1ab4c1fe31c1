/*
 * Heart-rate list entry holding a date and rate; getType returns ITEM_TYPE_HEART_RATE.
 */
package com.teldalia.zeround2.fragment.activity;

import java.util.Date;

public class HeartRateItemData extends ActivityItemData {

    public Date date;
    public int rate;

    @Override
    public int getType() {
        return ITEM_TYPE_HEART_RATE;
    }
}
