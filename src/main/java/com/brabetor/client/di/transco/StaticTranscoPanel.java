/*
 * Shows the static transcoding entries of the last selected external transco as an editable table
 * with one row per association. Each row has one external code column per input plus an internal
 * code column, and the panel keeps the underlying association and input objects in step with that
 * flattened view. The constructor builds the table and toolbar, then registers listeners: edits to
 * a flattened row are written to the matching association or input object, and deleting a
 * flattened row deletes its inputs and its association. Toolbar actions add, copy and delete rows,
 * and add or remove an input column across every association of the selected transco. External
 * code column n is mapped to the input with ORDER n - 1.
 */
package com.brabetor.client.di.transco;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.di.DIExternalTranscoAssocType;
import com.brabetor.metamodel.di.DIExternalTranscoInputType;
import com.brabetor.metamodel.di.DIExternalTranscoType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * panel for static transcos
 */
class StaticTranscoPanel extends JPanel {

	/**
	 * Shared with the table and the buttons; its last selected external transco decides which rows
	 * are shown, how many columns are visible and which transco new rows belong to.
	 */
	private final MoSelectionHandler selectionHandler;
	
	private final MoDescriptionHandler descriptionHandler;

	/**
	 * Holds the flattened rows together with the association and input objects; every change made
	 * by this panel goes through it.
	 */
	private final MoSet moSet;

	/**
	 * When true, the table is built read-only and the custom actions stay disabled.
	 */
	private final boolean isRightReadOnly;

	/**
	 * Used only to allocate new association ids in createRow.
	 */
	private final MoAccess moAccess;

	/**
	 * Table of flattened rows; its external code columns are shown or hidden by
	 * refreshColumnVisibilty.
	 */
	private final JMoTable inputTable;

	/**
	 * The fields must be set before createInputTable runs, since the table is built from them.
	 * Listeners are registered last, once inputTable exists for the selection listener to refresh.
	 */
	StaticTranscoPanel(MoSet moSet, MoSelectionHandler selectionHandler,
			MoDescriptionHandler descriptionHandler,
			boolean isRightReadOnly, MoAccess moAccess) {
		super(new BorderLayout());
		this.selectionHandler = selectionHandler;
		this.descriptionHandler = descriptionHandler;
		this.moSet = moSet;
		this.isRightReadOnly = isRightReadOnly;
		this.moAccess = moAccess;
		inputTable = createInputTable();
		inputTable.setName("externalTranscoAssocTable");
		add(createExternalTranscoAssocToolbar(), BorderLayout.NORTH);
		add(new JScrollPane(inputTable), BorderLayout.CENTER);
		registerListeners();
	}

	private void registerListeners() {
		// A new transco selection changes both the filter result and the number of columns to
		// show, so the table is refreshed and the column visibility is recomputed.
		selectionHandler.addListener(
				DIExternalTranscoType.INSTANCE, (MoSingleSelectionListener) mo -> {
                    inputTable.refresh();
                    refreshColumnVisibilty();
                });
		// Mirrors an edit of a flattened row onto the stored objects; TRANSCO_ASSOC_ID of the
		// flattened row holds the id of its association.
		moSet.addUpdateChangeListener(
				StaticTranscoInputType.INSTANCE,
				(staticInputMo, field, value) -> {
					Integer transcoAssocId = staticInputMo
							.get(StaticTranscoInputType.TRANSCO_ASSOC_ID);
					// The internal code is stored on the association object itself.
					if (StaticTranscoInputType.INTERNAL_CODE.equals(field)) {
						Key transcoAssocKey = KeyBuilder.createSingle(
								DIExternalTranscoAssocType.INSTANCE,
								transcoAssocId);
						moSet.update(
								transcoAssocKey,
								DIExternalTranscoAssocType.INTERNAL_CODE,
								(String) value);
					} else {
						// Other fields are mirrored only if they carry an order; any field with no
						// order is left as it is.
						Integer order = StaticTranscoInputType.ORDER
								.getAdditionalData(field);
						if (order == null) {
							return;
						}
						// Column n maps to the input of the same association with ORDER n - 1; for
						// example, an edit in external code column 3 updates the input with ORDER
						// 2.
						Key inputKey = KeyBuilder
								.init(DIExternalTranscoInputType.INSTANCE)
								.set(DIExternalTranscoInputType.TRANSCO_ASSOC_ID,
										transcoAssocId)
								.set(DIExternalTranscoInputType.ORDER, order - 1)
								.getKey();
						moSet.update(inputKey,
								DIExternalTranscoInputType.EXTERNAL_CODE,
								(String) value);
					}
                });
		// Cascades the removal of a flattened row: every input of its association is deleted
		// first, then the association itself.
		moSet.addDeletionChangeListener(
				StaticTranscoInputType.INSTANCE,
				staticInputKey -> {
                    Integer transcoAssocId = staticInputKey
                            .getValue(StaticTranscoInputType.TRANSCO_ASSOC_ID);
                    Key transcoAssocKey = KeyBuilder.createSingle(
                            DIExternalTranscoAssocType.INSTANCE, transcoAssocId);
                    MoList externalMos = moSet.find(
                            DIExternalTranscoInputType.INSTANCE,
                            DIExternalTranscoInputType.TRANSCO_ASSOC_ID,
                            transcoAssocId);
                    for (ManagedObject externalMo : externalMos) {
                        moSet.delete(externalMo.getKey());
                    }
                    moSet.delete(transcoAssocKey);
                });
	}

