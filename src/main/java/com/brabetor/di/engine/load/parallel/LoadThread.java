/*
 * Runs the loading of one block as a Callable so it can be submitted to an executor. call() builds
 * a ByBlockLoader from the context copy's dictionary and stream fields, has it load the given
 * block and returns that block's statistics.
 */
package com.brabetor.di.engine.load.parallel;

import com.brabetor.di.engine.load.ByBlockLoader;
import com.brabetor.di.engine.parallel.ParallelContextCopy;
import com.brabetor.di.followup.LoadStats;

import java.util.concurrent.Callable;

public class LoadThread implements Callable<LoadStats.StatsContainer> {
    private final ParallelContextCopy copy;
    private final Integer sessionId;
    private final Integer blockId;
    private final int userId;
    private final String streamName;

    public LoadThread(ParallelContextCopy copy, Integer sessionId, Integer blockId, int userId, String streamName) {
        this.copy = copy;
        this.sessionId = sessionId;
        this.blockId = blockId;
        this.userId = userId;
        this.streamName = streamName;
    }

    @Override
    public LoadStats.StatsContainer call() {
        // A new loader is built on each call instead of being kept in a field, so every task works
        // with its own loader instance.
        ByBlockLoader byBlockLoader = new ByBlockLoader(streamName, copy.getDictionary(), copy.getStreamFields(), sessionId, userId);
        return byBlockLoader.loadOneBlock(blockId, copy);
    }
}
