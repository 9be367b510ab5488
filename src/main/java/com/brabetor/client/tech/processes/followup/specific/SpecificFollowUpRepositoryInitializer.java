/*
 * Callback through which follow-up handlers are added to a repository.
 */
package com.brabetor.client.tech.processes.followup.specific;

public interface SpecificFollowUpRepositoryInitializer
{

    void register(SpecificFollowUp functor);

}