	/**
	 * Builds one editable external code column per field from getExternalCodeFields, each in a
	 * visibility group keyed by its order, followed by the internal code column.
	 */
	private JMoTable createInputTable() {
		JMoTableBuilder tableBuilder = JMoTableBuilder
				.init(StaticTranscoInputType.INSTANCE, moSet, selectionHandler,
						descriptionHandler, MoStatusProvider.NULL,
						isRightReadOnly);
		List<StringField> externalCodeFields = StaticTranscoInputType
				.getExternalCodeFields();
		for (StringField externalCodeField : externalCodeFields) {
			Integer order = StaticTranscoInputType.ORDER
					.getAdditionalData(externalCodeField);
			tableBuilder
					.addEditableColumn(ATRResource.getString("transco.externalCode")
							+ " " + order, externalCodeField)
					.addVisibilityGroup(order).addCurrentColumnToGroup(order);
		}
		JMoTable table = tableBuilder
				.addEditableColumn(ATRResource.getString("transco.internalCode"),
						StaticTranscoInputType.INTERNAL_CODE)
				.setScrollable(true).setSelectionMultiple(true)
				.setFilter(staticTranscoInputMo -> {
                    // A row appears only when a transco is selected and the row's TRANSCO_ID
                    // equals that transco's ID; with no selection the table shows no rows.
                    if (staticTranscoInputMo == null) {
                        return false;
                    }
                    ManagedObject transcoMo = selectionHandler
                            .getLastSelectedMo(DIExternalTranscoType.INSTANCE);
                    if (transcoMo == null) {
                        return false;
                    }
                    Integer transcoId = transcoMo
                            .get(DIExternalTranscoType.ID);
                    return transcoId
                            .equals(staticTranscoInputMo
                                    .get(StaticTranscoInputType.TRANSCO_ID));
                })
				.getTable();
		ExcelSupportBuilder.addExcelSupport(table, moSet);
		TableUtils.resizeColumns(table, 100);
		return table;
	}

	/**
	 * Hides the columns for orders 1 to 50, the most the add input action allows, then shows
	 * orders 1 to INPUT_COUNT of the selected transco. For example, with INPUT_COUNT 3 only
	 * columns 1 to 3 stay visible; with no selection all of them stay hidden.
	 */
	private void refreshColumnVisibilty() {
		for (int i = 1; i <= 50; i++) {
			inputTable.setVisible(i, false);
		}
		ManagedObject transcoMo = selectionHandler
				.getLastSelectedMo(DIExternalTranscoType.INSTANCE);
		if (transcoMo == null) {
			return;
		}
		int inputCount = transcoMo.get(DIExternalTranscoType.INPUT_COUNT);
		for (int i = 1; i <= inputCount; i++) {
			inputTable.setVisible(i, true);
		}
	}

