/*
 * Supplies icons for tree items that are treatment execution objects. `getIcon` reads the entity
 * type id and entity id from the execution object and passes them to `IconRepository`, together
 * with the `MoSet` given at construction. Font and text colour are not customised.
 */
package com.brabetor.client.tech.processes.utils;

import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

public class TreatmentExecItemRenderer implements JMoTreeBuilder.ItemRenderer {

    /**
     * This set is held by reference and handed to every icon lookup.
     */
    private final MoSet moSet;

    public TreatmentExecItemRenderer(final MoSet moSet) {
        this.moSet = moSet;
    }

    @Override
    public ImageIcon getIcon(final ManagedObject execMo, final boolean selected, final boolean expanded, final boolean leaf) {
        final Integer entityTypeId = execMo.get(TreatmentExecType.ENTITY_TYPE_ID);
        final Integer entityId = execMo.get(TreatmentExecType.EXEC_ENTITY_ID);
        return IconRepository.findIcon(entityTypeId, entityId, moSet);
    }

    @Override
    public Font getFont(final Font defaultFont, final ManagedObject mo, final boolean selected, final boolean expanded, final boolean leaf) {
        // Returns null for every item, whatever `defaultFont` or state is passed in.
        return null;
    }

    @Override
    public Color getTextColor(final ManagedObject mo, final boolean selected, final boolean expanded, final boolean leaf) {
        return null;
    }

}
