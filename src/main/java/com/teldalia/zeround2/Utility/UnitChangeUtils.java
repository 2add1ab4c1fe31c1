package com.teldalia.zeround2.Utility;

import android.content.Context;
import android.text.TextUtils;

import com.teldalia.zeround2.client.json.ProfileInfo;

/**
 * Unit conversions, and distance and calories from a step count. Height is in cm or decimal
 * feet, weight in kg or lbs, following the profile's units.
 */
public class UnitChangeUtils {
    private static final float KM_PER_MILE = 1.609344f;
    private static final float KG_PER_LB = 0.45359237f;
    private static final float CM_PER_FOOT = 30.48f;
    /** Step length as a share of body height. */
    private static final float STRIDE_FACTOR = 0.415f;
    /** kcal burnt per kg of body weight and km walked. */
    private static final float KCAL_PER_KG_KM = 1.036f;
    private static final float DEFAULT_HEIGHT_CM = 170f;
    private static final float DEFAULT_WEIGHT_KG = 60f;

    /** Distance walked in km. */
    public static float stepToDistance(int step, Context context) {
        float strideCm = getHeightCm() * STRIDE_FACTOR;
        return step * strideCm / 100000f;
    }

    /** Energy burnt in kcal. */
    public static float stepToCalories(int step, Context context) {
        return getWeightKg() * stepToDistance(step, context) * KCAL_PER_KG_KM;
    }

    public static float MilesToKm(float miles) {
        return miles * KM_PER_MILE;
    }

    public static float kmToMiles(float km) {
        return km / KM_PER_MILE;
    }

    public static int secondsToMin(int seconds) {
        return seconds / 60;
    }

    public static float lbsToKg(float lbs) {
        return lbs * KG_PER_LB;
    }

    public static float kgToLbs(float kg) {
        return kg / KG_PER_LB;
    }

    public static float feetToCm(float feet) {
        return feet * CM_PER_FOOT;
    }

    public static float cmToFeet(float cm) {
        return cm / CM_PER_FOOT;
    }

    private static ProfileInfo getProfile() {
        String profile = MySharedPreferences.GetProfile();
        if (TextUtils.isEmpty(profile)) {
            return null;
        }
        return ProfileInfo.parse(profile);
    }

    private static float getHeightCm() {
        ProfileInfo info = getProfile();
        if (info == null || info.height <= 0) {
            return DEFAULT_HEIGHT_CM;
        }
        return "IMPERIAL".equals(info.heightUnit) ? feetToCm(info.height) : info.height;
    }

    private static float getWeightKg() {
        ProfileInfo info = getProfile();
        if (info == null || info.weight <= 0) {
            return DEFAULT_WEIGHT_KG;
        }
        return "IMPERIAL".equals(info.weightUnit) ? lbsToKg(info.weight) : info.weight;
    }
}
