/*
 * Member-less annotation; with default retention it is not visible through reflection at runtime.
 */
package com.brabetor.client.tech.processes.followup;

public @interface FollowUpAgent {
	
}
