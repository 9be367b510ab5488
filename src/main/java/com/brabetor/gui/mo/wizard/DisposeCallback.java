/*
 * Told when a wizard closes; isCanceled is true only for cancel.
 */
package com.brabetor.gui.mo.wizard;

public interface DisposeCallback
{
    DisposeCallback NULl = isCanceled -> {};

    void disposeCalled(final boolean isCanceled);
    
}
