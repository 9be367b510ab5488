/*
 * Builds a Swing table of the expert variables that belong to one expert input, and lets the user
 * choose each variable's mode: static, indexed, or bound to a column of the current query. Labels,
 * types and prompt ordering come from template variables matched by name. The lookup uses the
 * generation's single template, or every template a book includes. createLayout fills the prompt
 * label map, prompt names and LOV prompt set, which the sort comparator and value editor then
 * receive. Query column names are cached in a field: setQuery clears it, setQueryAndGetColumns
 * supplies it, and otherwise the mode editor loads it through a query analysis operation on first
 * use.
 */
package com.brabetor.attrib.client.panels.reporting.generation;

import com.brabetor.attrib.client.panels.reporting.book.RepBookUtils;
import com.brabetor.attrib.client.panels.reporting.generation.editor.ExpertVariableValueEditor;
import com.brabetor.attrib.client.panels.reporting.lov.LOVHelper;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.editor.AbstractCellEditorProvider;
import com.brabetor.interfaces.tech.operations.QueryAnalysisOperationContext;
import com.brabetor.interfaces.tech.operations.lov.utils.LovPrompt;
import com.brabetor.interfaces.tech.operations.lov.utils.LovPromptUtils;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.input.RepExpertInputType;
import com.brabetor.metamodel.reporting.input.RepExpertVariableType;
import com.brabetor.metamodel.reporting.input.RepQueryType;
import com.brabetor.metamodel.reporting.input.TVariableTypeType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class ExpertVariablePanel {
	private final MoSet moSet;
	private final MoSelectionHandler selectionHandler;
	private final MoAccess moAccess;
	private final MoStatusProvider statusProvider;
	private final ManagedObject queryInputMo;
	private final boolean isRightReadOnly;
	private final Component parentComponent;
	/**
	 * Query whose column names fill the mode combo box; queryColumns caches them and stays null
	 * until they are supplied or first loaded.
	 */
	private ManagedObject queryMo;
	private List<String> queryColumns;

	private final String staticString = GUIResource
			.getGuiString("generation.wizard.variable.static");
	private final String indexedString = GUIResource
			.getGuiString("generation.wizard.variable.indexed");
	private final String dynamicString = GUIResource
			.getGuiString("generation.wizard.variable.dynamic");

	private final String typeString = GUIResource
			.getGuiString("generation.wizard.variable.type");
	private final String labelString = GUIResource
			.getGuiString("generation.wizard.variable.label");

	/**
	 * Type ids read from the variable type metamodel; the mode editor compares a variable's
	 * VARIABLE_TYPE_ID with them, and any other id, null included, is shown as dynamic.
	 */
	public final static Integer STATIC_TYPE_ID = TVariableTypeType.MO_STATIC
			.get(TVariableTypeType.ID);
	public final static Integer INDEXED_TYPE_ID = TVariableTypeType.MO_INDEXED
			.get(TVariableTypeType.ID);
	private final static Integer DYNAMIC_TYPE_ID = TVariableTypeType.MO_DYNAMIC
			.get(TVariableTypeType.ID);

	private final ManagedObject generationMo;

	private final LOVHelper lovHelper;

	/**
	 * Maps each variable name of the selected expert input to its template label, or to "" when no
	 * template variable matches; set by buildColumnLableByPromptName.
	 */
	private HashMap<String, String> columnLabelByPromptName;

	/**
	 * Both stay null until createLayout runs; they come from LovPromptUtils.
	 */
	private List<String> promptNames;

	private HashSet<LovPrompt> lovPrompts;

	public ExpertVariablePanel(ManagedObject generationMo,
			ManagedObject queryInputMo, LOVHelper lovHelper,
			MoSelectionHandler selectionHandler, MoSet moSet,
			MoAccess moAccess, MoStatusProvider statusProvider,
			boolean isRightReadOnly, Component parentComponent) {
		this.generationMo = generationMo;
		this.lovHelper = lovHelper;
		this.moSet = moSet;
		this.selectionHandler = selectionHandler;
		this.moAccess = moAccess;
		this.statusProvider = statusProvider;
		this.queryInputMo = queryInputMo;
		this.isRightReadOnly = isRightReadOnly;
		this.parentComponent = parentComponent;
	}

	/**
	 * Clearing the cached columns makes the next mode edit load them again for the new query.
	 */
	public void setQuery(ManagedObject queryMo) {
		this.queryMo = queryMo;
		this.queryColumns = null;
	}

	/**
	 * Stores column names the caller already has, so the mode editor skips its own lookup.
	 */
	public void setQueryAndGetColumns(List<String> queryColumns) {
		this.queryColumns = queryColumns;
	}

	/**
	 * Columns appear in this order: label, variable name (initial sort), template type, mode
	 * editor, value editor; the filter keeps only the rows of queryInputMo.
	 */
	public Component createLayout() {
		final MoDescriptionHandler descriptionHandler = moAccess
				.getDescriptionHandler();
		JMoTableBuilder moTableBuilder = JMoTableBuilder
				.init(RepExpertVariableType.INSTANCE, moSet, selectionHandler,
						descriptionHandler, statusProvider, isRightReadOnly)
				.addColumn(labelString, new MoStringifier() {
					// Uses the first matching template variable's label and falls back to the raw
					// variable name; in a book, only the first of several same-named variables
					// counts.
					public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
						String name = mo
								.get(RepExpertVariableType.VARIABLE_NAME);
						List<ManagedObject> templateVariableMos = getTemplateVariables(name);

						if (!templateVariableMos.isEmpty()) {
							ManagedObject templateMo = templateVariableMos
									.get(0);
							return descriptionHandler.getStringifier(
									RepTemplateVariableType.LABEL).toString(
									templateMo, moSet);
						}
						return name;
					}
				});
		// Must run before the lovPrompts check and before the value editor is built, since both
		// read the fields it sets.
		buildColumnLableByPromptName();

		moTableBuilder
				.sortOnNextColumn()
				.addColumn(RepExpertVariableType.VARIABLE_NAME);
		// When any LOV prompt exists, the name column gets a comparator built from the labels and
		// prompt order, and disableSort is called on it.
		if (!lovPrompts.isEmpty()) {
			moTableBuilder.setCurrentColumnComparableProvider(
					new ExpertVariableComparableProvider(
							columnLabelByPromptName, promptNames))
					.disableSort();
		}
		moTableBuilder
				.addColumn(typeString, new MoStringifier() {
					public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
						String name = mo
								.get(RepExpertVariableType.VARIABLE_NAME);
						List templateVariableMos = getTemplateVariables(name);

						if (!templateVariableMos.isEmpty()) {
							ManagedObject templateMo = (ManagedObject) templateVariableMos
									.get(0);
							return descriptionHandler.getStringifier(
									RepTemplateVariableType.FIELD_TYPE_ID)
									.toString(templateMo, moSet);
						}
						// Shown when no template variable has this name.
						return "???";
					}
				})
				.addEditableColumn(RepExpertVariableType.VARIABLE_TYPE_ID,
						new VariableModeEditor(isRightReadOnly))
				.addEditableColumn(RepExpertVariableType.VARIABLE_VALUE,
						new ExpertVariableValueEditor(lovHelper, lovPrompts, moSet, selectionHandler, moAccess, isRightReadOnly))
				.setFilter(new MoFilter() {
					public boolean accept(ManagedObject expertVariableMo) {
						return expertVariableMo != null
								&& expertVariableMo.get(RepExpertVariableType.EXPERT_INPUT_ID).equals(queryInputMo.get(RepExpertInputType.ID));
					}
				});
		JMoTable table = moTableBuilder.getTable();
		table.setName("variablesTable");
		table.setRowHeight(24); // for combo box display
		return new JScrollPane(table);
	}

	/**
	 * The expert input comes from the last selection in selectionHandler, not from queryInputMo.
	 * In a book, prompts cover all included templates; otherwise only the generation's linked
	 * template.
	 */
	private void buildColumnLableByPromptName() {
		columnLabelByPromptName = new HashMap<String, String>();
		MoList expertVariableMos = moSet.getAll(RepExpertVariableType.INSTANCE,
				new MoFieldFilter(RepExpertVariableType.EXPERT_INPUT_ID,
						selectionHandler.getLastSelectedMo(
								RepExpertInputType.INSTANCE).get(
								RepExpertInputType.ID)));
		for (ManagedObject expertVariableMo : expertVariableMos) {
			String variableName = expertVariableMo
					.get(RepExpertVariableType.VARIABLE_NAME);
			String label = getLabel(variableName);
			// With duplicate variable names, the first label found is kept.
			if (!columnLabelByPromptName.containsKey(variableName)) {
				columnLabelByPromptName.put(variableName, label);
			}
		}
		boolean isBook = RepBookUtils.isBook(generationMo);
		if(isBook){
			List<Integer> templateIds = RepBookUtils.getRepTemplateIdIncluded(generationMo, moSet);
			LovPromptUtils lovPromptUtils = LovPromptUtils.init(columnLabelByPromptName, templateIds, moSet);
			lovPrompts = lovPromptUtils.getAllLovPrompts();
			promptNames= lovPromptUtils.getAllPromptNames();
		}else{
			List<Integer> templateIds = new ArrayList<Integer>();
			ManagedObject templateMo = MoLinkUtils.findTargetMo(generationMo,
					RepGenerationType.TEMPLATE_ID, moSet);
			templateIds.add(templateMo.get(RepTemplateType.ID));
			LovPromptUtils lovPromptUtils = LovPromptUtils.init(columnLabelByPromptName, templateIds, moSet);
			lovPrompts = lovPromptUtils.getLovPrompts(templateMo.get(RepTemplateType.ID));
			promptNames= lovPromptUtils.getPromptNames(templateMo.get(RepTemplateType.ID));
		}
	}
	
	/**
	 * Returns "" when nothing matches, unlike the label column, which falls back to the name.
	 */
	private String getLabel(String variableName) {
		List<ManagedObject> templateVariableMos = getTemplateVariables(variableName);
		if (!templateVariableMos.isEmpty()) {
			ManagedObject templateMo = templateVariableMos.get(0);
			return moAccess
					.getDescriptionHandler()
					.getStringifier(RepTemplateVariableType.LABEL)
					.toString(templateMo, moSet);

		}
		return "";
	}

	/**
	 * Shows the failure in a dialog, then rethrows it, so callers still see the exception.
	 */
	public static List<String> getQueryColumnsFromServer(
			ManagedObject queryMo, MoAccess moAccess, Component parentComponent) {
		try {
			return getQueryColumns(queryMo, moAccess, parentComponent);
		} catch (InvalidDataException e) {
			ExceptionDialog.showException(e);
			throw e;
		}
	}

	/**
	 * A null query gives an empty list. Any exception from building or running the analysis is
	 * wrapped in an InvalidDataException that carries the query name.
	 */
	private static List<String> getQueryColumns(ManagedObject queryMo,
			MoAccess moAccess, Component parentComponent) {
		if (queryMo == null) {
			return Collections.emptyList();
		}
		String sql = queryMo.get(RepQueryType.CONTENT);
		String name = queryMo.get(RepQueryType.NAME);
		QueryAnalysisOperationContext context;
		try {
			context = new QueryAnalysisOperationContext(sql,
					new MoOperationErrorCallbackDialog(parentComponent));
			moAccess.runOperation(context);
			return context.getResults();
		} catch (Exception e) {
			throw new InvalidDataException(Message.error(
					"msg.reportGenerator.unableToAnalyseQuery").set("SQL", name), e);
		}
	}

	/**
	 * Matches by name plus either the generation's TEMPLATE_ID or, for a book, membership in the
	 * list of included template ids.
	 */
	private List<ManagedObject> getTemplateVariables(String name) {
		boolean isBook = RepBookUtils.isBook(generationMo);
		List<ManagedObject> templateVariableMos;
		if(!isBook){
			templateVariableMos = moSet.getAll(
					RepTemplateVariableType.INSTANCE,
					new AndFilter(new MoFilter[] {
							new MoFieldFilter(RepTemplateVariableType.NAME, name),
							new MoFieldFilter(RepTemplateVariableType.TEMPLATE_ID,
									generationMo.get(RepGenerationType.TEMPLATE_ID)) }));
		}else{
			List<Integer> templateIdIs = RepBookUtils.getRepTemplateIdIncluded(generationMo, moSet);
			templateVariableMos = moSet.getAll(
					RepTemplateVariableType.INSTANCE,
					new AndFilter(new MoFilter[] {
							new MoFieldFilter(RepTemplateVariableType.NAME, name),
							new InMoFilter(RepTemplateVariableType.TEMPLATE_ID, templateIdIs)}));
		}
		
		return templateVariableMos;
	}

	/**
	 * Combo box editor for the mode column, and also its own display stringifier.
	 */
	private class VariableModeEditor extends AbstractCellEditorProvider
			implements MoStringifier {
		private JComboBox specificEditor;
		private final boolean rightReadOnly;

		private VariableModeEditor(boolean rightReadOnly) {
			this.rightReadOnly = rightReadOnly;
		}

		public MoStringifier getValueStringifier(MoDescriptionHandler handler) {
			return this;
		}

		public MoStringifier getSpecificToolTipStringifier(
				MoDescriptionHandler handler) {
			return null;
		}

		/**
		 * Builds a new combo box on each edit. A dynamic variable preselects its stored column
		 * name; a value not among the items leaves the first item, static, selected.
		 */
		public Component getEditor(MoSet moSet,
				MoSelectionHandler isolatedSelectionHandler,
				MoDescriptionHandler moDescriptionHandler) {
			ManagedObject selectedMo = isolatedSelectionHandler
					.getLastSelectedMo(RepExpertVariableType.INSTANCE);
			Integer typeId = selectedMo
					.get(RepExpertVariableType.VARIABLE_TYPE_ID);
			String value = selectedMo
					.get(RepExpertVariableType.VARIABLE_VALUE);
			
			specificEditor = new JComboBox(
					getItems(parentComponent));
			specificEditor.setSize(16, 20);
			specificEditor.setOpaque(true);
			specificEditor.setForeground(Color.BLACK);

			specificEditor.setEnabled(!rightReadOnly);
			specificEditor.addFocusListener(this);
			specificEditor.addActionListener(this);

			if (STATIC_TYPE_ID.equals(typeId)) {
				specificEditor.setSelectedItem(staticString);
			} else if (INDEXED_TYPE_ID.equals(typeId)) {
				specificEditor.setSelectedItem(indexedString);
			} else {
				specificEditor.setSelectedItem(value);
			}
			return specificEditor;
		}

		private String[] getItems(Component parentComponent) {
			List<String> sortedQueryColumnList = getSortedQueryColumnList(parentComponent);
			// The two fixed modes come first. For example, columns C, A, B give five items:
			// static, indexed, A, B, C.
			String[] strings = new String[sortedQueryColumnList.size() + 2];
			strings[0] = staticString;
			strings[1] = indexedString;
			for (int i = 0; i < sortedQueryColumnList.size(); i++) {
				strings[i + 2] = sortedQueryColumnList.get(i);
			}
			return strings;
		}

		private List<String> getSortedQueryColumnList(Component parentComponent) {
			// A failed lookup is cached as an empty list, so later edits offer only the two fixed
			// modes until setQuery clears the cache.
			if (queryColumns == null) {
				//We use the QueryAnalysisOperationContext to determine the real number of columns
				try {
					queryColumns = getQueryColumns(queryMo, moAccess,parentComponent);
				} catch (InvalidDataException e) {
					queryColumns = Collections.emptyList();
				}
			}
			List<String> sortedQueryColumnList = new ArrayList<String>(
					queryColumns);
			// Plain String order is case-sensitive: "Zeta" sorts before "alpha".
			Collections.sort(sortedQueryColumnList, new Comparator<String>() {
				public int compare(String s1, String s2) {
					return s1.compareTo(s2);
				}
			});
			return sortedQueryColumnList;
		}

		public void editionStopped(Component editor) {
			specificEditor.hidePopup();
		}

		protected JComponent getCurrentEditor() {
			return specificEditor;
		}

		public Object getEditorValue() {
			return specificEditor.getSelectedItem();
		}

		/**
		 * A null value leaves the row unchanged. Static and indexed set the type and clear the
		 * value; any other string is taken as a column name, so the type becomes dynamic and the
		 * string is stored as the value.
		 */
		public void updateValue(MoSet moSet, ManagedObject currentMo,
				Object value) {
			if (value == null) {
				return;
			}
			if (staticString.equals(value)) {
				moSet.update(currentMo.getKey(),
						RepExpertVariableType.VARIABLE_TYPE_ID,
						STATIC_TYPE_ID);
				moSet.update(currentMo.getKey(),
						RepExpertVariableType.VARIABLE_VALUE, null);
			} else if (indexedString.equals(value)) {
				moSet.update(currentMo.getKey(),
						RepExpertVariableType.VARIABLE_TYPE_ID,
						INDEXED_TYPE_ID);
				moSet.update(currentMo.getKey(),
						RepExpertVariableType.VARIABLE_VALUE,
						null);
			} else {
				moSet.update(currentMo.getKey(),
						RepExpertVariableType.VARIABLE_TYPE_ID,
						DYNAMIC_TYPE_ID);
				moSet.update(currentMo.getKey(),
						RepExpertVariableType.VARIABLE_VALUE,
						(String) value);
			}
		}

		/**
		 * A null row yields null; every id other than static or indexed displays as dynamic.
		 */
		public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
			if (mo == null) {
				return null;
			}
			Integer typeId = mo
					.get(RepExpertVariableType.VARIABLE_TYPE_ID);
			if (STATIC_TYPE_ID.equals(typeId)) {
				return staticString;
			}
			if (INDEXED_TYPE_ID.equals(typeId)) {
				return indexedString;
			}
			return dynamicString;
		}
	}
}
