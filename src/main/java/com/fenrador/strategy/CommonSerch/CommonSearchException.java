/*
 * Unchecked exception for common-search errors; both constructors pass the message, and the cause
 * when given, to RuntimeException.
 */
package com.fenrador.strategy.CommonSerch;

/**
 * 通用搜索异常
 */
public class CommonSearchException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CommonSearchException(String message) {
		super(message);
	}

	public CommonSearchException(String message, Throwable cause) {
		super(message, cause);
	}
}
