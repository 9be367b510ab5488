/*
 * First wizard step: it creates a new template MO with a fresh id in the shared MoSet, gives it
 * the default date format, and collects name, type, category, reporting tag and description. Combo
 * choices arrive through selected and name edits through caretUpdate. Both call fireChanges, which
 * allows Next only while all three required inputs are present. On Next the name is checked
 * against the stored templates, the values are written onto the template MO, and step 2 is built
 * from the same context.
 */
package com.brabetor.attrib.client.panels.reporting.template.wizard;

import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.field.JMoTextArea;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.wizard.AbstractJMoWizardInternalPanel;
import com.brabetor.gui.mo.wizard.DoNotChangeStepException;
import com.brabetor.gui.mo.wizard.JMoWizardContext;
import com.brabetor.gui.mo.wizard.WizardStep;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.TDateFormatType;
import com.brabetor.metamodel.reporting.template.TTemplateCategoryType;
import com.brabetor.metamodel.reporting.template.TTemplateTypeType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

/**
 * step 1 of creating a report template with the wizard
 */
public class TemplateWizardStep1 extends AbstractJMoWizardInternalPanel implements SelectionChange, CaretListener {
	/**
	 * combo box to select a template type
	 */
	private JMoComboBox selectionComboTemplateType;

	/**
	 * combo box to select the category of the template
	 */
	private JMoComboBox selectionComboCategories;
	/**
	 * the name of the template
	 */
	private JTextComponent templateName;

	/**
	 * the description of the template
	 */
	private JMoTextArea templateDescription;

	/**
	 * the reference to the selected template type
	 */
	private ManagedObject templateTypeSelectedMo;
	/**
	 * the reference to the selected category
	 */
	private ManagedObject templateCategorySelectedMo;


	/**
	 * create
	 *
	 * @param context the context
	 */
	private TemplateWizardStep1(JMoWizardContext context) {
		super(context);
		loadData();
		createLayout();

		// Reserves one id from moAccess for the template type and wraps it in a single-field key
		// for the new MO.
		Key key = KeyBuilder.createSingle(RepTemplateType.INSTANCE, context.getMoAccess().getNextId(RepTemplateType.INSTANCE, 1));
		ManagedObject mo = context.getMoSet().create(key);
		updateDateFormat(context, mo);
		// Selecting the new template makes it the last selected RepTemplateType MO, which
		// updateData looks up on Next. Clearing the context's key right after keeps the dialog's
		// isCanceled true until a key is stored again.
		context.getSelectionHandler().select(mo);
		((TemplateWizardContext) context).setTemplateMokey(null);
	}

	private void updateDateFormat(JMoWizardContext context, ManagedObject mo) {
		// Exactly one date format flagged as default is required; zero matches and several matches
		// both take the error branch.
		MoList list = context.getMoSet().find(TDateFormatType.INSTANCE, TDateFormatType.IS_DEFAULT, Boolean.TRUE);
		if (list.size() != 1) {
			MessageParamStringifier messageParamStringifier = ClientSideMessageParamStringifier.get(getContext().getMoSet(), getContext().getDescriptionHandler(),
					BrabetorObjectTypeProvider.get(), getContext().getMoAccess().getLocale());
			Message message = Message.error("msg.reportGenerator.unableToRetrieveDefaultDateFormat");
			MessageDialog.showMessageDialog(this, message.format(messageParamStringifier));
			// With no single default, the user sees an error and the date format id is set to -1,
			// but the step is still built.
			getContext().getMoSet().update(mo.getKey(), RepTemplateType.DATE_FORMAT_ID, -1);
		} else {
			// The list holds exactly one element here, so this returns it.
			ManagedObject dateFormatMo = list.getFirstOrNull();
			getContext().getMoSet().update(mo.getKey(), RepTemplateType.DATE_FORMAT_ID, dateFormatMo.get(TDateFormatType.ID));
		}
	}

	@Override
	public AbstractJMoWizardInternalPanel next() throws DoNotChangeStepException {
		MoAccess moAccess = getContext().getMoAccess();
		// Runs a new query through moAccess for an exact name match instead of searching the
		// wizard's MoSet; any hit blocks the step.
		List generationList = moAccess.startQuery(RepTemplateType.INSTANCE, Constraints.equal(RepTemplateType.NAME, templateName.getText())).selectAll().execute();
		if (!generationList.isEmpty()) {
			// Throwing keeps the wizard on this step and passes the message with the rejected name
			// as NAME.
			throw new DoNotChangeStepException(Message.error("msg.reportGenerator.templateNameAlreadyExists")
					.set("NAME", templateName.getText()));
		}
		// Values are written only after the name check passes, so a rejected Next leaves the
		// template MO unchanged.
		updateData();
		return TemplateWizardStep2.STEP_2.create(getContext());
	}

	/**
	 * update the MO data
	 */
	private void updateData() {
		// Finds the template MO the constructor selected; the category and type selections do not
		// replace it because the lookup is by type.
		ManagedObject templateMo = getContext().getSelectionHandler().getLastSelectedMo(RepTemplateType.INSTANCE);
		MoSet moSet = getContext().getMoSet();
		// Relies on selected having stored a category and a type; fireChanges only checks that the
		// combos show an item.
		moSet.update(templateMo.getKey(), RepTemplateType.CATEGORY_ID, templateCategorySelectedMo.get(TTemplateCategoryType.ID));
		moSet.update(templateMo.getKey(), RepTemplateType.TEMPLATE_TYPE_ID, templateTypeSelectedMo.get(TTemplateTypeType.ID));
		moSet.update(templateMo.getKey(), RepTemplateType.NAME, templateName.getText());
		moSet.update(templateMo.getKey(), RepTemplateType.DESCRIPTION, templateDescription.getText());
	}

