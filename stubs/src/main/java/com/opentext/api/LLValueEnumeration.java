/*
 * Stand-in for the client library's enumeration of the elements of a list value, written for this
 * project.
 */
package com.opentext.api;

import java.util.Iterator;
import java.util.List;

public class LLValueEnumeration {

	private final Iterator<LLValue> values;

	LLValueEnumeration(List<LLValue> values) {
		this.values = values.iterator();
	}

	public boolean hasMoreElements() {
		return this.values.hasNext();
	}

	public Object nextElement() {
		return this.values.next();
	}
}
