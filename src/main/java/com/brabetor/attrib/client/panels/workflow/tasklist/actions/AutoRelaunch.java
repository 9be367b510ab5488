/*
 * Source of the flag that each toolbar action context returns from shouldRelaunchWorkflows.
 */
package com.brabetor.attrib.client.panels.workflow.tasklist.actions;

public interface AutoRelaunch {
	boolean autoRelaunch();
}
