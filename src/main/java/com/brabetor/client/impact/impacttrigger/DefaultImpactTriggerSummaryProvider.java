/*
 * Supplies the per-type details a summary tree needs for one entity object type. The entity type
 * id, the icon and the label stringifier are each looked up again on every call from the object
 * type and icon name fixed at construction, so nothing is cached.
 */
package com.brabetor.client.impact.impacttrigger;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

class DefaultImpactTriggerSummaryProvider implements ImpactTriggerSummaryProvider {

    private final ObjectType entityObjectType;
    /**
     * Icon resource name, resolved through IconsResource each time getIcon is called.
     */
    private final String icon;

    DefaultImpactTriggerSummaryProvider(
            final ObjectType entityObjectType, final String icon) {
        this.entityObjectType = entityObjectType;
        this.icon = icon;
    }

    public ObjectType getObjectType() {
        return entityObjectType;
    }

    public int getEntityTypeId() {
        return TEntityTypeType.getEntityTypeFromObjectType(getObjectType());
    }

    public ImageIcon getIcon() {
        return IconsResource.getImageIcon(icon);
    }

    public MoStringifier getStringifier(final MoDescriptionHandler descriptionHandler) {
        return descriptionHandler.getStringifier(getObjectType());
    }

}
