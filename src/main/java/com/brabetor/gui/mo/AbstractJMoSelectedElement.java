/*
 * Base panel for showing selected managed objects as removable entries, each drawn as a small
 * bordered panel that holds a minus icon next to a label with the object's text form. Subclasses
 * decide what removal means by implementing removeMo, which a click on an entry triggers through
 * the inner mouse listener. The constructor only stores the shared references and prepares an
 * empty elementsPanel with a BorderLayout. Filling and laying out the entries is left to
 * subclasses, which call getElementsPanel once per object.
 */
package com.brabetor.gui.mo;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public abstract class AbstractJMoSelectedElement extends JPanel {
	protected Field field;
	protected MoSet externalMoSet;
	protected MoDescriptionHandler descriptionHandler;
	/**
	 * Only stored here; nothing in this class reads it.
	 */
	int numberOfColumn;
	JPanel elementsPanel;
	protected List<ManagedObject> mosSelected = new ArrayList<>();

	AbstractJMoSelectedElement(Field field, MoSet externalMoSet, MoDescriptionHandler descriptionHandler, int numberOfColumn) {
		this.field = field;
		this.externalMoSet = externalMoSet;
		this.descriptionHandler = descriptionHandler;
		this.numberOfColumn = numberOfColumn;
		setLayout(new BorderLayout());
		elementsPanel = new JPanel(new BorderLayout());
	}

	protected abstract void removeMo(ManagedObject mo);

	/**
	 * The object is turned into text by the given stringifier against moSet. That text becomes the
	 * label text, the label's name and the panel's name ("panel-" followed by the text), so two
	 * objects with the same text give panels with the same name.
	 */
	JPanel getElementsPanel(ManagedObject mo, MoStringifier stringifier, MoSet moSet, Icon icon) {
		String moStringified = stringifier.toString(mo, moSet);
		GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();

		JLabel label = getElementLabel(icon, moStringified);

		ImageIcon minusIcon = IconsResource.getImageIcon("minus.icon");
		JLabel minusButton =  new JLabel(minusIcon);
		minusButton.setMaximumSize(new Dimension(16,16));
		minusButton.setPreferredSize(new Dimension(16,16));
		minusButton.setMinimumSize(new Dimension(18,18));

		builder.add(minusButton, new Insets(1, 5, 2, 5));
		builder.add(label, new Insets(1, 5, 2, 5));

		JPanel panel = builder.getFilledPanel();
		panel.setName("panel-" + moStringified);
		panel.setBorder(BorderFactory.createEtchedBorder());
		// The listener sits on the whole entry panel rather than on the minus icon, so a click on
		// the label removes the object as well.
		panel.addMouseListener(new ElementaryPanelMouseListener(mo));
		return panel;
	}

	private JLabel getElementLabel(Icon icon, String moStringified) {
		JLabel label;
		// A null icon gives a centred label with text only.
		if (icon == null) {
			label = new JLabel(moStringified, SwingConstants.CENTER);
		} else {
			label = new JLabel(moStringified, icon, SwingConstants.CENTER);
		}

		label.setName(moStringified);
		return label;
	}

	private class ElementaryPanelMouseListener implements MouseListener {
		private final ManagedObject managedObject;

		private ElementaryPanelMouseListener(ManagedObject managedObject) {
			this.managedObject = managedObject;
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			removeMo(managedObject);
		}

		@Override
		public void mousePressed(MouseEvent e) {
		}

		@Override
		public void mouseReleased(MouseEvent e) {
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			e.getComponent().setCursor(new Cursor(Cursor.HAND_CURSOR));
		}

		@Override
		public void mouseExited(MouseEvent e) {
			e.getComponent().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}
}
