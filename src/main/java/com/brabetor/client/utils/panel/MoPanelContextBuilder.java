/*
 * Collects the parts of a MoPanelContext through chained setters and creates contexts from them.
 * init with MoAccess and MoSet also takes the description handler from that MoAccess.
 * createFullPanelContext skips the builder entirely and leaves the refresh keeper unset.
 */
package com.brabetor.client.utils.panel;

import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.model.MoSelectionHandler;

/**
 * Builder for MoPanelContext
 *
 * @see MoPanelContext
 */
public class MoPanelContextBuilder {


    /**
     * Unset parts stay null, and the matching context getter then throws.
     */
    private MoSet moSet;
    private MoAccess moAccess;
    private MoSelectionHandler selectionHandler;
    private MoDescriptionHandler descriptionHandler;
    private Boolean readOnly;


    private KeepSettingOnRefreshSave keepSettingOnRefreshSave;


    /**
     * Constructor to prefer to use the static init
     */
    private MoPanelContextBuilder() {
    }

    /**
     * Constructor to prefer to use the static init
     *
     * @param moAccess moAccess
     * @param moSet    moSet
     */
    private MoPanelContextBuilder(MoAccess moAccess, MoSet moSet) {
        this.moAccess = moAccess;
        this.moSet = moSet;
        // moAccess must be non-null here; overrideMoDescriptionHandler can replace the derived
        // handler.
        this.descriptionHandler = moAccess.getDescriptionHandler();

    }

    public static MoPanelContextBuilder init() {
        return new MoPanelContextBuilder();
    }

    public static MoPanelContextBuilder init(MoAccess moAccess, MoSet moSet) {
        return new MoPanelContextBuilder(moAccess, moSet);
    }

    public static MoPanelContext createFullPanelContext(MoAccess moAccess, MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, boolean isRightReadOnly) {
        return new MoPanelContext(moSet, moAccess, selectionHandler, descriptionHandler, isRightReadOnly);
    }

    public MoPanelContextBuilder withMoSet(MoSet moSet) {
        this.moSet = moSet;
        return this;
    }

    public MoPanelContextBuilder withMoAccess(MoAccess moAccess) {
        this.moAccess = moAccess;
        return this;
    }

    public MoPanelContextBuilder withMoSelectionHandler(MoSelectionHandler selectionHandler) {
        this.selectionHandler = selectionHandler;
        return this;
    }


    public MoPanelContextBuilder overrideMoDescriptionHandler(MoDescriptionHandler descriptionHandler) {
        this.descriptionHandler = descriptionHandler;
        return this;
    }


    /**
     * Stored boxed; if this is never called, the context's isReadOnly throws.
     */
    public MoPanelContextBuilder withReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        return this;
    }


    public MoPanelContextBuilder withKeepSettingOnRefreshSave(KeepSettingOnRefreshSave keepSettingOnRefreshSave) {
        this.keepSettingOnRefreshSave = keepSettingOnRefreshSave;
        return this;
    }


    /**
     * Each call builds a new context from the current values without checking them, so the builder
     * can be reused after further changes.
     */
    public MoPanelContext getPanelContext() {
        MoPanelContext moPanelContext = new MoPanelContext(moSet, moAccess, selectionHandler, descriptionHandler, readOnly);
        moPanelContext.setKeepSettingOnRefreshSave(keepSettingOnRefreshSave);
        return moPanelContext;
    }
}
