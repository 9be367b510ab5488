/*
 * Supplies the icon and text colour for each hierarchy change node drawn by a managed-object tree.
 * The icon is chosen from the node's change type; for type 1 it also depends on the composite
 * found in the shared object set by the node's composite id. Text is gray for nodes the
 * accepted-changes holder reports as not enabled, and getFont always returns null.
 */
package com.brabetor.client.composites.gips.compositebuilder;

import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsHierarchyChangeType;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

class ChangesRenderer implements JMoTreeBuilder.ItemRenderer {

    private final static ImageIcon IN_ICON = IconsResource.getImageIcon("gips.hierarchy.wizard.in");
    private final static ImageIcon OUT_ICON = IconsResource.getImageIcon("gips.hierarchy.wizard.out");
    private final static ImageIcon ERROR_ICON = IconsResource.getImageIcon("cancelButton");
    
    private final GipsChangesPanel.AcceptedChanges changes;
    /**
     * getIcon hands the result of the composite lookup straight to the GipsCompositeType checks
     * without a null check, so this set should hold the composite for every type 1 node.
     */
    private final MoSet moSet;

    ChangesRenderer(GipsChangesPanel.AcceptedChanges changes, MoSet moSet) {
        this.changes = changes;
        this.moSet = moSet;
    }

    /**
     * Types 2 and 3 get the in and out icons, types 4 and 5 share the error icon, type 6 gets the
     * firm icon, and any other type gets null.
     */
    public ImageIcon getIcon(ManagedObject changeMo, boolean selected, boolean expanded, boolean leaf) {
    	int changeType = changeMo.get(GipsHierarchyChangeType.CHANGE_TYPE).intValue();
    	if (changeType == 6) {
    		return IconRepository.FIRM_ICON;
    	}
    	if (changeType == 1) {
    		// composite node: icon depends on the kind of composite
    		Integer compositeId = changeMo.get(GipsHierarchyChangeType.COMPOSITE_ID);
    		ManagedObject compositeMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compositeId));
    		if (GipsCompositeType.isAdministrative(compositeMo)) {
    			return IconRepository.ADMINISTRATIVE_COMPOSITE_ICON;
    		}
    		else if (GipsCompositeType.isLimitedPooledFund(compositeMo)) {
    			return IconRepository.LIMITED_POOLED_FUND_COMPOSITE_ICON;
    		}
    		else if (GipsCompositeType.isBroadPooledFund(compositeMo)) {
    			return IconRepository.BROAD_POOLED_FUND_COMPOSITE_ICON;
    		}
    		else {
        		return IconRepository.GIPS_ICON_ONE_LETTER;
    		}
    	}
    	if (changeType == 2) {
    		return IN_ICON;
    	}
    	if (changeType == 3) {
    		return OUT_ICON;
    	}
    	if (changeType == 4) {
    		return ERROR_ICON;
    	}
    	if (changeType == 5) {
    		return ERROR_ICON;
    	}
        return null;
    }

    public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        return null;
    }

    public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
		// Enabled changes return null for their colour and disabled ones are drawn in gray.
		if (changes.isEnabled(managedObject)) {
	        return null;
		}
		else {
			return Color.GRAY;
		}
	}
	
}
