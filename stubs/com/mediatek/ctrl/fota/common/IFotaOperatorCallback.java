// Stand-in for the MediaTek SDK's firmware-update callback (device SDK, not rebuilt).
package com.mediatek.ctrl.fota.common;

public interface IFotaOperatorCallback {
    void onConnectionStateChange(int newState);

    void onFotaTypeReceived(int type);

    void onFotaVersionReceived(FotaVersion version);

    void onStatusReceived(int status);

    void onProgress(int progress);

    void onCustomerInfoReceived(String info);
}
