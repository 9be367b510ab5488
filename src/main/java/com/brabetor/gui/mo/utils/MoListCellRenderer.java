/*
 * Renders managed objects in a JList. It turns each object into display text with one stringifier
 * and into tooltip text with a second one, and can add an icon from an IconRenderer. The object is
 * replaced by its text before the default renderer runs, so the default selection colours and font
 * still apply. The constructor that takes a list model uses no icons and sizes the renderer from
 * the model's entries.
 */
package com.brabetor.gui.mo.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.MoStringifierAdapter;
import com.brabetor.gui.mo.treecombo.JMoCategoryComboBoxBuilder;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;

public class MoListCellRenderer extends DefaultListCellRenderer {
    private final MoStringifier moStringifier;
    private final MoStringifier tooltipstringifier;
    private final ReadOnlyMoSet moSet;
    private final JMoCategoryComboBoxBuilder.IconRenderer iconRenderer;

    /**
     * Delegates first so that the fields are set before JMoComboUtils sizes this renderer from the
     * list model's entries, using the display stringifier through an adapter.
     */
    public MoListCellRenderer(ListModel listModel, MoStringifier stringifier, MoStringifier tooltipstringifier, ReadOnlyMoSet moSet) {
        this(stringifier, tooltipstringifier, moSet, JMoCategoryComboBoxBuilder.IconRenderer.NULL);
        JMoComboUtils.setPreferredSize(this, listModel,
            new MoStringifierAdapter(stringifier, moSet));
    }

    public MoListCellRenderer(MoStringifier stringifier, MoStringifier tooltipstringifier, ReadOnlyMoSet moSet, JMoCategoryComboBoxBuilder.IconRenderer iconRenderer) {
	moStringifier = stringifier;
	this.tooltipstringifier = tooltipstringifier;
	this.moSet = moSet;
	this.iconRenderer = iconRenderer;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
	// Every list value must be a ManagedObject; any other type fails this cast.
	ManagedObject mo = (ManagedObject) value;
	String description = moStringifier.toString(mo, moSet);
	// Passes the description instead of the object, so the default renderer shows the text and
	// applies the selection and focus look.
	JComponent listCellRendererComponent =
		(JComponent) super.getListCellRendererComponent(list, description, index, isSelected, cellHasFocus);
	listCellRendererComponent.setToolTipText(tooltipstringifier.toString(mo, moSet));
	// The default renderer clears the icon for non-icon values. A null icon from iconRenderer
	// therefore leaves the cell without one.
	if (listCellRendererComponent instanceof JLabel) {
	    ImageIcon icon = iconRenderer.getIcon(mo, isSelected);
	    if (icon != null)
		((JLabel) listCellRendererComponent).setIcon(icon);
	}
	return listCellRendererComponent;
    }
}
