/*
 * Maps Java Booleans to JSON 1 and 0 and back. Any integer above zero reads as true, so 2 gives
 * true while 0 or -1 give false.
 */
package com.torterex.wsdk.domain.camera.operation.setup.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class GsonBooleanSerializer implements JsonDeserializer<Boolean>, JsonSerializer<Boolean>
{
    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
    {
        // The element is read as an int, so a JSON value that cannot be read that way throws
        // instead of giving false.
        return json.getAsInt() > 0;
    }

    @Override
    public JsonElement serialize(Boolean src, Type typeOfSrc, JsonSerializationContext context)
    {
        // A null src throws NullPointerException when it is unboxed here.
        return new JsonPrimitive(src ? 1 : 0);
    }
}
