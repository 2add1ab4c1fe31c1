// Stand-in for the MediaTek wearable SDK's Controller (device SDK, not rebuilt): a data channel over the watch link.
package com.mediatek.wearable;

import java.util.ArrayList;
import java.util.List;

public class Controller {
    private final String mTag;
    // Data the watch has sent to this controller, in order
    private final List<byte[]> mReceived = new ArrayList<>();

    protected Controller(String tag, int category) {
        mTag = tag;
        WearableManager.getInstance().addController(this);
    }

    public String getTag() {
        return mTag;
    }

    /**
     * Dropped while the watch is not connected.
     */
    public void send(String tag, byte[] data, boolean compressFlag, boolean encryptFlag, int continuousMode) {
        WearableManager.getInstance().sendData(data);
    }

    protected void onReceive(byte[] data) {
        mReceived.add(data);
    }

    /** Stand-in: what the watch has sent to this controller. */
    public List<byte[]> getReceived() {
        return mReceived;
    }
}
