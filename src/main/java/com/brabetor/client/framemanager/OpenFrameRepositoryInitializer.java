package com.brabetor.client.framemanager;

public interface OpenFrameRepositoryInitializer {

    /**
     * Register a new OpenFrame Factory
     * 
     * @param frameFunctor the implementation that creates the new OpenFrame command
     */
    void register(OpenFrameFunctor frameFunctor);

}
