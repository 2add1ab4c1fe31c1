/*
 * Translates the device interface's business types between Java enums and the small integer codes
 * sent to and received from the device. It also defines fixed language and feature identifiers
 * alongside their string names. Each enum has four static converters: int to enum, enum to int,
 * enum to byte, and enum to a one-element byte array, which wraps the byte converter. The
 * converters share no state and need no call order. Every code is assigned explicitly rather than
 * taken from ordinal(), which matters because the reminder codes do not follow declaration order.
 * Unknown integers and null enums fall back to a per-type default instead of throwing.
 */
package com.teldalia.apk.wible;

/**
 * 接口中数据类型（业务类型）定义
 * <p>
 * 数据的转换根据需要，可以支持到int型、byte型
 */

public class WiDATATYPE {

    /**
     * 设置语言参数定义,从0开始编号
     */
    public static final String WILAN_ENGLISH = "English";
    public static final String WILAN_FRENCH = "French";
    public static final String WILAN_SPANISH = "Spanish";
    public static final String WILAN_PORTUGUESE = "Portuguese";
    public static final String WILAN_ITALIAN = "Italian";
    public static final String WILAN_GERMAN = "German";
    public static final String WILAN_DUTCH = "Dutch";
    public static final String WILAN_RUSSIAN = "Russian";
    public static final String WILAN_POLISH = "Polish";
    public static final String WILAN_ARABIC = "Arabic";
    public static final String WILAN_THAI = "Thai";
    public static final String WILAN_CHINESETRADITIONAL = "Chinese Traditional";
    public static final String WILAN_CHINESESIMPLIFIED = "Chinese Simplified";
    public static final String WILAN_JAPANESE = "Japanese";
    public static final String WILAN_KOREAN = "Korean";
    /**
     * Numeric language IDs follow the name constants above one-to-one and in the same order, from
     * English at 0 to Korean at 14. Nothing in this class links an ID to its name, so callers must
     * keep the pairing themselves.
     */
    public static final Integer WILAN_ID_ENGLISH = new Integer(0);
    public static final Integer WILAN_ID_FRENCH = new Integer(1);
    public static final Integer WILAN_ID_SPANISH = new Integer(2);
    public static final Integer WILAN_ID_PORTUGUESE = new Integer(3);
    public static final Integer WILAN_ID_ITALIAN = new Integer(4);
    public static final Integer WILAN_ID_GERMAN = new Integer(5);
    public static final Integer WILAN_ID_DUTCH = new Integer(6);
    public static final Integer WILAN_ID_RUSSIAN = new Integer(7);
    public static final Integer WILAN_ID_POLISH = new Integer(8);
    public static final Integer WILAN_ID_ARABIC = new Integer(9);
    public static final Integer WILAN_ID_THAI = new Integer(10);
    public static final Integer WILAN_ID_CHINESETRADITIONAL = new Integer(11);
    public static final Integer WILAN_ID_CHINESESIMPLIFIED = new Integer(12);
    public static final Integer WILAN_ID_JAPANESE = new Integer(13);
    public static final Integer WILAN_ID_KOREAN = new Integer(14);
    /**
     * 设备信息功能定义
     */
    public static final Integer WIFUNC_ID_PEDO = new Integer(0);
    /**
     * Feature IDs run consecutively from pedo at 0, with auto sleep here at 1, up to NFC at 12.
     * They pair by position with the feature key strings further down.
     */
    public static final Integer WIFUNC_ID_AUTOSLEEP = new Integer(1);
    public static final Integer WIFUNC_ID_MANUALSLEEP = new Integer(2);
    public static final Integer WIFUNC_ID_HEARTRATE = new Integer(3);
    public static final Integer WIFUNC_ID_HEARTECG = new Integer(4);
    public static final Integer WIFUNC_ID_AIRPRESS = new Integer(5);
    public static final Integer WIFUNC_ID_CONTACT = new Integer(6);
    public static final Integer WIFUNC_ID_SIM = new Integer(7);
    /*血压功能*/
    public static final Integer WIFUNC_ID_BLOODPRESS = new Integer(8);
    /*天气预报*/
    public static final Integer WIFUNC_ID_WEATHER = new Integer(9);
    /*表盘功能*/
    public static final Integer WIFUNC_ID_WATCHFACE = new Integer(10);
    /*GPS功能*/
    public static final Integer WIFUNC_ID_GPS = new Integer(11);
    /*NFC功能*/
    public static final Integer WIFUNC_ID_NFC = new Integer(12);
    /**
     * 设备支持功能参数定义
     */
    public static final String WIFUNC_PEDO = "pedo";
    /**
     * Feature keys follow the same order as the feature IDs above, so pedo pairs with ID 0 and
     * autoSleep with ID 1. Java string matching is case-sensitive, so a key must be compared using
     * these exact constants.
     */
    public static final String WIFUNC_AUTOSLEEP = "autoSleep";
    public static final String WIFUNC_MANUALSLEEP = "manualSleep";
    public static final String WIFUNC_HEARTRATE = "heartRate";
    public static final String WIFUNC_HEARTECG = "heartECG";
    public static final String WIFUNC_AIRPRESS = "airPress";
    public static final String WIFUNC_CONTACT = "contact";
    public static final String WIFUNC_SIM = "sim";
    public static final String WIFUNC_BLOODPRESS = "bloodPress";
    /**
     * The key text is weatherInfo, which is longer than the constant's name, so match keys against
     * this constant rather than against a string built from the name.
     */
    public static final String WIFUNC_WEATHER = "weatherInfo";
    /*表盘设置*/
    public static final String WIFUNC_WATCHFACE = "changeWatchFace";
    /**
     * GPS and NFC are upper-case, unlike the camel-case keys before them, and String.equals would
     * not match a differently cased spelling.
     */
    public static final String WIFUNC_GPS = "GPS";
    public static final String WIFUNC_NFC = "NFC";

