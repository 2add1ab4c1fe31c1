// Stand-in for the Crashlytics kit (not served): a plain kit with no crash upload.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
