/*
 * Reads and writes ZrReminderInfoGroup JSON key by key: parse steps through the object and sends
 * each key and its value to parseField, and serialize writes the matching keys. Dates go through
 * whatever Date type converter LoganSquare has registered, so their text form is set there, not
 * here. The ids array is gathered into a growable list and then copied into an int array. A null
 * date and null ids are left out of the output, but every integer and boolean field is always
 * written.
 */
package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ZrReminderInfoGroup$$JsonObjectMapper extends JsonMapper<ZrReminderInfoGroup>
{
    /**
     * Holds the Date converter once getDateTypeConverter has looked it up.
     */
    private static TypeConverter<Date> dateTypeConverter;
    
    @Override
    public ZrReminderInfoGroup parse(JsonParser jsonParser) throws IOException
    {
        ZrReminderInfoGroup instance = new ZrReminderInfoGroup();
        
        if ( jsonParser.getCurrentToken() == null )
        {
            jsonParser.nextToken();
        }
        
        if ( jsonParser.getCurrentToken() != JsonToken.START_OBJECT )
        {
            // Input that is not an object yields null; an array is skipped whole first.
            jsonParser.skipChildren();
            
            instance = null;
        }
        else
        {
            while ( jsonParser.nextToken() != JsonToken.END_OBJECT )
            {
                String currentFieldName = jsonParser.getCurrentName();
                jsonParser.nextToken();
                
                parseField(instance, currentFieldName, jsonParser);
                // After ids is read the parser sits on the closing bracket, so this skip does
                // nothing there; it matters only for unknown keys whose values are objects or
                // arrays.
                jsonParser.skipChildren();
            }
        }

        return instance;
    }

    @Override
    public void parseField(ZrReminderInfoGroup instance, String currentFieldName, JsonParser jsonParser) throws IOException
    {
        if ( "date".equals(currentFieldName) )
        {
            // The registered converter decides which date text is accepted; it is looked up again
            // on each call here.
            instance.date = LoganSquare.typeConverterFor(Date.class).parse(jsonParser);
        }
        else if ( "flag".equals(currentFieldName) )
        {
            instance.flag = jsonParser.getValueAsBoolean();
        }
        else if ( "ids".equals(currentFieldName) )
        {
            // Any value other than an array, JSON null included, sets ids to null, not to an empty
            // array.
            if ( jsonParser.getCurrentToken() == JsonToken.START_ARRAY )
            {
                List<Integer> list = new ArrayList<Integer>();
                // The length is not known until the closing bracket, so items go into a list
                // first; for [4, "9", null], getValueAsInt yields 4, 9 and 0.
                while ( jsonParser.nextToken() != JsonToken.END_ARRAY )
                {
                    int item;
                    
                    item = jsonParser.getValueAsInt();
                    list.add(item);
                }
                // Unboxes the list into an array of exactly its size; for [4, 9] the array has
                // length 2 and index ends at 2.
                int[] array = new int[list.size()];
                int index = 0;
                
                for ( Integer value : list )
                {
                    array[index++] = value;
                }
                instance.ids = array;
            }
            else
            {
                instance.ids = null;
            }
        }
        else if ( "reminderCount".equals(currentFieldName) )
        {
            // A missing or null count reads as 0, the same as a new instance's default.
            instance.reminderCount = jsonParser.getValueAsInt();
        }
        else if ( "reminderType".equals(currentFieldName) )
        {
            instance.reminderType = jsonParser.getValueAsInt();
        }
        else if ( "repeatType".equals(currentFieldName) )
        {
            instance.repeatType = jsonParser.getValueAsInt();
        }
        else if ( "ringMode".equals(currentFieldName) )
        {
            instance.ringMode = jsonParser.getValueAsInt();
        }
        else if ( "weekday".equals(currentFieldName) )
        {
            instance.weekday = jsonParser.getValueAsInt();
        }
    }

    @Override
    public void serialize(ZrReminderInfoGroup object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException
    {
        if ( writeStartAndEnd )
        {
            jsonGenerator.writeStartObject();
        }

        if ( object.date != null )
        {
            // Passing true makes the converter write the "date" key itself before the value.
            LoganSquare.typeConverterFor(Date.class).serialize(object.date, "date", true, jsonGenerator);
        }
        jsonGenerator.writeBooleanField("flag", object.flag);
        
        int[] ids = object.ids;
        // An empty array is still written as "ids":[] and reads back as an empty array, so only
        // null ids drop the key.
        if ( ids != null )
        {
            jsonGenerator.writeFieldName("ids");
            jsonGenerator.writeStartArray();
            
            for ( int id : ids )
            {
                jsonGenerator.writeNumber(id);
            }
            
            jsonGenerator.writeEndArray();
        }

        jsonGenerator.writeNumberField("reminderCount", object.reminderCount);
        jsonGenerator.writeNumberField("reminderType", object.reminderType);
        jsonGenerator.writeNumberField("repeatType", object.repeatType);
        jsonGenerator.writeNumberField("ringMode", object.ringMode);
        jsonGenerator.writeNumberField("weekday", object.weekday);

        if ( writeStartAndEnd )
        {
            jsonGenerator.writeEndObject();
        }
    }

    /**
     * Returns the cached Date converter, asking LoganSquare for it only while the cache is still
     * empty.
     */
    private final static TypeConverter<Date> getDateTypeConverter()
    {
        if ( dateTypeConverter == null )
        {
            dateTypeConverter = LoganSquare.typeConverterFor(Date.class);
        }

        return dateTypeConverter;
    }
}
