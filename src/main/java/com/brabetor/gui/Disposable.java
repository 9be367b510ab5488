package com.brabetor.gui;

/**
 * Interface implements dispose method, which
 * should be invoked for cleaning up associated
 * resources such as associated listeners etc
 *
 */
public interface Disposable
{
    /**
     * dispose
     */
    public void dispose();
}
