/*
 * Shows and edits the standard-input table of one report generation as a Swing panel. Rows are
 * value objects linked to the generation's single standard input, and columns are named slots held
 * in a linked columns object. init finds those objects and calls createLayout, which builds the
 * toolbar and, through createTable, a JMoTable whose editors are ordered by template prompts and
 * whose cascading list-of-values combos are chained by action listeners. Checked rows live in
 * selectedMos, which the panel maintains as a MoContainer and which turns the delete and duplicate
 * buttons on or off. The column actions rewrite the columns object and its count, then rebuild the
 * table while keeping its TableState.
 */
package com.brabetor.attrib.client.panels.reporting.generation;

import com.brabetor.attrib.client.panels.reporting.book.RepBookUtils;
import com.brabetor.attrib.client.panels.reporting.generation.editor.StandardVariableValueEditor;
import com.brabetor.attrib.client.panels.reporting.lov.LOVHelper;
import com.brabetor.attrib.client.panels.reporting.lov.LOVInfo;
import com.brabetor.attrib.client.panels.reporting.utils.GenerationPanelUtils;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ConfirmationDeletion;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboModel;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.TableState;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.interfaces.reporting.types.NewValuesDataStructure;
import com.brabetor.interfaces.tech.operations.lov.LovTmpObjectType;
import com.brabetor.interfaces.tech.operations.lov.utils.LovPrompt;
import com.brabetor.interfaces.tech.operations.lov.utils.LovPromptUtils;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.input.ArrayColumnsHelper;
import com.brabetor.metamodel.reporting.input.RepStandardInputType;
import com.brabetor.metamodel.reporting.input.RepStandardInputValuesType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A MoContainer whose contains, add and remove read and change the checked-row list and keep the
 * row buttons in step with it.
 */
public class StandardVariablePanel extends JPanel implements MoContainer {

	private static final Log log = LogFactory.getLog(StandardVariablePanel.class);
	private final ManagedObject generationMo;
	private final MoAccess moAccess;
	private MessageParamStringifier messageStringifier;
	private MoStatusProvider statusProvider;
	private MoSelectionHandler selectionHandler;
	private boolean isRightReadOnly;
	/**
	 * Cap on value rows checked by the create and duplicate actions; stays Integer.MAX_VALUE, so
	 * no cap applies, unless setLimit is called.
	 */
	private int limit = Integer.MAX_VALUE;
	private MoSet moSet;
	/**
	 * Rows currently checked in the table, in the order they were checked; the delete and
	 * duplicate row actions act on this list.
	 */
	private final List<ManagedObject> selectedMos = new ArrayList<ManagedObject>();
	/**
	 * The generation's single standard input; stays null when the generation has zero or several
	 * of them.
	 */
	private ManagedObject standardInputMo;
	/**
	 * Object linked from standardInputMo that stores each column slot's name; if it cannot be
	 * found, init lays out nothing.
	 */
	private ManagedObject columnsMo;
	private JButton deleteRowsBtn;
	private JButton addVariableBtn;
	private JButton deleteVariableBtn;
	private JMoTable table;
	private JScrollPane scrollTable;
	private JPanel panel;
	private LOVHelper lovHelper;
	private JButton duplicateRowBtn;

