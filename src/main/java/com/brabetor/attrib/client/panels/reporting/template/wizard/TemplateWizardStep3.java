/*
 * Turns the document chosen in step 2 into template content and lets the user finish. loadData
 * reads the template type id and EXT_NAME from the last selected template MO and asks the
 * DocumentProvider for the document's details. It then creates one variable MO per variable and
 * one page MO per report in the shared MoSet, each linked to the template id. The table edits the
 * field type and list of values of visible variables; checkData runs the cascading list-of-values
 * check, and end stores the template key in the wizard context.
 */
package com.brabetor.attrib.client.panels.reporting.template.wizard;

import com.brabetor.attrib.client.panels.reporting.lov.LOVHelper;
import com.brabetor.attrib.client.panels.reporting.template.DocumentProvider;
import com.brabetor.attrib.client.panels.reporting.template.editor.LOVSelectionEditor;
import com.brabetor.attrib.client.panels.reporting.template.editor.VariableTypeEditor;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.wizard.AbstractJMoWizardInternalPanel;
import com.brabetor.gui.mo.wizard.JMoWizardContext;
import com.brabetor.gui.mo.wizard.WizardStep;
import com.brabetor.interfaces.reporting.types.TemplateFullInformation;
import com.brabetor.interfaces.reporting.types.Variable;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.reporting.template.RepTemplatePageType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;
import com.brabetor.metamodel.reporting.template.TPromptTypeType;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.List;

import javax.swing.JScrollPane;

/**
 * Step 3 of the template creation wizard: the variables read from the
 * selected document are shown with their field type and list of values,
 * and the document's reports are added as template pages.
 */
public class TemplateWizardStep3 extends AbstractJMoWizardInternalPanel implements MoSelectionListener {
	/**
	 * Set in createLayout and shared by the LOV editor and checkData, so checkData depends on
	 * createLayout having run.
	 */
	private LOVHelper lovHelper;

	private TemplateWizardStep3(final JMoWizardContext context) {
		super(context);
		createLayout();
	}

	@Override
	public AbstractJMoWizardInternalPanel next() {
		// No step follows; isNextVisible returns false and fireChanges keeps Next disabled.
		return null;
	}

	/**
	 * Stores the key of the selected template MO in the wizard context.
	 */
	@Override
	public void end() {
		// commit returns true here, and its result is not used.
		commit();
		TemplateWizardContext context = (TemplateWizardContext) getContext();
		// This is the same template MO that loadData linked the variables and pages to.
		context.setTemplateMokey(context.getSelectionHandler().getLastSelectedMo(RepTemplateType.INSTANCE).getKey());
	}

	@Override
	public boolean checkData() {
		// Checks the cascading list-of-values choices stored in LIST_OF_VALUE_ID on the variable
		// MOs through lovHelper.
		return lovHelper.checkCascadingLovs(getContext().getMoSet(), RepTemplateVariableType.LIST_OF_VALUE_ID, getContext().getDescriptionHandler(), this);
	}

	@Override
	public boolean isNextVisible() {
		return false;
	}

	@Override
	public boolean isEndVisible() {
		return true;
	}	
	
	@Override
	public void requestNavigationInfo() {
		fireChanges();
	}

	@Override
	public WizardStep getStep() {
		return STEP_3;
	}
	
	public static final WizardStep STEP_3 = new WizardStep() {
		@Override
		public String getStepName() {
			return GUIResource.getGuiString("template.wizard.variableCreation");
		}

		@Override
		public AbstractJMoWizardInternalPanel create(final JMoWizardContext context) {
			return new TemplateWizardStep3(context);
	}		
	};	
	
