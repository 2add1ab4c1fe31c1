package com.raldavel.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The LZ-String codec in its byte form, the "application/cj" body of the update server: the
 * text is coded with a growing dictionary into 16-bit units, each stored as two bytes, high
 * byte first.
 */
public class LZStringHelper
{
    public static byte[] compress(String text)
    {
        String units = compress(text, 16);
        byte[] out = new byte[units.length() * 2];
        for(int i = 0; i < units.length(); i++)
        {
            char c = units.charAt(i);
            out[i * 2] = (byte) (c >>> 8);
            out[i * 2 + 1] = (byte) c;
        }
        return out;
    }

    /**
     * null when the data is not a valid stream.
     */
    public static String decompress(byte[] data)
    {
        if(data == null)
            return "";
        char[] units = new char[data.length / 2];
        for(int i = 0; i < units.length; i++)
            units[i] = (char) (((data[i * 2] & 0xFF) << 8) | (data[i * 2 + 1] & 0xFF));
        if(units.length == 0)
            return null;
        return decompress(units, 32768);
    }

    /** Collects output bits, highest first, into units of bitsPerUnit bits. */
    private static class BitWriter
    {
        final int bitsPerUnit;
        final StringBuilder out = new StringBuilder();
        int value = 0;
        int position = 0;

        BitWriter(int bitsPerUnit)
        {
            this.bitsPerUnit = bitsPerUnit;
        }

        void bit(int b)
        {
            value = (value << 1) | b;
            if(position == bitsPerUnit - 1)
            {
                position = 0;
                out.append((char) value);
                value = 0;
            }
            else
                position++;
        }

        /** Writes the lowest numBits bits of v, lowest first. */
        void bits(int v, int numBits)
        {
            for(int i = 0; i < numBits; i++)
            {
                bit(v & 1);
                v >>= 1;
            }
        }

        /** Pads the last unit with zero bits; a full unit of padding is added if none is open. */
        String finish()
        {
            while(true)
            {
                value = value << 1;
                if(position == bitsPerUnit - 1)
                {
                    out.append((char) value);
                    break;
                }
                position++;
            }
            return out.toString();
        }
    }

    private static String compress(String text, int bitsPerUnit)
    {
        Encoder enc = new Encoder(bitsPerUnit);
        String w = "";
        for(int i = 0; i < text.length(); i++)
        {
            String c = String.valueOf(text.charAt(i));
            if(!enc.dictionary.containsKey(c))
            {
                enc.dictionary.put(c, enc.dictSize++);
                enc.toCreate.add(c);
            }
            String wc = w + c;
            if(enc.dictionary.containsKey(wc))
                w = wc;
            else
            {
                enc.emit(w);
                enc.dictionary.put(wc, enc.dictSize++);
                w = c;
            }
        }
        if(!w.isEmpty())
            enc.emit(w);
        // end of stream
        enc.out.bits(2, enc.numBits);
        return enc.out.finish();
    }

    private static class Encoder
    {
        final HashMap<String, Integer> dictionary = new HashMap<String, Integer>();
        final HashSet<String> toCreate = new HashSet<String>();
        final BitWriter out;
        int enlargeIn = 2;
        int dictSize = 3;
        int numBits = 2;

        Encoder(int bitsPerUnit)
        {
            out = new BitWriter(bitsPerUnit);
        }

        /** Writes the code of w; a char seen for the first time is written out in full first. */
        void emit(String w)
        {
            if(toCreate.contains(w))
            {
                int code = w.charAt(0);
                if(code < 256)
                {
                    out.bits(0, numBits);
                    out.bits(code, 8);
                }
                else
                {
                    out.bits(1, numBits);
                    out.bits(code, 16);
                }
                countDown();
                toCreate.remove(w);
            }
            else
                out.bits(dictionary.get(w), numBits);
            countDown();
        }

        void countDown()
        {
            if(--enlargeIn == 0)
            {
                enlargeIn = 1 << numBits;
                numBits++;
            }
        }
    }

    /** Reads bits, highest first, from units whose top bit is resetValue. */
    private static class BitReader
    {
        final char[] units;
        final int resetValue;
        int value;
        int position;
        int index = 1;

        BitReader(char[] units, int resetValue)
        {
            this.units = units;
            this.resetValue = resetValue;
            value = units[0];
            position = resetValue;
        }

        /** Reads numBits bits, lowest first. */
        int bits(int numBits)
        {
            int result = 0;
            for(int power = 1; power != 1 << numBits; power <<= 1)
            {
                int b = value & position;
                position >>= 1;
                if(position == 0)
                {
                    position = resetValue;
                    value = index < units.length ? units[index] : 0;
                    index++;
                }
                if(b > 0)
                    result |= power;
            }
            return result;
        }
    }

    private static String decompress(char[] units, int resetValue)
    {
        List<String> dictionary = new ArrayList<String>();
        for(int i = 0; i < 3; i++)
            dictionary.add("");
        int enlargeIn = 4;
        int numBits = 3;
        BitReader in = new BitReader(units, resetValue);
        StringBuilder result = new StringBuilder();

        String c;
        switch(in.bits(2))
        {
            case 0:
                c = String.valueOf((char) in.bits(8));
                break;
            case 1:
                c = String.valueOf((char) in.bits(16));
                break;
            case 2:
                return "";
            default:
                return null;
        }
        dictionary.add(c);
        String w = c;
        result.append(c);

        while(true)
        {
            if(in.index > units.length)
                return "";
            int code = in.bits(numBits);
            switch(code)
            {
                case 0:
                    dictionary.add(String.valueOf((char) in.bits(8)));
                    code = dictionary.size() - 1;
                    enlargeIn--;
                    break;
                case 1:
                    dictionary.add(String.valueOf((char) in.bits(16)));
                    code = dictionary.size() - 1;
                    enlargeIn--;
                    break;
                case 2:
                    return result.toString();
            }
            if(enlargeIn == 0)
            {
                enlargeIn = 1 << numBits;
                numBits++;
            }

            String entry;
            if(code < dictionary.size())
                entry = dictionary.get(code);
            else if(code == dictionary.size())
                entry = w + w.charAt(0);
            else
                return null;
            result.append(entry);

            dictionary.add(w + entry.charAt(0));
            enlargeIn--;
            w = entry;

            if(enlargeIn == 0)
            {
                enlargeIn = 1 << numBits;
                numBits++;
            }
        }
    }
}
