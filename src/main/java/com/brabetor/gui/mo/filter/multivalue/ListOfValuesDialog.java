/*
 * Modal dialog that lays out ten editors from the container in two rows of five, sizes them, and
 * closes on OK. Because the editors come from the container, reopening the dialog shows the
 * earlier entries. Listeners added through addActionListener are also notified when OK is pressed.
 */
package com.brabetor.gui.mo.filter.multivalue;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.gui.GUIDialog;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.utils.JComponentUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Dialog for multi-value selection.
 */
class ListOfValuesDialog extends GUIDialog {

	private static final int MAX_EDITORS_COUNT = 10;
	private static final int EDITORS_BY_ROW = 5;

	private JButton btOk;

	/**
	 * @param editorContainer container of value editors
	 * @param parent          reference component for resolving the frame to center of (during showing the dialog).
	 */
	ListOfValuesDialog(EditorContainer editorContainer, Component parent) {
		super(JComponentUtils.getParentFrameForComponent(parent), GUIResource.getGuiString("filter.text.listOfValues"), true);
		createLayout(editorContainer);
		pack();
		setLocationRelativeTo(getParent());
	}

	private void createLayout(EditorContainer editorContainer) {
		getMainContainer().setLayout(new BorderLayout());
		GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
		// Indices start at 1, matching the names multiValueEditor1 to multiValueEditor10 and the
		// indices that selectValues fills.
		for (int count = 1; count <= MAX_EDITORS_COUNT; count++) {
			Editor editor = editorContainer.getEditor(count);
			builder.add(editor.getComponent());
			if (count % EDITORS_BY_ROW == 0) {
				builder.newRow();
			}
		}
		getMainContainer().add(builder.getFilledPanel(), BorderLayout.CENTER);

		// Resizing runs after every slot exists, because it only touches editors the container
		// already holds.
		editorContainer.resizeComponents();

		btOk = new JButton(ATRResource.getString("button.OK"));
		btOk.addActionListener(e -> this.dispose());
		JPanel p = new JPanel();
		p.add(btOk, null);
		getMainContainer().add(p, BorderLayout.SOUTH);
	}

	public void addActionListener(ActionListener actionListener) {
		btOk.addActionListener(actionListener);
	}
}
