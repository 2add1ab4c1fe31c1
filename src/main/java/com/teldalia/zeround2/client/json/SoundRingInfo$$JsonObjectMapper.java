/*
 * Converts SoundRingInfo to and from JSON through Jackson's streaming parser and generator for
 * LoganSquare. parse checks that the input is an object, then moves to each key's value and passes
 * the key and the parser to parseField. parseField copies the three integer fields and ignores any
 * other key. serialize writes the same three keys, wrapped in braces only when asked to.
 */
package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class SoundRingInfo$$JsonObjectMapper extends JsonMapper<SoundRingInfo>
{
    @Override
    public SoundRingInfo parse(JsonParser jsonParser) throws IOException
    {
        SoundRingInfo instance = new SoundRingInfo();
        
        // A fresh parser has no current token yet, so it needs one step before the object-start
        // check; a parser already placed by an enclosing mapper is left where it is.
        if ( jsonParser.getCurrentToken() == null )
        {
            jsonParser.nextToken();
        }
        
        if ( jsonParser.getCurrentToken() != JsonToken.START_OBJECT )
        {
            // Input that is not an object yields null: an array is skipped whole, and a scalar
            // such as JSON null is simply rejected.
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
                // Skips an object or array value that parseField did not consume, such as an
                // unknown key with a nested value, so the next loop turn lands on a key.
                jsonParser.skipChildren();
            }
        }

        return instance;
    }

    @Override
    public void parseField(SoundRingInfo instance, String currentFieldName, JsonParser jsonParser) throws IOException
    {
        if ( "ringId".equals(currentFieldName) )
        {
            // getValueAsInt gives 0 for null or values it cannot convert, while a numeric string
            // such as "12" becomes 12.
            instance.ringId = jsonParser.getValueAsInt();
        }
        else if ( "ringType".equals(currentFieldName) )
        {
            instance.ringType = jsonParser.getValueAsInt();
        }
        else if ( "vibrationId".equals(currentFieldName) )
        {
            instance.vibrationId = jsonParser.getValueAsInt();
        }
    }

    @Override
    public void serialize(SoundRingInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException
    {
        // When this is false, the keys go into an object that the caller has already opened.
        if ( writeStartAndEnd )
        {
            jsonGenerator.writeStartObject();
        }

        jsonGenerator.writeNumberField("ringId", object.ringId);
        jsonGenerator.writeNumberField("ringType", object.ringType);
        jsonGenerator.writeNumberField("vibrationId", object.vibrationId);

        if ( writeStartAndEnd )
        {
            jsonGenerator.writeEndObject();
        }
    }
}
