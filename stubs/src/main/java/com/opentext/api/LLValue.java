/*
 * Stand-in for the client library's value class, written for this project: an integer, string,
 * date, list or assoc value that travels between the client and the stand-in document server.
 */
package com.opentext.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LLValue implements Serializable {

	private Object value;

	public LLValue() {
	}

	LLValue(Object value) {
		this.value = value;
	}

	public LLValue setAssoc() {
		this.value = new LinkedHashMap<String, LLValue>();
		return this;
	}

	public LLValue setAssocNotSet() {
		return setAssoc();
	}

	public LLValue setList() {
		this.value = new ArrayList<LLValue>();
		return this;
	}

	public void add(String element) {
		list().add(new LLValue(element));
	}

	public void add(String key, int value) {
		put(key, value);
	}

	public void setInteger(String key, int value) {
		put(key, value);
	}

	public void setInteger(String key, String value) {
		put(key, Integer.parseInt(value));
	}

	public int size() {
		return this.value instanceof List ? list().size() : assoc().size();
	}

	public LLValue toValue(int index) {
		return list().get(index);
	}

	public int toInteger() {
		return this.value instanceof String ? Integer.parseInt((String) this.value) : (Integer) this.value;
	}

	/**
	 * A missing key makes toValue return null, so this throws NullPointerException, where the
	 * library's LLValue reports an unknown field with an exception of its own.
	 */
	public int toInteger(String key) {
		return toValue(key).toInteger();
	}

	public String toString(String key) {
		return toValue(key).toString();
	}

	public Date toDate(String key) {
		return (Date) toValue(key).value;
	}

	public LLValueEnumeration enumerateValues() {
		return new LLValueEnumeration(list());
	}

	public String toString() {
		return String.valueOf(this.value);
	}

	// ------------------------ fuer Session und Server -------------

	LLValue toValue(String key) {
		return assoc().get(key);
	}

	LLValue put(String key, Object value) {
		assoc().put(key, value instanceof LLValue ? (LLValue) value : new LLValue(value));
		return this;
	}

	void set(LLValue other) {
		this.value = other.value;
	}

	@SuppressWarnings("unchecked")
	List<LLValue> list() {
		return (List<LLValue>) this.value;
	}

	@SuppressWarnings("unchecked")
	Map<String, LLValue> assoc() {
		return (Map<String, LLValue>) this.value;
	}
}
