/*
 * Stand-in for the client library's search calls, written for this project; each call is handed to
 * the stand-in document server.
 */
package com.opentext.api;

public class LAPI_SEARCH {

	private final LLSession session;

	public LAPI_SEARCH(LLSession session) {
		this.session = session;
	}

	public int GetSearchBrokers(LLValue brokers) {
		return this.session.call("GetSearchBrokers", brokers);
	}

	public int ApplyQuery(int brokerID, LLValue selList, String where, int sortBy, String rankBy, int startAt, int howMany, String qConversation, LLValue results) {
		return this.session.call("ApplyQuery", brokerID, selList, where, sortBy, rankBy, startAt, howMany, qConversation, results);
	}
}
