/*
 * Serializable reminder record; a new instance has type 0, empty time and day, and is open.
 */
package com.teldalia.zeround2.Utility;

import java.io.Serializable;

public class ReminderInfo implements Serializable {
    public int type = 0;
    public String time = "";
    public String day = "";
    public boolean bOpen = true;
}
