/*
 * Builds the cell editor for an expert variable's value, chosen by the row's variable type id. A
 * static variable is matched by name to the template variables of the selected generation, which
 * covers its own template or each template a book includes. No match gives a text editor, a match
 * without a LOV a typed editor, and a match with a LOV a LOV editor. For LOV prompts arranged in a
 * cascade, opening one clears the values of its descendant prompts, and a child prompt's choices
 * are narrowed by its parent's value. Indexed variables get a text editor and other types a
 * read-only one.
 */
package com.brabetor.attrib.client.panels.reporting.generation.editor;

import com.brabetor.attrib.client.panels.reporting.book.RepBookUtils;
import com.brabetor.attrib.client.panels.reporting.generation.ExpertVariablePanel;
import com.brabetor.attrib.client.panels.reporting.lov.LOVEditor;
import com.brabetor.attrib.client.panels.reporting.lov.LOVHelper;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.editor.AbstractCellEditorProvider;
import com.brabetor.gui.mo.table.editor.MoCellEditor;
import com.brabetor.gui.mo.table.editor.NonEditableEditor;
import com.brabetor.gui.mo.table.editor.TextEditor;
import com.brabetor.interfaces.tech.operations.lov.utils.LovPrompt;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.input.RepExpertVariableType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;

import java.awt.Component;
import java.util.HashSet;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExpertVariableValueEditor extends AbstractCellEditorProvider {
	private static final Log LOG = LogFactory.getLog(ExpertVariableValueEditor.class);

	/**
	 * Holds the editor built by the latest getEditor call; getEditorValue, editionStopped and
	 * getCurrentEditor read it.
	 */
	private MoCellEditor thisMoCellEditor;
	/**
	 * Root of the prompt tree, computed once from the prompts given at construction. When it is
	 * null, no parent narrowing takes place in getEditor.
	 */
	private final LovPrompt root;

	private final MoAccess moAccess;
	private final LOVHelper lovHelper;
	/**
	 * Used by the prompt reset and the template lookup; getEditor's own moSet parameter is used
	 * for the parent lookup and the editors.
	 */
	private final MoSet moSet;
	private final MoSelectionHandler selectionHandler;
	/**
	 * Searched by prompt name and by parent link; if two prompts share a name, the one the set's
	 * iteration meets first is used.
	 */
	private final HashSet<LovPrompt> lovPrompts;
	private final boolean rightReadOnly;

	public ExpertVariableValueEditor(LOVHelper lovHelper, HashSet<LovPrompt> lovPrompts, MoSet moSet, MoSelectionHandler selectionHandler, MoAccess moAccess, boolean rightReadOnly) {
		this.moAccess = moAccess;
		this.lovHelper = lovHelper;
		this.moSet = moSet;
		this.selectionHandler = selectionHandler;
		this.lovPrompts = lovPrompts;
		this.rightReadOnly = rightReadOnly;
		root = LovPrompt.getRoot(lovPrompts);
	}

	@Override
	public MoStringifier getValueStringifier(final MoDescriptionHandler handler) {
		return new LOVCompatibleStringifier(handler);
	}

	@Override
	public MoStringifier getSpecificToolTipStringifier(final MoDescriptionHandler handler) {
		return null;
	}

	@Override
	public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler, MoDescriptionHandler handler) {
		ManagedObject variableMo = isolatedSelectionHandler.getLastSelectedMo(RepExpertVariableType.INSTANCE);
		Integer typeId = variableMo.get(RepExpertVariableType.VARIABLE_TYPE_ID);
		String value = variableMo.get(RepExpertVariableType.VARIABLE_VALUE);
		String name = variableMo.get(RepExpertVariableType.VARIABLE_NAME);
		// For a static variable, only the first matching template variable is used, even when
		// several templates in a book share the name.
		if (ExpertVariablePanel.STATIC_TYPE_ID.equals(typeId)) {
			List list = getTemplateVariables(name);
			if (list.isEmpty()) {  // no template variable with this name: plain text editor
				return getTextEditor(moSet, isolatedSelectionHandler);
			}
			ManagedObject templateVariableMo = (ManagedObject) list.get(0);
			ManagedObject lovMo = MoLinkUtils.findTargetMo(templateVariableMo, RepTemplateVariableType.LIST_OF_VALUE_ID, moSet);
			if (lovMo == null) {
				return getTypedEditor(templateVariableMo, variableMo, moSet, isolatedSelectionHandler);
			} else {
				LovPrompt currentLovPrompt = getLovPrompt(name);
				// Opening this prompt's editor clears the stored value of every descendant prompt
				// in the same expert input, since their choices depend on the value about to be
				// picked.
				resetSubLovMos(currentLovPrompt, variableMo);
				Component lovEditor = getLOVEditor(lovMo);
				// Narrowing applies only to a known prompt that has a parent, and only when a root
				// exists and this prompt is not the root.
				if (currentLovPrompt != null && currentLovPrompt.getParentLovPrompt() != null
						&& !(root == null || root.getPromptName().equals(name))) {
					LovPrompt parentLovMo = currentLovPrompt.getParentLovPrompt();
					String parentPromptName = parentLovMo.getPromptName();
					// The parent's row is found by the parent prompt's name within the same expert
					// input as this row; only the first match is used.
					MoList parentExpertVariableMos = moSet.getAll(RepExpertVariableType.INSTANCE, new AndFilter(new MoFieldFilter(RepExpertVariableType.VARIABLE_NAME, parentPromptName), new MoFieldFilter(RepExpertVariableType.EXPERT_INPUT_ID, variableMo.get(RepExpertVariableType.EXPERT_INPUT_ID))));
					if (parentExpertVariableMos.isNotEmpty()) {
						ManagedObject parentExpertVariableMo = parentExpertVariableMos.get(0);
						String code = parentExpertVariableMo.get(RepExpertVariableType.VARIABLE_VALUE);
						// While the parent has no value, the child gets no editor, although the
						// stored editor is already the LOV editor built above.
						if (!StringUtils.isNotEmpty(code)) {
							return null;
						}
						// Only a combo box model is filtered by the parent code; other LOV
						// editors, or any editor whose parent row is missing, are returned
						// unfiltered.
						if (lovEditor instanceof JComboBox) {
							lovHelper.updateModelForSubLovs(lovMo, (JComboBox) lovEditor, code);
						}
					}
				}
				return lovEditor;
			}
		} else if (ExpertVariablePanel.INDEXED_TYPE_ID.equals(typeId)) {
			return getTextEditor(moSet, isolatedSelectionHandler);
		} else {
			// Any type id other than static or indexed gets a non-editable view of the current
			// value string.
			return getNonEditableEditor(value);
		}
	}

	/**
	 * Works depth first: each child's own descendants are cleared before the child. For each
	 * prompt, only the first variable row with that name in the same expert input is set to null.
	 */
	private void resetSubLovMos(LovPrompt currentLovPrompt, ManagedObject variableMo) {
		List<LovPrompt> children = LovPrompt.getChildren(lovPrompts, currentLovPrompt);
		for (LovPrompt child : children) {
			String promptName = child.getPromptName();
			resetSubLovMos(child, variableMo);
			MoList variableMos = moSet.getAll(RepExpertVariableType.INSTANCE, new AndFilter(new MoFieldFilter(RepExpertVariableType.VARIABLE_NAME, promptName), new MoFieldFilter(RepExpertVariableType.EXPERT_INPUT_ID, variableMo.get(RepExpertVariableType.EXPERT_INPUT_ID))));
			if (variableMos.isNotEmpty()) {
				ManagedObject mo = variableMos.get(0);
				moSet.update(mo.getKey(), RepExpertVariableType.VARIABLE_VALUE, null);
			}
		}
	}

	@Override
	public Object getEditorValue() {
		if (thisMoCellEditor != null) {
			return thisMoCellEditor.getValue();
		}
		return null;
	}

	@Override
	public void updateValue(MoSet moSet, ManagedObject currentMo, Object value) {
		// The value is cast to String, so the active editor must return a String or null.
		moSet.update(currentMo.getKey(), RepExpertVariableType.VARIABLE_VALUE, (String) value);
	}

	@Override
	public void editionStopped(Component editor) {
		if (thisMoCellEditor != null) {
			thisMoCellEditor.editionStopped();
		}
	}

	protected JComponent getCurrentEditor() {
		if (thisMoCellEditor != null) {
			return thisMoCellEditor.getCurrentEditor();
		}
		return null;
	}

	private class LOVCompatibleStringifier implements MoStringifier {

		private final MoDescriptionHandler handler;

		private LOVCompatibleStringifier(MoDescriptionHandler handler) {
			this.handler = handler;
		}

		@Override
		public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
			// Finds the LOV by name against the selected generation, not through template
			// variables as getEditor does. Non-static rows and rows without a LOV fall back to the
			// handler's plain stringifier for the value field.
			Integer typeId = mo.get(RepExpertVariableType.VARIABLE_TYPE_ID);
			String name = mo.get(RepExpertVariableType.VARIABLE_NAME);
			ManagedObject lovMo = null;
			if (ExpertVariablePanel.STATIC_TYPE_ID.equals(typeId)) {
				lovMo = LOVHelper.getLOVMoFromName(name, moSet, selectionHandler.getLastSelectedMo(RepGenerationType.INSTANCE));
			}
			if (lovMo != null) {
				return lovHelper.getStringifier(lovMo, RepExpertVariableType.VARIABLE_VALUE).toString(mo, moSet);
			} else {
				return handler.getStringifier(RepExpertVariableType.VARIABLE_VALUE).toString(mo, moSet);
			}
		}

	}

	/**
	 * Linear search by exact prompt name; returns null when no prompt matches.
	 */
	private LovPrompt getLovPrompt(String name) {
		for (LovPrompt lovPrompt : lovPrompts) {
			if (lovPrompt.getPromptName().equals(name)) {
				return lovPrompt;
			}
		}
		return null;
	}

	/**
	 * A plain generation matches template variables on its single template id, while a book
	 * matches any template id it includes. In both cases the variable name must also equal the
	 * given name.
	 */
	private List getTemplateVariables(String name) {
		final ManagedObject generationMo = selectionHandler.getLastSelectedMo(RepGenerationType.INSTANCE);
		boolean isBook = RepBookUtils.isBook(generationMo);
		List templateVariableMos;
		if (!isBook) {
			templateVariableMos = moSet.getAll(RepTemplateVariableType.INSTANCE, new MoFilter() {
				@Override
				public boolean accept(ManagedObject mo) {
					return mo != null && mo.get(RepTemplateVariableType.NAME).equals(name) && mo.get(RepTemplateVariableType.TEMPLATE_ID).equals(generationMo.get(RepGenerationType.TEMPLATE_ID));
				}
			});
		} else {
			final List templateIdIs = RepBookUtils.getRepTemplateIdIncluded(generationMo, moSet);
			templateVariableMos = moSet.getAll(RepTemplateVariableType.INSTANCE, new MoFilter() {
				@Override
				public boolean accept(ManagedObject mo) {
					return mo != null && mo.get(RepTemplateVariableType.NAME).equals(name) && templateIdIs.contains(mo.get(RepTemplateVariableType.TEMPLATE_ID));
				}
			});
		}
		return templateVariableMos;
	}

	private Component getLOVEditor(ManagedObject lovMo) {
		thisMoCellEditor = new LOVEditor(lovMo, lovHelper, this);
		return thisMoCellEditor.getEditor();
	}

	private Component getTypedEditor(ManagedObject templateVariableMo, ManagedObject variableMo, MoSet moSet, MoSelectionHandler selectionHandler) {
		try {
			// The type id comes from the template variable's field type, not from the expert
			// variable row.
			thisMoCellEditor = new TypedEditor(variableMo, RepExpertVariableType.VARIABLE_VALUE, selectionHandler, moAccess, this, this, templateVariableMo.get(RepTemplateVariableType.FIELD_TYPE_ID), rightReadOnly);
			return thisMoCellEditor.getEditor();
		} catch (Exception e) {
			// A failure to build the typed editor is logged, and a text editor on the value field
			// is used instead.
			LOG.error("Can't instanciate Typed editor. Using Text one instead", e);
			return getTextEditor(moSet, selectionHandler);
		}
	}

	private Component getNonEditableEditor(String value) {
		thisMoCellEditor = new NonEditableEditor(value);
		return thisMoCellEditor.getEditor();
	}

	private Component getTextEditor(MoSet moSet, MoSelectionHandler selectionHandler) {
		thisMoCellEditor = new TextEditor(RepExpertVariableType.VARIABLE_VALUE, moSet, selectionHandler, moAccess.getDescriptionHandler(), this, this, rightReadOnly);
		return thisMoCellEditor.getEditor();
	}

}
