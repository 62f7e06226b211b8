/*
 * Hands out fresh, empty Gson-backed builders: each call to createObject or createArray returns a
 * new builder that shares no state with any earlier one.
 */
package com.cylania.runtime.json;

import com.cylania.json.JsonArrayBuilder;
import com.cylania.json.JsonBuilderFactory;
import com.cylania.json.JsonObjectBuilder;

import dagger.Reusable;

import javax.inject.Inject;

@Reusable
public class JsonBuilderFactoryImpl implements JsonBuilderFactory {
    @Inject
    public JsonBuilderFactoryImpl() {
        super();
    }

    @Override
    public JsonObjectBuilder createObject() {
        return new JsonObjectBuilderImpl();
    }

    @Override
    public JsonArrayBuilder createArray() {
        return new JsonArrayBuilderImpl();
    }

}
