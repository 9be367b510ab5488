package com.brabetor.attrib.client.panels.restitution.brinson.classifpanels;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.SegmentableResultHierarchy;
import com.brabetor.metamodel.segmentation.UdSegmentType;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

/**
 * Chooses font weight and text colour for each result row in the classification tree; no icon is
 * drawn.
 */
public class RestitutionBrinsonClassifItemRenderer implements JMoTreeBuilder.ItemRenderer {
    private final AttrResult attrResult;
    private final Integer segmentId;
    private final MoSet moSet;
    private final SegmentableResultHierarchy segmentableResultHierarchyFunctor;
    /**
     * In the currency panel the unassigned-group checks are skipped in both font and colour.
     */
    private final boolean isCurrencyPanel; // true si panel de restitution pour le portef dans la devise, false si panel de restitution pour le portef

    public RestitutionBrinsonClassifItemRenderer(AttrResult attrResult, Integer segmentId, MoSet moSet, SegmentableResultHierarchy segmentableResultHierarchyFunctor, boolean currencyPanel) {
        this.attrResult = attrResult;
        this.segmentId = segmentId;
        this.moSet = moSet;
        this.segmentableResultHierarchyFunctor = segmentableResultHierarchyFunctor;
        this.isCurrencyPanel = currencyPanel;
    }

    /**
     * Redéfinition de font du libellé
     * @param font font actuelle
     * @param mo mo correspondant à la ligne
     * @param sel Selected
     * @param exp Expanded
     * @param leaf Leaf
     * @return nouvelle font
     */
    @Override
    public Font getFont(Font font, ManagedObject mo, boolean sel, boolean exp, boolean leaf) {
        // The segment is looked up on every call; when it is absent from the set, or the row is
        // null, the font is left as given.
        ManagedObject segmentMo = moSet.findMo(KeyBuilder.createSingle(UdSegmentType.INSTANCE, segmentId));
        if (segmentMo == null || mo == null) {
            return font;
        }
        Integer groupId = mo.get(attrResult.getUserDefinedGroupField());
        // A row of the unassigned group with no instrument is the group total line and is shown
        // bold.
        if(!isCurrencyPanel && Utils.equals(segmentMo.get(UdSegmentType.UNASSIGNED_GROUP_ID), groupId) && mo.get(attrResult.getInstrumentField()) == null) {
            //classe de performance Instruments de groupe d'indicateurs
            return font.deriveFont(Font.BOLD);
        }
        if (isHeadStock(mo) || isCombinedFund(mo)) {
            //Fonds ou titres global
            return font.deriveFont(Font.BOLD);
        }
        // Every other row is forced to plain so a bold font passed in is not kept.
        return font.deriveFont(Font.PLAIN);
    }

    /**
     *   Redéfinition de la couleur du libellé
     * @param mo objet courant
     * @param sel Selected
     * @param exp Expanded
     * @param leaf Leaf
     * @return Couleur
     */
    @Override
    public Color getTextColor(ManagedObject mo, boolean sel, boolean exp, boolean leaf) {
        if (mo != null) {
            ManagedObject segmentMo = moSet.findMo(KeyBuilder.createSingle(UdSegmentType.INSTANCE, segmentId));
            // Without the segment only the head stock and combined fund colours can apply.
            if (segmentMo != null) { // segmentMo peut être null si le segment n'est pas chargé
                Integer instrId = mo.get(attrResult.getInstrumentField());
                // The residual instrument check comes first, so it wins over the group colours.
                if (InstrumentType.OFFICIAL_NUMBERS_RESIDUAL_ID.equals(instrId)) {
                    //Titre résiduel (nombres officiels)
                    return sel ? Color.CYAN : Color.BLUE;
                }
                Integer groupId = mo.get(attrResult.getUserDefinedGroupField());
                Integer noGroupId = segmentMo.get(UdSegmentType.UNASSIGNED_GROUP_ID);
                // Red also marks rows that carry an instrument and whose group id equals the
                // segment id itself, in both panels.
                if ((!isCurrencyPanel && noGroupId != null && noGroupId.equals(groupId)) || // groupe non affecté (non testé pour le panel devise)
                        (instrId != null && segmentId.equals(groupId))) {
                    //classe de performance Instruments de groupe d'indicateurs
                    return sel ? Color.PINK : Color.RED;
                }
            }
            // Head stock is tested before combined fund, so a row that is both is shown blue.
            if (isHeadStock(mo)) {
                //Fonds ou titres global
                return sel ? Color.WHITE :Color.BLUE;
            } else if (isCombinedFund(mo)) {
                // fonds combiné
                return sel ?  Color.WHITE : Color.GREEN.darker().darker().darker();
            }
        }
        return sel ? Color.WHITE : Color.BLACK;
    }

    private boolean isCombinedFund(ManagedObject mo) {
        // Without a hierarchy functor no row counts as a combined fund.
        return segmentableResultHierarchyFunctor != null && segmentableResultHierarchyFunctor.isToBeRenamed(mo);
    }

    private boolean isHeadStock(ManagedObject mo) {
        // Only an explicit TRUE counts; a null value or a missing field means not head stock.
        return attrResult.getIsHeadStockField() != null && Boolean.TRUE.equals(mo.get(attrResult.getIsHeadStockField()));
    }

    @Override
    public ImageIcon getIcon(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        return null;
    }
}
