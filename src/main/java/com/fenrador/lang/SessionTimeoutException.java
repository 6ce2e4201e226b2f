/*
 * Thrown by Session.getAttribute after it evicts a token left idle past the timeout.
 */
package com.fenrador.lang;

public class SessionTimeoutException extends Exception {

	private static final long serialVersionUID = 1L;

	public SessionTimeoutException(String message) {
		super(message);
	}
}