    /**
     * TemptureUnit 温度单位
     */
    public enum TEMPTUREUNIT {
        /**
         * Celsius is declared first and also has code 0. The converters below set every code by
         * hand, so reordering these constants would not change the values they produce.
         */
        TEMPTURE_DEGREE_C,
        TEMPTURE_DEGREE_F
    }

    /**
     * 将int转换为TemptureUnit
     * int: 0~1
     */
    public static TEMPTUREUNIT IntToTemptureUnit(int nType) {
        TEMPTUREUNIT eType;

        // Only 0 and 1 are recognised. Any other value, for example 7 or -1, decodes as Celsius
        // rather than raising an error.
        if (0 == nType) {
            eType = TEMPTUREUNIT.TEMPTURE_DEGREE_C;
        } else if (1 == nType) {
            eType = TEMPTUREUNIT.TEMPTURE_DEGREE_F;
        } else {
            eType = TEMPTUREUNIT.TEMPTURE_DEGREE_C;
        }

        return eType;
    }

    /**
     * 将TemptureUnit转换为int
     * int: 0~1
     */
    public static int TemptureUnitToInt(TEMPTUREUNIT unit) {
        // Starts at 0, so a null unit, which matches neither comparison, encodes as the Celsius
        // code.
        int nType = 0;

        if (TEMPTUREUNIT.TEMPTURE_DEGREE_C == unit) {
            nType = 0;
        } else if (TEMPTUREUNIT.TEMPTURE_DEGREE_F == unit) {
            nType = 1;
        }

        return nType;
    }

    /**
     * 将TemptureUnit转换为byte
     */
    public static byte TemptureUnitToByte(TEMPTUREUNIT unit) {
        // Gives the same values as the int encoder, narrowed to a byte. Codes 0 and 1 fit without
        // overflow, and a null unit again yields 0.
        byte nType = 0;

        if (TEMPTUREUNIT.TEMPTURE_DEGREE_C == unit) {
            nType = 0;
        } else if (TEMPTUREUNIT.TEMPTURE_DEGREE_F == unit) {
            nType = 1;
        }

        return nType;
    }

    /**
     * 将TemptureUnit转换为bytes
     */
    public static byte[] TemptureUnitToBytes(TEMPTUREUNIT unit) {
        // Wraps the single byte code in a one-element array, so Fahrenheit becomes {1} and Celsius
        // or null becomes {0}.
        byte[] pBuffer = new byte[1];
        if (pBuffer == null) {
            pBuffer = null;
            return null;
        }
        pBuffer[0] = TemptureUnitToByte(unit);
        return pBuffer;
    }

    /**
     * WIWEATHERSTATE 天气
     */
    public enum WIWEATHERSTATE {
        /**
         * Weather codes are sunny 0, overcast 1, raining 2, cloudy 3 and snowy 4. They are set
         * explicitly in the converters below and happen to match this declaration order.
         */
        WEATHER_SUNNY,
        WEATHER_OVERCAST,
        WEATHER_RAINING,
        WEATHER_CLOUDY,
        WEATHER_SNOWLY
    }

    /**
     * 将int转换为WIWEATHERSTATE
     * int: 0~4
     */
    public static WIWEATHERSTATE IntToWeatherSate(int nState) {
        WIWEATHERSTATE eType;

        // Codes 0 to 4 map one-to-one. Out-of-range input such as 5 or -3 decodes as sunny, so an
        // unexpected code looks the same as a real sunny reading.
        if (0 == nState) {
            eType = WIWEATHERSTATE.WEATHER_SUNNY;
        } else if (1 == nState) {
            eType = WIWEATHERSTATE.WEATHER_OVERCAST;
        } else if (2 == nState) {
            eType = WIWEATHERSTATE.WEATHER_RAINING;
        } else if (3 == nState) {
            eType = WIWEATHERSTATE.WEATHER_CLOUDY;
        } else if (4 == nState) {
            eType = WIWEATHERSTATE.WEATHER_SNOWLY;
        } else {
            eType = WIWEATHERSTATE.WEATHER_SUNNY;
        }
        return eType;
    }

