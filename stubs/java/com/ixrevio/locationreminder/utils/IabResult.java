/*
 * Stand-in for the in-app billing helper (see IabHelper): the answer to a billing request, 0 when
 * it went through.
 */
package com.ixrevio.locationreminder.utils;

public class IabResult {

	private final int response;

	public IabResult(int response) {
		this.response = response;
	}

	public boolean isFailure() {
		return response != 0;
	}
}
