/*
 * Callback that a panel invokes so the frame that owns it can decide again whether its launch
 * button should be enabled.
 */
package com.brabetor.client.impact.impact.recompute;

public interface EnableFunctor {
	public void enableLaunchButton();
}
