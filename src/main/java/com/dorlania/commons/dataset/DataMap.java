/*
 * Wraps a HashMap of String keys to String values, with an optional name and note, and prints the
 * entries one per line in toString. Iteration and print order follow the HashMap and are
 * unspecified.
 */
package com.dorlania.commons.dataset;

import com.dorlania.commons.StringLib;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds HashMap of string pairs.
 */
public class DataMap implements Serializable {
    private String name;
    private HashMap<String,String> map;
    private String note;

    public DataMap() {
        this(null);
    }
    public DataMap(String name) {
        this.name = name;
        this.map = new HashMap<String,String>();
    }
    /**
     * Returns null both when the key is absent and when it was stored with a null value, because
     * HashMap accepts null values through put.
     */
    public String get(String key) {
        Object obj = map.get(key);
        return (obj != null ? obj.toString() : null);
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getNote() {
        return note;
    }
    public void setNote(String note) {
        this.note = note;
    }
    public int getSize() {
        return map.size();
    }
    public void put(String key, String value) {
        map.put(key, value);
    }
    public void remove(String key) {
        map.remove(key);
    }
    /**
     * Iterates the live key set, so removing through this iterator also removes the entry from the
     * map.
     */
    public Iterator getIterator() {
        return map.keySet().iterator();
    }
    public String toString() {
        String cr = System.getProperty("line.separator");
        // The first pass fills parallel key and value arrays and finds the longest key length. For
        // example, keys "a" and "abc" give maxLength 3, which is then passed as the width to
        // StringLib.leftJustify for each key.
        String[] key = new String[map.size()];
        String[] value = new String[map.size()];
        Iterator iter = getIterator();
        int index = 0, maxLength = 0;
        while (iter.hasNext()) {
            key[index] = (String)iter.next();
            value[index] = get(key[index]);
            if (key[index].length() > maxLength) {
                maxLength = key[index].length();
            }
            index = index + 1;
        }
        StringBuffer buf = new StringBuffer();
        // A map built with the no-argument constructor has a null name, so the header prints as
        // "DataMap: null".
        buf.append("DataMap: "+ name + cr);
        if (map.size() > 0) {
            for (int i = 0; i < key.length; i++) {
                buf.append(StringLib.leftJustify(key[i], maxLength)
                +" "+ value[i] + cr);
            }
        }
        else {
            buf.append("No Entries");
        }
        return buf.toString();
    }
}
