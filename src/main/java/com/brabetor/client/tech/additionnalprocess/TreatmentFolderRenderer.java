/*
 * Supplies icons for the additional-treatment tree. A treatment definition gets the SQL,
 * stored-procedure or batch icon, chosen by matching its TYPE value against three typology
 * constants. A treatment definition with any other type gets EMPTY_ICON. A folder gets the package
 * icon. Any other object type gets null. Fonts and text colours are always null. The selected,
 * expanded and leaf flags are never read.
 */
package com.brabetor.client.tech.additionnalprocess;

import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.typology.TTreatmentTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

public class TreatmentFolderRenderer implements JMoTreeBuilder.ItemRenderer {

    /**
     * Loaded once, when the class is initialized, and shared by every folder node.
     */
    private static final ImageIcon PACKAGE_ICON = IconsResource.getImageIcon("package");

    @Override
    public ImageIcon getIcon(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        if (TreatmentDefinitionType.INSTANCE.equals(managedObject.getObjectType())) {
            // Each comparison calls equals on the constant, so a TYPE value that matches none of
            // the three falls through to EMPTY_ICON.
            if (TTreatmentTypeType.COMPL_PROCESS_BASED_ON_FREE_SQL_ID.equals(managedObject.get(
                    TreatmentDefinitionType.TYPE))) {
                return IconRepository.SQL_ICON;
            }
            if (TTreatmentTypeType.COMPL_PROCESS_BASED_ON_STORED_PROC_ID.equals(managedObject.get(
                    TreatmentDefinitionType.TYPE))) {
                return IconRepository.PROCSTO_ICON;
            }
            if (TTreatmentTypeType.COMPL_PROCESS_BASED_ON_BATCH_ID.equals(managedObject.get(
                    TreatmentDefinitionType.TYPE))) {
                return IconRepository.BATCH_ICON;
            }
            // A treatment definition of an unmatched type still gets EMPTY_ICON, not null.
            return IconRepository.EMPTY_ICON;
        } else if (FolderType.INSTANCE.equals(managedObject.getObjectType())) {
            return PACKAGE_ICON;
        }
        return null;
    }

    @Override
    public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        // Returns null for every node, as getTextColor below does, so this renderer makes no font
        // or colour choice.
        return null;
    }

    @Override
    public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        return null;
    }

}
