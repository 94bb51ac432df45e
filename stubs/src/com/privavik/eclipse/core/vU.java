/*
 * Stand-in: the licence check that the editors call. There is no licence here, and none can be
 * given: it always refuses.
 */
package com.privavik.eclipse.core;

public class vU {

	public static void A__111164asdfae2342fa(boolean b) {
		throw new IllegalStateException("The licence was refused.");
	}
}
