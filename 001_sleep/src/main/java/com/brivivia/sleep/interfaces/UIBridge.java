/*
 * Declares one no-argument callback, updateUI, which implementers supply and callers invoke.
 */
package com.brivivia.sleep.interfaces;

public interface UIBridge {
	
	void updateUI();

}
