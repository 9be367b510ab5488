/*
 * Marker interface with no methods, implemented by both follow-up internal frames.
 */
package com.brabetor.client.tech.processes.followup;

public interface MoFollowUp {
}
