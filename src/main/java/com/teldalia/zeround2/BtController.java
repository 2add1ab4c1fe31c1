/*
 * Subclass of the wearable library's Controller whose constructor, send and onReceive only forward
 * to the superclass and add no behaviour. Because the constructor is protected, instances come
 * from this package or from subclasses.
 */
package com.teldalia.zeround2;

import com.mediatek.wearable.Controller;

public class BtController extends Controller{

	protected BtController(String address, int category) {
		super(address, category);
	}

	@Override
    public void send(String tag, byte[] data, boolean compressFlag, boolean encryptFlag, int continuousMode) {
    	super.send(tag, data, compressFlag, encryptFlag, continuousMode);
	}
	
	@Override
	protected void onReceive(byte[] data) {
	    super.onReceive(data);
	}
}