    /**
     * 将WIWEATHERSTATE转换为int
     * int: 0~4
     */
    public static int WeatherSateToInt(WIWEATHERSTATE state) {
        // Defaults to 0, so a null state encodes as sunny, the same value the decoder falls back
        // to.
        int nType = 0;

        if (WIWEATHERSTATE.WEATHER_SUNNY == state) {
            nType = 0;
        } else if (WIWEATHERSTATE.WEATHER_OVERCAST == state) {
            nType = 1;
        } else if (WIWEATHERSTATE.WEATHER_RAINING == state) {
            nType = 2;
        } else if (WIWEATHERSTATE.WEATHER_CLOUDY == state) {
            nType = 3;
        } else if (WIWEATHERSTATE.WEATHER_SNOWLY == state) {
            nType = 4;
        }

        return nType;
    }

    /**
     * 将WIWEATHERSTATE转换为byte
     */
    public static byte WeatherSateToByte(WIWEATHERSTATE state) {
        // Uses the same table as the int encoder. The largest code, 4, fits in a byte, and null
        // gives 0.
        byte nType = 0;

        if (WIWEATHERSTATE.WEATHER_SUNNY == state) {
            nType = 0;
        } else if (WIWEATHERSTATE.WEATHER_OVERCAST == state) {
            nType = 1;
        } else if (WIWEATHERSTATE.WEATHER_RAINING == state) {
            nType = 2;
        } else if (WIWEATHERSTATE.WEATHER_CLOUDY == state) {
            nType = 3;
        } else if (WIWEATHERSTATE.WEATHER_SNOWLY == state) {
            nType = 4;
        }

        return nType;
    }

    /**
     * 将WIWEATHERSTATE转换为bytes
     */
    public static byte[] WeatherSateToBytes(WIWEATHERSTATE state) {
        // Produces a one-byte array holding the weather code, so cloudy gives {3}.
        byte[] pBuffer = new byte[1];
        if (pBuffer == null) {
            pBuffer = null;
            return null;
        }
        pBuffer[0] = WeatherSateToByte(state);
        return pBuffer;
    }

    /**
     * ReminderType 提醒信息类型
     */
    public enum REMINDERTYPE {
        /**
         * Declaration order does not match the wire codes. Drink water has ordinal 7 but code 1,
         * and eat has ordinal 1 but code 2, so ordinal() can never stand in for the converters.
         */
        REMIND_UNKNOWN,
        REMIND_EAT,
        REMIND_MEDICINE,
        REMIND_SPORT,
        REMIND_WAKEUP,
        REMIND_MEETING,
        REMIND_SLEEP,
        REMIND_DRINNK_WATER,
        REMIND_BILLS,
        /**
         * No converter gives personal a code of its own. It encodes as 9 like others, and 9
         * decodes back as others, so a personal reminder comes back as others after a round trip.
         */
        REMIND_PERSONAL,
        REMIND_OTHERS
    }

    /**
     * 将int转换为ReminderType
     * int: 0~9
     */
    public static REMINDERTYPE IntToReminderType(int nType) {
        REMINDERTYPE eType;

        // Codes 0 to 8 each name one reminder type, with drink water at 1 ahead of eat at 2 and
        // bills at 8.
        if (0 == nType) {
            eType = REMINDERTYPE.REMIND_UNKNOWN;
        } else if (1 == nType) {
            eType = REMINDERTYPE.REMIND_DRINNK_WATER;
        } else if (2 == nType) {
            eType = REMINDERTYPE.REMIND_EAT;
        } else if (3 == nType) {
            eType = REMINDERTYPE.REMIND_MEDICINE;
        } else if (4 == nType) {
            eType = REMINDERTYPE.REMIND_SPORT;
        } else if (5 == nType) {
            eType = REMINDERTYPE.REMIND_WAKEUP;
        } else if (6 == nType) {
            eType = REMINDERTYPE.REMIND_MEETING;
        } else if (7 == nType) {
            eType = REMINDERTYPE.REMIND_SLEEP;
        } else if (8 == nType) {
            eType = REMINDERTYPE.REMIND_BILLS;
        } else {
            // Both branches yield others, so 9, any larger code such as 42, and any negative code
            // such as -1 all decode as others.
            if (9 <= nType) {
                eType = REMINDERTYPE.REMIND_OTHERS;
            } else {
                eType = REMINDERTYPE.REMIND_OTHERS;
            }
        }
        return eType;
    }

