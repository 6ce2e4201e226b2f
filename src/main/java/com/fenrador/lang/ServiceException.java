/*
 * Checked exception for refused service calls; the dispatcher's handler replies with its message
 * and code "101".
 */
package com.fenrador.lang;

public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}
}
