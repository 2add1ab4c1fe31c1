// Stand-in for the MediaTek SDK's FotaVersion (device SDK, not rebuilt): the firmware version the watch reports.
package com.mediatek.ctrl.fota.common;

public class FotaVersion {
    public String mVersionString;
    public String mReleaseDateString;
    public String mPlatformString;
    public String mDeviceIdString;
    public String mModuleString;
    public String mBrandString;
    public boolean mIsFeaturePhoneLowPower;
}
