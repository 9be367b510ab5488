/*
 * Edits the prompts of a data-extract template in a table backed by the shared MoSet from the
 * panel context. The constructor validates LOV ids and default values, registers a change listener
 * on prompt objects, then builds the table and its toolbars. The listener keeps dependent fields
 * consistent. Changing a prompt's LOV clears its default, refreshes its LOV code and resets
 * parent-LOV prompts; toggling multi-value clears the default and drops selected-field filters
 * that use the prompt. The plus button edits a new prompt in a private one-object MoSet and copies
 * it in only once its name is unique. The minus button refuses to delete a prompt a filter still
 * references, and renumbers orders after a deletion.
 */
package com.brabetor.client.dataextract.prompt;

import com.brabetor.attrib.client.panels.reporting.lov.LOVHelper;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dataextract.DETemplate;
import com.brabetor.client.dialogs.ConfirmationDeletion;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.utils.order.UpDownManager;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.checks.ReportMessage;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.resources.MessageResource;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.dataextract.model.DataType;
import com.brabetor.interfaces.dataextract.model.filters.AvailableFilterTypes;
import com.brabetor.interfaces.dataextract.model.filters.FilterType;
import com.brabetor.interfaces.dataextract.model.filters.OperandType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatSelectedFieldType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxPromptType;
import com.brabetor.metamodel.dataextract.DETemplateType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class DEPromptsPanel extends JPanel {
	/**
	 * Prefix for generated prompt names; getGeneratedName appends a number, giving names such as
	 * parameter3.
	 */
	private static final String PROMPT_NAME = "parameter";

	private final MoSet moSet;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	private final AvailableFilterTypes availableFilterTypes;
	/**
	 * Cached highest numeric suffix of generated names: zero or less means not yet scanned.
	 * getGeneratedName increments it, and a cancelled creation dialog decrements it again.
	 */
	private int maxPromptIndex;
	private final boolean rightReadOnly;
	private final LOVHelper lovHelper;
	private final DETemplate deModel;
	private final MoPanelContext panelContext;
	/**
	 * Assigned in createLayout, which the constructor calls, so refreshTab can use it once
	 * construction is done.
	 */
	private JMoTable promptsTable;

	public DEPromptsPanel(DETemplate deModel, AvailableFilterTypes availableFilterTypes, boolean rightReadOnly, MoPanelContext panelContext) {
		this.deModel = deModel;
		this.panelContext = panelContext;

		this.moSet = this.panelContext.getMoSet();
		this.selectionHandler = this.panelContext.getSelectionHandler();
		this.descriptionHandler = this.panelContext.getDescriptionHandler();
		// The helper is seeded with the prompt default values currently found in the MoSet.
		lovHelper = LOVHelper.initForTemplate(this.panelContext.getMoAccess(), moSet, DEGfxPromptType.findDefaultValues(this.moSet));
		this.availableFilterTypes = availableFilterTypes;
		this.rightReadOnly = rightReadOnly;
		
		// Runs before initListener, so the prompt update listener is not yet registered while this
		// check runs.
		DEPromptUtils.checkLOVIdAndDefaultValues(moSet, lovHelper, this);

		initListener();
		createLayout();

		setName("promptsPanel");
	}

	public void refreshTab() {
		promptsTable.refresh();
	}

	private void createLayout() {
		setLayout(new BorderLayout());

		// Besides the DEFAULT_VALUE target, the editor receives the fields holding the prompt's
		// type, LOV and multi-value flag.
		PromptValueEditor defaultValueEditor =
				new PromptValueEditor(DEGfxPromptType.TYPE_ID, DEGfxPromptType.LIST_OF_VALUE_ID,	
						DEGfxPromptType.IS_MULTI_VALUES, DEGfxPromptType.DEFAULT_VALUE, lovHelper, selectionHandler, moSet, descriptionHandler);

		// Attached through addCurrentColumnMoFilter to the prompt-type, LOV and multi-value
		// columns.
		MoFilter userDefinedMoFilter = DEGfxPromptType.getUserDefinedPromptMoFilter();

		// Read once at layout time. A row is editable only when its FORMAT_ID equals this value;
		// Objects.equals makes two nulls match.
		Integer currentFormatID = deModel.getCurrentFormatMo().get(DETemplateType.ID);

		// sortOnNextColumn applies to the ORDER column added next. DEFAULT_VALUE has sorting
		// disabled.
		promptsTable = JMoTableBuilder
				.init(DEGfxPromptType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, rightReadOnly)
				.sortOnNextColumn()
				.addColumn(DEGfxPromptType.ORDER).setCurrentColumnAlign(JLabel.CENTER)
				.setEditableRowFilter(mo -> Objects.equals(currentFormatID, mo.get(DEGfxPromptType.FORMAT_ID)))
				.addColumn(descriptionHandler.getName(DEGfxPromptType.NAME), DEPromptUtils::getDisplayName)
				.addColumn(descriptionHandler.getName(DEGfxPromptType.TYPE_ID), (mo, set) -> ATRResource.getString(mo.get(DEGfxPromptType.TYPE_ID).getName()))
				.addEditableColumn(DEGfxPromptType.PROMPT_TYPE_ID).addCurrentColumnMoFilter(userDefinedMoFilter)
				.addEditableColumn(DEGfxPromptType.LIST_OF_VALUE_ID, new LovEditor()).addCurrentColumnMoFilter(userDefinedMoFilter)
				.addContainmentColumn(descriptionHandler.getName(DEGfxPromptType.IS_MULTI_VALUES), new MoContainer() {
					@Override
					public boolean isDisplayed(ManagedObject mo) {
						// The multi-value checkbox is hidden for prompts without an LOV.
						Integer lovId = mo.get(DEGfxPromptType.LIST_OF_VALUE_ID);
						if (lovId == null) {
							return false;
						}

						ManagedObject lovMo = MoLinkUtils.findTargetMo(mo, DEGfxPromptType.LIST_OF_VALUE_ID, moSet);
						// When this prompt's LOV P is a parent and another prompt uses a different
						// LOV C that P is a parent of, the checkbox is hidden. The listener's LOV
						// branch resets the same parent prompt to single-valued.
						if (lovHelper.isParent(lovMo)) {
							MoList otherPromptMosWithLov = moSet.getAll(DEGfxPromptType.INSTANCE,
									new AndFilter(
											new IsNotNullFilter(DEGfxPromptType.LIST_OF_VALUE_ID),
											new NotFilter(new MoFieldFilter(DEGfxPromptType.LIST_OF_VALUE_ID, lovId))));
							for (ManagedObject promptWithLov : otherPromptMosWithLov) {

								ManagedObject otherLov = MoLinkUtils.findTargetMo(promptWithLov, DEGfxPromptType.LIST_OF_VALUE_ID, moSet);
								if (lovHelper.isParentOf(lovMo, otherLov)) {
									return false;
								}
							}
						}
						return true;
					}

					@Override
					public boolean isEnabled(ManagedObject mo) {
						// Editability follows visibility, so a hidden checkbox can never be
						// toggled.
						return isDisplayed(mo);
					}

					@Override
					public boolean contains(ManagedObject mo) {
						// A null flag counts as unchecked.
						return Boolean.TRUE.equals(mo.get(DEGfxPromptType.IS_MULTI_VALUES));
					}

					@Override
					public void add(ManagedObject mo) {
						// Writing through moSet.update fires the IS_MULTI_VALUES branch of the
						// listener, which clears the default value and dependent filters.
						moSet.update(mo.getKey(), DEGfxPromptType.IS_MULTI_VALUES, true);
					}

					@Override
					public void remove(ManagedObject mo) {
						moSet.update(mo.getKey(), DEGfxPromptType.IS_MULTI_VALUES, false);
					}

					@Override
					public List<ManagedObject> getMos() {
						// An empty list is returned: the column's state is read from the flag
						// through contains, not from a list of objects.
						return Collections.emptyList();
					}
				}).addCurrentColumnMoFilter(userDefinedMoFilter)
				.addEditableColumn(DEGfxPromptType.DEFAULT_VALUE, defaultValueEditor).disableSort().getTable();

		// Pins column 0, the ORDER column, to a width of 45.
		TableUtils.fixSizeColumn(promptsTable, 0, 45);

		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, rightReadOnly);

		JToolBar toolbar = new JToolBar();
		// Toolbar order is plus, minus, then up and down.
		createPlusAndMinusToolbar(editorFactory, toolbar);
		createUpDownToolbar(editorFactory, toolbar);

		add(toolbar, BorderLayout.NORTH);
		add(new JScrollPane(promptsTable), BorderLayout.CENTER);
	}


	private void initListener() {
		// Fires on every field update of any prompt object; only the LOV and multi-value fields
		// trigger work.
		moSet.addUpdateChangeListener(DEGfxPromptType.INSTANCE, (promptMo, field, value) -> {
			if (DEGfxPromptType.LIST_OF_VALUE_ID.equals(field)) {
				// Cleaning for lov change
				moSet.update(promptMo.getKey(), DEGfxPromptType.DEFAULT_VALUE, null);

				// lovMo is only dereferenced below when the new value is non-null.
				ManagedObject lovMo = MoLinkUtils.findTargetMo(promptMo, DEGfxPromptType.LIST_OF_VALUE_ID, moSet);
				
				
				String listOfValueCode = null;
				if(value != null) {
					listOfValueCode = lovMo.get(RepListOfValueType.CODE);
				}

				moSet.update(promptMo.getKey(), DEGfxPromptType.LIST_OF_VALUE_CODE, listOfValueCode);

				// Checking that others prompts using a lov are in incompatibility hierarchical relation with current prompt
				MoList otherPromptMosWithLov = moSet.getAll(DEGfxPromptType.INSTANCE,
						new AndFilter(
								new IsNotNullFilter(DEGfxPromptType.LIST_OF_VALUE_ID),
								new NotFilter(new MoFieldFilter(DEGfxPromptType.LIST_OF_VALUE_ID, value))));

				for (ManagedObject promptWithLov : otherPromptMosWithLov) {
					ManagedObject otherLov = MoLinkUtils.findTargetMo(promptWithLov, DEGfxPromptType.LIST_OF_VALUE_ID, moSet);
					// If another prompt's LOV is a parent of the new LOV, that parent prompt loses
					// multi-value and its default. For example, a prompt on parent LOV P becomes
					// single-valued when this prompt picks child LOV C.
					if (lovHelper.isParentOf(otherLov, lovMo)) {
						// Cleaning prompt multi-value
						moSet.update(promptWithLov.getKey(), DEGfxPromptType.IS_MULTI_VALUES, false);
						moSet.update(promptWithLov.getKey(), DEGfxPromptType.DEFAULT_VALUE, null);
					}
				}
			} else if (DEGfxPromptType.IS_MULTI_VALUES.equals(field)) {
				// Cleaning for multi-value filters
				moSet.update(promptMo.getKey(), DEGfxPromptType.DEFAULT_VALUE, null);
				// Update selected fields filters
				MoList selectedFieldMos = moSet.getAll(DEGfxFormatSelectedFieldType.INSTANCE);
				// All prompt and field names are passed to the filter parser so it can resolve
				// operand references.
				Set<String> promptNames = moSet.getAll(DEGfxPromptType.INSTANCE).getUniqueValues(DEGfxPromptType.NAME);
				Set<String> fieldNames = selectedFieldMos.getUniqueValues(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME);

				for (ManagedObject selectedFieldMo : selectedFieldMos) {
					String xmlFilter = selectedFieldMo.get(DEGfxFormatSelectedFieldType.FILTER);
					// The filter XML is parsed, and the filter is dropped only when one of its
					// operands uses the prompt.
					if (isPromptUsedInFilter(xmlFilter, selectedFieldMo.get(DEGfxFormatSelectedFieldType.TYPE_ID),
							promptMo.get(DEGfxPromptType.NAME), promptNames, fieldNames)) {
						// The whole filter is removed, not only the operand that uses the prompt.
						moSet.update(selectedFieldMo.getKey(), DEGfxFormatSelectedFieldType.FILTER, null);
					}
				}
			}
		});
	}

	/**
	 * Parses the filter XML into a filter object and checks whether any operand's prompt field
	 * equals promptName. A null or empty filter string gives false without parsing.
	 */
	private boolean isPromptUsedInFilter(String xmlFilter, DataType dataType, String promptName, Set<String> promptNames, Set<String> fieldNames) {
		if (StringUtils.isEmptyString(xmlFilter))
			return false;
		ManagedObject filterMo = availableFilterTypes.getValuatedFilter(xmlFilter, dataType, promptNames, fieldNames);
		FilterType filterType = availableFilterTypes.getFilterFor(filterMo);
		for (OperandType operandType : filterType.getOperandTypes()) {
			if (StringUtils.equals(filterMo.get(filterType.getPromptField(operandType)), promptName))
				return true;
		}
		return false;
	}

	private void createPlusAndMinusToolbar(JMoEditorFactory factory, JToolBar toolbar) {
		// The plus button is bound to the format type so MoPlusFunctor receives the selected
		// format. The minus button is bound to the prompt type, and its functor is wrapped in a
		// deletion confirmation.
		JMoButton plusBtn = factory.getJMoButton(JMoButtonBuilder
				.initWithObjectType(DEGfxFormatType.INSTANCE)
				.withSelectionHandler(selectionHandler)
				.withActionFunctor(new MoPlusFunctor())
				.withIcon(IconsResource.getImageIcon("filter.plus"))
				.withName("plus")
				.withTooltip(ATRResource.getString("deformat.prompts.plus")));
		JMoButton minusBtn = factory.getJMoButton(JMoButtonBuilder
				.initWithObjectType(DEGfxPromptType.INSTANCE)
				.withSelectionHandler(selectionHandler)
				.withActionFunctor(new ConfirmationDeletion(new MoMinusFunctor(), this, descriptionHandler))
				.withIcon(IconsResource.getImageIcon("filter.less"))
				.withName("minus")
				.withTooltip(ATRResource.getString("deformat.prompts.minus")));
		// The minus button's state is tied to DEGfxPromptType.isUserDefinedPrompt for the selected
		// prompt.
		minusBtn.setUpdateFunctor(DEGfxPromptType::isUserDefinedPrompt);

		toolbar.add(plusBtn);
		toolbar.add(minusBtn);
	}

	private void createUpDownToolbar(JMoEditorFactory factory, JToolBar toolbar) {
		// Up and down buttons reorder the prompts through the ORDER field, passing 1 and
		// MoFilter.ALL to the manager.
		UpDownManager upDownManager = new UpDownManager(DEGfxPromptType.ORDER, factory, 1, panelContext, MoFilter.ALL);
		
		toolbar.add(upDownManager.createUpButton());
		toolbar.add(upDownManager.createDownButton());
	}

	/**
	 * The first call scans the names, and later calls only increment the cache. For example, names
	 * parameter2, parameter7 and total give a maximum of 7, so parameter8 is returned, then
	 * parameter9 on the next call. With no match, the first name is parameter1.
	 */
	private String getGeneratedName() {
		if (maxPromptIndex <= 0) {
			// Determine the generated name, we look for the greater number
			MoList all = moSet.getAll(DEGfxPromptType.INSTANCE);

			for(ManagedObject promptMo : all){
				String name = promptMo.get(DEGfxPromptType.NAME);
				if(name != null && name.startsWith(PROMPT_NAME) && maxPromptIndex < getIndice(name)){
					maxPromptIndex =  getIndice(name);
				}
			}
		}
		
		// Compute an unused name
		maxPromptIndex++;
		
		return PROMPT_NAME + maxPromptIndex;
	}

	private void removePrompt(ManagedObject promptMo) {
		// Every selected field's filter is parsed before deletion; the first operand naming this
		// prompt shows an error and returns without deleting.
		MoList gfxFieldMos = moSet.getAll(DEGfxFormatSelectedFieldType.INSTANCE);
		Set<String> promptNames = moSet.getAll(DEGfxPromptType.INSTANCE).getUniqueValues(DEGfxPromptType.NAME);
		Set<String> fieldNames = gfxFieldMos.getUniqueValues(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME);

		for (ManagedObject gfxFieldMo : gfxFieldMos) {
			String xmlFilter = gfxFieldMo.get(DEGfxFormatSelectedFieldType.FILTER);
			DataType dataType = gfxFieldMo.get(DEGfxFormatSelectedFieldType.TYPE_ID);
			if (StringUtils.isEmptyString(xmlFilter))
				continue;

			ManagedObject filterMo = availableFilterTypes.getValuatedFilter(xmlFilter, dataType, promptNames, fieldNames);
			FilterType filterType = availableFilterTypes.getFilterFor(filterMo);
			for (OperandType operandType : filterType.getOperandTypes()) {
				StringField promptField = filterType.getPromptField(operandType);
				String usedPromptName = filterMo.get(promptField);
				if (StringUtils.equals(usedPromptName, promptMo.get(DEGfxPromptType.NAME))) {
					MessageDialog.showMessageErrorDialog(this, ATRResource.getString("error"),
							MessageResource.getString("msg.data.extract.prompt.used"));
					return;
				}
			}
		}

		// Orders are renumbered after the delete so the removed prompt leaves no gap.
		moSet.delete(promptMo.getKey());

		//Update orders
		updatePromptOrders();
	}

	/**
	 * Renumbers every prompt in the MoSet as 1..n following its current ORDER. For example, orders
	 * 1, 3, 4 become 1, 2, 3.
	 */
	private void updatePromptOrders() {
		MoList promptMos = moSet.getAll(DEGfxPromptType.INSTANCE);
		
		MoList sortedPromptsByOrder = promptMos.sort(MoSorter.MoSorterWithField.initWithField(DEGfxPromptType.ORDER));
		
		int i = 1;
		for (ManagedObject mo: sortedPromptsByOrder) {
			moSet.update(mo.getKey(), DEGfxPromptType.ORDER, i);
			i++;
		}
	}

	private int getIndice(String promptName) {
		// Takes the trailing digits after at least one non-digit. parameter12 gives 12, while
		// param and 12 give 0. A suffix beyond int range makes parseInt throw
		// NumberFormatException.
		Pattern lastIntPattern = Pattern.compile("[^0-9]+([0-9]+)$");
		int lastNumberInt = 0;

		Matcher matcher = lastIntPattern.matcher(promptName);

		if (matcher.find()) {
		    String someNumberStr = matcher.group(1);
		    lastNumberInt = Integer.parseInt(someNumberStr);
		}

		return lastNumberInt;
	}

	/**
	 * Edits a candidate prompt in its own one-object MoSet with its own selection handler. Edits
	 * stay out of the shared MoSet until MoPlusFunctor copies the name and type across.
	 */
	private static class CreationPanel extends JPanel {
		private final MoSet localMoSet;
		private final MoSelectionHandler selectionHandler = new MoSelectionHandler();
		private final Key fakePromptKey = KeyBuilder.createSingle(DEGfxPromptType.INSTANCE, 1);
		private final AlertLabel alertLabel = new AlertLabel();

		private CreationPanel(MoDescriptionHandler descriptionHandler, String generatedName) {
			super(new BorderLayout());

			// New prompts start as STRING, the only type for which LovEditor offers an LOV.
			DataType initialType = DataType.STRING;
			ManagedObject fakePromptMo = ManagedObjectBuilder.init(DEGfxPromptType.INSTANCE, fakePromptKey)
					.set(DEGfxPromptType.NAME, generatedName)
					.set(DEGfxPromptType.TYPE_ID, initialType)
					.getMo();
			localMoSet = MoSetBuilder.init().add(fakePromptMo).getMoSet();

			JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, selectionHandler, descriptionHandler, false);

			DataType values[] = DataType.values();
			Arrays.sort(values, Comparator.comparing(DataType::getName));

			JPanel filledPanel = GUIGridPanelBuilder.init()
					.add(editorFactory, DEGfxPromptType.NAME)
					.newRow()
					.add(descriptionHandler.getName(DEGfxPromptType.TYPE_ID), editorFactory.getEditor(DEGfxPromptType.TYPE_ID, false))
					.getFilledPanel();
			// Selecting the candidate binds the name and type editors to it.
			selectionHandler.forceSelect(localMoSet.getMo(fakePromptKey));
			add(filledPanel, BorderLayout.CENTER);
			add(alertLabel, BorderLayout.SOUTH);
		}

		private String getPromptName() {
			return localMoSet.getMo(fakePromptKey).get(DEGfxPromptType.NAME);
		}

		private DataType getTypeId() {
			return localMoSet.getMo(fakePromptKey).get(DEGfxPromptType.TYPE_ID);
		}

		/**
		 * Called when the chosen name already exists; the dialog stays open for another attempt.
		 */
		void showMessage() {
			alertLabel.error(MessageResource.getString("msg.data.extract.prompt.unicity"));
		}
	}

	private class MoMinusFunctor implements MoFunctor {
		@Override
		public void accept(ManagedObject promptMo) {
			removePrompt(promptMo);
		}
	}

	private class MoPlusFunctor implements MoFunctor {
		@Override
		public void accept(ManagedObject formatMo) {
			// Loops until the name is unique. OK with a duplicate name shows the error and reopens
			// the dialog. Cancel or closing the dialog returns the generated number by
			// decrementing maxPromptIndex, and exits without creating anything.
			boolean isOk = false;
			CreationPanel creationPanel = new CreationPanel(descriptionHandler, getGeneratedName());
			creationPanel.setName("creationPanel");

			JOptionPane optionPane =  new JOptionPane(creationPanel, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
			JDialog dialog = optionPane.createDialog(DEPromptsPanel.this, ATRResource.getString("data.extract.prompt.creation.confirmation.dialog"));

			do {
				dialog.setVisible(true);
				Object returnValue = optionPane.getValue();
				// getValue yields the pressed option as an Integer, so only OK_OPTION passes this
				// comparison.
				if (new Integer(JOptionPane.OK_OPTION).equals(returnValue)) {
					// Uniqueness is checked against all prompts in the shared MoSet, whatever
					// their format.
					MoList promptMos = moSet.find(DEGfxPromptType.INSTANCE, DEGfxPromptType.NAME, creationPanel.getPromptName());

					if (promptMos.isEmpty()) {
						isOk = true;
					} else {
						creationPanel.showMessage();
					}
				} else {
					maxPromptIndex--;
					break;
				}
			} while (!isOk);
			dialog.dispose();

			if (isOk) {
				// ID and ORDER come from DEPromptUtils.getNextValue over existing prompts. The
				// object is created before its fields are set.
				Key key = KeyBuilder.createSingle(DEGfxPromptType.INSTANCE, 
						DEPromptUtils.getNextValue(DEGfxPromptType.INSTANCE, DEGfxPromptType.ID, moSet));

				moSet.create(key);

				moSet.update(key, DEGfxPromptType.NAME, creationPanel.getPromptName());
				moSet.update(key, DEGfxPromptType.TYPE_ID, creationPanel.getTypeId());
				moSet.update(key, DEGfxPromptType.ORDER, 
						DEPromptUtils.getNextValue(DEGfxPromptType.INSTANCE, DEGfxPromptType.ORDER, moSet));
				// FORMAT_ID is the selected format's id, so the row is editable only when that
				// format is the current one.
				moSet.update(key, DEGfxPromptType.FORMAT_ID, formatMo.get(DEGfxFormatType.ID));
			}
		}
	}

	/**
	 * Provides the LOV combo only for STRING prompts and validates the chosen LOV when the editor
	 * loses focus.
	 */
	private class LovEditor extends DefaultCellEditorProvider {
		private Component lovEditor;
		
		LovEditor() {
			super(DEGfxPromptType.LIST_OF_VALUE_ID);
		}

		@Override
		public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler, MoDescriptionHandler handler) {
			// Uses the panel's selection handler, not the isolated one passed in, to find the row
			// being edited.
			ManagedObject selectedPromptMo = selectionHandler.getLastSelectedMo(DEGfxPromptType.INSTANCE);

			if (selectedPromptMo != null &&
					selectedPromptMo.get(DEGfxPromptType.TYPE_ID) == DataType.STRING) {
				// Kept so focusLost can read the selected LOV. A non-STRING prompt gets a null
				// editor.
				lovEditor = super.getEditor(moSet, isolatedSelectionHandler, handler);
				return lovEditor;
			}

			return null;
		}

		@Override
		public void focusLost(FocusEvent e) {
			super.focusLost(e);
			
			// lovEditor keeps the last editor built for a STRING prompt and is treated as a
			// JMoComboBox.
			if(lovEditor != null) {
				@SuppressWarnings("unchecked")
				JMoComboBox specificEditor = (JMoComboBox) lovEditor;

				ManagedObject currentLovMo = (ManagedObject) specificEditor.getSelectedItem();
				// A non-null report from the LOV check is shown in a status table dialog over this
				// panel.
				ReportMessage reportMessage = lovHelper.checkLov(currentLovMo, DEGfxPromptType.LIST_OF_VALUE_ID, false, moSet);

				if (reportMessage != null) {
					JMoStatusTableDialog.init(moSet, Collections.singletonList(reportMessage), descriptionHandler, DEPromptsPanel.this).get().showDialog();
				}
			}
		}
	}
}
