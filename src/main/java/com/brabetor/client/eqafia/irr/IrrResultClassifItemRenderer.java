/*
 * Decides how each node of a managed-object tree is drawn, going by the node's values and not its
 * type. A node counts as a portfolio node when its user-defined group is in the set passed in, it
 * has a child portfolio and it has no instrument. Portfolio nodes get bold, dark-green text and
 * all other nodes get plain black text. Selected nodes always get white text. The field
 * definitions come from the shared IrrResultGUITypeManager.
 */
package com.brabetor.client.eqafia.irr;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;

import java.awt.Color;
import java.awt.Font;
import java.util.Set;

import javax.swing.ImageIcon;

public class IrrResultClassifItemRenderer implements JMoTreeBuilder.ItemRenderer {
    
    private final Set<Integer> udGroupIds;
    private final IrrResultGUITypeManager irrResultGUITypeManager;

    public IrrResultClassifItemRenderer(Set<Integer> udGroupIds, IrrResultGUITypeManager irrResultGUITypeManager) {
        this.udGroupIds = udGroupIds;
        this.irrResultGUITypeManager = irrResultGUITypeManager;
    }


    public ImageIcon getIcon(ManagedObject mo, boolean selected, boolean expanded, boolean leaf) {
        return null;
    }

    public Font getFont(Font initialFont, ManagedObject nodeMo, boolean selected, boolean expanded, boolean leaf) {
        if (nodeMo != null && isPortfolioNode(nodeMo)) {
            return initialFont.deriveFont(Font.BOLD);
        }
        return initialFont.deriveFont(Font.PLAIN);
    }

    public Color getTextColor(ManagedObject mo, boolean selected, boolean expanded, boolean leaf) {
        if (mo != null && ( isPortfolioNode(mo) ) ) {
            // Calling darker() three times turns plain green into a deep green; white replaces it
            // while the node is selected.
            return selected ? Color.WHITE : Color.GREEN.darker().darker().darker();
        } else {
            return selected ? Color.WHITE : Color.BLACK;
        }
    }

    /**
     * All three tests must hold. For example, a node whose group is in the set but that also has
     * an instrument is drawn as an ordinary row.
     */
    private boolean isPortfolioNode(ManagedObject mo) {
        return udGroupIds.contains(mo.get(irrResultGUITypeManager.getUdGroupIdField())) 
            && mo.get(irrResultGUITypeManager.getChildPtfIdField()) != null 
            && mo.get(irrResultGUITypeManager.getInstrumentIdField()) == null; //not an instrument
    }

}
