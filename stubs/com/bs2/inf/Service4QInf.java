/*
 * Stand-in for the com.bs2 service interface, which no registry serves: a marker for the
 * sender that hands a request to a processor (see com.bs3.nio.mina2.Service4Mina2c).
 */
package com.bs2.inf;

public interface Service4QInf {
}
