package com.brabetor.client.framemanager;

import com.brabetor.client.actions.FrameOpeningByIntrospection;
import com.brabetor.client.injection.InjectionInitializer;
import com.brabetor.core.metamodel.ObjectType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Repository to retrieve {@link OpenFrameFunctor}
 * 
 * 
 */
@FrameOpeningByIntrospection // NO_UCD
public class OpenFrameRepositoryImpl implements OpenFrameRepository, OpenFrameRepositoryInitializer {

    /**
     * Not synchronized; it is filled during class initialisation and only read afterwards.
     */
    private final Map<ObjectType, OpenFrameFunctor> functors = new HashMap<ObjectType, OpenFrameFunctor>();

    /**
     * Must be declared before the static block, which registers functors into this instance.
     */
    private static final OpenFrameRepositoryImpl INSTANCE = new OpenFrameRepositoryImpl();

    // Registers the functors annotated with FrameAgent found in the given packages
    static {
        InjectionInitializer.initializeWithReflection(INSTANCE, FrameAgent.class, "com.brabetor.client",
                "com.brabetor.gui.framemanager.functors");
    }

    /**
     * @return the instance of repository
     */
    public static OpenFrameRepository getInstance() {
        return INSTANCE;
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public OpenFrameFunctor get(ObjectType type) {
        return functors.get(type);
    }

    /**
     * @return Return Set of OpenFrame Type handled by functors
     */
    public Collection<ObjectType> types() {
        // Live key view of the map, not a copy.
        return functors.keySet();
    }

    /**
     * Register a new OpenFrame Factory
     * 
     * @param frameFunctor the implementation that creates the new OpenFrame command
     */
    @Override
    public void register(OpenFrameFunctor frameFunctor) {
        // A later functor with the same type replaces the earlier one.
        functors.put(frameFunctor.getType(), frameFunctor);
    }

}