    /**
     * 将ReminderType转换为int
     * int: 0~9
     */
    public static int ReminderTypeToInt(REMINDERTYPE rType) {
        // Has no initial value. Every branch of the chain below assigns it, so the compiler
        // accepts the return.
        int nType;

        if (REMINDERTYPE.REMIND_UNKNOWN == rType) {
            nType = 0;
        } else if (REMINDERTYPE.REMIND_DRINNK_WATER == rType) {
            nType = 1;
        } else if (REMINDERTYPE.REMIND_EAT == rType) {
            nType = 2;
        } else if (REMINDERTYPE.REMIND_MEDICINE == rType) {
            nType = 3;
        } else if (REMINDERTYPE.REMIND_SPORT == rType) {
            nType = 4;
        } else if (REMINDERTYPE.REMIND_WAKEUP == rType) {
            nType = 5;
        } else if (REMINDERTYPE.REMIND_MEETING == rType) {
            nType = 6;
        } else if (REMINDERTYPE.REMIND_SLEEP == rType) {
            nType = 7;
        } else if (REMINDERTYPE.REMIND_BILLS == rType) {
            nType = 8;
        } else {
            // Others, personal and a null argument all reach this point, and both branches encode
            // them as 9.
            if (REMINDERTYPE.REMIND_OTHERS == rType) {
                nType = 9;
            } else {
                nType = 9;
            }
        }

        return nType;
    }

    /**
     * 将ReminderType转换为byte
     * int: 0~9
     */
    public static byte ReminderTypeToByte(REMINDERTYPE rType) {
        // Matches the int encoder value for value. The largest code, 9, fits in a byte, and
        // personal or null also give 9.
        byte nType;

        if (REMINDERTYPE.REMIND_UNKNOWN == rType) {
            nType = 0;
        } else if (REMINDERTYPE.REMIND_DRINNK_WATER == rType) {
            nType = 1;
        } else if (REMINDERTYPE.REMIND_EAT == rType) {
            nType = 2;
        } else if (REMINDERTYPE.REMIND_MEDICINE == rType) {
            nType = 3;
        } else if (REMINDERTYPE.REMIND_SPORT == rType) {
            nType = 4;
        } else if (REMINDERTYPE.REMIND_WAKEUP == rType) {
            nType = 5;
        } else if (REMINDERTYPE.REMIND_MEETING == rType) {
            nType = 6;
        } else if (REMINDERTYPE.REMIND_SLEEP == rType) {
            nType = 7;
        } else if (REMINDERTYPE.REMIND_BILLS == rType) {
            nType = 8;
        } else {
            if (REMINDERTYPE.REMIND_OTHERS == rType) {
                nType = 9;
            } else {
                nType = 9;
            }
        }

        return nType;
    }

    /**
     * 将ReminderType转换为bytes
     */
    public static byte[] ReminderTypeToBytes(REMINDERTYPE rType) {
        // Yields a one-byte array with the reminder code, so drink water gives {1} and personal
        // gives {9}.
        byte[] pBuffer = new byte[1];
        if (pBuffer == null) {
            pBuffer = null;
            return null;
        }
        pBuffer[0] = ReminderTypeToByte(rType);
        return pBuffer;
    }

    /**
     * REPEATTYPE 重复方式
     */
    public enum REPEATTYPE {
        /**
         * Repeat codes run from cancel at 0 to yearly at 6 in declaration order. In both
         * directions the fallback is cancel, not never.
         */
        REPEAT_CANCEL,
        REPEAT_NEVER,
        REPEAT_EVERYDAY,
        REPEAT_EVERYWEEK,
        REPEAT_EVERYBIWEEK,
        REPEAT_EVERYMONTH,
        REPEAT_YEAR
    }

    /**
     * 将int转换为REPEATTYPE
     * int: 0~6
     */
    public static REPEATTYPE IntToRepeatType(int nType) {
        REPEATTYPE eType;

        // Values outside 0 to 6 decode as cancel. For example, 7 gives REPEAT_CANCEL, not
        // REPEAT_NEVER, which is code 1.
        if (0 == nType) {
            eType = REPEATTYPE.REPEAT_CANCEL;
        } else if (1 == nType) {
            eType = REPEATTYPE.REPEAT_NEVER;
        } else if (2 == nType) {
            eType = REPEATTYPE.REPEAT_EVERYDAY;
        } else if (3 == nType) {
            eType = REPEATTYPE.REPEAT_EVERYWEEK;
        } else if (4 == nType) {
            eType = REPEATTYPE.REPEAT_EVERYBIWEEK;
        } else if (5 == nType) {
            eType = REPEATTYPE.REPEAT_EVERYMONTH;
        } else if (6 == nType) {
            eType = REPEATTYPE.REPEAT_YEAR;
        } else {
            eType = REPEATTYPE.REPEAT_CANCEL;
        }
        return eType;
    }

