/*
 * Integer codes for update-progress states; RockService reports ACTION_SUCCESS, ACTION_CANCEL or
 * ACTION_FAIL from reportUpdateResult.
 */
package com.valvivia.gota.internal;

public interface IActions
{
    public static final int ACTION_FAKE = 0;
    public static final int ACTION_RECEIVED = 1;
    public static final int ACTION_CANCEL = 2;
    public static final int ACTION_DOWNLOADING = 3;
    public static final int ACTION_DOWNLOADED = 4;
    public static final int ACTION_REBOOT = 5;
    public static final int ACTION_SUCCESS = 6;
    public static final int ACTION_FAIL = 7;
}
