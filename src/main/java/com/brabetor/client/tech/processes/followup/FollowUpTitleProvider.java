/*
 * Supplies the title and icon that a follow-up frame shows for one treatment definition.
 */
package com.brabetor.client.tech.processes.followup;

import javax.swing.ImageIcon;

public interface FollowUpTitleProvider {

	String getTitle();

	ImageIcon getFrameIcon();
}
