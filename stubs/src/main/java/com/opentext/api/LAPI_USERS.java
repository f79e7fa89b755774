/*
 * Stand-in for the client library's user calls, written for this project; each call is handed to
 * the stand-in document server.
 */
package com.opentext.api;

public class LAPI_USERS {

	private final LLSession session;

	public LAPI_USERS(LLSession session) {
		this.session = session;
	}

	public int CreateUser(String name, String password, int privileges, LLValue userData, int groupType, String groupName, LLValue attributes, LLValue id) {
		return this.session.call("CreateUser", name, password, privileges, userData, groupType, groupName, attributes, id);
	}

	public int GetCurrentUserID(LLValue id) {
		return this.session.call("GetCurrentUserID", id);
	}
}
