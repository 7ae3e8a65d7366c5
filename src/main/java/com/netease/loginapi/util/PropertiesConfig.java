/*
 * Loads a properties file once at construction and serves its values by key, with typed getters
 * that fall back to a default when a value is missing or will not parse.
 */
package com.netease.loginapi.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

/**
 * 自定义配置类
 */
public class PropertiesConfig {
    private Properties properties;

    public PropertiesConfig(File file) throws UnsupportedEncodingException, FileNotFoundException, IOException {
        if (file == null) {
            throw new FileNotFoundException("No property file found");
        }
        this.properties = new Properties();
        // An explicit UTF-8 reader is used because Properties.load on a raw byte stream reads
        // ISO-8859-1.
        InputStreamReader reader = new InputStreamReader(new FileInputStream(file), "utf-8");
        try {
            properties.load(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * A missing key yields the default's own text, which parses back; a value such as "abc" throws
     * and returns defValue.
     */
    public float getFloat(String key, float defValue) {
        try {
            return Float.valueOf(getString(key, String.valueOf(defValue)));
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Integer.valueOf rejects "1.5" as well, so such a value also returns defValue.
     */
    public int getInt(String key, int defValue) {
        try {
            return Integer.valueOf(getString(key, String.valueOf(defValue)));
        } catch (Exception e) {
            return defValue;
        }
    }

    public String getString(String key, String defValue) {
        return properties.getProperty(key, defValue);
    }

}
