/*
 * One step of a child chain, run with the invoking chain and the current DataContext.
 */
package com.dallanex.platform2.service.chain;

import com.dallanex.platform2.controller.DataContext;

public interface ChildConfig {

	void handleChain(ChildChain childChain, DataContext dc) throws ChainException;
}
