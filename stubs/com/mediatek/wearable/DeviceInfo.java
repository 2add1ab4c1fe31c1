// Stand-in for the MediaTek wearable SDK's DeviceInfo (device SDK, not rebuilt): what the watch reports about itself.
package com.mediatek.wearable;

public class DeviceInfo {
    public boolean supportGPS;
    public boolean supportGSM;
    public String version;
    public String model;
    public String brand;
    public int maxMemory;
    public int lcdHeight;
    public int lcdWidth;
    public boolean temperatureSensor;
    public boolean magneticSensor;
    public boolean humiditySensor;
    public boolean hrSensor;
    public boolean gyroSensor;
    public boolean gSensor;

    public boolean isSupportGPS() {
        return supportGPS;
    }

    public boolean isSupportGSM() {
        return supportGSM;
    }

    public String getVersion() {
        return version;
    }

    public String getModel() {
        return model;
    }

    public String getBrand() {
        return brand;
    }

    public int getMaxMemory() {
        return maxMemory;
    }

    public int getLcdHeight() {
        return lcdHeight;
    }

    public int getLcdWidth() {
        return lcdWidth;
    }

    public boolean getTemperatureSensor() {
        return temperatureSensor;
    }

    public boolean getMagneticSensor() {
        return magneticSensor;
    }

    public boolean getHumiditySensor() {
        return humiditySensor;
    }

    public boolean getHRSensor() {
        return hrSensor;
    }

    public boolean getGyroSensor() {
        return gyroSensor;
    }

    public boolean getGSensor() {
        return gSensor;
    }
}
