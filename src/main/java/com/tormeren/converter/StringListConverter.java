/*
 * Null maps to null in both directions; anything else goes through one shared Gson, and reading
 * uses a TypeToken so the result is typed as a list of strings.
 */
package com.tormeren.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import io.objectbox.converter.PropertyConverter;

/**
 * Stores a list of strings in one ObjectBox String column, as a JSON array.
 */
public class StringListConverter implements PropertyConverter<List<String>, String> {

    private static final Gson GSON = new Gson();

    @Override
    public List<String> convertToEntityProperty(String databaseValue) {
        // The anonymous TypeToken subclass keeps the generic type List<String>, which a plain
        // class literal would lose.
        return databaseValue == null ? null
                : GSON.fromJson(databaseValue, new TypeToken<List<String>>() {
        }.getType());
    }

    @Override
    public String convertToDatabaseValue(List<String> entityProperty) {
        return entityProperty == null ? null : GSON.toJson(entityProperty);
    }
}
