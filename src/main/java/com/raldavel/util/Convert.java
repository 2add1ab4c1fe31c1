package com.raldavel.util;

public class Convert
{
    /**
     * 0 for null or text that is not a number.
     */
    public static long toLong(String s)
    {
        try
        {
            return Long.parseLong(s.trim());
        }
        catch(Exception e)
        {
            return 0;
        }
    }
}
