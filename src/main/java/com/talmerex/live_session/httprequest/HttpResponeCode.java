/*
 * Outcome of a request; OK is the initial state, the others mark failures.
 */
package com.talmerex.live_session.httprequest;

public enum HttpResponeCode {
	HTTPRESPONE_OK,
	HTTPRESPONE_FAILURE,
	HTTPRESPONE_TIMEOUT,
	HTTPRESPONE_UNKNOWN
}
