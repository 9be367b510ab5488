/*
 * Menu actions that call the shared context's cache to fetch the instrument set, and in all() also
 * to load every typology. Each factory returns an anonymous subclass supplying load. execute runs
 * load either on the calling thread or on a new thread, as chosen by the flag fixed at
 * construction: instrument() runs it synchronously and all() runs it asynchronously.
 */
package com.brabetor.attrib.client.menus.functors;

import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIApplication;
import com.brabetor.gui.menus.ActionFunctor;

import java.awt.event.ActionListener;

import javax.swing.Icon;

public abstract class Refresh implements ActionFunctor {

    private String commandName;
    private final boolean asyncLoad;

    /**
     * Private, so instances come only from instrument and all.
     */
    private Refresh(boolean asyncLoad) {
        this.asyncLoad = asyncLoad;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public String getCommandName() {
        return commandName;
    }

    public static Refresh instrument() {
        return new Refresh(false) {
            public void load() {
                ATRInternalFrame.getBOneContext().getCache().getCachedInstrumentMoSet(true);
            }
        };
    }

    public static Refresh all() {
        return new Refresh(true) {
            public void load() {
                ATRInternalFrame.getBOneContext().getCache().getCachedInstrumentMoSet(true);
                // Runs after the instrument fetch, on the same thread.
                ATRInternalFrame.getBOneContext().getCache().loadAllTypologies();
            }
        };
    }

    public abstract void load();

    public void execute(ManagedObject unitRight, ManagedObject screenCode, Icon actionIcon, GUIApplication application,
            ActionListener actionListener) throws Exception {
        if (asyncLoad) {
            Runnable loadTypologyThread = new Runnable() {
                public void run() {
                    load();
                }
            };

            // execute returns at once; an exception thrown by load ends that thread and does not
            // reach execute's caller.
            new Thread(loadTypologyThread).start();

        } else {
            // Blocks the caller until the instrument fetch finishes, and any exception propagates
            // to it.
            load();
        }
    }
}
