/*
 * A list cell renderer for a combo of user objects. It keeps the default selection and focus
 * styling from DefaultListCellRenderer, then replaces the icon with one from UserIconProvider,
 * keyed by the user's id. It replaces the text with the user description built against the given
 * MoSet.
 */
package com.brabetor.attrib.client.panels.workflow.tasklist;

import com.brabetor.attrib.client.panels.workflow.productionline.UserIconProvider;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.metamodel.tech.TechUserType;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class UserComboRenderer extends DefaultListCellRenderer {
    private final MoDescriptionHandler descriptionHandler;
    private final MoSet moSet;
    private final UserIconProvider userIconProvider;

    UserComboRenderer(MoSet moSet, UserIconProvider userIconProvider, MoDescriptionHandler descriptionHandler) {
        super();
        this.descriptionHandler = descriptionHandler;
        this.moSet = moSet;
        this.userIconProvider = userIconProvider;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // A null entry keeps the text set by the default renderer, which is empty for null, and
        // only gets the empty icon.
        if (value != null) {
            // Any non-null value is taken to be a ManagedObject; a value of another type would
            // fail this cast.
            ManagedObject userMo = (ManagedObject) value;
            label.setIcon(userIconProvider.getUserIcon(userMo.get(TechUserType.ID)));
            label.setText(descriptionHandler.getStringifier(TechUserType.INSTANCE).toString(userMo, moSet));
        } else {
            label.setIcon(IconRepository.EMPTY_ICON);
        }
        return label;
    }
}
