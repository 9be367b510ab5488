/*
 * Opening the dialog immediately writes a new instance row and its two language rows into the
 * shared MoSet, so editors and the language table can bind to live rows while the user types. The
 * constructor fills in default XML when none is given and runs loadData before createLayout, so
 * the keys exist when the editors and the table filter are built. OK keeps the dialog open while
 * the code clashes with another instance of the same model. Otherwise OK settles the single
 * default flag. Cancel, or closing the window, deletes the three rows it created.
 */
package com.brabetor.client.tech.tablemodels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.table.tablemodel.TableModel;
import com.brabetor.core.table.tablemodel.TableModelBuilder;
import com.brabetor.core.table.tablemodel.xml.writer.XmlTableModelWriter;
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
import com.brabetor.tablemodel.BrabetorTableModelTypeRepository;
import com.brabetor.tablemodel.TableModelInstanceLgType;
import com.brabetor.tablemodel.TableModelInstanceType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Modal dialog that creates a new table model instance plus its English and French name rows
 * directly in the shared MoSet; the caller reads getCreateInstanceKey() afterwards, which is null
 * when the user cancelled or closed the window.
 */
public class AddInstanceActionDialog extends JDialog {
	/**
	 * Root row chosen by the caller: its NAME is copied into the new instance's MODEL_NAME and
	 * picks the object type for default XML, and its LOCALIZED_NAME titles the panel border.
	 */
	private final ManagedObject rootTableModelMo;
	private final MoSelectionHandler moSelectionHandler;
	/**
	 * Owned by the caller and edited in place, so nothing written here is temporary unless the
	 * Cancel path deletes it.
	 */
	private final MoSet moSet;
	private final MoAccess moAccess;

	/**
	 * Single-field key on the freshly issued id; the language table filter and both checks on OK
	 * read through it, and it is null after Cancel.
	 */
	private Key createInstanceKey;
	/**
	 * Composite keys (instance id plus ISO code) kept only so Cancel can delete the language rows.
	 */
	private Key keyLgEn;
	private Key keyLgFr;

	AddInstanceActionDialog(ManagedObject rootTableModelMo, String xmlInitial, MoSet moSet, MoAccess moAccess,
							Frame parent) {
		super(parent, ATRResource.getString("button.New"));
		this.rootTableModelMo = rootTableModelMo;
		this.moSelectionHandler = new MoSelectionHandler();
		this.moSet = moSet;
		this.moAccess = moAccess;

		// An empty or missing XML means a plain add, so a default XML is built from the root's
		// model name; a copy passes the source instance's XML instead.
		if (StringUtils.isEmptyString(xmlInitial)) {
			String modelName = rootTableModelMo.get(TableModelInstancePanel.TableModelRootType.NAME);
			xmlInitial = createDefaultXml(modelName);
		}
		// Must precede createLayout, because the language table filter and the final select depend
		// on createInstanceKey being set.
		loadData(xmlInitial);

		createLayout();
		// Selecting in the dialog's own handler, which the editor factory and language table were
		// built with, points the editors at the new row rather than at anything selected in the
		// caller.
		moSelectionHandler.select(moSet.getMo(createInstanceKey));
	}

	public Key getCreateInstanceKey() {
		return createInstanceKey;
	}

