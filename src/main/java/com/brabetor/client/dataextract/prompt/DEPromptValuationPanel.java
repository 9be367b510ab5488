package com.brabetor.client.dataextract.prompt;

import com.brabetor.attrib.client.panels.reporting.lov.LOVHelper;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.dataextract.model.DataType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxPromptType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxPromptValueType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 * Panel for the final valuation of the content of a list of prompts.
 */
public class DEPromptValuationPanel extends JPanel {

	private final MoSet moSet;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;

	private final LOVHelper lovHelper;

	private JMoTable parameterValueTable;

	/**
	 * Initializes a valuation panel for dashboard run window.
	 */
	public static DEPromptValuationPanel initForRunPanel(final MoAccess moAccess, final MoSet moSet,
			final MoDescriptionHandler descriptionHandler, final Component parentComponent) {
		// The default values of all prompts are handed to the helper up front, before the prompts'
		// lists of values are checked.
		final LOVHelper lovHelper = LOVHelper.initForTemplate(moAccess, moSet,
				DEGfxPromptType.findDefaultValues(moSet));
		// if a list of values is deleted, it can be null for a prompt. Check it and tell the user, so its List Of value can be set
		DEPromptUtils.checkLOVIdAndDefaultValues(moSet, lovHelper, parentComponent);
		return new DEPromptValuationPanel(moSet, descriptionHandler, lovHelper);
	}

	/**
	 * Initializes a valuation panel for dashboard edit window.
	 */
	public static DEPromptValuationPanel initForEditionPanel(final MoSet moSet, final MoDescriptionHandler descriptionHandler,
			final LOVHelper lovHelper) {
		return new DEPromptValuationPanel(moSet, descriptionHandler, lovHelper);
	}

	private DEPromptValuationPanel(final MoSet moSet, final MoDescriptionHandler descriptionHandler, final LOVHelper lovHelper) {
		this.moSet = moSet;
		this.selectionHandler = new MoSelectionHandler();
		this.descriptionHandler = descriptionHandler;
		this.lovHelper = lovHelper;

		// Default values must be loaded before the table is built, so its first display shows
		// them. Listeners are added last, so this loading does not trigger them.
		loadDefaultValues();
		createLayout();
		addListeners();

		setName("promptsValuationPanel");
	}

	/**
	 * Creates the layout.
	 */
	private void createLayout() {
		setLayout(new BorderLayout());
		setBorder(new TitledBorder(ATRResource.getString("data.extract.prompts")));
		final PromptValueEditor editorProvider = new PromptValueEditor(DEGfxPromptValueType.TYPE_ID,
				DEGfxPromptValueType.LIST_OF_VALUE_ID, DEGfxPromptValueType.IS_MULTI_VALUES, DEGfxPromptValueType.VALUE,
				lovHelper, selectionHandler, moSet, descriptionHandler);
		final JMoTableBuilder promtValueTableBuilder = JMoTableBuilder
				.init(DEGfxPromptValueType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, false)
				.sortOnNextColumn()
				.addColumn(DEGfxPromptValueType.ORDER).setCurrentColumnAlign(0)
				.addColumn(descriptionHandler.getName(DEGfxPromptValueType.NAME), DEPromptUtils::getDisplayName)
				.addEditableColumn(DEGfxPromptValueType.VALUE, editorProvider)
				.disableSort();
		parameterValueTable = promtValueTableBuilder.getTable();

		parameterValueTable.setName("promptsTable");
		// The order column, at index 0 because it is added first, is fixed at 45 pixels.
		TableUtils.fixSizeColumn(parameterValueTable, 0, 45); // for order
		add(new JScrollPane(parameterValueTable), BorderLayout.CENTER);
	}

