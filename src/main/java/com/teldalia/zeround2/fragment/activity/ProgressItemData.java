/*
 * Progress list entry with value, total, drawable and text fields; getType returns
 * ITEM_TYPE_PROGRESS, and goalValues starts empty rather than null.
 */
package com.teldalia.zeround2.fragment.activity;

public class ProgressItemData extends ActivityItemData {

    public float value;
    public float total;
    public int progressDrawable;
    public String textValues;
    public int imgType;
    public String goalValues = "";

    @Override
    public int getType() {
        return ITEM_TYPE_PROGRESS;
    }
}
