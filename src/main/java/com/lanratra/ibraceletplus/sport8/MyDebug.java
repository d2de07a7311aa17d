/*
 * Defines one package-private compile-time boolean flag, set to false.
 */
package com.lanratra.ibraceletplus.sport8;

class MyDebug{
	/**
	 * As a compile-time constant, any branch testing it is dropped from compiled code while false.
	 */
	static final boolean LOG = false;
}
