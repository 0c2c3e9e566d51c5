// Stand-in for SnappyDB's DB (the served AAR needs native code): a small key-value store that keeps each value as a JSON file (<key>.json), fields only.
package com.snappydb;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;

public class DB {
    private final File mDir;
    private final ObjectMapper mMapper = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    DB(File dir) {
        mDir = dir;
    }

    public void put(String key, Object value) throws SnappydbException {
        write(key, value);
    }

    public void put(String key, Object[] value) throws SnappydbException {
        write(key, value);
    }

    public <T> T getObject(String key, Class<T> className) throws SnappydbException {
        try {
            return mMapper.readValue(file(key), className);
        } catch (IOException e) {
            throw new SnappydbException("Failed to get " + key, e);
        }
    }

    public <T> T[] getObjectArray(String key, Class<T> className) throws SnappydbException {
        try {
            return mMapper.readValue(file(key), mMapper.getTypeFactory().constructArrayType(className));
        } catch (IOException e) {
            throw new SnappydbException("Failed to get " + key, e);
        }
    }

    /**
     * Does nothing here, unlike SnappyDB, whose close() shuts the database so later calls on it
     * fail.
     */
    public void close() throws SnappydbException {
    }

    private void write(String key, Object value) throws SnappydbException {
        try {
            mMapper.writeValue(file(key), value);
        } catch (IOException e) {
            throw new SnappydbException("Failed to put " + key, e);
        }
    }

    private File file(String key) {
        return new File(mDir, key + ".json");
    }
}
