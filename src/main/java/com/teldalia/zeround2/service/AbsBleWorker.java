/*
 * Base for workers bound to one BLE characteristic, named by a service string and a characteristic
 * string. The enable methods create the read, write and notify channels with this worker as their
 * listener. read and write go through those channels, and the result callbacks clear the busy
 * flags before calling the abstract do hooks. The notify callbacks are empty, for subclasses to
 * override.
 */
package com.teldalia.zeround2.service;

import android.content.Context;

import com.ralledex.ble.BleAccess;
import com.ralledex.ble.BleError;
import com.ralledex.ble.BleNotifyData;
import com.ralledex.ble.BleNotifyDataListener;
import com.ralledex.ble.BleReadData;
import com.ralledex.ble.BleReadDataListener;
import com.ralledex.ble.BleWriteData;
import com.ralledex.ble.BleWriteDataListener;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbsBleWorker implements BleReadDataListener, BleWriteDataListener, BleNotifyDataListener {
    /**
     * True from the moment read issues a request until its result or failure callback arrives, so
     * read can allow only one request at a time.
     */
    AtomicBoolean isReading = new AtomicBoolean(false);
    /**
     * Set by write and cleared by both write callbacks.
     */
    AtomicBoolean isWriting = new AtomicBoolean(false);
    BleAccess access;
    Context context;
    String service;
    String characteristic;
    private BleWriteData writeData;
    private BleReadData readData;
    private BleNotifyData notifyData;

    public AbsBleWorker(Context context, BleAccess access, String service, String characteristic) {
        this.context = context;
        this.access = access;
        this.service = service;
        this.characteristic = characteristic;
    }

    /**
     * Each enable method returns this so the calls chain, e.g. enableRead().enableWrite(). The
     * matching channel stays null until its enable method runs.
     */
    public AbsBleWorker enableWrite() {
        writeData = new BleWriteData(access, this, service, characteristic);
        return this;
    }

    public AbsBleWorker enableRead() {
        readData = new BleReadData(access, this, service, characteristic);
        return this;
    }

    public AbsBleWorker enableNotify() {
        notifyData = new BleNotifyData(access, this, service, characteristic);
        return this;
    }

    public void release() {
        if (writeData != null) {
            writeData.release();
        }
        if (readData != null) {
            readData.release();
        }
        if (notifyData != null) {
            notifyData.release();
        }
    }

    /**
     * Requires enableNotify first, because notifyData is null until then.
     */
    public void startNotify() {
        notifyData.enable();
    }

    public void stopNotify() {
        notifyData.disable();
    }

    /**
     * A call made while a read is pending does nothing, and no retry is queued.
     */
    public void read() {
        if (isReading.compareAndSet(false, true)) {
            readData.read();
        }
    }

    /**
     * There is no busy check here, so a second write just sets the flag again and the first
     * completion clears it.
     */
    public void write(byte[] bytes) {
        isWriting.set(true);
        writeData.write(bytes);
    }

    @Override
    public void onBleSetNotifyDone(BleNotifyData data, int status) {

    }

    @Override
    public void onBleSetNotifyFail(BleNotifyData data, int status) {

    }

    @Override
    public void onBleNotifyData(BleNotifyData data, byte[] bytes) {

    }

    @Override
    public void onBleReadData(BleReadData data, byte[] bytes) {
        // Cleared before forwarding, so a subclass can call read again from inside doBleReadData
        // and have it accepted.
        isReading.set(false);
        // A read that completes while a write is pending is reported as a failure
        if (isWriting.get() == false) {
            this.doBleReadData(data, bytes);
        } else {
            this.doBleReadDataFail(data, BleError.ERROR_READ_WHEN_WRITING);
        }
    }

    @Override
    public void onBleReadDataFail(BleReadData data, int status) {
        isReading.set(false);
        this.doBleReadDataFail(data, status);
    }

    @Override
    public void onBleWrite(BleWriteData data) {
        isWriting.set(false);
        this.doBleWrite(data);
    }

    @Override
    public void onBleWriteFail(BleWriteData data, int status) {
        isWriting.set(false);
        this.doBleWriteFail(data, status);
    }

    protected abstract void doBleReadData(BleReadData data, byte[] bytes);

    protected abstract void doBleReadDataFail(BleReadData data, int status);

    protected abstract void doBleWrite(BleWriteData data);

    protected abstract void doBleWriteFail(BleWriteData data, int status);
}
