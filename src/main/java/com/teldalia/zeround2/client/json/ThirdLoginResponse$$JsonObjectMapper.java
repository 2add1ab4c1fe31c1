/*
 * Maps ThirdLoginResponse to and from JSON, handling its own isNew and token keys and passing
 * every other key to the ZeBaseResponse mapper. parse walks the object key by key through
 * parseField, so inherited fields are filled by the parent mapper on the same instance. serialize
 * writes the local keys first and then lets the parent mapper add its keys inside the same object.
 */
package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ThirdLoginResponse$$JsonObjectMapper extends JsonMapper<ThirdLoginResponse>
{
    /**
     * This mapper is looked up once, when this class loads, and every call shares it, so inherited
     * fields follow whatever mapping the base class defines.
     */
    private static final JsonMapper<ZeBaseResponse> parentObjectMapper = LoganSquare.mapperFor(ZeBaseResponse.class);
    
    @Override
    public ThirdLoginResponse parse(JsonParser jsonParser) throws IOException
    {
        ThirdLoginResponse instance = new ThirdLoginResponse();
        
        if ( jsonParser.getCurrentToken() == null )
        {
            jsonParser.nextToken();
        }
        
        if ( jsonParser.getCurrentToken() != JsonToken.START_OBJECT )
        {
            // Input that is not an object yields null; an array is skipped whole before that.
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
                jsonParser.skipChildren();
            }
        }

        return instance;
    }

    @Override
    public void parseField(ThirdLoginResponse instance, String currentFieldName, JsonParser jsonParser) throws IOException
    {
        if ( "isNew".equals(currentFieldName) )
        {
            // getValueAsBoolean gives false for null or for values it cannot read as a boolean, so
            // a missing or null isNew stays false.
            instance.isNew = jsonParser.getValueAsBoolean();
        }
        else if ( "token".equals(currentFieldName) )
        {
            // A JSON null, or an object or array value, yields null rather than text.
            instance.token = jsonParser.getValueAsString(null);
        }
        else
        {
            parentObjectMapper.parseField(instance, currentFieldName, jsonParser);
        }
    }

    @Override
    public void serialize(ThirdLoginResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException
    {
        if ( writeStartAndEnd )
        {
            jsonGenerator.writeStartObject();
        }

        jsonGenerator.writeBooleanField("isNew", object.isNew);
        
        // A null token is left out of the output, and because parse starts from a fresh instance,
        // reading that output back still gives null.
        if ( object.token != null )
        {
            jsonGenerator.writeStringField("token", object.token);
        }
        // Passing false keeps the parent's keys in this object instead of opening a nested one.
        parentObjectMapper.serialize(object, jsonGenerator, false);

        if ( writeStartAndEnd )
        {
            jsonGenerator.writeEndObject();
        }
    }
}
