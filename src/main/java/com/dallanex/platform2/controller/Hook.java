/*
 * Declares two no-argument callbacks, onInit and onExit, for implementers.
 */
package com.dallanex.platform2.controller;

public interface Hook {
	public void onInit();
	public void onExit();
}
