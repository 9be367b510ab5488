/*
 * A deferred load step run through process(). NOP is a shared step that does nothing.
 */
package com.brabetor.di.engine.load.plans;

public interface DrimLoadOperation {
    DrimLoadOperation NOP = () -> {};

    void process();
}