    /**
     * 将REPEATTYPE转换为int
     * int: 0~6
     */
    public static int RepeatTypeToInt(REPEATTYPE repeat) {
        // A null repeat matches no branch and encodes as 0, the cancel code.
        int nType = 0;

        if (REPEATTYPE.REPEAT_CANCEL == repeat) {
            nType = 0;
        } else if (REPEATTYPE.REPEAT_NEVER == repeat) {
            nType = 1;
        } else if (REPEATTYPE.REPEAT_EVERYDAY == repeat) {
            nType = 2;
        } else if (REPEATTYPE.REPEAT_EVERYWEEK == repeat) {
            nType = 3;
        } else if (REPEATTYPE.REPEAT_EVERYBIWEEK == repeat) {
            nType = 4;
        } else if (REPEATTYPE.REPEAT_EVERYMONTH == repeat) {
            nType = 5;
        } else if (REPEATTYPE.REPEAT_YEAR == repeat) {
            nType = 6;
        }

        return nType;
    }

    /**
     * 将REPEATTYPE转换为byte
     * int: 0~6
     */
    public static byte RepeatTypeToByte(REPEATTYPE repeat) {
        // Uses the same table as the int encoder. Codes up to 6 fit in a byte.
        byte nType = 0;

        if (REPEATTYPE.REPEAT_CANCEL == repeat) {
            nType = 0;
        } else if (REPEATTYPE.REPEAT_NEVER == repeat) {
            nType = 1;
        } else if (REPEATTYPE.REPEAT_EVERYDAY == repeat) {
            nType = 2;
        } else if (REPEATTYPE.REPEAT_EVERYWEEK == repeat) {
            nType = 3;
        } else if (REPEATTYPE.REPEAT_EVERYBIWEEK == repeat) {
            nType = 4;
        } else if (REPEATTYPE.REPEAT_EVERYMONTH == repeat) {
            nType = 5;
        } else if (REPEATTYPE.REPEAT_YEAR == repeat) {
            nType = 6;
        }

        return nType;
    }

    /**
     * 将REPEATTYPE转换为bytes
     */
    public static byte[] RepeatTypeToBytes(REPEATTYPE repeat) {
        // Wraps the repeat code in a single-element array, so weekly gives {3}.
        byte[] pBuffer = new byte[1];
        if (pBuffer == null) {
            pBuffer = null;
            return null;
        }
        pBuffer[0] = RepeatTypeToByte(repeat);
        return pBuffer;
    }

    /**
     * 休息记录类型：SLEEPTYPE::
     */
    public enum SLEEPTYPE {
        /**
         * Sleep record codes are awake 0, light 1, deep 2, start 3 and stop 4. Start and stop
         * share one code range with the sleep stages.
         */
        SLEEPTYPE_AWAKE,
        SLEEPTYPE_LIGHTSLEEP,
        SLEEPTYPE_DEEPSLEEP,
        SLEEPTYPE_STARTSLEEP,
        SLEEPTYPE_STOPSLEEP
    }

    /**
     * 将int转换为SLEEPTYPE
     * int: 0~4
     */
    public static SLEEPTYPE IntToSleepType(int nType) {
        SLEEPTYPE eType;

        // Unknown codes decode as awake, so a value such as 9 reads as an awake record instead of
        // being rejected.
        if (0 == nType) {
            eType = SLEEPTYPE.SLEEPTYPE_AWAKE;
        } else if (1 == nType) {
            eType = SLEEPTYPE.SLEEPTYPE_LIGHTSLEEP;
        } else if (2 == nType) {
            eType = SLEEPTYPE.SLEEPTYPE_DEEPSLEEP;
        } else if (3 == nType) {
            eType = SLEEPTYPE.SLEEPTYPE_STARTSLEEP;
        } else if (4 == nType) {
            eType = SLEEPTYPE.SLEEPTYPE_STOPSLEEP;
        } else {
            eType = SLEEPTYPE.SLEEPTYPE_AWAKE;
        }
        return eType;
    }

    /**
     * 将SLEEPTYPE转换为int
     * int: 0~4
     */
    public static int SleepTypeToInt(SLEEPTYPE type) {
        // A null type encodes as 0, the same code as awake, matching the decoder's fallback.
        int nType = 0;

        if (SLEEPTYPE.SLEEPTYPE_AWAKE == type) {
            nType = 0;
        } else if (SLEEPTYPE.SLEEPTYPE_LIGHTSLEEP == type) {
            nType = 1;
        } else if (SLEEPTYPE.SLEEPTYPE_DEEPSLEEP == type) {
            nType = 2;
        } else if (SLEEPTYPE.SLEEPTYPE_STARTSLEEP == type) {
            nType = 3;
        } else if (SLEEPTYPE.SLEEPTYPE_STOPSLEEP == type) {
            nType = 4;
        }

        return nType;
    }

