/*
 * Builds the data-check template tree from the given MoSet on construction and exposes the ids
 * selected in it.
 */
package com.brabetor.client.checks.instrument.launch;

import com.brabetor.client.checks.instrument.AbstractSelectTemplateFunctor;
import com.brabetor.core.mo.MoSet;

import java.util.Set;

class SelectTemplatesCheckFunctor extends AbstractSelectTemplateFunctor{
    SelectTemplatesCheckFunctor(MoSet moSet) {
        super(moSet);
        initialiseDataCheckTemplatesTree();
    }

    /**
     * Returns the inherited set itself, not a copy.
     */
    Set<Integer> getSelectedTemplateIds() {
        return templateIds;
    }
}