	@Override
	protected void createLayout() {
		MoSelectionHandler selectionHandler = getContext().getSelectionHandler();
		lovHelper = LOVHelper.initForTemplate(getContext().getMoAccess(), getContext().getMoSet());
		MoDescriptionHandler descriptionHandler = getContext().getDescriptionHandler();
		JMoTableBuilder moTableBuilder = JMoTableBuilder.init(RepTemplateVariableType.INSTANCE, getContext().getMoSet(), selectionHandler, descriptionHandler, MoStatusProvider.NULL, false);
		// Only FIELD_TYPE_ID and LIST_OF_VALUE_ID are editable; NAME is shown read-only.
		moTableBuilder.sortOnNextColumn().addColumn(RepTemplateVariableType.NAME)
		 						.addEditableColumn(RepTemplateVariableType.FIELD_TYPE_ID, new VariableTypeEditor())
		 						.addEditableColumn(RepTemplateVariableType.LIST_OF_VALUE_ID, new LOVSelectionEditor(descriptionHandler, selectionHandler, getContext().getMoSet(), lovHelper));

		JMoTable table = moTableBuilder.getTable();
		table.setRowHeight(24);
		// Only variables whose HIDDEN flag is FALSE are shown; hidden ones still exist in the
		// MoSet with their default values.
		table.setFilter(new MoFieldFilter(RepTemplateVariableType.HIDDEN, Boolean.FALSE));
						
		// Layout
		add(new JScrollPane(table),
					new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
																						new Insets(5,5,5,5), 0, 0));
	}
	
	/**
	 * Expects step 2 to have written the document's path into EXT_NAME, which is passed as the
	 * document name to getDetails.
	 */
	protected void loadData() {
		// update attached MoSet
		try {
			GUIUtils.busyOn(this);
			ManagedObject templateMo = getContext().getSelectionHandler().getLastSelectedMo(RepTemplateType.INSTANCE);
			Integer templateTypeId = templateMo.get(RepTemplateType.TEMPLATE_TYPE_ID);
			String documentName = templateMo.get(RepTemplateType.EXT_NAME);
			DocumentProvider documentProvider = ((TemplateWizardContext) getContext()).getDocumentProvider();
			TemplateFullInformation details = documentProvider.getDetails(templateTypeId, documentName);
			List<Variable> variables = details.getVariables();

			// add all found variable in MoSet
			MoSet moSet = getContext().getMoSet();
			for (Variable var : variables) {
				// Each variable gets its own id from MoAccess, one getNextId call per variable.
				Key key = KeyBuilder.createSingle(RepTemplateVariableType.INSTANCE, getContext().getMoAccess().getNextId(RepTemplateVariableType.INSTANCE, 1));
				moSet.create(key);
				moSet.update(key, RepTemplateVariableType.FIELD_TYPE_ID, var.getFieldTypeId());
				moSet.update(key, RepTemplateVariableType.NAME, var.getVariableName());
				// New variables start with the undefined prompt type and no list of values; the
				// user assigns an LOV in the table.
				moSet.update(key, RepTemplateVariableType.PROMPT_TYPE_ID, TPromptTypeType.MO_UNDEFINED.get(TPromptTypeType.ID));
				moSet.update(key, RepTemplateVariableType.TEMPLATE_ID, templateMo.get(RepTemplateType.ID));
				moSet.update(key, RepTemplateVariableType.LIST_OF_VALUE_ID, null);
				moSet.update(key, RepTemplateVariableType.HIDDEN, var.isHidden());
				moSet.update(key, RepTemplateVariableType.DEFAULT_VALUE, var.getDefaultValue());
			}
			// add all found reports
			for (String report : details.getReports()) {
				// Each report name becomes a template page tied to the same template id, with its
				// own id from MoAccess.
				Key key = KeyBuilder.createSingle(RepTemplatePageType.INSTANCE, getContext().getMoAccess().getNextId(RepTemplatePageType.INSTANCE, 1));
				moSet.create(key);
				moSet.update(key, RepTemplatePageType.NAME, report);
				moSet.update(key, RepTemplatePageType.TEMPLATE_ID, templateMo.get(RepTemplateType.ID));
			}
		} catch (Exception e) {
			MessageParamStringifier messageParamStringifier = ClientSideMessageParamStringifier.get(getContext().getMoSet(), getContext().getDescriptionHandler(), BrabetorObjectTypeProvider.get(), getContext().getMoAccess().getLocale());
			// Unlike step 2, the failure is only shown in a dialog and not logged; busyOff still
			// runs in finally.
			Message message = Message.error("msg.reportGenerator.unableToRetrieveDocumentDetails");
			MessageDialog.showMessageDialog(this, message.format(messageParamStringifier));
		}	finally {
			GUIUtils.busyOff(this);
		}
	}

	public boolean isModified() {
		return false;
	}

	public boolean commit() {
		return true;
	}
	
	private void fireChanges() {
		// Next stays disabled and End stays enabled whatever is selected; both selection callbacks
		// only reapply this.
		getNavigation().setNextAllowed(false);
		getNavigation().setEndAllowed(true);
	}	

	public void moSelected(ManagedObject mo) {
		fireChanges();
	}

	public void mosSelected(ManagedObject[] mos) {
		fireChanges();
	}
	
}