    /**
     * 将SLEEPTYPE转换为byte
     * int: 0~4
     */
    public static byte SleepTypeToByte(SLEEPTYPE type) {
        // Uses the same table as the int encoder. Codes 0 to 4 fit in a byte.
        byte nType = 0;

        if (SLEEPTYPE.SLEEPTYPE_AWAKE == type) {
            nType = 0;
        } else if (SLEEPTYPE.SLEEPTYPE_LIGHTSLEEP == type) {
            nType = 1;
        } else if (SLEEPTYPE.SLEEPTYPE_DEEPSLEEP == type) {
            nType = 2;
        } else if (SLEEPTYPE.SLEEPTYPE_STARTSLEEP == type) {
            nType = 3;
        } else if (SLEEPTYPE.SLEEPTYPE_STOPSLEEP == type) {
            nType = 4;
        }

        return nType;
    }

    /**
     * 将SLEEPTYPE转换为bytes
     */
    public static byte[] SleepTypeToBytes(SLEEPTYPE type) {
        // Returns the sleep type code in a one-element array, so deep sleep gives {2}.
        byte[] pBuffer = new byte[1];
        if (pBuffer == null) {
            pBuffer = null;
            return null;
        }
        pBuffer[0] = SleepTypeToByte(type);
        return pBuffer;
    }

    /**
     * 休息方式：SLEEPMODE::
     */
    public enum SLEEPMODE {
        /**
         * Auto is code 0 and manual is code 1, as assigned in the converters below.
         */
        SLEEPMODE_AUTO,
        SLEEPMODE_MANUAL
    }

    /**
     * 将int转换为SLEEPMODE
     * int: 0~1
     */
    public static SLEEPMODE IntToSleepMode(int nType) {
        SLEEPMODE eType;

        // Any value other than 1 decodes as auto, including 0, 2 and -1.
        if (0 == nType) {
            eType = SLEEPMODE.SLEEPMODE_AUTO;
        } else if (1 == nType) {
            eType = SLEEPMODE.SLEEPMODE_MANUAL;
        } else {
            eType = SLEEPMODE.SLEEPMODE_AUTO;
        }
        return eType;
    }

    /**
     * 将SLEEPMODE转换为int
     * int: 0~1
     */
    public static int SleepModeToInt(SLEEPMODE type) {
        // A null mode falls through both checks and encodes as 0, auto.
        int nType = 0;

        if (SLEEPMODE.SLEEPMODE_AUTO == type) {
            nType = 0;
        } else if (SLEEPMODE.SLEEPMODE_MANUAL == type) {
            nType = 1;
        }

        return nType;
    }

    /**
     * 将SLEEPMODE转换为byte
     * int: 0~1
     */
    public static byte SleepModeToByte(SLEEPMODE type) {
        // Uses the same two values as the int encoder, held in a byte.
        byte nType = 0;

        if (SLEEPMODE.SLEEPMODE_AUTO == type) {
            nType = 0;
        } else if (SLEEPMODE.SLEEPMODE_MANUAL == type) {
            nType = 1;
        }

        return nType;
    }

    /**
     * 将SLEEPMODE转换为bytes
     */
    public static byte[] SleepModeToBytes(SLEEPMODE type) {
        // Wraps the sleep mode code in a one-byte array, so manual gives {1}.
        byte[] pBuffer = new byte[1];
        if (pBuffer == null) {
            pBuffer = null;
            return null;
        }
        pBuffer[0] = SleepModeToByte(type);
        return pBuffer;
    }

    /**
     * 显示时间格式：TIMEFORMAT::
     */
    public enum TIMEFORMAT {
        /**
         * Format codes are 0 to 3 in declaration order, but the converters assign them explicitly.
         */
        TF_DD_MM,
        TF_MM_DD,
        TF_TMM_DD,
        TF_TDD_MM
    }

    /**
     * 将TIMEFORMAT转换为int
     * int: 0~3
     */
    public static int TimeFormatToInt(TIMEFORMAT format) {
        // A null format encodes as 0, the same code as TF_DD_MM.
        int nType = 0;

        if (TIMEFORMAT.TF_DD_MM == format) {
            nType = 0;
        } else if (TIMEFORMAT.TF_MM_DD == format) {
            nType = 1;
        } else if (TIMEFORMAT.TF_TMM_DD == format) {
            nType = 2;
        } else if (TIMEFORMAT.TF_TDD_MM == format) {
            nType = 3;
        }

        return nType;
    }

    /**
     * 将int转换为TIMEFORMAT
     * int : 0~3
     */
    public static TIMEFORMAT IntToTimeFormat(int nFormat) {
        TIMEFORMAT eType;

        // Out-of-range values such as 4 or -1 decode as TF_DD_MM, the code-0 format.
        if (0 == nFormat) {
            eType = TIMEFORMAT.TF_DD_MM;
        } else if (1 == nFormat) {
            eType = TIMEFORMAT.TF_MM_DD;
        } else if (2 == nFormat) {
            eType = TIMEFORMAT.TF_TMM_DD;
        } else if (3 == nFormat) {
            eType = TIMEFORMAT.TF_TDD_MM;
        } else {
            eType = TIMEFORMAT.TF_DD_MM;
        }
        return eType;
    }

