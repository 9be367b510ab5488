/*
 * Lets the user create a new group and assign the selected field objects to it. Construction
 * immediately writes a group row with the next free id into the shared MoSet, plus English and
 * French language rows. It then builds a name editor and a table of language names over that set
 * and selects the new group in the shared selection handler. Because edits go straight into the
 * shared set, typed names are stored before any button is pressed. OK checks that the name is
 * unique, then stamps the group id onto every selected field and re-sorts the fields with their
 * groups; Cancel deletes the three created rows.
 */
package com.brabetor.client.tech.tablemodels;

import static com.brabetor.client.tech.tablemodels.TableModelInstanceEditionPanel.sortSelectedFieldWithGroups;
import static com.brabetor.client.tech.tablemodels.TableModelInstanceUtils.getNewGroupLabelEn;
import static com.brabetor.client.tech.tablemodels.TableModelInstanceUtils.getNewGroupLabelFr;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.tech.tablemodels.TableModelInstanceUtils.GroupLgType;
import com.brabetor.client.tech.tablemodels.TableModelInstanceUtils.GroupType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AddGroupDialog extends JDialog {

	/**
	 * Shared by the name editor and the language table, so selecting the new group in it gives
	 * both the same row.
	 */
	private final MoSelectionHandler moSelectionHandler;
	private final MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Field rows that receive the new group's id on OK; they are not touched on Cancel.
	 */
	private final ManagedObject[] selectedFieldMos;
	/**
	 * The three keys are set by loadData and set to null by Cancel after their rows are deleted.
	 */
	private Key createdGroupKey;
	private Key groupLgEnKey;
	private Key groupLgFrKey;


	/**
	 * loadData must run before createLayout, because the table filter reads createdGroupKey and
	 * the final select needs the group row to exist.
	 */
	public AddGroupDialog(MoSet moSet, final ManagedObject[] selectedFieldMos, MoDescriptionHandler descriptionHandler, Frame parent) {
		super(parent, ATRResource.getString("tableModels.addGroupButton"));

		this.selectedFieldMos = selectedFieldMos;
		moSelectionHandler = new MoSelectionHandler();
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;

		loadData();
		createLayout();
		moSelectionHandler.select(moSet.getMo(createdGroupKey));
	}

	/**
	 * Example: with existing group ids 0 and 3, the next id is 4, giving a group row with id 4
	 * plus language rows (4, DEFAULT_LANG_EN) and (4, "fr"). The group and the English row start
	 * with the English default label, and the French row starts with the French one.
	 */
	private void loadData() {
		List<ManagedObject> groups = moSet.getAll(GroupType.INSTANCE);
		List<Integer> groupIds = MoUtils.getValues(groups, GroupType.ID);
		Integer nextGroupId = getNexId(groupIds);
		createdGroupKey = KeyBuilder.createSingle(GroupType.INSTANCE, nextGroupId);
		moSet.create(createdGroupKey);
		moSet.update(createdGroupKey, GroupType.NAME, getNewGroupLabelEn());

		groupLgEnKey = KeyBuilder.init(GroupLgType.INSTANCE).set(GroupLgType.ID, nextGroupId).set(GroupLgType.LANGUAGE_ISO_CODE, TableModelInstanceUtils.DEFAULT_LANG_EN).getKey();
		moSet.create(groupLgEnKey);
		moSet.update(groupLgEnKey, GroupLgType.NAME, getNewGroupLabelEn());

		groupLgFrKey = KeyBuilder.init(GroupLgType.INSTANCE).set(GroupLgType.ID, nextGroupId).set(GroupLgType.LANGUAGE_ISO_CODE, "fr").getKey();
		moSet.create(groupLgFrKey);
		moSet.update(groupLgFrKey, GroupLgType.NAME, getNewGroupLabelFr());
	}

	/**
	 * Returns 0 when there are no groups, otherwise one past the largest id, so gaps are not
	 * reused: ids [2, 7, 5] give 8.
	 */
	private Integer getNexId(List<Integer> groupIds) {
		if(groupIds.isEmpty()) {
			return 0;
		}
		Integer maxId = Collections.max(groupIds);
		return maxId + 1;
	}

	private void createLayout() {
		final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, moSelectionHandler, descriptionHandler, false);

		final JPanel filledPanel = GUIGridPanelBuilder.init()
				.add(editorFactory, GroupType.NAME).newRow()
				.add(editorFactory.getLabel(GroupLgType.LANGUAGE_ISO_CODE)).add(createLgTable(), 3, true)
				.newRow().getFilledPanel();

		filledPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("tableModels.addGroupButton")));
		getContentPane().add(filledPanel, BorderLayout.CENTER);

		final JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add(createSaveButton());
		buttonPanel.add(createCancelButton());
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		pack();
	}

	/**
	 * Shows only language rows whose id matches the new group's id, and none once Cancel has
	 * cleared the key. Column 0 (the language code) is fixed at 60 pixels, and the name column
	 * edits on a single click.
	 */
	private JComponent createLgTable() {
		final JMoTable table = JMoTableBuilder.init(GroupLgType.INSTANCE, moSet, moSelectionHandler, descriptionHandler, MoStatusProvider.NULL, false)
				.addColumn(GroupLgType.LANGUAGE_ISO_CODE)
				.addEditableColumn(GroupLgType.NAME).setCurrentColumnEditableOnSimpleClick()
				.setFilter(mo -> {
					if (createdGroupKey != null) {
						return Utils.equals(mo.get(GroupLgType.ID), createdGroupKey.getValue(GroupType.ID));
					}
					return false;
				}).getTable();
		table.setRowHeight(20);
		TableUtils.fixSizeColumn(table, 0, 60);
		table.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
		return table;
	}

	private JButton createCancelButton() {
		final JButton cancelBtn = new JButton(ATRResource.getString("Cancel"), IconsResource.getImageIcon("cancelButton"));
		Dimension dimension = new Dimension(80, 25);
		cancelBtn.setSize(dimension);
		cancelBtn.setMinimumSize(dimension);
		cancelBtn.setMaximumSize(dimension);
		cancelBtn.setPreferredSize(dimension);
		cancelBtn.setName("cancelButton");
		// Deletes before clearing the keys, since the deletes need them; the null key then makes
		// the table filter reject every row.
		cancelBtn.addActionListener(e -> {
			moSet.delete(createdGroupKey);
			moSet.delete(groupLgEnKey);
			moSet.delete(groupLgFrKey);
			createdGroupKey = null;
			groupLgEnKey = null;
			groupLgFrKey = null;
			dispose();
		});
		return cancelBtn;
	}

	private JButton createSaveButton() {
		final JButton okBtn = new JButton(ATRResource.getString("button.OK"), IconsResource.getImageIcon("button.ok.icon"));
		Dimension dimension = new Dimension(80, 25);
		okBtn.setSize(dimension);
		okBtn.setMinimumSize(dimension);
		okBtn.setMaximumSize(dimension);
		okBtn.setPreferredSize(dimension);
		okBtn.setName("okButton");
		// Validation runs first, so a duplicate name leaves the dialog open with nothing assigned.
		okBtn.addActionListener(e -> {
			if (!checkNameInstance()) {
				return;
			}
			ManagedObject createdInstanceMo = moSet.getMo(createdGroupKey);
			Integer groupId = createdInstanceMo.get(GroupType.ID);
			for(ManagedObject selectedFieldMo : selectedFieldMos) {
				moSet.update(selectedFieldMo.getKey(), SelectedFieldType.GROUP_ID, groupId);
			}
			// All selected fields, not only the reassigned ones, are sorted by ORDER and then
			// regrouped, so the new group takes its place among the others.
			List<ManagedObject> selectFields = moSet.getAll(SelectedFieldType.INSTANCE);
			Collections.sort(selectFields, new MoFieldComparator(SelectedFieldType.ORDER));
			sortSelectedFieldWithGroups(selectFields, moSet, false);
			dispose();
		});

		return okBtn;
	}

	/**
	 * The new group is already in the shared set under its current name, so it always counts as
	 * one match. Example: if group 2 is also named "A", searching for "A" finds groups 2 and 4,
	 * the size is 2, and a warning is shown.
	 */
	private boolean checkNameInstance() {
		ManagedObject createdInstanceMo = moSet.getMo(createdGroupKey);
		String newName = createdInstanceMo.get(GroupType.NAME);
		MoList otherGroupMos = moSet.find(GroupType.INSTANCE, GroupType.NAME, newName);
		if (otherGroupMos.size() > 1) {
			JOptionPane.showMessageDialog(AddGroupDialog.this.getParent(), ATRResource.getString("tableModels.nameAlreadyUsed"), GUIResource.getGuiString("warning"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

}
