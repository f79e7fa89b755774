/*
 * Stand-in for the client library's category attribute calls, written for this project; each call
 * is handed to the stand-in document server.
 */
package com.opentext.api;

public class LAPI_ATTRIBUTES {

	private final LLSession session;

	public LAPI_ATTRIBUTES(LLSession session) {
		this.session = session;
	}

	public int AttrGetInfo(LLValue catVersion, String attrName, LLValue setPath, LLValue attrInfo) {
		return this.session.call("AttrGetInfo", catVersion, attrName, setPath, attrInfo);
	}
}
