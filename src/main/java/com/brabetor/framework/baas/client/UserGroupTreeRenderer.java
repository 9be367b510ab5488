package com.brabetor.framework.baas.client;

import com.brabetor.model.tech.TechUser;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer of the user group tree: groups (flag 1) and users (flag 0) get their icon; the root,
 * which has no user module, keeps the default one.
 */
class UserGroupTreeRenderer extends DefaultTreeCellRenderer {

    @Override
    public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected,
                    final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

        if (value instanceof UserGroupNode && ((UserGroupNode) value).getUserModule() != null) {
            final TechUser user = ((UserGroupNode) value).getUserModule().getId().getTechUser();
            // flag 1 = group, 0 = user
            if ((user.getTechUserFlag() != null) && (user.getTechUserFlag().intValue() == 1)) {
                this.setIcon(AASIcons.GROUP_ICON_16);
            } else if ((user.getTechUserFlag() != null) && (user.getTechUserFlag().intValue() == 0)) {
                this.setIcon(AASIcons.USER_ICON_16);
            }
        }
        return this;
    }
}
