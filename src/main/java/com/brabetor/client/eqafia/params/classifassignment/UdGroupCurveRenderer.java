/*
 * Renders classification tree nodes, marking groups that have an assigned yield curve with blue
 * icons and blue text. The node whose group id equals the selected segment's id gets the segment's
 * classification icon. The key builder is prefilled with the all-portfolios id and the segment id
 * in the constructor; each lookup then sets only the group id, and a group counts as assigned only
 * if its curve is present in the tree MoSet.
 */
package com.brabetor.client.eqafia.params.classifassignment;

import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.param.AttrUdgroupParamType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

class UdGroupCurveRenderer implements JMoTreeBuilder.ItemRenderer {

    private final ManagedObject selectedUdSegmentMo;
    private final MoSet treeMoSet;
    /**
     * Reused across calls: each lookup overwrites USER_DEFINED_GROUP_ID before building the key.
     */
    private final KeyBuilder keyBuilder;
    private static final Color BLUE_FOLDER_COLOR = new Color(56, 150, 255);

    UdGroupCurveRenderer(ManagedObject udSegmentMo, MoSet treeMoSet) {
        selectedUdSegmentMo = udSegmentMo;
        this.treeMoSet = treeMoSet;
        keyBuilder = KeyBuilder.init(AttrUdgroupParamType.INSTANCE)
                .set(AttrUdgroupParamType.ATPTF_ID, PortfolioType.ALL_PORTFOLIOS_ID)
                .set(AttrUdgroupParamType.UD_SEGMENT_ID, udSegmentMo.get(UdSegmentType.ID));
    }


    @Override
    public ImageIcon getIcon(ManagedObject udGroupMo, boolean selected, boolean expanded, boolean leaf) {
        if (udGroupMo == null) return null;
        // A group id equal to the segment id marks the segment's own node, which gets the
        // classification icon instead of a folder.
        if (udGroupMo.get(UdGroupType.ID).equals(selectedUdSegmentMo.get(UdSegmentType.ID))){
            return ClassificationIcons.getClassificationIcon(selectedUdSegmentMo);
        }
        if (expanded) {
            if (hasGroupCurveMoWithCurveNotNull(udGroupMo)) return ClassificationIcons.UD_GROUP_OPEN_BLUE;
            else return ClassificationIcons.UD_GROUP_OPENED_ICON;
        } else {
            if (hasGroupCurveMoWithCurveNotNull(udGroupMo)) return ClassificationIcons.UD_GROUP_CLOSED_BLUE;
            else return ClassificationIcons.UD_GROUP_CLOSED_ICON;
        }
    }

    @Override
    public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        return defaultFont;
    }

    @Override
    public Color getTextColor(ManagedObject groupMo, boolean selected, boolean expanded, boolean leaf) {
        // Selected rows always get white text, whatever their assignment.
        if (selected) return Color.WHITE;
        if (hasGroupCurveMoWithCurveNotNull(groupMo)) {
            return BLUE_FOLDER_COLOR;
        }
        return Color.BLACK;
    }

    /**
     * True only if all three links resolve: the assignment row, a non-null curve id, and that
     * curve in treeMoSet. For example, a row with curve id 7 whose curve was not loaded gives
     * false, so the group shows black text and a plain folder.
     */
    private boolean hasGroupCurveMoWithCurveNotNull(ManagedObject groupMo) {
        final Key groupKey = keyBuilder.set(AttrUdgroupParamType.USER_DEFINED_GROUP_ID, groupMo.get(UdGroupType.ID)).getKey();
        final ManagedObject groupCurveMo = treeMoSet.findMo(groupKey);
        if (groupCurveMo == null) return false;
        final Integer curveId = groupCurveMo.get(AttrUdgroupParamType.YIELD_CURVE_ID);
        if (curveId == null) return false;
        final ManagedObject yieldcurveMo = treeMoSet.findMo(KeyBuilder.createSingle(YieldCurveType.INSTANCE, curveId));
        return yieldcurveMo != null;
    }


}