	/**
	 * Creates a complete new entry for the selected transco and returns its flattened row, or null
	 * when no transco is selected. The association gets a fresh id and the transco's ID, and it
	 * receives INPUT_COUNT empty inputs with ORDER 0 to INPUT_COUNT - 1. The flattened row reuses
	 * the association id as its key, which lets the listeners find the association and its inputs.
	 */
	private ManagedObject createRow() {
		ManagedObject transcoMo = selectionHandler
				.getLastSelectedMo(DIExternalTranscoType.INSTANCE);
		if (transcoMo == null) {
			return null;
		}
		Integer newTranscoAssocId = moAccess.getNextId(
				DIExternalTranscoAssocType.INSTANCE, 1);
		Integer transcoId = transcoMo.get(DIExternalTranscoType.ID);
		int inputCount = transcoMo.get(DIExternalTranscoType.INPUT_COUNT);
		Key transcoAssocKey = KeyBuilder.createSingle(
				DIExternalTranscoAssocType.INSTANCE, newTranscoAssocId);
		moSet.create(transcoAssocKey);
		moSet.update(transcoAssocKey,
				DIExternalTranscoAssocType.EXTERNAL_TRANSCO_ID,
				transcoMo.get(DIExternalTranscoType.ID));
		for (int i = 0; i < inputCount; i++) {
			Key inputKey = KeyBuilder
					.init(DIExternalTranscoInputType.INSTANCE)
					.set(DIExternalTranscoInputType.TRANSCO_ASSOC_ID,
							newTranscoAssocId)
					.set(DIExternalTranscoInputType.ORDER, i).getKey();
			moSet.create(inputKey);
		}
		Key key = KeyBuilder.createSingle(StaticTranscoInputType.INSTANCE,
				newTranscoAssocId);
		ManagedObject staticInputMo = moSet.create(key);
		moSet.update(key, StaticTranscoInputType.TRANSCO_ID, transcoId);
		return staticInputMo;
	}

	/**
	 * The separators and the label split the row actions on the left from the input column actions
	 * on the right.
	 */
	private JToolBar createExternalTranscoAssocToolbar() {
		JToolBar toolBar = new JToolBar();
		toolBar.add(createAddTranscoAssocButton());
		toolBar.add(createCopyTranscoAssocButton());
		toolBar.add(createDeleteTranscoAssocButton());
		toolBar.addSeparator();
		toolBar.addSeparator();
		toolBar.addSeparator();
		toolBar.add(new JLabel(ATRResource.getString("transco.externalCode") + " :"));
		toolBar.addSeparator();
		toolBar.add(createAddInputButton());
		toolBar.add(createDeleteInputButton());
		return toolBar;
	}

