/*
 * Produces the tooltip text for a typology description by classifying its id against a
 * ClassificationDefinition built from the constructor's set, and returns a localized label from
 * ATRResource.
 */
package com.brabetor.client.classification.mo.renderers;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;

public class TypoDescrTooltipMoStringifier implements MoStringifier {

    private final ClassificationDefinition classificationDefinition;

    public TypoDescrTooltipMoStringifier(MoSet moSet) {
        classificationDefinition = ClassificationDefinition.create(moSet);
    }

    @Override
    public String toString(ManagedObject typoDescrMo, ReadOnlyMoSet moSet) {
        // A null row gives an empty tooltip.
        if (typoDescrMo == null) {
            return "";
        }
        Integer typoDescrId = typoDescrMo.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID);
        // The checks run in this order and the first match wins, so an id that is both shared and
        // free shows the shared label. The moSet argument is not consulted.
        if (classificationDefinition.isSharedCategory(typoDescrId)) {
            return ATRResource.getString("shared.category");
        }
        if (classificationDefinition.isFreeIndicator(typoDescrId)) {
            return ATRResource.getString("dynamic.typo");
        }
        if (classificationDefinition.isFreeTypo(typoDescrId)) {
            return ATRResource.getString("free.typo");
        }
        return ATRResource.getString("typo");
    }
}
