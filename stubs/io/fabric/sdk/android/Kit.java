// Stand-in for the Fabric SDK (not served): the common type of the kits Fabric.with takes.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected Context context;

    protected void onInitialize(Context context) {
        this.context = context;
    }
}
