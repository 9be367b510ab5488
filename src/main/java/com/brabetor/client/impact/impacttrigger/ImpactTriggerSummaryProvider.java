/*
 * Describes one entity type shown in an impact trigger summary tree: its object type, entity type
 * id, node icon and label stringifier.
 */
package com.brabetor.client.impact.impacttrigger;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;

import javax.swing.ImageIcon;

public interface ImpactTriggerSummaryProvider {

    ObjectType getObjectType();

    int getEntityTypeId();

    ImageIcon getIcon();

    MoStringifier getStringifier(MoDescriptionHandler descriptionHandler);

}
