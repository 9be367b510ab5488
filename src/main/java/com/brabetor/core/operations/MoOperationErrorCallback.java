/*
 * Receives errors raised by operations: NULL logs each error through commons-logging at error
 * level, and EMPTY discards it.
 */
package com.brabetor.core.operations;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public interface MoOperationErrorCallback {

    Log log = LogFactory.getLog(MoOperationErrorCallback.class);

    MoOperationErrorCallback NULL = log::error;

    MoOperationErrorCallback EMPTY = (e) -> {};

    void errorOccured(Throwable throwable);
}
