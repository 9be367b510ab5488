/*
 * Edits one field on several selected managed objects in a single modal dialog. The first selected
 * object's value is copied into a private scratch MoSet, and an editor is bound to that copy. OK
 * runs the edited value through a ValidateValue and writes the result into the shared MoSet for
 * every selected object. Cancel just disposes, so the shared set is untouched. The constructor
 * must call loadData before createLayout, because the editor factory reads localMoSet and the
 * final select needs createdKey to exist.
 */
package com.brabetor.client.tech.tablemodels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

class EditColumnDialog extends JDialog {

	/**
	 * Hook applied to the edited value just before it is written back, letting each caller
	 * constrain what may be stored.
	 */
	public interface ValidateValue {
		public Object validate(Object value);

		/**
		 * Passes the value through unchanged, null included.
		 */
		ValidateValue NULL = value -> value;

		/**
		 * Clamps an Integer into 0..20: 25 becomes 20, -3 becomes 0, 7 stays 7 and null stays
		 * null; a non-Integer value fails the cast with ClassCastException.
		 */
		ValidateValue PRECISION = value -> {
			Integer valueInt = (Integer) value;

			if (valueInt == null) {
				return null;
			}
			if (valueInt > 20) {
				return 20;
			}
			if (valueInt < 0) {
				return 0;
			}
			return value;
		};
	}

	private final MoSelectionHandler moSelectionHandler;
	private final MoSet moSet;
	/**
	 * Scratch set that holds only the single copy being edited, so editor changes stay out of
	 * moSet until OK is pressed.
	 */
	private MoSet localMoSet;
	private final MoDescriptionHandler descriptionHandler;
	private final Field fieldToEdit;
	private final ManagedObject[] selectedFieldMos;
	private final String title;
	private final ValidateValue validation;
	/**
	 * Key of the scratch copy, assigned in loadData and reused to read the edited value back on
	 * OK.
	 */
	private Key createdKey;

	EditColumnDialog(Field fieldToEdit, MoSet moSet, ManagedObject[] selectedFieldMos,
					 MoDescriptionHandler descriptionHandler, Frame parent, String title, String dialogTitle,
					 ValidateValue value) {
		super(parent, dialogTitle, true);
		this.fieldToEdit = fieldToEdit;
		this.selectedFieldMos = selectedFieldMos;
		this.title = title;
		validation = value;

		moSelectionHandler = new MoSelectionHandler();
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;

		// Only the first selected object seeds the editor, so an empty array fails here with
		// ArrayIndexOutOfBoundsException.
		loadData(selectedFieldMos[0]);

		createLayout();
		// Selecting the scratch copy is what makes the editor display it.
		moSelectionHandler.select(localMoSet.getMo(createdKey));
	}

	private void loadData(ManagedObject selectedFieldMo) {

		localMoSet = MoSetBuilder.init(moSet.getCurrentLocale()).getMoSet();

		// A fixed id of 1 is enough because the fresh scratch set contains no other object.
		this.createdKey = KeyBuilder.createSingle(fieldToEdit.getObjectType(), 1);
		localMoSet.create(createdKey);
		localMoSet.update(createdKey, fieldToEdit, selectedFieldMo.get(fieldToEdit));

	}

	private void createLayout() {

		JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, moSelectionHandler,
				descriptionHandler,  false);
		JPanel filledPanel = GUIGridPanelBuilder.init()
				.addField(editorFactory, fieldToEdit)
				.getFilledPanel();

		filledPanel.setBorder(BorderFactory.createTitledBorder(title));

		Container contentPane = this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(filledPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add(createSaveButton());
		buttonPanel.add(createCancelButton());

		contentPane.add(buttonPanel, BorderLayout.SOUTH);

		this.pack();
	}

	private JButton createCancelButton() {
		JButton cancelBtn = new JButton(ATRResource.getString("Cancel"),
				IconsResource.getImageIcon("cancelButton"));
		Dimension dimension = new Dimension(80, 25);
		cancelBtn.setSize(dimension);
		cancelBtn.setMinimumSize(dimension);
		cancelBtn.setMaximumSize(dimension);
		cancelBtn.setPreferredSize(dimension);
		cancelBtn.setName("cancelButton");
		cancelBtn.addActionListener(e -> EditColumnDialog.this.dispose());
		return cancelBtn;
	}

	private JButton createSaveButton() {
		JButton okBtn = new JButton(ATRResource.getString("button.OK"),
				IconsResource.getImageIcon("button.ok.icon"));
		Dimension dimension = new Dimension(80, 25);
		okBtn.setSize(dimension);
		okBtn.setMinimumSize(dimension);
		okBtn.setMaximumSize(dimension);
		okBtn.setPreferredSize(dimension);
		okBtn.setName("okButton");

		// Every selected object receives the same validated value, replacing whatever differing
		// values they held before.
		okBtn.addActionListener(e -> {
			ManagedObject editedMo = localMoSet.getMo(createdKey);
			for (ManagedObject toBeUpdatedMo : selectedFieldMos) {
				moSet.update(toBeUpdatedMo.getKey(), fieldToEdit, validation.validate(editedMo.get(fieldToEdit)));
			}
			EditColumnDialog.this.dispose();
		});

		return okBtn;
	}
}