	/**
	 * lovHelper is assigned before init because init builds the table, and each column editor
	 * created there receives lovHelper.
	 */
	public StandardVariablePanel(ManagedObject generationMo, LOVHelper lovHelper, MoSet moSet, MoSelectionHandler selectionHandler, MoStatusProvider statusProvider, MoAccess moAccess, boolean isRightReadOnly) {
		this(generationMo, moAccess);
		this.lovHelper = lovHelper;
		init(moSet, generationMo, statusProvider, selectionHandler, isRightReadOnly);
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	private StandardVariablePanel(ManagedObject generationMo, MoAccess moAccess){
		this.generationMo = generationMo;
		this.moAccess = moAccess;
		setName("StandardVariablePanel");
	}

	private void init(MoSet moSet, ManagedObject generationMo, MoStatusProvider statusProvider, MoSelectionHandler selectionHandler, boolean isRightReadOnly) {
		this.moSet = moSet;
		this.statusProvider = statusProvider;
		this.selectionHandler = selectionHandler;
		this.isRightReadOnly = isRightReadOnly;
		this.selectionHandler = selectionHandler;
		messageStringifier = ClientSideMessageParamStringifier.get(moSet, moAccess.getDescriptionHandler(), BrabetorObjectTypeProvider.get(), moAccess.getLocale());

		// The layout depends on how many standard inputs the generation has: exactly one gives the
		// editable table, and any other count, including zero, gives an error label that shows
		// that count.
		Integer generationId = generationMo.get(RepGenerationType.ID);
		MoList standardInputMos = moSet.find(RepStandardInputType.INSTANCE, RepStandardInputType.GENERATION_ID, generationId);
		if(standardInputMos.size() == 1) {
			standardInputMo= standardInputMos.getFirstOrNull();
			columnsMo = MoLinkUtils.findTargetMo(standardInputMo, RepStandardInputType.ARRAY_INPUT_COLUMNS_ID, moSet);
			if(columnsMo == null) {
				return;
			}
			createLayout();
		} else {
			panel = new JPanel(new BorderLayout());
			createEmptyPanel(standardInputMos.size());
		}
	}

	/**
	 * Shows the invalid-generation message with the number of standard inputs found, for example 0
	 * or 2, at the top of the panel.
	 */
	private void createEmptyPanel(int standardInputSize) {
		Message message = Message.error("msg.generation.edition.invalidGeneration").set("NB", standardInputSize);
		panel.add(new JLabel(message.format(messageStringifier)), BorderLayout.CENTER);

		setLayout(new BorderLayout());
		add(panel,BorderLayout.NORTH);
	}

	/**
	 * Runs once from init, so table and scrollTable are still null and the saved state is
	 * TableState.NULL. The column actions repeat the same remove, rebuild, add and restore steps
	 * on the existing panel.
	 */
	private void createLayout() {
		panel = new JPanel(new GridBagLayout());
		TableState previous = table == null ? TableState.NULL : table.getCurrentState();
		if (scrollTable != null) {
			panel.remove(scrollTable);
		}
		createTable();
		panel.add(scrollTable, new GridBagConstraints(0, 0, 1, 4, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		table.restoreState(previous);
		setLayout(new BorderLayout());
		add(createToolBar(), BorderLayout.NORTH);
		add(panel, BorderLayout.CENTER);

		// The label at the bottom shows the date pattern from DateFormatProvider, which tells the
		// user how to type dates in the cells.
		DateFormatProvider dateFormatProvider = new DateFormatProvider(moAccess);
		Message message = Message.error("msg.generation.edition.dateFormat").set("FORMAT", dateFormatProvider.getSimpleDateFormat().toPattern());
		add(new JLabel(message.format(messageStringifier)), BorderLayout.SOUTH);
	}

	/**
	 * The create, delete and duplicate row buttons come first, then the variable buttons, then
	 * select and deselect all; groups are split by separators.
	 */
	private JToolBar createToolBar(){
		JToolBar toolBar = new JToolBar();
		toolBar.add(createCreateRowBtn());
		toolBar.add(createDeleteRowsBtn());
		toolBar.add(createDuplicateRowBtn());
		toolBar.addSeparator();
		toolBar.add(createAddVariableBtn());
		toolBar.add(createDeleteVariableBtn());
		toolBar.addSeparator();
		toolBar.add(createSelectAllBtn());
		toolBar.add(createDeselectAllBtn());
		return toolBar;
	}

	/**
	 * Builds a new table from the current column slots. Column order follows each template's
	 * prompt order, and list-of-values editors that cascade are chained through combo listeners.
	 */
	private void createTable() {
		JMoTableBuilder moTableBuilder = JMoTableBuilder.init(RepStandardInputValuesType.INSTANCE, moSet, selectionHandler, moAccess.getDescriptionHandler(), statusProvider, isRightReadOnly);
		// Only value rows whose ARRAY_INPUT_ID equals this panel's standard input ID are shown;
		// rows of other inputs in the same MoSet stay hidden.
		moTableBuilder.setFilter((standardInputValuesMo) -> {
			Integer standInputId = standardInputMo.get(RepStandardInputType.ID);
			return standardInputValuesMo != null
					&& standardInputValuesMo.get(RepStandardInputValuesType.ARRAY_INPUT_ID).equals(standInputId);
		});
		// The unlabeled first column is backed by this panel as its container, so the row check
		// state goes through contains, add and remove.
		moTableBuilder.addContainmentColumn("", this);
		HashMap<String,String > columnLabelByPromptName = new HashMap<>();
		Map<String, Integer> variableIdByLabel = new HashMap<>();
		// Reads slots 0 through 99 and resolves each name to a label. Slots whose label is empty
		// are left out, which skips unused slots. variableIdByLabel maps a label back to its slot
		// index, and if two slots have the same label the higher index wins.
		for(int i=0;i<100;i++){
			ArrayColumnsHelper helper = ArrayColumnsHelper.helpers[i];
			StringField columnNameField = helper.getColumnNameField();
			String columnName = columnsMo.get(columnNameField);

			String columnLabel = getColumnLabel(columnName, moSet, generationMo);
			if (!StringUtils.isEmptyString(columnLabel)) {
				columnLabelByPromptName.put(columnName, columnLabel);
				variableIdByLabel.put(columnLabel, i);
			}
		}

		List<Integer> templateIds;
		// A book takes the prompts of every template it includes, while a plain generation uses
		// only its own template.
		boolean isBook = RepBookUtils.isBook(generationMo);
		if (isBook) {
			templateIds = RepBookUtils.getRepTemplateIdIncluded(generationMo, moSet);
		} else {
			templateIds = new ArrayList<>();
			templateIds.add(generationMo.get(RepGenerationType.TEMPLATE_ID));

		}
		LovPromptUtils lovPromptUtils = LovPromptUtils.init(columnLabelByPromptName,templateIds,moSet);
		// Slot indices that already have a column; in a book, a variable shared by several
		// templates gets its column only under the first template that lists it.
		List<Integer> alreadyAddedColumnIndex = new ArrayList<>();
		for (Integer templateId : templateIds) {
			// Each prompt name returned must be a label in variableIdByLabel, because the map
			// lookup below is unboxed straight into an int.
			List<String> orderedColumNames = lovPromptUtils.getPromptNames(templateId);

			List<LOVInfo> lovInfos = new ArrayList<>();
			for (String columnLabel : orderedColumNames) {
				int index = variableIdByLabel.get(columnLabel);
				if (alreadyAddedColumnIndex.contains(index)) {
					continue;
				}
				alreadyAddedColumnIndex.add(index);
				ArrayColumnsHelper helper = ArrayColumnsHelper.helpers[index];
				StringField columnNameField = helper.getColumnNameField();
				String columnName = columnsMo.get(columnNameField);

				StringField columnValueField = helper.getColumnValueField();
				// Each column gets its own value editor for its slot's value field; editors that
				// belong to a cascading list of values are gathered in lovInfos for chaining after
				// this template's columns are added.
				StandardVariableValueEditor editorProvider = new StandardVariableValueEditor(columnValueField, columnName, generationMo, lovHelper, moAccess, moSet, selectionHandler, isRightReadOnly);
				moTableBuilder.addEditableColumn(columnLabel, columnValueField, editorProvider);
				if (editorProvider.isInCascadingLov()) {
					lovInfos.add(editorProvider.getLovInfo());
				}
			}
			HashSet<LovPrompt> lovPrompts = lovPromptUtils.getLovPrompts(templateId);
			// Chaining happens only when the template's prompts have a root; lovInfos is rebuilt
			// for each template, so combos are only linked to others of the same template.
			LovPrompt root = LovPrompt.getRoot(lovPrompts);

			if (root != null) {
				root.getPromptName();

				for (LOVInfo lovInfo : lovInfos) {
					String lovPromptName = lovInfo.getPromptName();
					ManagedObject lovMo = lovInfo.getLovMo();

					LovPrompt searchedLovByName = new LovPrompt(lovPromptName, lovMo);

					// A prompt is found by name and list-of-values object, and its children are
					// the prompts that depend on it.
					List<LovPrompt> children = LovPrompt.getChildren(lovPrompts, searchedLovByName);

					for (LovPrompt child : children) {
						// A parent combo is enabled and gets one listener for each child prompt,
						// so a parent with two children reloads both when it changes.
						lovInfo.getLovComboBox().setEnabled(true);
						addComboboxListener(lovPrompts, lovInfos, lovInfo, child.getLovMo());

					}

				}
			}
		}
		table = moTableBuilder.getTable();
		table.setRowHeight(24);
		table.setName("variablesTable");
		table.setAutoResizeMode(JMoTable.AUTO_RESIZE_OFF);
		table.getTableHeader().setReorderingAllowed(false);
		scrollTable = new JScrollPane(table);
	}

	/**
	 * When the parent combo fires, the listener finds the child's editor by its list-of-values
	 * object. It reads the code in VALUE_COLUMN of the parent's selected item and reloads the
	 * child's choices with that code. It then empties the levels below the child. Nothing happens
	 * if the parent has no selection.
	 */
	private void addComboboxListener(HashSet<LovPrompt> lovPrompts, List<LOVInfo> lovInfos, LOVInfo lovInfo1, ManagedObject childLovMo) {
		lovInfo1.getLovComboBox().addActionListener((e)->{
			for (LOVInfo lovInfo : lovInfos) {
				if (lovInfo.getLovMo().equals(childLovMo)) {
					LOVInfo lovInfoChild = lovInfo;
					if (lovInfoChild == null) {
						return;
					}

					ManagedObject selectedMo = (ManagedObject) lovInfo1.getLovComboBox().getSelectedItem();
					if (selectedMo == null) {
						return;
					}
					String code = selectedMo.get(LovTmpObjectType.VALUE_COLUMN);

					lovHelper.updateModelForSubLovs(childLovMo, lovInfoChild.getLovComboBox(), code);
					// With country, region and city chained, choosing a country reloads the
					// regions and empties the cities, because the old city list no longer matches
					// any region.
					resetChildrenComboboxModel(lovPrompts, lovInfoChild, lovInfos);
				}
			}
		});
	}

	/**
	 * Empties the choices of each prompt directly below the changed child. The child's rows are
	 * rebuilt from an empty MoList, its combo model is refreshed, and a filterable combo also
	 * loses its current selection.
	 */
	private void resetChildrenComboboxModel(HashSet<LovPrompt> lovPrompts, LOVInfo lovInfoChild, List<LOVInfo> lovInfos) {
		List<LovPrompt> childLovInfo = getChildLovInfo(lovPrompts, lovInfoChild);
		for (LovPrompt lovMoByName : childLovInfo) {
			ManagedObject lovMo = lovMoByName.getLovMo();

			// Returns null when the child prompt has no editor in this template; such a prompt is
			// skipped.
			LOVInfo lovInfo = getLovInfoForChild(lovInfos, lovMo);
			if (lovInfo == null) {
				continue;
			}

			lovInfo.getLovHelper().rebuildLovMoset(lovMo.get(RepListOfValueType.ID), new MoList());

			ComboBoxModel modelChild = lovInfo.getLovComboBox().getModel();
			if (modelChild instanceof MoSelectionComboModel) {
				((MoSelectionComboModel) modelChild).update();
			}

			if (modelChild instanceof JMoFilterableComboModel) {
				((JMoFilterableComboModel) modelChild).updateModel();
				((JMoFilterableCombo) lovInfo.getLovComboBox()).clearSelection();

			}
		}
	}

	/**
	 * Finds the child prompts of the given editor's prompt in lovPrompts, using its prompt name
	 * and list-of-values object.
	 */
	private List<LovPrompt> getChildLovInfo(HashSet<LovPrompt> lovPrompts, LOVInfo lovInfoChild) {
		String lovPromptName = lovInfoChild.getPromptName();
		ManagedObject lovMo = lovInfoChild.getLovMo();
		LovPrompt searchedLovByName = new LovPrompt(lovPromptName, lovMo);

		return LovPrompt.getChildren(lovPrompts, searchedLovByName);
	}

	/**
	 * Returns the editor whose list-of-values object equals childLovMo; the last match wins, and
	 * null is returned when none matches.
	 */
	private LOVInfo getLovInfoForChild(List<LOVInfo> lovInfos, ManagedObject childLovMo) {
		LOVInfo lovInfoChild = null;
		for (LOVInfo lovInfo : lovInfos) {
			if (lovInfo.getLovMo().equals(childLovMo)) {
				lovInfoChild = lovInfo;
			}
		}
		return lovInfoChild;
	}

	/**
	 * Looks up the label for a column name among the template variables of the generation's
	 * templates. The column name itself is returned when no variable matches or the first match's
	 * label is empty. When several match, a label that differs from the one before it only logs a
	 * warning, and the first match's label is still used. For example, labels "Start" and "Begin"
	 * for name D1 log one warning and return "Start".
	 */
	public static String getColumnLabel(String columnName, MoSet moSet, ManagedObject generationMo) {
		List labels = getTemplateVariableLabel(moSet, columnName, generationMo);
		if (labels.isEmpty()){
			return columnName;
		}
		if (labels.size() > 1){
			Iterator iterator = labels.iterator();
			String lastLabel = ((ManagedObject)iterator.next()).get(RepTemplateVariableType.LABEL);
			while (iterator.hasNext()) {
				ManagedObject variableMo = (ManagedObject)iterator.next();
				String newLabel = variableMo.get(RepTemplateVariableType.LABEL);
				if (!lastLabel.equals(newLabel)) {
					log.warn("Different label for same variable name " + columnName);
				}
				lastLabel = newLabel;
			}
		}
		ManagedObject variableMo = (ManagedObject) labels.get(0);
		String label = variableMo.get(RepTemplateVariableType.LABEL);
		return StringUtils.isEmptyString(label) ? columnName : label;
	}

	/**
	 * Returns template variables named columnName that have a non-null label and belong to the
	 * generation's template, or, for a book, to any included template.
	 */
	private static List getTemplateVariableLabel(MoSet moSet, String columnName, ManagedObject generationMo) {
		boolean isBook = GenerationPanelUtils.isBook(generationMo);
		List labels;
		if (!isBook) {
			Integer templateId = generationMo.get(RepGenerationType.TEMPLATE_ID);
			labels = moSet.getAll(RepTemplateVariableType.INSTANCE, (templateVariableMo) -> {
				return templateVariableMo != null
						&& templateVariableMo.get(RepTemplateVariableType.NAME).equals(columnName)
						&& templateVariableMo.get(RepTemplateVariableType.LABEL) != null
						&& templateVariableMo.get(RepTemplateVariableType.TEMPLATE_ID).equals(templateId);
			});
		} else {
			List templateIds = RepBookUtils.getRepTemplateIdIncluded(generationMo, moSet);
			labels = moSet.getAll(RepTemplateVariableType.INSTANCE, (templateVariableMo) -> {
				return templateVariableMo != null
						&& templateVariableMo.get(RepTemplateVariableType.NAME).equals(columnName)
						&& templateVariableMo.get(RepTemplateVariableType.LABEL) != null
						&& templateIds.contains(templateVariableMo.get(RepTemplateVariableType.TEMPLATE_ID));
			});
		}
		return labels;
	}

	/**
	 * The button starts enabled only when the user may edit and at least one column is
	 * user-defined.
	 */
	private JButton createDeleteVariableBtn() {
		deleteVariableBtn = new JButton(new DeleteColumnAction());
		enableDeleteColumnBtn();

		deleteVariableBtn.setName("deleteColumn");
		return deleteVariableBtn;
	}

	private JButton createSelectAllBtn() {
		JButton checkAllBtn = new JButton(new CheckAllAction());
		checkAllBtn.setName("checkAll");
		return checkAllBtn;
	}

	private JButton createDeselectAllBtn() {
		JButton uncheckAllBtn = new JButton(new UncheckAllAction());
		uncheckAllBtn.setName("uncheckAll");
		return uncheckAllBtn;
	}

	/**
	 * Called after every column change, because adding or removing a slot can change how many
	 * columns can be deleted.
	 */
	private void enableDeleteColumnBtn() {
		int numberOfDeletableColumns = getModifiableColumns().size();

		deleteVariableBtn.setEnabled(!isRightReadOnly && numberOfDeletableColumns != 0);
	}

	private JButton createAddVariableBtn() {
		addVariableBtn = new JButton(new CreateColumnAction());
		// Adding stays possible while fewer than 100 columns exist, which matches the 100 slots
		// createTable reads.
		int numberOfColumns = standardInputMo.get(RepStandardInputType.NUMBER_OF_COLUMNS);
		if(isRightReadOnly){
			addVariableBtn.setEnabled(false);
		} else {
			addVariableBtn.setEnabled(numberOfColumns < 100);
		}
		addVariableBtn.setName("createColumn");
		return addVariableBtn;
	}


	private JButton createCreateRowBtn() {
		JButton createRowBtn = new JButton(new CreateRowAction());
		createRowBtn.setEnabled(!isRightReadOnly);
		createRowBtn.setName("createRow");
		return createRowBtn;
	}

	/**
	 * Delete and duplicate start disabled because nothing is checked yet; add enables them on the
	 * first checked row.
	 */
	private JButton createDuplicateRowBtn() {
		duplicateRowBtn = new JButton(new DuplicateRowAction());
		duplicateRowBtn.setEnabled(false);
		duplicateRowBtn.setName("duplicateRows");
		return duplicateRowBtn;
	}

	private JButton createDeleteRowsBtn() {
		deleteRowsBtn = new JButton(new DeleteRowsAction());
		deleteRowsBtn.setEnabled(false);
		deleteRowsBtn.setName("deleteRows");
		return deleteRowsBtn;
	}

	/**
	 * Every row is shown and can be checked; the table filter alone decides which rows appear.
	 */
	public boolean isDisplayed(ManagedObject mo) {
		return true;
	}

	public boolean contains(ManagedObject mo) {
		return selectedMos.contains(mo);
	}

	/**
	 * Checking any row enables the delete and duplicate buttons.
	 */
	public void add(ManagedObject mo) {
		selectedMos.add(mo);
		deleteRowsBtn.setEnabled(true);
		duplicateRowBtn.setEnabled(true);
	}

	/**
	 * The buttons stay enabled until the last checked row is unchecked.
	 */
	public void remove(ManagedObject mo) {
		selectedMos.remove(mo);
		deleteRowsBtn.setEnabled(!selectedMos.isEmpty());
		duplicateRowBtn.setEnabled(!selectedMos.isEmpty());
	}

	/**
	 * Returns the live selection list itself, so a caller that changes it changes the panel's
	 * selection.
	 */
	public List<ManagedObject> getMos() {
		return selectedMos;
	}

	public boolean isEnabled(ManagedObject mo) {
		return true;
	}

	/**
	 * Reads everything again from the MoSet instead of the cached fields. It uses the first
	 * standard input of the generation and throws when there is none. The result pairs that
	 * input's column count and columns object with all of its value rows.
	 */
	public NewValuesDataStructure getNewValuesDataStructure (){
		Integer generationId = generationMo.get(RepGenerationType.ID);
		List<ManagedObject> standardInputMos = moSet.getAll(RepStandardInputType.INSTANCE, (standardInputMo1)->{
			return standardInputMo1.get(RepStandardInputType.GENERATION_ID).equals(generationId);
		});
		if (standardInputMos.isEmpty()){
			throw new InvalidCodeException("");
		}
		ManagedObject localStandardInputMo = standardInputMos.get(0);
		Integer standardInputId = localStandardInputMo.get(RepStandardInputType.ID);
		Integer numberOfColumns = localStandardInputMo.get(RepStandardInputType.NUMBER_OF_COLUMNS);
		ManagedObject standardInputColumnsMo = MoLinkUtils.findTargetMo(localStandardInputMo, RepStandardInputType.ARRAY_INPUT_COLUMNS_ID, moSet);
		List<ManagedObject> standardInputValuesMos = moSet.getAll(RepStandardInputValuesType.INSTANCE, (standardInputValuesMo) ->{
			return  standardInputValuesMo.get(RepStandardInputValuesType.ARRAY_INPUT_ID).equals(standardInputId);
		});
		return new NewValuesDataStructure(generationId, numberOfColumns, standardInputColumnsMo, standardInputValuesMos);
	}

	private class DeleteRowsAction extends CustomAbstractAction {
		private DeleteRowsAction() {
			putValue("SmallIcon", IconsResource.getImageIcon("button-delete"));
			putValue("ShortDescription", GUIResource.getGuiString("generation.edition.deleteRows"));
		}

		public void actionPerformed() {
			// Once confirmed, all selected rows are deleted, not only the one passed in
			ConfirmationDeletion functor = new ConfirmationDeletion((mo) -> {
					for (ManagedObject managedObject : selectedMos) {
						moSet.delete(managedObject.getKey());
					}
					// Clearing after deletion keeps deleted keys out of the selection, and both
					// row buttons are disabled again.
					selectedMos.clear();
					deleteRowsBtn.setEnabled(false);
					duplicateRowBtn.setEnabled(false);
				},StandardVariablePanel.this, moAccess.getDescriptionHandler());
			// Needs at least one checked row; the button is only enabled while selectedMos is not
			// empty.
			functor.accept(selectedMos.get(0));
		}
	}

	private class CreateRowAction extends CustomAbstractAction {
		private CreateRowAction() {
			putValue("SmallIcon", IconsResource.getImageIcon("button-new"));
			putValue("ShortDescription", GUIResource.getGuiString("generation.edition.createRow"));
		}

		public void actionPerformed() {
			// The count covers every value row in the MoSet, not only this input's. With a limit
			// of 50 and 50 rows already present, a message is shown and no row is created.
			List standardInputValueMos = moSet.getAll(RepStandardInputValuesType.INSTANCE);
			if (standardInputValueMos.size() >= limit) {
				MessageDialog.showMessageDialog(StandardVariablePanel.this, Message.info("msg.max.nbLine").set("LIMIT", limit));
				return;
			}

			// The new row gets the next ID from moAccess and is then linked to this standard
			// input, which is what makes the table filter show it.
			Key key = KeyBuilder.createSingle(RepStandardInputValuesType.INSTANCE, moAccess.getNextId(RepStandardInputValuesType.INSTANCE, 1));
			moSet.create(key);
			moSet.update(key, RepStandardInputValuesType.ARRAY_INPUT_ID, standardInputMo.get(RepStandardInputType.ID));
		}
	}

	private class DuplicateRowAction extends CustomAbstractAction {
		private DuplicateRowAction() {
			putValue("SmallIcon", IconsResource.getImageIcon("copy.icon"));
			putValue("ShortDescription", GUIResource.getGuiString("action.copy.shortDescription"));
		}

		public void actionPerformed() {
			List standardInputValueMos = moSet.getAll(RepStandardInputValuesType.INSTANCE);
			// The check counts the rows about to be added. With a limit of 10, 8 existing rows and
			// 3 checked gives 11, which is refused, while 2 checked gives exactly 10, which is
			// allowed.
			if (standardInputValueMos.size() + selectedMos.size() > limit) {
				MessageDialog.showMessageDialog(StandardVariablePanel.this, Message.info("msg.max.nbLine").set("LIMIT", limit));
				return;
			}
			for (ManagedObject managedObject : selectedMos) {
				duplicateMo(managedObject);
			}
		}

		/**
		 * Creates a new row linked to this standard input, then copies every non-key field of the
		 * source row into it, so the copy has the same cell values under a new key.
		 */
		private void duplicateMo(ManagedObject managedObject) {
			Key key = KeyBuilder.createSingle(RepStandardInputValuesType.INSTANCE, moAccess.getNextId(RepStandardInputValuesType.INSTANCE, 1));
			moSet.create(key);
			moSet.update(key, RepStandardInputValuesType.ARRAY_INPUT_ID, standardInputMo.get(RepStandardInputType.ID));
			List<Field> fieldsWithoutKeyFields = RepStandardInputValuesType.INSTANCE.getFieldsWithoutKeyFields();
			for (Field field : fieldsWithoutKeyFields) {
				moSet.update(key, field, managedObject.get(field));
			}
		}
	}

	private class CreateColumnAction extends CustomAbstractAction {
		private CreateColumnAction() {
			putValue("SmallIcon", IconsResource.getImageIcon("reporting.newVariable"));
			putValue("ShortDescription", GUIResource.getGuiString("generation.edition.createVariable"));
		}

		/**
		 * The new column goes into the first free slot, whose index equals the current count. With
		 * 3 columns, slot 3 is named and the count becomes 4. The table is then rebuilt so the new
		 * column appears, keeping the previous table state.
		 */
		public void actionPerformed() {
			int numberOfColumns = standardInputMo.get(RepStandardInputType.NUMBER_OF_COLUMNS);
			String name = askForColumnNameForCreation(StandardVariablePanel.this);
			if(name == null ){
				return;
			}
			ArrayColumnsHelper helper = ArrayColumnsHelper.helpers[numberOfColumns];
			moSet.update(columnsMo.getKey(), helper.getColumnNameField(), name);
			moSet.update(standardInputMo.getKey(), RepStandardInputType.NUMBER_OF_COLUMNS, numberOfColumns + 1);
			addVariableBtn.setEnabled(numberOfColumns + 1 < 100);
			TableState previous = table == null ? TableState.NULL : table.getCurrentState();
			if (scrollTable != null) {
				panel.remove(scrollTable);
			}
			createTable();
			panel.add(scrollTable, new GridBagConstraints(0, 0, 1, 4, 1.0, 1.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
			table.restoreState(previous);
			revalidate();
			enableDeleteColumnBtn();
		}

		/**
		 * Returns the name typed in a modal dialog. The dialog's value is 0 only for the OK
		 * option; cancelling or closing the dialog returns null. An empty name or a name already
		 * in use shows a warning and also returns null.
		 */
		public String askForColumnNameForCreation(final Component parentComponent) {

			JTextField textField = new JTextField();
			textField.setEditable(true);
			textField.setName("columnName");
			JOptionPane opt = new JOptionPane(textField, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
			JDialog dialog = opt.createDialog(parentComponent, ATRResource.getString("Name"));
			opt.selectInitialValue();
			textField.requestFocus();
			dialog.setVisible(true);
			dialog.dispose();
			String newName = null;
			if (Integer.valueOf(0).equals(opt.getValue())){
				newName = textField.getText();
			}
			if (newName == null){
				return null;
			}
			if (newName.isEmpty()){
				MoGuiUtils.showWarning(GUIResource.getGuiString("moGuiUtils.MustSupplyAName"), parentComponent);
				return null;
			}
			if (alreadyUsed(newName)){
				MoGuiUtils.showWarning(GUIResource.getGuiString("moGuiUtils.NameAlreadyExists"), parentComponent);
				return null;
			}
			return newName;
		}

		/**
		 * A name clashes with a column if it equals that column's stored name or its shown label,
		 * because the table headers show labels.
		 */
		private boolean alreadyUsed(String newName) {
			int numberOfColumns = standardInputMo.get(RepStandardInputType.NUMBER_OF_COLUMNS);
			for(int i=0;i<numberOfColumns;i++){
				ArrayColumnsHelper helper = ArrayColumnsHelper.helpers[i];
				String columnName = columnsMo.get(helper.getColumnNameField());
				if(columnName.equals(newName)){
					return true;
				}
				String columnLabel = getColumnLabel(columnName, moSet, generationMo);
				if (StringUtils.equals(columnLabel, newName)) {
					return true;
				}
			}
			return false;
		}

	}

	/**
	 * Removes one column slot by moving every later slot one step left, in both the column names
	 * and each value row of this input. With 4 columns and index 1 deleted, slots 2 and 3 move to
	 * 1 and 2, slot 3 is set to null, and the count becomes 3. Requires at least one column, since
	 * the last slot is numberOfColumns - 1.
	 */
	public static void deleteElement(Element element, ManagedObject standardInputMo, ManagedObject columnsMo, MoSet moSet) {
		int numberOfColumns = standardInputMo.get(RepStandardInputType.NUMBER_OF_COLUMNS);
		for(int i=element.index;i<numberOfColumns-1;i++){
			String val = columnsMo.get(ArrayColumnsHelper.helpers[i+1].getColumnNameField());
			moSet.update(columnsMo.getKey(), ArrayColumnsHelper.helpers[i].getColumnNameField(), val);
		}
		moSet.update(columnsMo.getKey(), ArrayColumnsHelper.helpers[numberOfColumns-1].getColumnNameField(),null);

		MoList standardInputValuesMos = moSet.find(RepStandardInputValuesType.INSTANCE, RepStandardInputValuesType.ARRAY_INPUT_ID,
				standardInputMo.get(RepStandardInputType.ID));
		for (ManagedObject standardInputValuesMo : standardInputValuesMos) {
			for(int i=element.index;i<numberOfColumns-1;i++){
				String val = standardInputValuesMo.get(ArrayColumnsHelper.helpers[i+1].getColumnValueField());
				moSet.update(standardInputValuesMo.getKey(), ArrayColumnsHelper.helpers[i].getColumnValueField(), val);
			}
			moSet.update(standardInputValuesMo.getKey(), ArrayColumnsHelper.helpers[numberOfColumns-1].getColumnValueField(),null);
		}
		moSet.update(standardInputMo.getKey(), RepStandardInputType.NUMBER_OF_COLUMNS,numberOfColumns-1);
	}

	private class DeleteColumnAction extends CustomAbstractAction {
		private DeleteColumnAction() {
			putValue("SmallIcon", IconsResource.getImageIcon("reporting.deleteVariable"));
			putValue("ShortDescription", GUIResource.getGuiString("generation.edition.deleteVariable"));
		}

		public void actionPerformed() {
			Element element = askForColumnNameForDeletion(StandardVariablePanel.this);
			if(element != null){

				deleteElement(element, standardInputMo, columnsMo, moSet);
				// Deleting frees a slot, so adding is possible again whatever the count was
				// before.
				addVariableBtn.setEnabled(true);
				TableState previous = table == null ? TableState.NULL : table.getCurrentState();
				if (scrollTable != null) {
					panel.remove(scrollTable);
				}
				createTable();
				panel.add(scrollTable, new GridBagConstraints(0, 0, 1, 4, 1.0, 1.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
				table.restoreState(previous);
				revalidate();
				enableDeleteColumnBtn();
			}
		}

		/**
		 * Offers only user-defined columns in a combo that shows their labels. The chosen Element,
		 * carrying its slot index, is returned on OK, and null is returned otherwise.
		 */
		Element askForColumnNameForDeletion(final Component parentComponent) {

			List<Element> deletableColumns = getModifiableColumns();
			JComboBox combo = new JComboBox(deletableColumns.toArray(new Element[deletableColumns.size()]));
			JOptionPane opt = new JOptionPane(combo, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
			JDialog dialog = opt.createDialog(parentComponent, ATRResource.getString("Name"));
			opt.selectInitialValue();
			combo.requestFocus();
			dialog.setVisible(true);
			dialog.dispose();
			Element newName = null;
			if (Integer.valueOf(0).equals(opt.getValue())){
				newName = (Element)combo.getSelectedItem();
			}
			if (newName == null){
				return null;
			}
			return newName;
		}
	}

	private class CheckAllAction extends CustomAbstractAction {
		private CheckAllAction() {
			putValue("SmallIcon", IconsResource.getImageIcon("icon.checkAll"));
			putValue("ShortDescription", GUIResource.getGuiString("generation.edition.checkAll"));
		}

		public void actionPerformed() {
			// Clears the list first so that rows checked before are not added twice.
			selectedMos.clear();
			// Select all takes only the value rows of this panel's standard input, the rows the
			// table shows.
			Integer standInputId = standardInputMo.get(RepStandardInputType.ID);
			selectedMos.addAll(moSet.getAll(RepStandardInputValuesType.INSTANCE, (standardInputValuesMo) -> {
				return standardInputValuesMo != null
						&& standardInputValuesMo.get(RepStandardInputValuesType.ARRAY_INPUT_ID).equals(standInputId);
			}));
			// Unlike add, select all leaves the row buttons off for read-only users, and it also
			// leaves them off when no rows exist.
			deleteRowsBtn.setEnabled(!isRightReadOnly && !selectedMos.isEmpty());
			duplicateRowBtn.setEnabled(!isRightReadOnly && !selectedMos.isEmpty());
			// The check column reads the selection through contains, so the table is refreshed to
			// show the new state.
			table.refresh();
		}
	}

	private class UncheckAllAction extends CustomAbstractAction {
		private UncheckAllAction() {
			putValue("SmallIcon", IconsResource.getImageIcon("icon.uncheckAll"));
			putValue("ShortDescription", GUIResource.getGuiString("generation.edition.uncheckAll"));
		}

		public void actionPerformed() {
			selectedMos.clear();
			deleteRowsBtn.setEnabled(false);
			duplicateRowBtn.setEnabled(false);
			table.refresh();
		}
	}

	/**
	 * A deletable column as offered in the dialog: label is the text shown in the combo, and index
	 * is the slot that deleteElement removes.
	 */
	public static class Element {
		final String label;
		final int index;

		public Element(String label, int index) {
			this.label = label;
			this.index =index;
		}

		public String toString() {
			return label;
		}
	}

	/**
	 * Lists, in slot order, the columns whose names match no template variable, each paired with
	 * its slot index and its resolved label.
	 */
	private List<Element> getModifiableColumns() {
		int numberOfColumns = standardInputMo.get(RepStandardInputType.NUMBER_OF_COLUMNS);
		List<Element> modifiableColumns = new ArrayList<Element>();
		for(int i=0;i<numberOfColumns;i++){
			String name = columnsMo.get(ArrayColumnsHelper.helpers[i].getColumnNameField());
			String label = getColumnLabel(name, moSet, generationMo);
			if(isUserVariable(name)){
				modifiableColumns.add(new Element(label,i));
			}
		}
		return modifiableColumns;
	}

	// A column is user-defined when no template variable carries its name
	private boolean isUserVariable(String name) {
		return !moSet.hasObjects(RepTemplateVariableType.INSTANCE, RepTemplateVariableType.NAME, name);
	}
}
