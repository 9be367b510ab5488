/*
 * Refresh callback for a status bar tooltip, with `NULL` doing nothing.
 */
package com.brabetor.client.tech.processes.utils;

public interface UpdateStatusBarTooltip {
    UpdateStatusBarTooltip NULL = receivedForceRefresh -> {
        // Empty
    };

    void refresh(boolean receivedForceRefresh);
}
