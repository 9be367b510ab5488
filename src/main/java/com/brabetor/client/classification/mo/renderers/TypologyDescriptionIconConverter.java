/*
 * Maps a typology description row to an icon by testing its id against a ClassificationDefinition
 * built once from the constructor's set. getStringifier supplies the row text from the description
 * handler's stringifier for the typology table.
 */
package com.brabetor.client.classification.mo.renderers;

import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;

import javax.swing.ImageIcon;

public class TypologyDescriptionIconConverter implements IconConverter {

    private final MoDescriptionHandler descriptionHandler;
    private final ClassificationDefinition classificationDefinition;

    public TypologyDescriptionIconConverter(MoDescriptionHandler descriptionHandler, MoSet moSet) {
        this.descriptionHandler = descriptionHandler;
        this.classificationDefinition = ClassificationDefinition.create(moSet);
    }

    @Override
    public ImageIcon toIcon(ManagedObject typoDescriptionMo) {
        Integer typoDescrId = typoDescriptionMo.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID);
        // The tests run in priority order: extended, shared, free, share typology, and finally the
        // category icon from ClassificationIcons as the fallback. An id that matches several tests
        // gets the earliest icon.
        if (classificationDefinition.isExtendedCategory(typoDescrId)) {
            return ClassificationIcons.TYPOLOGY_EXTENDED_ICON;
        }
        if (classificationDefinition.isSharedCategory(typoDescrId)) {
            return ClassificationIcons.SHARED_CATEGORY_ICON;
        }
        if (classificationDefinition.isFreeTypo(typoDescrId)) {
            // Free typologies are split further into the indicator icon and the plain free
            // typology icon.
            if (classificationDefinition.isFreeIndicator(typoDescrId)) {
                return ClassificationIcons.FREE_INDICATOR_ICON;
            }
            else {
                return ClassificationIcons.FREE_TYPOLOGY_ICON;
            }
        }
        if (classificationDefinition.isShareTypology(typoDescrId)) {
            return ClassificationIcons.SHARE_TYPOLOGY_ICON;
        }
        return ClassificationIcons.getCategoryIcon(typoDescrId, classificationDefinition);
    }

    @Override
    public MoStringifier getStringifier() {
        return descriptionHandler.getStringifier(TypologyDescriptionType.TYPOLOGY_TABLE_NAME);
    }
}
