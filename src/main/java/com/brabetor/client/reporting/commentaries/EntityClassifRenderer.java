/*
 * Chooses the icon for each node of an entity classification tree. Portfolio leaves and roots are
 * told apart from the node's own fields. Group nodes are resolved through the MoSet: the node id
 * gives a portfolio classification, and that classification's segment gives a segment, which
 * decides between the unassigned-group icon and an open or closed folder. Font and text color are
 * left null.
 */
package com.brabetor.client.reporting.commentaries;

import com.brabetor.client.components.classifications.EntityClassificationType;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.metamodel.segmentation.PortfolioClassificationType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

public class EntityClassifRenderer implements JMoTreeBuilder.ItemRenderer {
    private static final ImageIcon OPEN_GROUP_ICON = IconsResource.getImageIcon("folder");
    private static final ImageIcon CLOSED_GROUP_ICON = IconsResource.getImageIcon("folder_closed");
    /**
     * Set that getIcon searches by key for each group node's portfolio classification and its
     * segment.
     */
    private final MoSet moSet;

    public EntityClassifRenderer(MoSet moSet) {
        this.moSet = moSet;
    }

    public ImageIcon getIcon(ManagedObject entityClassifNodeMo, boolean selected, boolean expanded, boolean leaf) {
        // A node with an entity id is a portfolio and gets the portfolio icon, whatever its
        // position in the tree.
        Integer ptfId = entityClassifNodeMo.get(EntityClassificationType.ENTITY_ID);
        if (ptfId != null) {
            return IconRepository.STANDARD_PORTFOLIO_ICON;
        }
        // A node with no entity id and no parent is a classification root.
        if (entityClassifNodeMo.get(EntityClassificationType.PARENT_ID) == null) {
            return IconRepository.CLASSIFICATION_ICON;
        }
        // Any other node is a group. Its own id is the portfolio classification key, and that
        // row's segment id leads to the segment.
        ManagedObject portfClassifMo = moSet.findMo(KeyBuilder.createSingle(
                PortfolioClassificationType.INSTANCE, entityClassifNodeMo.get(EntityClassificationType.ID)));
        ManagedObject udSegmentMo = moSet.findMo(KeyBuilder.createSingle(UdSegmentType.INSTANCE,
                portfClassifMo.get(PortfolioClassificationType.UD_SEGMENT_ID)));
        // Example: a segment with unassigned group 4 and a classification with group 4 shows the
        // unassigned icon. A classification with group 5 shows the open folder when expanded and
        // the closed folder otherwise.
        if (Utils.equals(portfClassifMo.get(PortfolioClassificationType.UD_GROUP_ID),
                udSegmentMo.get(UdSegmentType.UNASSIGNED_GROUP_ID))) {
            return ClassificationIcons.UNASSIGNED_GROUP_ICON;
        } else if (expanded) {
            return OPEN_GROUP_ICON;
        } else {
            return CLOSED_GROUP_ICON;
        }
    }

    public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        return null;
    }

    public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        return null;
    }
}
