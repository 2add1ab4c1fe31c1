/*
 * Converts between Java dates or numbers and little-endian byte layouts, and collects an input
 * stream into a single array. Dates take two forms: an 8-byte layout (year hundreds, year
 * remainder, month, day, hour, minute, second, zero) and a 4-byte count of seconds since the
 * epoch. The 4-byte date path builds on IntToBytes and ByteToInt, so it shares their little-endian
 * order. Every method is static and works only on its arguments.
 */
package com.teldalia.apk.wible;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class WiChangeData {
    private static final String TAG = WiChangeData.class.getSimpleName();

    /**
     * Despite the name, each field is stored as its plain binary value, not as packed decimal
     * digits. A year of 1987 gives (1987 - 87) / 100 = 19 and 87, and a minute of 45 is stored as
     * 0x2D. Fields are read in the default time zone.
     */
    public static byte[] ChangeDateToBCD(Date dateTime){
        if (dateTime == null)
            return null;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateTime);

        byte[] byts = new byte[8];

        if(calendar == null || byts == null)
            return null;

        int year = calendar.get(Calendar.YEAR);
        byts[0] = (byte)((year - year % 100) / 100);
        byts[1] = (byte)(year % 100);
        // Calendar.MONTH counts from 0, so one is added to store months as 1 to 12.
        byts[2] = (byte)(calendar.get(Calendar.MONTH) + 1);
        byts[3] = (byte)calendar.get(Calendar.DAY_OF_MONTH);
        byts[4]= (byte)calendar.get(Calendar.HOUR_OF_DAY);
        byts[5] = (byte)calendar.get(Calendar.MINUTE) ;
        byts[6]= (byte)calendar.get(Calendar.SECOND);
        // The eighth byte is always zero, and ChangeBCDtoDate ignores it.
        byts[7]= 0x00;

        return byts;
    }

    public static byte[] ChangeDateToByte(Date dateTime){
        if (dateTime == null)
            return null;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateTime);

        // Epoch milliseconds are divided down to whole seconds and cast to int, so the result does
        // not depend on the time zone and any fraction of a second is dropped.
        int mills = (int)(calendar.getTimeInMillis()/1000);
        byte[] byts = new byte[4];
        if(calendar == null || byts == null)
            return null;
        // Writes the seconds low byte first, so 0x12345678 becomes 78 56 34 12.
        byts = IntToBytes(mills);

        return byts;
    }

    public static Date ChangeByteToDate(byte[] byts){
        // Any length other than four yields null rather than an exception.
        if(byts == null || byts.length != 4)
            return null;

        // The bytes are read as a signed little-endian int and scaled to milliseconds in long
        // arithmetic, so a value with the top bit set gives a date before the epoch.
        long milis =  (int)ByteToInt(byts) * 1000L;
        Date dCur =  new Date(milis);


        Calendar calendar=Calendar.getInstance();
        calendar.setTime(dCur);
        // Subtracts the default zone's standard offset, plus its DST offset at this instant when
        // the zone observes daylight time, so the received seconds are treated as local wall-clock
        // time. With a +1 hour zone and no DST, 3600 seconds gives instant 0.
        int zoneOffset=calendar.get(Calendar.ZONE_OFFSET);
        int dstOffset=0;
        if( TimeZone.getDefault().useDaylightTime()) {
            dstOffset=calendar.get(Calendar.DST_OFFSET);
        }
        calendar.add(Calendar.MILLISECOND, -(zoneOffset+dstOffset));

        Date retDate = calendar.getTime();

        return retDate;
    }

    public static Date ChangeBCDtoDate(byte[] byts){
        if (byts == null)
            return null;

        if(byts.length != 8)
            return null;

        // Each signed byte prints in decimal, so year bytes 19 and 87 become 1987; a byte above
        // 127 prints as a negative number and breaks the pattern.
        String strBuf = String.format("%02d%02d-%02d-%02d %02d:%02d:%02d", byts[0], byts[1], byts[2],
                byts[3], byts[4], byts[5], byts[6]);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ParsePosition pos = new ParsePosition(0);

        // Parses in the default zone. This form of parse returns null instead of throwing when the
        // text does not match, and the default lenient formatter rolls out-of-range fields over,
        // so month 13 becomes the next January.
        Date retDate = formatter.parse(strBuf, pos);

        return retDate;
    }

    public static short ByteToShort(byte[] byts){
        // Reads the first two bytes, low byte first, so {0x34, 0x12} gives 0x1234. Fewer than two
        // bytes throws BufferUnderflowException, and any extra bytes are ignored.
        ByteBuffer byteBuf = ByteBuffer.wrap(byts);
        byteBuf.order(ByteOrder.LITTLE_ENDIAN);

        short shortVal = byteBuf.getShort();
        return shortVal;
    }

    public static int  ByteToInt(byte[] byts){
        ByteBuffer byteBuf = ByteBuffer.wrap(byts);
        byteBuf.order(ByteOrder.LITTLE_ENDIAN);

        // Only the first four bytes are read.
        int intVal = byteBuf.getInt();
        return intVal;
    }
    /**
     * Reads n bytes starting at offset, and each allowed width is sign-extended to int. With n =
     * 2, the bytes {0xFF, 0xFF} give -1, and any n other than 1, 2 or 4 throws
     * IllegalArgumentException.
     */
    public static int ByteToInt(byte[] data, int offset, int n) {
        if (n == 1) {
            return data[offset];
        } else {
            ByteBuffer buf = ByteBuffer.wrap(data, offset, n);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            if (n == 2) {
                return buf.getShort();
            } else if (n == 4) {
                return buf.getInt();
            }
            throw new IllegalArgumentException();
        }
    }

    public static int TwoBytesToInt(byte[] byts){
        ByteBuffer byteBuf = ByteBuffer.wrap(byts);
        byteBuf.order(ByteOrder.LITTLE_ENDIAN);

        // getShort returns a signed value that widens with sign extension, so 0xFF 0xFF gives -1
        // rather than 65535.
        int intVal = byteBuf.getShort();
        return intVal;
    }

    public static float ByteToFloat(byte[] byts){
        ByteBuffer byteBuf = ByteBuffer.wrap(byts);
        byteBuf.order(ByteOrder.LITTLE_ENDIAN);

        // Interprets four little-endian bytes as an IEEE 754 single-precision float.
        float floatVal = byteBuf.getFloat();
        return floatVal;
    }

    public static byte[] IntToBytes(int nValue){
        ByteBuffer byteBuf = ByteBuffer.allocate(4);
        byteBuf.order(ByteOrder.LITTLE_ENDIAN);
        byteBuf.putInt(nValue);
        byte[] byts = byteBuf.array();

        return byts;
    }

    public static byte[] ShortToBytes(short sValue){
        ByteBuffer byteBuf = ByteBuffer.allocate(2);
        byteBuf.order(ByteOrder.LITTLE_ENDIAN);
        byteBuf.putShort(sValue);
        byte[] byts = byteBuf.array();

        return byts;
    }

    public static byte[] FloatToBytes(float fValue){
        ByteBuffer byteBuf = ByteBuffer.allocate(4);
        byteBuf.order(ByteOrder.LITTLE_ENDIAN);
        byteBuf.putFloat(fValue);
        byte[] byts = byteBuf.array();

        return byts;
    }

    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        // Copies the stream in chunks of up to 1024 bytes until read returns -1, so it blocks
        // until the end of the stream. The stream is left open.
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

}
