/*
 * Thrown by Session.getAttribute when the token is null or unknown.
 */
package com.fenrador.lang;

public class SessionException extends Exception {

	private static final long serialVersionUID = 1L;

	public SessionException(String message) {
		super(message);
	}
}
