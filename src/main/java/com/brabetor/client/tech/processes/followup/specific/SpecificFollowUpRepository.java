/*
 * Looks up the follow-up handler registered for a type id.
 */
package com.brabetor.client.tech.processes.followup.specific;

public interface SpecificFollowUpRepository
{

    public SpecificFollowUp get(int typeId);

}
