/*
 * Edits the header of one table column and its per-language names, working on a private copy of
 * the shared MoSet. The header key reuses the column's field id. loadData copies every header and
 * header-language row into localMoSet and registers HeaderLgNameUpdater there for header updates.
 * initData creates the header when it is missing and makes sure French and English rows exist and
 * have a name. The editor and table work only on the copy. OK validates the name and writes this
 * header's name and language rows back to the shared set; Cancel only disposes. A header that
 * initData created in the shared set stays there either way.
 */
package com.brabetor.client.tech.tablemodels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.tech.tablemodels.TableModelInstanceUtils.HeaderLgNameUpdater;
import com.brabetor.client.tech.tablemodels.TableModelInstanceUtils.HeaderLgType;
import com.brabetor.client.tech.tablemodels.TableModelInstanceUtils.HeaderType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.StringUtils;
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
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AddHeaderDialog extends JDialog {

	private final MoSet moSet;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Built from the column's SelectedFieldType.ID, so header and column share one id.
	 */
	private final Key headerKey;
	/**
	 * Working copy filled by loadData; initData, createLayout and selectHeader all read it, so
	 * loadData must run first.
	 */
	private MoSet localMoSet;


	public AddHeaderDialog(MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, ManagedObject columnMo, Frame parent) {
		super(parent, ATRResource.getString("tableModels.editHeaderButton"));

		this.moSet = moSet;
		this.selectionHandler = selectionHandler;
		this.descriptionHandler = descriptionHandler;
		headerKey = KeyBuilder.createSingle(HeaderType.INSTANCE, columnMo.get(SelectedFieldType.ID));

		loadData();
		initData();
		createLayout();
		selectHeader();
	}

	/**
	 * Selects the header row from the local copy, so the name editor edits the copy rather than
	 * the shared set.
	 */
	private void selectHeader() {
		ManagedObject headerMo = localMoSet.findMo(headerKey);
		selectionHandler.forceSelect(headerMo);
	}

	/**
	 * When the header is missing, it is created in the shared set first and then locally, and the
	 * field with the same id gets HEADER_NAME_ID set to that id. Example: column 12 gets header
	 * 12, and field 12 gets HEADER_NAME_ID 12.
	 */
	private void initData() {
		ManagedObject headerMo = localMoSet.findMo(headerKey);
		if (headerMo == null) {
			moSet.create(headerKey);
			headerMo = localMoSet.create(headerKey);
			Integer headerId = headerMo.get(HeaderType.ID);
			moSet.update(KeyBuilder.createSingle(SelectedFieldType.INSTANCE, headerId), SelectedFieldType.HEADER_NAME_ID, headerId);

		}

		Integer headerId = headerMo.get(HeaderType.ID);
		// Each language row is created only if absent and filled from the header name only if its
		// name is empty, so existing translations are kept. Example: header "Price" with an empty
		// "fr" row gives the "fr" row "Price".
		Key headerLgKeyFr = KeyBuilder.init(HeaderLgType.INSTANCE).set(HeaderLgType.ID, headerId).set(HeaderLgType.LANGUAGE_ISO_CODE, "fr").getKey();
		if(localMoSet.findMo(headerLgKeyFr) == null) {
			localMoSet.create(headerLgKeyFr);
		}
		if(StringUtils.isEmptyString(localMoSet.findMo(headerLgKeyFr).get(HeaderLgType.NAME))) {
			localMoSet.update(headerLgKeyFr, HeaderLgType.NAME, headerMo.get(HeaderType.NAME));
		}

		Key headerLgKeyEn = KeyBuilder.init(HeaderLgType.INSTANCE).set(HeaderLgType.ID, headerId).set(HeaderLgType.LANGUAGE_ISO_CODE, TableModelInstanceUtils.DEFAULT_LANG_EN).getKey();
		if(localMoSet.findMo(headerLgKeyEn) == null) {
			localMoSet.create(headerLgKeyEn);
		}
		if(StringUtils.isEmptyString(localMoSet.findMo(headerLgKeyEn).get(HeaderLgType.NAME))) {
			localMoSet.update(headerLgKeyEn, HeaderLgType.NAME, headerMo.get(HeaderType.NAME));
		}

	}

	private void createLayout() {
		final JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, selectionHandler, descriptionHandler, false);

		final JPanel filledPanel = GUIGridPanelBuilder.init()
				.add(editorFactory, HeaderType.NAME).newRow()
				.add(editorFactory.getLabel(HeaderLgType.LANGUAGE_ISO_CODE)).add(createLgTable(), 3, true)
				.newRow().getFilledPanel();

		filledPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("tableModels.editHeaderButton")));
		getContentPane().add(filledPanel, BorderLayout.CENTER);

		final JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add(createSaveButton());
		buttonPanel.add(createCancelButton());
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		pack();
	}

	/**
	 * The listener is registered after the copy, so only later header updates in the local set
	 * reach it.
	 */
	private void loadData() {
        localMoSet = MoSetBuilder.init(moSet.getCurrentLocale()).getMoSet();
		List<ManagedObject> headerMos = moSet.getAll(HeaderType.INSTANCE);
		for(ManagedObject headerMo : headerMos) {
			MoSetUtils.createFromMo(localMoSet, headerMo);
		}
		List<ManagedObject> headerLgMos = moSet.getAll(HeaderLgType.INSTANCE);
		for(ManagedObject headerLgMo : headerLgMos) {
			MoSetUtils.createFromMo(localMoSet, headerLgMo);
		}
		localMoSet.addUpdateChangeListener(HeaderType.INSTANCE, new HeaderLgNameUpdater(localMoSet));
	}

	/**
	 * Limits rows to the language rows whose id equals the header's id.
	 */
	private JComponent createLgTable() {
		final JMoTable table = JMoTableBuilder.init(HeaderLgType.INSTANCE, localMoSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, false)
				.addColumn(HeaderLgType.LANGUAGE_ISO_CODE)
				.addEditableColumn(HeaderLgType.NAME).setCurrentColumnEditableOnSimpleClick()
				.setFilter(mo -> {
					if (headerKey != null) {
						return Utils.equals(mo.get(HeaderLgType.ID), headerKey.getValue(HeaderType.ID));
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
		// Only disposes, so local edits are discarded because they never reached the shared set.
		cancelBtn.addActionListener(e -> {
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
		okBtn.addActionListener(e -> {
			if (!checkNameInstance()) {
				return;
			}
			// Only the header name is copied back from the header row, and only language rows with
			// this header's id are written. Each is created in the shared set when absent there,
			// otherwise updated from the local row.
			ManagedObject headerMo = localMoSet.findMo(headerKey);
			moSet.update(headerKey, HeaderType.NAME, headerMo.get(HeaderType.NAME));
			List<ManagedObject> headerLgMos = localMoSet.getAll(HeaderLgType.INSTANCE, new MoFieldFilter(HeaderLgType.ID, headerMo.get(HeaderType.ID)));
			for(ManagedObject headerLgMo : headerLgMos) {
				ManagedObject validHeaderLgMo = moSet.findMo(headerLgMo.getKey());
				if(validHeaderLgMo == null) {
					MoSetUtils.createFromMo(moSet, headerLgMo);
				} else {
					MoSetUtils.updateFromMo(moSet, headerLgMo);
				}
			}
			dispose();
		});

		return okBtn;
	}

	private boolean checkNameInstance() {
		// The name is read from the local copy and checked against the local copy, where the
		// header already has its new name.
		ManagedObject createdInstanceMo = localMoSet.getMo(headerKey);
		String newName = createdInstanceMo.get(HeaderType.NAME);
		MoList otherGroupMos = localMoSet.find(HeaderType.INSTANCE, HeaderType.NAME, newName);
		// A count above 1 is needed before warning, because the local set's own row for this
		// header always matches the name.
		if (otherGroupMos.size() > 1) {
			// Returning false makes the OK handler stop before anything is written back, so the
			// dialog stays open for another name.
			JOptionPane.showMessageDialog(AddHeaderDialog.this.getParent(), ATRResource.getString("tableModels.nameAlreadyUsed"), GUIResource.getGuiString("warning"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
}
