/*
 * Plain data holder whose public fields MainItemData$$JsonObjectMapper reads and writes by name;
 * an array missing from the JSON stays null.
 */
package com.teldalia.zeround2.Utility;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class MainItemData {
    @JsonField
    public String[] goalValues;
    @JsonField
    public int[] imgType;
    @JsonField
    public int[] index;
    @JsonField
    public boolean longClick;
    @JsonField
    public int[] progressDrawable;
    @JsonField
    public int[] progressValues;
    @JsonField
    public String[] textValues;
}
