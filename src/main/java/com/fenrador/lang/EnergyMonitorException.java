/*
 * Checked exception that carries only a message text.
 */
package com.fenrador.lang;

public class EnergyMonitorException extends Exception {

	private static final long serialVersionUID = 1L;

	public EnergyMonitorException(String message) {
		super(message);
	}
}
