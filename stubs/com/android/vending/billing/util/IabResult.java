// Stand-in for the in-app billing helper's IabResult (no registry serves the billing service or
// its helper): the outcome of a billing call, a response code (0 = OK) and a message.
package com.android.vending.billing.util;

public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		// Kept as given. The sample's IabResult also appends the response's description.
		this.message = message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String getMessage() {
		return message;
	}
}
