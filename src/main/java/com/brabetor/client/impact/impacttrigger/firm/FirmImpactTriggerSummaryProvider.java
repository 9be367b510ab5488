/*
 * Describes firm triggers of an impact summary: the firm object type, a firm icon, and a
 * stringifier that appends the firm's closed period date. The entity type id is derived from the
 * object type rather than fixed.
 */
package com.brabetor.client.impact.impacttrigger.firm;

import com.brabetor.client.impact.impacttrigger.ImpactTriggerSummaryProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

public class FirmImpactTriggerSummaryProvider implements ImpactTriggerSummaryProvider {

    @Override
    public ObjectType getObjectType() {
        return GipsFirmType.INSTANCE;
    }

    @Override
    public int getEntityTypeId() {
        // Derived from getObjectType, so changing the object type also changes this id.
        return TEntityTypeType.getEntityTypeFromObjectType(getObjectType());
    }

    @Override
    public ImageIcon getIcon() {
        return IconsResource.getImageIcon("gipsFirm");
    }

    @Override
    public MoStringifier getStringifier(MoDescriptionHandler descriptionHandler) {
        return new FirmTriggerStringifier(descriptionHandler);
    }
}
