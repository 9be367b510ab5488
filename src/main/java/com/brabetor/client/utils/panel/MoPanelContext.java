/*
 * Carries the objects a panel works with: the MoSet, MoAccess, selection and description handlers,
 * a read-only flag, and an optional KeepSettingOnRefreshSave. Getters throw
 * UnsupportedOperationException when a part was not set, so a panel fails at its first use of a
 * missing part. commit hands the set to MoAccess to apply its changes. cloneBuilder copies all
 * parts into a new builder so a derived context can be made.
 */
package com.brabetor.client.utils.panel;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.model.MoSelectionHandler;

/**
 * Groups context informations which are useful for every object panel.
 *
 * @see MoPanelContextBuilder
 */
public class MoPanelContext {
    private final MoSet moSet;
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final Boolean readOnly;

    private KeepSettingOnRefreshSave keepSettingOnRefreshSave;

    /**
     * Package-private, so contexts outside this package come from MoPanelContextBuilder; any
     * argument may be null.
     */
    MoPanelContext(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, Boolean readOnly) {
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
        this.readOnly = readOnly;
    }

    public MoSet getMoSet() {
        if (moSet == null)
            throw new UnsupportedOperationException("MoSet hasn't been initialized");
        return moSet;
    }

    public MoAccess getMoAccess() {
        if (moAccess == null)
            throw new UnsupportedOperationException("MoAccess hasn't been initialized");
        return moAccess;
    }

    public MoSelectionHandler getSelectionHandler() {
        if (selectionHandler == null)
            throw new UnsupportedOperationException("MoSelectionHandler hasn't been initialized");
        return selectionHandler;
    }

    public MoDescriptionHandler getDescriptionHandler() {
        if (descriptionHandler == null)
            throw new UnsupportedOperationException("MoDescriptionHandler hasn't been initialized");
        return descriptionHandler;
    }

    /**
     * Unboxes the Boolean once it is known to be set.
     */
    public boolean isReadOnly() {
        if (readOnly == null)
            throw new UnsupportedOperationException("readOnly hasn't been initialized");
        return readOnly;
    }

    /**
     * Returns the result of applyChanges; the excluded types are passed on to it unchanged.
     */
    public boolean commit(AuditCommentFunctor auditFunctor, ObjectType... excludedObjectTypes) {
        return moAccess.applyChanges(moSet, auditFunctor, excludedObjectTypes);
    }

    /**
     * May be null when the builder set none; unlike the other getters, this one does not check.
     */
    public KeepSettingOnRefreshSave getKeepSettingOnRefreshSave() {
        return keepSettingOnRefreshSave;
    }

    void setKeepSettingOnRefreshSave(KeepSettingOnRefreshSave keepSettingOnRefreshSave) {
        this.keepSettingOnRefreshSave = keepSettingOnRefreshSave;
    }


    /**
     * The read-only getter throws when the flag is unset, so a context without that flag cannot be
     * cloned. The description handler is copied through the override, so the clone keeps this
     * exact handler.
     */
    public MoPanelContextBuilder cloneBuilder() {
        return MoPanelContextBuilder.init()
                .withMoAccess(moAccess)
                .withMoSet(moSet)
                .withReadOnly(
                        // isReadOnly don't support Null
                        isReadOnly())
                .overrideMoDescriptionHandler(descriptionHandler)
                .withMoSelectionHandler(selectionHandler)
                .withKeepSettingOnRefreshSave(keepSettingOnRefreshSave);
    }


}
