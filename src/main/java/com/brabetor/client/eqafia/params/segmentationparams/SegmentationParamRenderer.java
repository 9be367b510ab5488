/*
 * Decides how group nodes look in the segmentation tree. Leaves and parents get different icons,
 * and selected nodes get white text. A collapsed parent is shown in bold when any group below it
 * has a parameter object in the moSet, so parameters hidden by collapsing stay noticeable.
 * Children are obtained through the context's functor.
 */
package com.brabetor.client.eqafia.params.segmentationparams;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.metamodel.param.AttrUdgroupParamType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

import javax.swing.ImageIcon;

public class SegmentationParamRenderer implements JMoTreeBuilder.ItemRenderer {

    private final ImageIcon groupIcon = IconsResource.getImageIcon("group");

    private final ImageIcon groupParentIcon = IconsResource.getImageIcon("group-parent");

    private final SegmentationParamContext context;
    private final MoSet moSet;

    public SegmentationParamRenderer(SegmentationParamContext context, MoSet moSet) {
        this.context = context;
        this.moSet = moSet;
    }

    @Override
    public ImageIcon getIcon(ManagedObject paramMo, boolean selected, boolean expanded, boolean leaf) {
        return leaf ? groupIcon : groupParentIcon;
    }

    @Override
    public Font getFont(Font defaultFont, ManagedObject groupMo, boolean selected, boolean expanded, boolean leaf) {
        if (leaf) {
            return defaultFont.deriveFont(Font.PLAIN);
        }
        // Expanded parents stay plain because their children are already visible.
        if (!expanded && hasChildSelected(groupMo)) {
            return defaultFont.deriveFont(Font.BOLD);
        }
        return defaultFont.deriveFont(Font.PLAIN);
    }

    @Override
    public Color getTextColor(ManagedObject paramMo, boolean selected, boolean expanded, boolean leaf) {
        if (selected) {
            return Color.WHITE;
        }
        return Color.BLACK;
    }

    /**
     * Checks the direct children's IDs against the group ID of any AttrUdgroupParamType object in
     * the moSet, with no portfolio or segment filter. It then recurses depth first. For example,
     * collapsed A with child B and grandchild C, where only C has a parameter, becomes bold.
     */
    private boolean hasChildSelected(ManagedObject groupMo) {
        MoList childrenMos = context.getDirectChildren(groupMo);
        if (childrenMos.isEmpty()) {
            // A group with no children ends the recursion.
            return false;
        }
        List<Integer> childrenGroupIds = MoUtils.getValues(childrenMos, UdGroupType.ID);
        boolean hasParam = moSet.hasObjects(AttrUdgroupParamType.INSTANCE,
                new InMoFilter(AttrUdgroupParamType.USER_DEFINED_GROUP_ID, childrenGroupIds));
        if (hasParam) {
            return true;
        }
        for (ManagedObject childrenMo : childrenMos) {
            if (hasChildSelected(childrenMo)) {
                return true;
            }
        }
        return false;
    }
}
