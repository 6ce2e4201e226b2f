/*
 * Mapper interface that declares no query methods at all.
 */
package com.fenrador.dao;

public interface PowerPriceMapper {
}
