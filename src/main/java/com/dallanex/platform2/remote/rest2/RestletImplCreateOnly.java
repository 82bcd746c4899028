package com.dallanex.platform2.remote.rest2;

/**
 * Adds nothing and inherits doList and doCreate from CommonRestletImpl unchanged.
 */
public class RestletImplCreateOnly extends CommonRestletImpl {

}