    /**
     * 将TIMEFORMAT转换为byte
     * int: 0~3
     */
    public static byte TimeFormatToByte(TIMEFORMAT format) {
        // Uses the same table as the int encoder. The largest code, 3, fits in a byte.
        byte nType = 0;

        if (TIMEFORMAT.TF_DD_MM == format) {
            nType = 0;
        } else if (TIMEFORMAT.TF_MM_DD == format) {
            nType = 1;
        } else if (TIMEFORMAT.TF_TMM_DD == format) {
            nType = 2;
        } else if (TIMEFORMAT.TF_TDD_MM == format) {
            nType = 3;
        }

        return nType;
    }

    /**
     * 将TIMEFORMAT转换为bytes
     */
    public static byte[] TimeFormatToBytes(TIMEFORMAT format) {
        // Returns the format code in a single-element array, so TF_TDD_MM gives {3}.
        byte[] pBuffer = new byte[1];
        if (pBuffer == null) {
            pBuffer = null;
            return null;
        }
        pBuffer[0] = TimeFormatToByte(format);
        return pBuffer;
    }


    /**
     * RINGMODE 响铃方式
     */
    public enum RINGMODE {
        /**
         * The RESERVE constants are real entries that hold codes 0 and 4. RM_SLIENT at 5 is the
         * fallback in every direction.
         */
        RM_RESERVE0,
        RM_RING,
        RM_VIBERATION,
        RM_RINGVIBRATION,
        RM_RESERVE4,
        RM_SLIENT
    }

    /**
     * 将RINGMODE转换为int
     * int: 0~5，未匹配时为5
     */
    public static int RingModeToInt(RINGMODE mode) {
        // Starts at 5 rather than 0, so a null mode encodes as RM_SLIENT. Every other encoder in
        // this class defaults to 0 instead.
        int type = 5;

        if (RINGMODE.RM_RESERVE0 == mode) {
            type = 0;
        } else if (RINGMODE.RM_RING == mode) {
            type = 1;
        } else if (RINGMODE.RM_VIBERATION == mode) {
            type = 2;
        } else if (RINGMODE.RM_RINGVIBRATION == mode) {
            type = 3;
        } else if (RINGMODE.RM_RESERVE4 == mode) {
            type = 4;
        } else if (RINGMODE.RM_SLIENT == mode) {
            type = 5;
        }
        return type;
    }

    /**
     * 将int转换为RINGMODE
     * int: 0~5
     */
    public static RINGMODE IntToRingMode(int nMode) {
        RINGMODE type;

        // Code 5 and every unmatched value, such as 6 or -1, decode as RM_SLIENT, which matches
        // the encoder's default.
        if (0 == nMode) {
            type = RINGMODE.RM_RESERVE0;
        } else if (1 == nMode) {
            type = RINGMODE.RM_RING;
        } else if (2 == nMode) {
            type = RINGMODE.RM_VIBERATION;
        } else if (3 == nMode) {
            type = RINGMODE.RM_RINGVIBRATION;
        } else if (4 == nMode) {
            type = RINGMODE.RM_RESERVE4;
        } else if (5 == nMode) {
            type = RINGMODE.RM_SLIENT;
        } else {
            type = RINGMODE.RM_SLIENT;
        }
        return type;
    }

    /**
     * 将RINGMODE转换为byte
     * int: 0~5，未匹配时为5
     */
    public static byte RingModeToByte(RINGMODE mode) {
        // Also starts at 5, so a null mode gives the byte 5. Codes up to 5 fit without overflow.
        byte type = 5;

        if (RINGMODE.RM_RESERVE0 == mode) {
            type = 0;
        } else if (RINGMODE.RM_RING == mode) {
            type = 1;
        } else if (RINGMODE.RM_VIBERATION == mode) {
            type = 2;
        } else if (RINGMODE.RM_RINGVIBRATION == mode) {
            type = 3;
        } else if (RINGMODE.RM_RESERVE4 == mode) {
            type = 4;
        } else if (RINGMODE.RM_SLIENT == mode) {
            type = 5;
        }

        return type;
    }

    /**
     * 将RINGMODE转换为bytes
     */
    public static byte[] RingModeToBytes(RINGMODE mode) {
        // Wraps the ring mode code in a one-byte array, so vibration gives {2} and null gives {5}.
        byte[] pBuffer = new byte[1];
        if (pBuffer == null) {
            pBuffer = null;
            return null;
        }
        pBuffer[0] = RingModeToByte(mode);
        return pBuffer;
    }


    /**
     * WATCHREGION 表盘显示区域
     */
    public enum WATCHREGION {
        /**
         * Region codes are WR_TIME 0 through WR_HEARTRATE 4, assigned explicitly by the converters
         * below.
         */
        WR_TIME,
        WR_PEDO,
        WR_TEMPER,
        WR_AIRPRESS,
        WR_HEARTRATE
    }