	void createLayout() {
		JMoEditorFactory editorFactory =
				new JMoEditorFactory(moSet, moSelectionHandler, moAccess.getDescriptionHandler(), false);

		JComponent editorDesc = editorFactory.getEditor(TableModelInstanceType.DESCRIPTION);
		editorDesc.setMinimumSize(new Dimension(150, 75));
		editorDesc.setPreferredSize(new Dimension(150, 75));

		JPanel filledPanel = GUIGridPanelBuilder.init()
				.add(editorFactory, TableModelInstanceType.CODE)
				.add(editorFactory, TableModelInstanceType.IS_DEFAULT).newRow()
				.add(editorFactory.getLabel(TableModelInstanceType.DESCRIPTION)).add(editorDesc, 3).newRow()
				.add(editorFactory.getLabel(TableModelInstanceLgType.LANGUAGE_ISO_CODE)).add(createLgTable(), 3, true)
				.newRow()
				.getFilledPanel();

		JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add(createSaveButton());
		buttonPanel.add(createCancelButton());
		filledPanel.setBorder(BorderFactory.createTitledBorder(
				rootTableModelMo.get(TableModelInstancePanel.TableModelRootType.LOCALIZED_NAME)));
		getContentPane().add(filledPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		pack();
	}

	private JButton createCancelButton() {
		JButton cancelBtn = new JButton(ATRResource.getString("Cancel"), IconsResource.getImageIcon("cancelButton"));

		Dimension dimension = new Dimension(80, 25);
		cancelBtn.setSize(dimension);
		cancelBtn.setMinimumSize(dimension);
		cancelBtn.setMaximumSize(dimension);
		cancelBtn.setPreferredSize(dimension);
		cancelBtn.setName("cancelButton");
		// Deleting all three rows and nulling the keys is what makes getCreateInstanceKey return
		// null to the caller after a cancel.
		cancelBtn.addActionListener(e -> {
			moSet.delete(createInstanceKey);
			moSet.delete(keyLgEn);
			moSet.delete(keyLgFr);
			createInstanceKey = null;
			keyLgEn = null;
			keyLgFr = null;
			dispose();
		});
		// Closing the window cancels as the Cancel button does.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Routing the close through doClick reuses the Cancel cleanup, so a closed window
				// never leaves half-created rows in the MoSet.
				cancelBtn.doClick();
			}
		});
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
			// A duplicate code returns early, leaving the dialog open and the rows in place so the
			// user can rename and try again.
			if (!checkNameInstance()) {
				return;
			}
			checkIsDefault();
			dispose();
		});
		return okBtn;
	}

	/**
	 * Keeps exactly one default per model when asked: if the new instance is the only one for its
	 * model (the list holds just itself, size 1) it is forced to default even if unchecked. If it
	 * is checked and, say, two others exist, all three are set to false, then the new one is set
	 * to true. An unchecked new instance with siblings changes nothing.
	 */
	private void checkIsDefault() {
		ManagedObject createdInstanceMo = moSet.getMo(createInstanceKey);

		List<ManagedObject> brotherInstances = getAllBrothers(createdInstanceMo);

		if (brotherInstances.size() == 1) {
			moSet.update(createdInstanceMo.getKey(), TableModelInstanceType.IS_DEFAULT, Boolean.TRUE);
			return;
		}

		boolean isDefault = createdInstanceMo.get(TableModelInstanceType.IS_DEFAULT);
		if (isDefault) {
			for (ManagedObject tableModelInstanceMo : brotherInstances) {
				moSet.update(tableModelInstanceMo.getKey(), TableModelInstanceType.IS_DEFAULT, Boolean.FALSE);
			}

			moSet.update(createdInstanceMo.getKey(), TableModelInstanceType.IS_DEFAULT, Boolean.TRUE);
		}
	}

	/**
	 * Every instance with the same MODEL_NAME, the new one included, which is why a size of 1
	 * means no other instance exists.
	 */
	private List<ManagedObject> getAllBrothers(ManagedObject createdInstanceMo) {
		String rootType = createdInstanceMo.get(TableModelInstanceType.MODEL_NAME);

		return moSet.getAll(TableModelInstanceType.INSTANCE,
				mo -> StringUtils.equals(rootType, mo.get(TableModelInstanceType.MODEL_NAME)));
	}

	private boolean checkNameInstance() {
		ManagedObject createdInstanceMo = moSet.getMo(createInstanceKey);

		String newName = createdInstanceMo.get(TableModelInstanceType.CODE);
		String rootType = createdInstanceMo.get(TableModelInstanceType.MODEL_NAME);

		// Matches on both model name and code; for example, an already saved "new model" under the
		// same model plus the new row gives size 2 and triggers the warning.
		List tableModelInstanceMos = moSet.getAll(TableModelInstanceType.INSTANCE,
				mo -> StringUtils.equals(rootType, mo.get(TableModelInstanceType.MODEL_NAME)) &&
						StringUtils.equals(newName, mo.get(TableModelInstanceType.CODE)));

		// the created instance itself is part of the result
		if (tableModelInstanceMos.size() > 1) {
			JOptionPane.showMessageDialog(getParent(), ATRResource.getString("tableModels.nameAlreadyUsed"),
					GUIResource.getGuiString("warning"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	private JComponent createLgTable() {
		JMoTable table =
				JMoTableBuilder.init(TableModelInstanceLgType.INSTANCE, moSet, moSelectionHandler,
						moAccess.getDescriptionHandler(), MoStatusProvider.NULL, false)
						.addColumn(TableModelInstanceLgType.LANGUAGE_ISO_CODE)
						.addEditableColumn(TableModelInstanceLgType.NAME)
						.setCurrentColumnEditableOnSimpleClick()
						.setFilter(mo -> {
							// Shows only language rows whose TABLE_MODEL_ID equals the new
							// instance's ID, i.e. the English and French rows from loadData; with
							// no key, after cancel, the table shows none.
							if (createInstanceKey != null) {
								return Utils
										.equals(mo.get(TableModelInstanceLgType.TABLE_MODEL_ID),
												createInstanceKey.getValue(TableModelInstanceType.ID));
							} else {
								return false;
							}
						})
						.getTable();
		table.setRowHeight(20);
		// Pins column 0, the ISO code, to 60 pixels so the editable name column takes the
		// remaining width.
		TableUtils.fixSizeColumn(table, 0, 60);
		table.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
		return table;
	}

	void loadData(String defaultXml) {
		// A new id from moAccess is shared by the instance key and both language keys, which is
		// what ties the three rows together.
		Integer id = moAccess.getNextId(TableModelInstanceType.INSTANCE, 1);
		String modelName = rootTableModelMo.get(TableModelInstancePanel.TableModelRootType.NAME);

		createInstanceKey = KeyBuilder.createSingle(TableModelInstanceType.INSTANCE, id);
		moSet.create(createInstanceKey);
		// IS_DEFAULT starts as FALSE so checkIsDefault always reads a set value and only a
		// deliberate tick makes the instance default over existing siblings.
		moSet.update(createInstanceKey, TableModelInstanceType.IS_DEFAULT, Boolean.FALSE);
		moSet.update(createInstanceKey, TableModelInstanceType.IS_SYSTEM, Boolean.FALSE);
		// Placeholder code; saving a second new instance for the same model without renaming it
		// fails the uniqueness check on OK.
		moSet.update(createInstanceKey, TableModelInstanceType.CODE, "new model");
		moSet.update(createInstanceKey, TableModelInstanceType.MODEL_NAME, modelName);
		moSet.update(createInstanceKey, TableModelInstanceType.XML, defaultXml);

		keyLgEn = KeyBuilder.init(TableModelInstanceLgType.INSTANCE)
				.set(TableModelInstanceLgType.TABLE_MODEL_ID, id)
				.set(TableModelInstanceLgType.LANGUAGE_ISO_CODE, TableModelInstanceUtils.DEFAULT_LANG_EN).getKey();

		moSet.create(keyLgEn);
		moSet.update(keyLgEn, TableModelInstanceLgType.NAME, TableModelInstanceUtils.getNewModelNameEn());

		keyLgFr = KeyBuilder.init(TableModelInstanceLgType.INSTANCE)
				.set(TableModelInstanceLgType.TABLE_MODEL_ID, id)
				.set(TableModelInstanceLgType.LANGUAGE_ISO_CODE, "fr").getKey();

		moSet.create(keyLgFr);
		moSet.update(keyLgFr, TableModelInstanceLgType.NAME, TableModelInstanceUtils.getNewModelNamelFr());
	}

	private String createDefaultXml(String modelName) {
		// Resolves the object type from the model name, builds a fresh model instance for it and
		// serialises that to XML, giving a plain add its starting definition.
		ObjectType tableType = BrabetorTableModelTypeRepository.get().getObjectType(modelName);
		TableModel tableModelInstance =
				TableModelBuilder.createModelInstance(modelName, tableType, null).getTableModelInstance();
		return XmlTableModelWriter.write(tableModelInstance);
	}
}
