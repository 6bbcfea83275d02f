/*
 * Builds Jackson JavaTypes for generic targets that a plain Class cannot express, such as
 * collectionType(List.class, Foo.class) for a list of Foo, for use with Request.read.
 */
package com.evvalor.cloudsdk.transport;

import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.MapType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.Collection;
import java.util.Map;

public class JacksonTypes {

    public static CollectionType collectionType(Class<? extends Collection> collection, Class<?> value) {
        return TypeFactory.defaultInstance().constructCollectionType(collection, value);
    }

    public static MapType mapType(Class<?> key, Class<?> value) {
        return TypeFactory.defaultInstance().constructMapType(Map.class, key, value);
    }
}
