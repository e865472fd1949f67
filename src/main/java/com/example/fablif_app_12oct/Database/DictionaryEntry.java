/*
 * Untyped key and value pair: a String key with any Object value, so readers must cast the value.
 */
package com.example.fablif_app_12oct.Database;

public class DictionaryEntry {
	public String key;
    public Object value;
}
