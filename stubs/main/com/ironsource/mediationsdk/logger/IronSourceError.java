/*
 * Stand-in for the ironSource ads SDK (not served by any registry here): only the members that the
 * game calls. No ad is ever ready; see IronSource.
 */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
	private final int code;
	private final String message;

	public IronSourceError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public String toString() {
		return "errorCode:" + code + ", errorMessage:" + message;
	}
}