	/**
	 * Adds listeners on the MoSet. They maintain the link between DEGfxPromptType and DEGfxPromptValueType.
	 */
	private void addListeners() {
		moSet.addDeletionChangeListener(DEGfxPromptType.INSTANCE, moKey -> {
			// If the prompt is deleted, the prompt value should be removed
			final ManagedObject promptMo = moSet.getMo(moKey);
			final ManagedObject promptValueMo = moSet.findMo(
					KeyBuilder.createSingle(DEGfxPromptValueType.INSTANCE, promptMo.get(DEGfxPromptType.ID)));
			if (promptValueMo != null) {
				moSet.delete(promptValueMo.getKey());
			}
		});

		moSet.addUpdateChangeListener(DEGfxPromptType.INSTANCE, (promptMo, field, value) -> {
			// If the prompt is updated, the prompt value should be updated as well
			final String promptName = promptMo.get(DEGfxPromptType.NAME);
			// Updates arriving before the prompt has a name are ignored, so no value object is
			// created for it yet.
			if (promptName == null) {
				return;
			}

			final ManagedObject promptValueMo = moSet.findMo(
					KeyBuilder.createSingle(DEGfxPromptValueType.INSTANCE, promptMo.get(DEGfxPromptType.ID)));
			// The prompt value is created lazily on the first update that has a name, which also
			// covers prompts added after the panel was built.
			if (promptValueMo == null) {
				createPromptValue(promptMo);
				return;
			}
			if (DEGfxPromptType.NAME.equals(field)) {
				moSet.update(promptValueMo.getKey(), DEGfxPromptValueType.NAME, (String) value);
			} else if (DEGfxPromptType.TYPE_ID.equals(field)) {
				moSet.update(promptValueMo.getKey(), DEGfxPromptValueType.TYPE_ID, (DataType) value);
			} else if (DEGfxPromptType.ORDER.equals(field)) {
				moSet.update(promptValueMo.getKey(), DEGfxPromptValueType.ORDER, (Integer) value);
			} else if (DEGfxPromptType.IS_MULTI_VALUES.equals(field)) {
				moSet.update(promptValueMo.getKey(), DEGfxPromptValueType.IS_MULTI_VALUES, (Boolean) value);
				// Switching between single and multi value changes the value's type between String
				// and String[], so the old value is cleared rather than left with the wrong type.
				moSet.update(promptValueMo.getKey(), DEGfxPromptValueType.VALUE, null);
			} else if (DEGfxPromptType.LIST_OF_VALUE_ID.equals(field)) {
				moSet.update(promptValueMo.getKey(), DEGfxPromptValueType.LIST_OF_VALUE_ID, (Integer) value);
				// A value picked from the old list of values may not be allowed by the new one, so
				// it is cleared.
				moSet.update(promptValueMo.getKey(), DEGfxPromptValueType.VALUE, null);
			} else if (DEGfxPromptType.DEFAULT_VALUE.equals(field)) {
				// A new default is copied only into a value that is still empty, so a value the
				// user has already entered is kept. For a multi-value list prompt an empty array
				// counts as empty.
				if (isValueNotSet(promptValueMo)) {
					moSet.update(promptValueMo.getKey(), DEGfxPromptValueType.VALUE, value);
				}
			}
		});
	}

	/**
	 * Should return true if the value of the given promptValueMo equals to something that is empty (like null or 0-length string)
	 */
	private boolean isValueNotSet(final ManagedObject promptValueMo) {
		if (promptValueMo == null) {
			return false;
		}
		final Object value = promptValueMo.get(DEGfxPromptValueType.VALUE);
		if (value == null) {
			return true;
		}
		// For a multi-value list prompt the value is a String[], and it is empty when it has no
		// elements. A value of any type other than String is empty only when it is null.
		if (promptValueMo.get(DEGfxPromptValueType.LIST_OF_VALUE_ID) != null
				&& Boolean.TRUE.equals(promptValueMo.get(DEGfxPromptValueType.IS_MULTI_VALUES))) {
			return ((String[]) value).length == 0;
		}
		if (DataType.STRING == promptValueMo.get(DEGfxPromptValueType.TYPE_ID)) {
			return StringUtils.isEmptyString((String) value);
		}
		return false;
	}