	private JButton createAddTranscoAssocButton() {
		CustomAbstractAction addTranscoAssocAction = new CustomAbstractAction() {

			@Override
			public void actionPerformed() {
				// Selecting the new row makes it the current selection for the copy and delete
				// buttons.
				ManagedObject staticInputMo = createRow();
				if (staticInputMo != null) {
					selectionHandler.select(staticInputMo);
				}
			}

			// Every setEnabled call, including the setEnabled(false) below, sets the state to the
			// opposite of isRightReadOnly, so the action is enabled exactly when editing is
			// allowed.
			@Override
			public void setEnabled(boolean newValue) {
				super.setEnabled(!isRightReadOnly);
			}
		};
		addTranscoAssocAction.setEnabled(false);
		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet,
				selectionHandler, descriptionHandler, isRightReadOnly);
		return editorFactory.getJButton(JButtonBuilder
				.init()
				.withLabel("")
				.withTooltip(ATRResource.getString("di.addTranscoAssoc.tooltip"))
				.withName("addTranscoAssoc")
				.withAbstractAction(addTranscoAssocAction)
				.withIcon(IconsResource.getImageIcon("add")));
	}

	/**
	 * Copies the selected flattened row into a new entry for the selected transco. The internal
	 * code and external code columns 1 to the source transco's INPUT_COUNT are written to the new
	 * row, and the update listener in registerListeners maps changes to those fields onto the new
	 * association and its inputs.
	 */
	private JMoButton createCopyTranscoAssocButton() {
		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet,
				selectionHandler, descriptionHandler, isRightReadOnly);
		return editorFactory
				.getJMoButton(JMoButtonBuilder
						.initWithObjectType(StaticTranscoInputType.INSTANCE)
						.withSelectionHandler(selectionHandler)
						.withIcon(IconsResource.getImageIcon("copy.icon"))
						.withName("copyTranscoAssocButton")
						.withTooltip(
								ATRResource.getString("di.copyTranscoAssoc.tooltip"))
						.withActionFunctor(mo -> {
                            ManagedObject staticInputMoToCopy = mo;
                            if (staticInputMoToCopy == null) {
                                return;
                            }
                            ManagedObject staticInputMo = createRow();

                            moSet.update(
                                    staticInputMo.getKey(),
                                    StaticTranscoInputType.INTERNAL_CODE,
                                    staticInputMoToCopy
                                            .get(StaticTranscoInputType.INTERNAL_CODE));

                            // The number of columns to copy comes from the transco that the source
                            // row links to through TRANSCO_ID.
                            ManagedObject transcoMo = MoLinkUtils
                                    .findTargetMo(staticInputMoToCopy,
                                            StaticTranscoInputType.TRANSCO_ID,
                                            moSet);
                            int inputCount = transcoMo
                                    .get(DIExternalTranscoType.INPUT_COUNT);
                            for (int i = 1; i <= inputCount; i++) {
                                StringField externalCodeField = StaticTranscoInputType.getExternalCodeField(i);
                                moSet.update(staticInputMo.getKey(), externalCodeField,
                                        staticInputMoToCopy.get(externalCodeField));
                            }
                            selectionHandler.select(staticInputMo);
                        }));
	}

	/**
	 * Only the flattened row is deleted here; the deletion listener in registerListeners removes
	 * its inputs and its association.
	 */
	private JButton createDeleteTranscoAssocButton() {
		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet,
				selectionHandler, descriptionHandler, isRightReadOnly);
		return editorFactory
				.getJMoButton(JMoButtonBuilder
						.initWithObjectType(StaticTranscoInputType.INSTANCE)
						.withSelectionHandler(selectionHandler)
						.withIcon(IconsResource.getImageIcon("button-delete"))
						.withName("deleteTranscoAssoc")
						.withTooltip(
								ATRResource
										.getString("di.deleteTranscoAssoc.tooltip"))
						.withActionFunctor(mo -> {
                            ManagedObject staticInputMo = mo;
                            if (staticInputMo == null) {
                                return;
                            }
                            moSet.delete(staticInputMo.getKey());
                        }));
	}

	/**
	 * Adds one external code column to every association of the selected transco.
	 */
	private JButton createAddInputButton() {
		CustomAbstractAction addInputAction = new CustomAbstractAction() {

			@Override
			public void actionPerformed() {
				ManagedObject transcoMo = selectionHandler
						.getLastSelectedMo(DIExternalTranscoType.INSTANCE);
				if (transcoMo == null) {
					return;
				}
				int inputCount = transcoMo
						.get(DIExternalTranscoType.INPUT_COUNT);
				// This limit matches the 50 column groups that refreshColumnVisibilty hides.
				if (inputCount >= 50) {
					return;
				}
				Integer transcoId = transcoMo.get(DIExternalTranscoType.ID);
				MoList assocMos = moSet.find(
						DIExternalTranscoAssocType.INSTANCE,
						DIExternalTranscoAssocType.EXTERNAL_TRANSCO_ID,
						transcoId);
				for (ManagedObject assocMo : assocMos) {
					Integer assocId = assocMo
							.get(DIExternalTranscoAssocType.ID);
					// The new input takes ORDER equal to the old count, which is the next free
					// 0-based slot. For example, with 3 inputs each association gets ORDER 3, the
					// count becomes 4, and column 4 is shown.
					moSet.create(KeyBuilder
							.init(DIExternalTranscoInputType.INSTANCE)
							.set(DIExternalTranscoInputType.ORDER, inputCount)
							.set(DIExternalTranscoInputType.TRANSCO_ASSOC_ID,
									assocId).getKey());
				}
				moSet.update(transcoMo.getKey(),
						DIExternalTranscoType.INPUT_COUNT, inputCount + 1);
				selectionHandler.forceSelect(transcoMo);
				refreshColumnVisibilty();
			}

			@Override
			public void setEnabled(boolean newValue) {
				super.setEnabled(!isRightReadOnly);
			}
		};
		addInputAction.putValue(Action.SMALL_ICON,
				IconsResource.getImageIcon("tree.plus"));
		addInputAction.putValue(Action.SHORT_DESCRIPTION,
				ATRResource.getString("di.addInput.tooltip"));
		addInputAction.setEnabled(false);
		JButton addInputButton = new JButton(addInputAction);
		addInputButton.setName("addInputButton");
		return addInputButton;
	}

	/**
	 * Removes one chosen external code column from every association of the selected transco,
	 * which must keep at least one column; the user picks the column from a dialog listing columns
	 * 1 to INPUT_COUNT.
	 */
	private JButton createDeleteInputButton() {
		CustomAbstractAction deleteInputAction = new CustomAbstractAction() {

			@Override
			public void actionPerformed() {
				ManagedObject transcoMo = selectionHandler
						.getLastSelectedMo(DIExternalTranscoType.INSTANCE);
				if (transcoMo == null) {
					return;
				}
				Integer transcoId = transcoMo.get(DIExternalTranscoType.ID);
				int inputCount = transcoMo
						.get(DIExternalTranscoType.INPUT_COUNT);
				if (inputCount <= 1) {
					return;
				}
				JComboBox extCodeCombo = new JComboBox();
				extCodeCombo.setSize(200, 22);
				// Combo index i is labelled column i + 1, so the selected index equals the 0-based
				// ORDER of the input to remove.
				for (int i = 0; i < inputCount; i++) {
					extCodeCombo.addItem(ATRResource.getString("transco.externalCode") + " "
							+ (i + 1));
				}
				JOptionPane opt = new JOptionPane(extCodeCombo,
						JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
				JDialog dialog = opt.createDialog(StaticTranscoPanel.this,
						ATRResource.getString("di.deleteInput.tooltip"));
				// createDialog returns a modal dialog, so setVisible blocks until the user closes
				// it, and getValue then holds the chosen option.
				dialog.setVisible(true);
				// only an explicit OK confirms the deletion
				if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(opt.getValue())) {
					return;
				}
				int indexToDelete = extCodeCombo.getSelectedIndex();
				MoList assocMos = moSet.find(
						DIExternalTranscoAssocType.INSTANCE,
						DIExternalTranscoAssocType.EXTERNAL_TRANSCO_ID,
						transcoId);
				for (ManagedObject assocMo : assocMos) {
					Integer assocId = assocMo
							.get(DIExternalTranscoAssocType.ID);
					Key inputKey = KeyBuilder
							.init(DIExternalTranscoInputType.INSTANCE)
							.set(DIExternalTranscoInputType.TRANSCO_ASSOC_ID,
									assocId)
							.set(DIExternalTranscoInputType.ORDER,
									indexToDelete).getKey();
					// Removes the chosen input of this association, then renumbers the remaining
					// inputs.
					moSet.delete(inputKey);
					MoList inputMos = moSet.find(
							DIExternalTranscoInputType.INSTANCE,
							DIExternalTranscoInputType.TRANSCO_ASSOC_ID,
							assocId);
					// Sorting by ORDER keeps their relative order while they are renumbered 0, 1,
					// 2 and so on; for example, orders 0, 2, 3 left after deleting 1 become 0, 1,
					// 2.
					inputMos.sort(new MoFieldComparator(
							DIExternalTranscoInputType.ORDER));
					int count = 0;
					for (ManagedObject inputMo : inputMos) {
						Key newKey = KeyBuilder
								.init(DIExternalTranscoInputType.INSTANCE)
								.set(DIExternalTranscoInputType.ORDER, count)
								.set(DIExternalTranscoInputType.TRANSCO_ASSOC_ID,
										assocId)
								.getKey();
						String extCode = inputMo
								.get(DIExternalTranscoInputType.EXTERNAL_CODE);
						// ORDER is part of the key, so renumbering an input means deleting it and
						// recreating it under the new key. The external code is read before the
						// delete so it can be copied onto the new input.
						moSet.delete(inputMo.getKey());
						moSet.create(newKey);
						moSet.update(newKey,
								DIExternalTranscoInputType.EXTERNAL_CODE,
								extCode);
						count++;
					}
				}
				// The flattened rows get the same shift: with 0-based index d, fields d + 2 to
				// INPUT_COUNT each move down by one and the last field is cleared. For example,
				// with 4 columns and index 1 (column 2), field 2 takes field 3, field 3 takes
				// field 4, and field 4 becomes null.
				MoList staticInputMos = moSet.find(
						StaticTranscoInputType.INSTANCE,
						StaticTranscoInputType.TRANSCO_ID, transcoId);
				for (ManagedObject staticInputMo : staticInputMos) {
					for (int i = indexToDelete + 1; i < inputCount; i++) {
						StringField previous = StaticTranscoInputType.getExternalCodeField(i);
						StringField next = StaticTranscoInputType.getExternalCodeField(i + 1);
						moSet.update(staticInputMo.getKey(), previous,
								staticInputMo.get(next));
					}
					moSet.update(staticInputMo.getKey(),
							StaticTranscoInputType.getExternalCodeField(inputCount), null);
				}
				// The count drops only after all inputs and fields have been shifted, and the
				// visibility is then recomputed from the new count.
				moSet.update(transcoMo.getKey(),
						DIExternalTranscoType.INPUT_COUNT, inputCount - 1);
				refreshColumnVisibilty();
			}

			// As in the other actions, any setEnabled call enables this action exactly when
			// editing is allowed.
			@Override
			public void setEnabled(boolean newValue) {
				super.setEnabled(!isRightReadOnly);
			}
		};
		deleteInputAction.putValue(Action.SMALL_ICON,
				IconsResource.getImageIcon("tree.minus"));
		deleteInputAction.putValue(Action.SHORT_DESCRIPTION,
				ATRResource.getString("di.deleteInput.tooltip"));
		deleteInputAction.setEnabled(false);
		JButton deleteInputButton = new JButton(deleteInputAction);
		deleteInputButton.setName("deleteInputButton");
		return deleteInputButton;
	}
}
