/*
 * Checked exception with only the default constructor, so it carries no message.
 */
package com.fenrador.lang;

public class WeiXinExption extends Exception {

	private static final long serialVersionUID = 1L;
}
