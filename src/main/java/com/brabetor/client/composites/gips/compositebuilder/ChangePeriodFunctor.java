/*
 * Callback contract for stepping between periods and passing message lists on, returning a flag.
 */
package com.brabetor.client.composites.gips.compositebuilder;

import com.brabetor.core.message.Message;

import java.util.List;

public interface ChangePeriodFunctor {

	public boolean logMessages(List<Message> messages);
	
	public void previousPeriod();
	
	public void nextPeriod();
	
}
