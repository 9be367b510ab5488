/*
 * Builds reporting-prompt editors that use a list-of-values combo wherever a template variable
 * links to a list of values. For each field, the last selected report template and the field's
 * name pick out one template variable. That variable supplies the label text and, through its
 * list-of-values link, the combo built by LOVHelper; other fields get the inherited editor. Each
 * combo created is recorded as an LOVInfo that callers read back through getLovInfos. Names of
 * prompt fields come from the inner description handler, which prefers the variable's name in the
 * current language.
 */
package com.brabetor.attrib.client.panels.reporting.lov;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.reporting.types.ReporterObjectTypeExtractor;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableLgType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class LOVInterceptingFactory extends JMoEditorFactory {

	private final LOVHelper lovHelper;

	private final MoSelectionHandler selectionHandler;

	private final MoSet moSet;

	private final ObjectType promptObjectType;

	/**
	 * Grows by one entry each time createEditorComponent builds a list-of-values combo, and
	 * nothing in this class clears it, so it holds every such editor this factory has made.
	 */
	private final List<LOVInfo> lovInfos = new ArrayList<>();

	public LOVInterceptingFactory(final LOVHelper lovHelper,
								  final ObjectType promptObjectType,
								  final MoSet moSet,
								  final MoSelectionHandler selectionHandler,
								  final MoAccess moAccess) {
		// The description handler taken from moAccess is wrapped so that names of prompt fields
		// resolve through their template variables instead of the plain metamodel names.
		super(moSet, selectionHandler, new PromptDescriptorHandler(moAccess.getDescriptionHandler(), moSet, promptObjectType), false);
		this.lovHelper = lovHelper;
		this.selectionHandler = selectionHandler;
		this.moSet = moSet;
		this.promptObjectType = promptObjectType;
	}

	@Override
	public JLabel getLabel(final Field field) {
		ManagedObject templateMo = selectionHandler.getLastSelectedMo(RepTemplateType.INSTANCE);

		// Without a selected template there is no variable to read a label from, so the inherited
		// label is used.
		if (templateMo == null) {
			return super.getLabel(field);
		}

		ManagedObject variableMo = getVariableMo(templateMo, field);
		// A variable whose LABEL is null also falls back to the inherited label.
		String label = variableMo.get(RepTemplateVariableType.LABEL);
		if (label != null) {
			return new JLabel(label);
		}
		return super.getLabel(field);
	}

	@Override
	@SuppressWarnings("squid:S107")
	protected JComponent createEditorComponent(Field field,
											   boolean allowsNull,
											   boolean isGraphicalReadOnly,
											   MoFilter filter,
											   boolean resetContentOnSelection,
											   MoStringifier linkMoStringifier) {
		// A non-null result means the field's variable links to a list of values; otherwise the
		// parent builds the usual editor with the given options.
		JComponent lovEditor = getLOV(field);
		if (lovEditor != null) {
			return lovEditor;
		}
		return super.createEditorComponent(field, allowsNull, isGraphicalReadOnly, filter, resetContentOnSelection, linkMoStringifier);
	}

	private ManagedObject getVariableMo(ManagedObject templateMo, final Field field) {
		// Keeps the variables that belong to the selected template (TEMPLATE_ID equal to the
		// template's ID) and whose NAME equals the field name, so each prompt field is matched to
		// a variable by name.
		List<ManagedObject> templateVariableList = moSet.getAll(RepTemplateVariableType.INSTANCE,
				(ManagedObject variableMo) -> variableMo.get(RepTemplateVariableType.TEMPLATE_ID).equals(templateMo.get(RepTemplateType.ID)) &&
						variableMo.get(RepTemplateVariableType.NAME).equals(field.getName()));
		// Two or more matches mean the template defines the same variable name twice, and this is
		// raised as an InvalidCodeException rather than picking one of them.
		if (templateVariableList.size() > 1) {
			throw new InvalidCodeException("Internal error");
		}
		return templateVariableList.get(0);
	}

	private JComponent getLOV(final Field field) {
		ManagedObject templateMo = selectionHandler.getLastSelectedMo(RepTemplateType.INSTANCE);
		ManagedObject variableMo = getVariableMo(templateMo, field);
		// Follows the variable's LIST_OF_VALUE_ID link to its target object in moSet; when there
		// is no target the field gets a normal editor.
		ManagedObject lovMo = MoLinkUtils.findTargetMo(variableMo, RepTemplateVariableType.LIST_OF_VALUE_ID, moSet);
		if (lovMo == null) {
			return null;
		}

		JMoFilterableCombo lovCombo = lovHelper.getReporterLovCombo(lovMo, promptObjectType, field, moSet, selectionHandler);
		// Pairs the field name with the list of values, its combo and the helper, so each entry
		// returned by getLovInfos can be traced back to its field.
		lovInfos.add(new LOVInfo(field.getName(), lovMo, lovCombo, lovHelper));
		return lovCombo;
	}

	/**
	 * Returns the internal list itself, so a caller holding it also sees entries added by editors
	 * created later.
	 */
	public List<LOVInfo> getLovInfos() {
		return lovInfos;
	}

	/**
	 * Description handler.
	 */
	private static class PromptDescriptorHandler implements MoDescriptionHandler {

		/**
		 * Every method except getName(Field) forwards to this handler unchanged.
		 */
		private final MoDescriptionHandler handler;

		private final MoSet moSet;

		private final ObjectType promptObjectType;

		private PromptDescriptorHandler(MoDescriptionHandler handler, final MoSet moSet, final ObjectType promptObjectType) {
			this.handler = handler;
			this.moSet = moSet;
			this.promptObjectType = promptObjectType;
		}

		@Override
		public String getName(ObjectType type) {
			return handler.getName(type);
		}

		@Override
		public String getName(Field field) {
			// Only fields of the prompt object type are renamed; such a field carries its template
			// variable as additional data under ASSOCIATED_MO.
			if (Objects.equals(field.getObjectType(), promptObjectType)) {
				ManagedObject additionalData = ReporterObjectTypeExtractor.ASSOCIATED_MO.getAdditionalData(field);
				// Looks up the variable's localized row by the variable ID and the current
				// locale's language code, so a locale with language "fr" finds the name stored for
				// French, if there is one.
				ManagedObject mo = moSet.findMo(KeyBuilder.init(RepTemplateVariableLgType.INSTANCE)
						.set(RepTemplateVariableLgType.ID, additionalData.get(RepTemplateVariableType.ID))
						.set(RepTemplateVariableLgType.LANGUAGE_ISO_CODE, moSet.getCurrentLocale().getLanguage())
						.getKey());

				// Without a row for that language, the variable's own NAME is shown.
				if (mo == null) {
					return additionalData.get(RepTemplateVariableType.NAME);
				} else {
					return mo.get(RepTemplateVariableLgType.NAME);
				}
			} else {
				return handler.getName(field);
			}
		}

		@Override
		public String getDescription(Field field) {
			return handler.getDescription(field);
		}

		@Override
		public String getName(String key) {
			return handler.getName(key);
		}

		@Override
		public MoStringifier getTooltipStringifier(ObjectType type) {
			return handler.getTooltipStringifier(type);
		}

		@Override
		public MoStringifier getTooltipStringifier(Field field) {
			return handler.getTooltipStringifier(field);
		}

		@Override
		public MoStringifier getStringifier(ObjectType type) {
			return handler.getStringifier(type);
		}

		@Override
		public MoStringifier getStringifier(Field field) {
			return handler.getStringifier(field);
		}

		@Override
		public MoStringifier getStringifier(LinkField[] fields,
											Field distantField) {
			return handler.getStringifier(fields, distantField);
		}

		@Override
		public MoStringifier getStringifier(Field sourceKeyField, Field targetKeyField,
											Field distantField) {
			return handler.getStringifier(sourceKeyField, targetKeyField, distantField);
		}

		@Override
		public MoComparableProvider getComparableProvider(Field field) {
			return handler.getComparableProvider(field);
		}

		@Override
		public MoComparableProvider getComparableProvider(ObjectType type) {
			return handler.getComparableProvider(type);
		}

		@Override
		public MoComparableProvider getComparableProvider(MoStringifier stringifier) {
			return handler.getComparableProvider(stringifier);
		}
	}
}