	/**
	 * Sets the default values from the params MoSet.
	 */
	private void loadDefaultValues() {
		// Every prompt is expected to already have its value object. Without one, findMo returns
		// null, isValueNotSet(null) returns false, and the prompt is skipped without error.
		final MoList moList = moSet.getAll(DEGfxPromptType.INSTANCE);
		for (final ManagedObject promptMo : moList) {
			final ManagedObject promptValueMo = moSet.findMo(
					KeyBuilder.createSingle(DEGfxPromptValueType.INSTANCE, promptMo.get(DEGfxPromptType.ID)));
			if (isValueNotSet(promptValueMo)) {
				final Object value = getDefaultValueIfValid(promptMo);
				moSet.update(promptValueMo.getKey(), DEGfxPromptValueType.VALUE, value);
			}
		}
	}

	/**
	 * If the default value of the promptMo is allowed by its current List Of Value, it is returned. In any other case null it is.
	 */
	private Object getDefaultValueIfValid(final ManagedObject promptMo) {
		final Object value = promptMo.get(DEGfxPromptType.DEFAULT_VALUE);
		if (value == null) {
			return null;
		}
		final Integer lovId = promptMo.get(DEGfxPromptType.LIST_OF_VALUE_ID);
		// Without a list of values there is nothing to check the default against, so it is
		// returned unchanged.
		if (lovId == null) {
			return value;
		}
		// Each default is checked against the list, and disallowed ones are dropped. For example,
		// defaults {"A","B","C"} with only "A" and "C" allowed give {"A","C"}. If none are
		// allowed, the result is an empty array, not null.
		if (Boolean.TRUE.equals(promptMo.get(DEGfxPromptType.IS_MULTI_VALUES))) {
			final String[] lovDefaultValues = (String[]) promptMo.get(DEGfxPromptType.DEFAULT_VALUE);
			final List<String> allowedDefaultValues = new ArrayList<>();
			for (final String lovDefaultValue : lovDefaultValues) {
				if (lovHelper.isAllowedValue(lovId, lovDefaultValue)) {
					allowedDefaultValues.add(lovDefaultValue);
				}
			}
			return allowedDefaultValues.toArray(new String[0]);
		} else {
			// When the prompt has a list of values and is single-value, the default is read as a
			// String. A default of any other type would fail this cast.
			final String lovValueIsAlwaysAString = (String) promptMo.get(DEGfxPromptType.DEFAULT_VALUE);
			if (!lovHelper.isAllowedValue(lovId, lovValueIsAlwaysAString)) {
				return null;
			} else {
				return value;
			}
		}
	}

	/**
	 * Creates a prompt value and will fill it from the given prompt.
	 */
	private void createPromptValue(final ManagedObject promptMo) {
		final Key key = KeyBuilder.createSingle(DEGfxPromptValueType.INSTANCE, promptMo.get(DEGfxPromptType.ID));
		moSet.create(key);
		moSet.update(key, DEGfxPromptValueType.NAME, promptMo.get(DEGfxPromptType.NAME));
		moSet.update(key, DEGfxPromptValueType.TYPE_ID, promptMo.get(DEGfxPromptType.TYPE_ID));
		moSet.update(key, DEGfxPromptValueType.LIST_OF_VALUE_ID, promptMo.get(DEGfxPromptType.LIST_OF_VALUE_ID));
		moSet.update(key, DEGfxPromptValueType.IS_MULTI_VALUES, promptMo.get(DEGfxPromptType.IS_MULTI_VALUES));
		moSet.update(key, DEGfxPromptValueType.ORDER, promptMo.get(DEGfxPromptType.ORDER));
		// The default is copied as-is, without the list-of-values check that loadDefaultValues
		// applies.
		moSet.update(key, DEGfxPromptValueType.VALUE, promptMo.get(DEGfxPromptType.DEFAULT_VALUE));
	}

	public void refreshTable() {
		parameterValueTable.refresh();
	}
}
