/*
 * Callback pair that brackets a long operation: handleStart before it, handleEnd after it.
 */
package com.brabetor.client.settings;

interface LengthyOperationProgressHandler {

    void handleStart();

    void handleEnd();

}
