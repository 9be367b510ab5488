/*
 * Single registry of follow-up handlers, keyed by each handler's getType value. Loading the class
 * creates the instance and then passes it, as a SpecificFollowUpRepositoryInitializer, to
 * InjectionInitializer along with FollowUpAgent.class and two package names. Callers reach the
 * filled registry through getInstance.
 */
package com.brabetor.client.tech.processes.followup.specific;

import com.brabetor.client.actions.FrameOpeningByIntrospection;
import com.brabetor.client.injection.InjectionInitializer;
import com.brabetor.client.tech.processes.followup.FollowUpAgent;

import java.util.HashMap;
import java.util.Map;

@FrameOpeningByIntrospection
public class SpecificFollowUpRepositoryImpl
        implements SpecificFollowUpRepository, SpecificFollowUpRepositoryInitializer
{

    private final Map<Integer, SpecificFollowUp> functors = new HashMap<Integer, SpecificFollowUp>();

    /**
     * The single instance. Note that it has to be declared before the static initializer that uses it.
     */
    private static final SpecificFollowUpRepositoryImpl INSTANCE = new SpecificFollowUpRepositoryImpl();

    static
    {
        InjectionInitializer.initializeWithReflection(INSTANCE, FollowUpAgent.class,
                                                      "com.brabetor.client", "com.brabetor.attrib.client.panels.followup");
    }

    public static SpecificFollowUpRepository getInstance()
    {
        return INSTANCE;
    }

    @Override
    public SpecificFollowUp get(final int typeId)
    {
        // Returns null when no handler is registered for the type id.
        return functors.get(typeId);
    }

    @Override
    public void register(final SpecificFollowUp followUp)
    {
        // A second handler with the same type replaces the first.
        functors.put(followUp.getType(), followUp);
    }

}
