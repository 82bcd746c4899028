/*
 * Stand-in for the data access layer's exception, which no registry serves.
 */
package com.dallanex.common.persist.ibatis;

public class DataAccessException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