    /**
     * 将WATCHREGION转换为int
     * int: 0~4
     */
    public static int WatchRegionToInt(WATCHREGION region) {
        int type = 0;

        // A null region matches nothing and encodes as 0, the WR_TIME code.
        if (WATCHREGION.WR_TIME == region) {
            type = 0;
        } else if (WATCHREGION.WR_PEDO == region) {
            type = 1;
        } else if (WATCHREGION.WR_TEMPER == region) {
            type = 2;
        } else if (WATCHREGION.WR_AIRPRESS == region) {
            type = 3;
        } else if (WATCHREGION.WR_HEARTRATE == region) {
            type = 4;
        }
        return type;
    }

    /**
     * 将int转换为WATCHREGION
     */
    public static WATCHREGION IntToWatchRegion(int nRegion) {
        WATCHREGION type;

        // Any value outside 0 to 4, such as 5, decodes as WR_TIME.
        if (0 == nRegion) {
            type = WATCHREGION.WR_TIME;
        } else if (1 == nRegion) {
            type = WATCHREGION.WR_PEDO;
        } else if (2 == nRegion) {
            type = WATCHREGION.WR_TEMPER;
        } else if (3 == nRegion) {
            type = WATCHREGION.WR_AIRPRESS;
        } else if (4 == nRegion) {
            type = WATCHREGION.WR_HEARTRATE;
        } else {
            type = WATCHREGION.WR_TIME;
        }
        return type;
    }

    /**
     * 将WATCHREGION转换为byte
     */
    public static byte WatchRegionToByte(WATCHREGION region) {
        // Uses the same table as the int encoder. Codes up to 4 fit in a byte.
        byte type = 0;

        if (WATCHREGION.WR_TIME == region) {
            type = 0;
        } else if (WATCHREGION.WR_PEDO == region) {
            type = 1;
        } else if (WATCHREGION.WR_TEMPER == region) {
            type = 2;
        } else if (WATCHREGION.WR_AIRPRESS == region) {
            type = 3;
        } else if (WATCHREGION.WR_HEARTRATE == region) {
            type = 4;
        }

        return type;
    }

    /**
     * 将WATCHREGION转换为bytes
     */
    public static byte[] WatchRegionToBytes(WATCHREGION region) {
        // Produces a one-byte array holding the region code, so WR_AIRPRESS gives {3}.
        byte[] pBuffer = new byte[1];
        if (pBuffer == null) {
            pBuffer = null;
            return null;
        }
        pBuffer[0] = WatchRegionToByte(region);
        return pBuffer;
    }


    /**
     * RINGTYPE 响铃类型
     */
    public enum RINGTYPE {
        /**
         * Ring type codes are RT_SINGLE 0, RT_ONEMIN 1 and RT_NONSTOP 2.
         */
        RT_SINGLE,
        RT_ONEMIN,
        RT_NONSTOP
    }

    /**
     * 将RINGTYPE转换为int
     * int: 0~2
     */
    public static int RingTypeToInt(RINGTYPE type) {
        // A null type encodes as 0, the same code as RT_SINGLE.
        int stype = 0;

        if (RINGTYPE.RT_SINGLE == type) {
            stype = 0;
        } else if (RINGTYPE.RT_ONEMIN == type) {
            stype = 1;
        } else if (RINGTYPE.RT_NONSTOP == type) {
            stype = 2;
        }
        return stype;
    }

    /**
     * 将int转换为RINGTYPE
     */
    public static RINGTYPE IntToRingType(int nRegion) {
        RINGTYPE stype;

        // The argument is a ring type code. Code 3 or any other unmatched value decodes as
        // RT_SINGLE.
        if (0 == nRegion) {
            stype = RINGTYPE.RT_SINGLE;
        } else if (1 == nRegion) {
            stype = RINGTYPE.RT_ONEMIN;
        } else if (2 == nRegion) {
            stype = RINGTYPE.RT_NONSTOP;
        } else {
            stype = RINGTYPE.RT_SINGLE;
        }

        return stype;
    }

    /**
     * 将RINGTYPE转换为byte
     */
    public static byte RingTypeToByte(RINGTYPE type) {
        // Uses the same table as the int encoder. Codes 0 to 2 fit in a byte.
        byte stype = 0;

        if (RINGTYPE.RT_SINGLE == type) {
            stype = 0;
        } else if (RINGTYPE.RT_ONEMIN == type) {
            stype = 1;
        } else if (RINGTYPE.RT_NONSTOP == type) {
            stype = 2;
        }

        return stype;
    }

    /**
     * 将RINGTYPE转换为bytes
     */
    public static byte[] RingTypeToBytes(RINGTYPE type) {
        // Wraps the ring type code in a single-element array, so RT_NONSTOP gives {2}.
        byte[] pBuffer = new byte[1];
        if (pBuffer == null) {
            pBuffer = null;
            return null;
        }
        pBuffer[0] = RingTypeToByte(type);
        return pBuffer;
    }
}
