package com.brabetor.attrib.client.panels.reporting.generation.wizard;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.wizard.JMoWizardContext;

import java.util.Collections;
import java.util.List;

/**
 * Context of the {@link GenerationWizard}.
 */
class GenerationWizardContext extends JMoWizardContext {

    /** The {@link Key} of the created instance of {@link RepGenerationType}. */
    private Key generationMokey;

    /**
     * the list of instances of {@link RepQueryFieldType} of the (selected) object of {@link RepQueryType}.
     */
    private List queryColumns = Collections.EMPTY_LIST;

    // ctor
    GenerationWizardContext(MoSet moSet, MoSelectionHandler selectionHandler, MoAccess moAccess) {
        // generationMokey starts as null, which the dialog reads as cancelled until a key is set.
        super(moSet, selectionHandler, moAccess);
    }

    /**
     * Sets {@link #generationMokey}.
     * @param generationMokey value for {@link #generationMokey}.
     */
    public void setGenerationMokey(Key generationMokey) {
        this.generationMokey = generationMokey;
    }

    /**
     * Gets {@linkplain #queryColumns}.
     * @return Returns the {@link #queryColumns}.
     */
    public List getQueryColumns() {
        // Never null until a setter passes null; it defaults to the shared immutable empty list,
        // so callers must not modify it in place.
        return queryColumns;
    }

    /**
     * Sets the {@linkplain #queryColumns}.
     * @param queryColumns The {@link #queryColumns} to set.
     */
    public void setQueryColumns(List queryColumns) {
        this.queryColumns = queryColumns;
    }

    /**
     * Gets {@link #generationMokey}. This method is used to get the created instance of {@link RepGenerationType Generation MO}
     * from this {@link GenerationWizard}.
     * @return {@link #generationMokey}.
     */
    public Key getCreatedGenerationKey() {
        return generationMokey;
    }
}
