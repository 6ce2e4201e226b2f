/*
 * Declares a service type with no methods to implement.
 */
package com.fenrador.service;

public interface Sp10Service {

}
