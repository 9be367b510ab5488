/*
 * Dialog that moves the given selected-field rows into an existing group chosen from a combo box.
 * The combo callback stores the chosen group's id, and OK writes it into each row's GROUP_ID. OK
 * then gathers every selected-field row in the MoSet, orders them by ORDER and passes them to
 * sortSelectedFieldWithGroups to re-sort them around the groups. Cancel closes without touching
 * the MoSet.
 */
package com.brabetor.client.tech.tablemodels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class AssignToGroupDialog extends JDialog {
	private final MoSelectionHandler moSelectionHandler;
	private final MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * The rows whose GROUP_ID OK overwrites; other selected-field rows are only re-sorted.
	 */
	private final ManagedObject[] selectedFieldMos;

	/**
	 * Null until the combo reports a group, so pressing OK before choosing one writes null into
	 * GROUP_ID of every passed row.
	 */
	private Integer groupId;

	public AssignToGroupDialog(MoSet moSet, ManagedObject[] selectedFieldMos, MoDescriptionHandler descriptionHandler,
							   Frame parent) {
		super(parent, ATRResource.getString("tableModels.assignToGroupButton"));
		this.selectedFieldMos = selectedFieldMos;
		this.moSelectionHandler = new MoSelectionHandler();
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;

		createLayout();
	}

	private void createLayout() {
		JMoEditorFactory editorFactory =
				new JMoEditorFactory(moSet, moSelectionHandler, descriptionHandler, false);

		JPanel filledPanel = GUIGridPanelBuilder.init()
				.add(ATRResource.getString("tableModels.existingGroups"), createGroupComboBox(editorFactory))
				.newRow()
				.getFilledPanel();

		filledPanel.setBorder(BorderFactory.createTitledBorder(
				ATRResource.getString("tableModels.assignToGroupButton")));
		getContentPane().add(filledPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add(createSaveButton());
		buttonPanel.add(createCancelButton());
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		pack();
	}

	private JMoComboBox createGroupComboBox(JMoEditorFactory editorFactory) {
		JMoComboBox groupCombo =
				editorFactory.getSelectionComboBox(TableModelInstanceUtils.GroupType.NAME, MoFilter.ALL, true, mo -> {
					// A null selection is ignored, so the last chosen group id stays in effect.
					if (mo == null) {
						return;
					}
					groupId = mo.get(TableModelInstanceUtils.GroupType.ID);
				});
		// Loads the group rows into the combo so choices are present when the dialog opens.
		groupCombo.refresh();

		return groupCombo;
	}

	private JButton createCancelButton() {
		JButton cancelBtn = new JButton(ATRResource.getString("Cancel"), IconsResource.getImageIcon("cancelButton"));

		Dimension dimension = new Dimension(80, 25);
		cancelBtn.setSize(dimension);
		cancelBtn.setMinimumSize(dimension);
		cancelBtn.setMaximumSize(dimension);
		cancelBtn.setPreferredSize(dimension);
		cancelBtn.setName("cancelButton");
		cancelBtn.addActionListener(e -> dispose());
		return cancelBtn;
	}

	private JButton createSaveButton() {
		JButton okBtn = new JButton(ATRResource.getString("button.OK"), IconsResource.getImageIcon("button.ok.icon"));

		Dimension dimension = new Dimension(80, 25);
		okBtn.setSize(dimension);
		okBtn.setMinimumSize(dimension);
		okBtn.setMaximumSize(dimension);
		okBtn.setPreferredSize(dimension);
		okBtn.setName("okButton");
		okBtn.addActionListener(e -> {
			for(ManagedObject selectedFieldMo :selectedFieldMos){
				moSet.update(selectedFieldMo.getKey(),SelectedFieldType.GROUP_ID,groupId);
			}
			// The re-sort covers all selected-field rows in the MoSet, not just the reassigned
			// ones, ordered by ORDER before the group-aware sort so it starts from the current
			// sequence.
			List<ManagedObject> selectFields = moSet.getAll(SelectedFieldType.INSTANCE);
			Collections.sort(selectFields, new MoFieldComparator(SelectedFieldType.ORDER));
			TableModelInstanceEditionPanel.sortSelectedFieldWithGroups(selectFields,moSet,false);
			dispose();
		});
		return okBtn;
	}

}
