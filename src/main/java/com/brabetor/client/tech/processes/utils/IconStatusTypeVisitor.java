/*
 * A visitor that TStatusType.visit drives for one status id: the visit method it calls stores the
 * matching preloaded icon, and getIcon returns it afterwards.
 */
package com.brabetor.client.tech.processes.utils;

import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

/**
 * An implementation of the {@link TStatusType.StatusTypeVisitor} used to
 * retrieve the icon for a process execution.
 */
public class IconStatusTypeVisitor implements TStatusType.StatusTypeVisitor {

    /**
     * These icons are loaded once, when the class is initialised, and shared by every visitor
     * instance.
     */
    private static final ImageIcon TO_BE_STARTED_ICON = IconsResource.getImageIcon("batch.overlay.toBeStarted");
    private static final ImageIcon WAIT_ICON = IconsResource.getImageIcon("batch.overlay.wait");
    private static final ImageIcon RUN_ICON = IconsResource.getImageIcon("batch.overlay.process");
    private static final ImageIcon OK_ICON = IconsResource.getImageIcon("icon.activate");
    private static final ImageIcon WARN_ICON = IconsResource.getImageIcon("warning.icon");
    private static final ImageIcon ERROR_ICON = IconsResource.getImageIcon("error.icon16");
    private static final ImageIcon DELETE_ICON = IconsResource.getImageIcon("batch.delete");

    /**
     * Holds the icon chosen by the last visit. It is null before any visit and after visitOthers,
     * so statuses without a dedicated icon yield null.
     */
    private ImageIcon icon;

    public ImageIcon getIcon() {
        return icon;
    }

    public void visitToBeStarted() {
        icon = TO_BE_STARTED_ICON;
    }

    public void visitWaiting() {
        icon = WAIT_ICON;
    }

    public void visitRunning() {
        icon = RUN_ICON;
    }

    public void visitExecutedSuccessfully() {
        icon = OK_ICON;
    }

    public void visitExecutedWithWarning() {
        icon = WARN_ICON;
    }

    public void visitExecutedWithError() {
        icon = ERROR_ICON;
    }

    public void visitDeleted() {
        icon = DELETE_ICON;
    }

    public void visitOthers() {
        icon = null;
    }
}