	@Override
	public void end() {
		// Note intentionally left blank
	}

	/**
	 * Checking and navigation are handled by fireChanges, so this always passes; Next is shown,
	 * End is hidden.
	 */
	public boolean checkData() {
		return true;
	}

	public boolean isNextVisible() {
		return true;
	}

	public boolean isEndVisible() {
		return false;
	}

	@Override
	public void requestNavigationInfo() {
		// Recomputes whether Next is allowed from the current inputs.
		fireChanges();
	}

	@Override
	public WizardStep getStep() {
		return STEP_1;
	}

	/**
	 * Each call to create builds a new panel, and therefore a new template MO with a new id.
	 */
	public static final WizardStep STEP_1 = new WizardStep() {
		@Override
		public String getStepName() {
			return GUIResource.getGuiString("template.wizard.creationStep");
		}

		@Override
		public AbstractJMoWizardInternalPanel create(JMoWizardContext context) {
			return new TemplateWizardStep1(context);
		}
	};

	/**
	 * create the layout
	 */
	@Override
	protected void createLayout() {
		JMoEditorFactory f = new JMoEditorFactory(getContext().getMoSet(), getContext().getSelectionHandler(), getContext().getDescriptionHandler(), false);
		this.templateName = f.getJMoTextField(RepTemplateType.NAME, getContext().getMoSet(), getContext().getSelectionHandler(), getContext().getDescriptionHandler(), false);
		// Passing this as the listener routes combo choices to selected.
		this.selectionComboTemplateType = f.getSelectionComboBox(TTemplateTypeType.NAME, MoFilter.ALL, false, this);
		this.selectionComboTemplateType.setName("step1TemplateTypeCB");
		this.selectionComboCategories = f.getSelectionComboBox(TTemplateCategoryType.NAME, MoFilter.ALL, false, this);
		this.selectionComboCategories.setName("step1CategoriesCB");
		this.templateDescription = f.getJMoTextArea(RepTemplateType.DESCRIPTION, getContext().getMoSet(), getContext().getSelectionHandler(), getContext().getDescriptionHandler(), false);
		this.templateDescription.setName("templateDesc");
		this.templateDescription.setMinimumSize(new Dimension(150, 100));
		this.templateDescription.setPreferredSize(templateDescription.getMinimumSize());
		this.templateDescription.setBorder(BorderFactory.createEtchedBorder());

		// The description label ends the grid, while its text area sits in the centre scroll pane
		// so it takes the remaining height.
		GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init()
				.add(f.getLabel(RepTemplateType.NAME)).add(this.templateName).newRow()
				.add(f.getLabel(RepTemplateType.TEMPLATE_TYPE_ID)).add(this.selectionComboTemplateType).newRow()
				.add(f.getLabel(RepTemplateType.CATEGORY_ID)).add(this.selectionComboCategories).newRow()
				.add(f, RepTemplateType.REPORTING_TAG_ID, true).newRow()
				.add(f.getLabel(RepTemplateType.DESCRIPTION));
		setLayout(new BorderLayout());
		add(guiGridPanelBuilder.getFilledPanel(), BorderLayout.NORTH);
		add(new JScrollPane(this.templateDescription), BorderLayout.CENTER);
		this.templateName.setName("templateName");
		this.templateName.addCaretListener(this);
		// Presets the category from the handler, which TemplateWizard.select fills when the dialog
		// opens on a category; with none selected the combo stays empty.
		this.selectionComboCategories.getModel().setSelectedItem(getContext().getSelectionHandler().getLastSelectedMo(TTemplateCategoryType.INSTANCE));
	}

	@Override
	protected void loadData() {
	}

	@Override
	public boolean isModified() {
		// This step saves nothing itself: values are written in updateData, and committing goes
		// through the context.
		return false;
	}

	@Override
	public boolean commit() {
		return false;
	}

	@Override
	public void selected(ManagedObject mo) {
		// A null selection is ignored and the Next state stays as it is.
		if (mo != null) {
			// check if a category has been selected
			if (TTemplateCategoryType.INSTANCE.equals(mo.getObjectType())) {
				templateCategorySelectedMo = mo;
				// The choice is also put into the shared handler so later lookups of the last
				// selected MO of this type see it.
				getContext().getSelectionHandler().select(mo);
			}
			if (TTemplateTypeType.INSTANCE.equals(mo.getObjectType())) {
				templateTypeSelectedMo = mo;
				getContext().getSelectionHandler().select(mo);
			}
			fireChanges();
		}
	}

	@Override
	public void caretUpdate(CaretEvent e) {
		// Every caret move, typing included, rechecks the inputs so Next follows the name field.
		fireChanges();
	}

	/**
	 * Enabled the next button only when all fields are set
	 */
	private void fireChanges() {
		// For example, a name of "" disables Next even with both combos set, while a single space
		// counts as filled.
		if (selectionComboCategories.getSelectedItem() == null ||
				selectionComboTemplateType.getSelectedItem() == null ||
				templateName.getText().isEmpty()) {
			getNavigation().setNextAllowed(false);
		} else {
			getNavigation().setNextAllowed(true);
		}
	}

}
