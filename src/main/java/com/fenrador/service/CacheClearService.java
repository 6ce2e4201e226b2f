/*
 * Declares two cache-clearing operations, one reporting success as a boolean.
 */
package com.fenrador.service;

public interface CacheClearService {


    boolean clearAll();
    void clearPVPlantHistory();
}
