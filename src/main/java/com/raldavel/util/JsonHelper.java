package com.raldavel.util;

import org.json.JSONObject;

public class JsonHelper
{
    /**
     * null when the text is not a JSON object.
     */
    public static JSONObject parse(String s)
    {
        try
        {
            return new JSONObject(s);
        }
        catch(Exception e)
        {
            return null;
        }
    }
}
