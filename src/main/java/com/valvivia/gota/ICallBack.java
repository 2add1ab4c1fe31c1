package com.valvivia.gota;

/**
 * Result callback of RockService. Error codes: 1 = a session is running or no firmware info,
 * 2 = HTTP failure, 3 = MD5 mismatch, 4 = service not started, 5 = not enough space.
 * onSuccess(null) means that there is no update.
 */
public interface ICallBack
{
    void onError(int code);

    void onSuccess(FirmwareInfo info);

    void onDownloading(int percent);
}
