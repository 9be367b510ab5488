/*
 * Runs the first step of a wizard that creates a report generation. The constructor reads the
 * user's standard and expert generation rights, builds the form and creates a new generation
 * object in the shared MoSet with default values. It then stores that object's key in the
 * GenerationWizardContext. Radio buttons, combo selections and caret moves in the text fields keep
 * the Next button and the query controls up to date. next() rejects a name that already exists on
 * the server, then writes either an expert input (one static variable per template variable, then
 * step 2) or a standard input (one array column per template variable, then step 3) before moving
 * on.
 */
package com.brabetor.attrib.client.panels.reporting.generation.wizard;

import com.brabetor.attrib.client.panels.reporting.generation.ExpertVariablePanel;
import com.brabetor.attrib.client.panels.reporting.query.CreateQueryDialog;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.field.JMoTextArea;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.wizard.AbstractJMoWizardInternalPanel;
import com.brabetor.gui.mo.wizard.DoNotChangeStepException;
import com.brabetor.gui.mo.wizard.JMoWizardContext;
import com.brabetor.gui.mo.wizard.WizardStep;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.input.ArrayColumnsHelper;
import com.brabetor.metamodel.reporting.input.RepExpertInputType;
import com.brabetor.metamodel.reporting.input.RepExpertVariableType;
import com.brabetor.metamodel.reporting.input.RepQueryType;
import com.brabetor.metamodel.reporting.input.RepStandardInputColumnsType;
import com.brabetor.metamodel.reporting.input.RepStandardInputType;
import com.brabetor.metamodel.reporting.input.TDataInputTypeType;
import com.brabetor.metamodel.reporting.input.TRepQueryTypeType;
import com.brabetor.metamodel.reporting.input.TVariableTypeType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

/**
 * Listens to its own radio buttons through actionPerformed and to caret moves in the name and
 * naming convention fields through caretUpdate.
 */
public class GenerationWizardStep1 extends AbstractJMoWizardInternalPanel implements ActionListener, CaretListener {
	/**
	 * Only the expert button is kept as a field, because next() only needs to know whether expert
	 * mode is selected.
	 */
	private JRadioButton radioButtonExpert;
	private JButton createQueryButton;
	private JMoComboBox selectionComboQueries;
	private JMoComboBox selectionComboTemplates;
	private JLabel queryLabel;
	private JTextComponent generationName;
	private JMoTextField namingConvention;

	private static final String STANDARD = "STANDARD";
	private static final String EXPERT = "EXPERT";
	/**
	 * Set only by TemplateSelectionChange when a template is picked; both update methods read its
	 * ID.
	 */
	private ManagedObject templateSelectedMo;

	/**
	 * Null when no query is selected; the expert input then stores a null query id.
	 */
	private ManagedObject querySelectedMo;
	/**
	 * Every generation field this step writes goes through this object's key.
	 */
	private final ManagedObject generationMo;
	private JMoTextArea generationDescription;

	private final boolean expertRightEnabled;

	/**
	 * True only when the user holds both rights; only then can the user pick the mode, otherwise
	 * the mode is fixed by expertRightEnabled.
	 */
	private final boolean bothRights;

	/**
	 * Both rights must be known before createLayout, which reads them to lock the radio buttons.
	 * createLayout must run before enableExpertMode and the template preselection, which use the
	 * widgets it creates.
	 */
	private GenerationWizardStep1(JMoWizardContext context) {
		super(context);
		expertRightEnabled = context.getMoAccess().isAccessible(TechUnitRightType.GENERATION_EXPERT);
		boolean standardRightEnabled = context.getMoAccess().isAccessible(TechUnitRightType.GENERATION_STANDARD);
		bothRights = expertRightEnabled && standardRightEnabled;

		createLayout();

		// Create the generation
		final Key key = KeyBuilder.createSingle(RepGenerationType.INSTANCE, context.getMoAccess().getNextId(RepGenerationType.INSTANCE, 1));
		// The generation starts with a null name, active, not awaiting validation, and stamped
		// with the current user and creation time.
		generationMo = context.getMoSet().create(key);
		context.getMoSet().update(key, RepGenerationType.HAS_TO_BE_VALIDATED, Boolean.FALSE);
		context.getMoSet().update(key, RepGenerationType.NAME, null);
		context.getMoSet().update(key, RepGenerationType.IS_ALIVE, Boolean.TRUE);
		context.getMoSet().update(key, RepGenerationType.CREATION_USER_ID, context.getMoAccess().getUserId());
		context.getMoSet().update(key, RepGenerationType.REC_CREATION_DATE, new Date());

		// Selecting the new generation makes it the last selected generation in the shared
		// selection handler.
		context.getSelectionHandler().select(generationMo);

		if (bothRights) {
			// The button management will be done in the actionPerformed.
			// The user can choose, so he defaults to Standard
			enableExpertMode(false);
		} else {
			// One of the rights is selected (The other is disabled). Force button management
			enableExpertMode(expertRightEnabled);
		}

		// Preselects the template that was last selected in the shared selection handler, if there
		// is one.
		ManagedObject selectedTemplateMo = getContext().getSelectionHandler().getLastSelectedMo(RepTemplateType.INSTANCE);
		selectionComboTemplates.getModel().setSelectedItem(selectedTemplateMo);

		((GenerationWizardContext) context).setGenerationMokey(key);
	}

	/**
	 * Called when Next is pressed; throwing DoNotChangeStepException keeps the wizard on this step
	 * and reports the message.
	 */
	@Override
	public AbstractJMoWizardInternalPanel next() throws DoNotChangeStepException {
		final MoAccess moAccess = getContext().getMoAccess();
		// Queries the server, not the local MoSet, for generations whose name equals the typed
		// text.
		List generationList = moAccess
				.startQuery(RepGenerationType.INSTANCE, Constraints.equal((Field) RepGenerationType.NAME, generationName.getText())).selectAll()
				.execute();

		// For example, typing "Monthly" when a generation named "Monthly" already exists raises
		// the error with NAME set to "Monthly".
		if (!generationList.isEmpty()) {
			throw new DoNotChangeStepException(Message.error("msg.reportGenerator.generationNameAlreadyExists").set("NAME", generationName.getText()));
		}

		// With both rights the radio button decides; with one right the mode follows that right,
		// because the buttons were locked in createLayout.
		if (bothRights) {
			if (radioButtonExpert.isSelected()) {
				return expertNextStep();
			} else {
				return standardNextStep();
			}
		} else {
			if (expertRightEnabled) {
				return expertNextStep();
			} else {
				return standardNextStep();
			}
		}
	}

	/**
	 * Writes the array-based input, then builds step 3, skipping step 2.
	 */
	private AbstractJMoWizardInternalPanel standardNextStep() {
		updateStandardModeData();
		return GenerationWizardStep3.STEP_3.create(getContext());
	}

	/**
	 * Fetches the selected query's columns before writing any data, and stores them in the context
	 * for step 2.
	 */
	private AbstractJMoWizardInternalPanel expertNextStep() {
		final List queryColumns = ExpertVariablePanel.getQueryColumnsFromServer(querySelectedMo, getContext().getMoAccess(), this);
		updateExpertModeData();

		final GenerationWizardContext context = (GenerationWizardContext) getContext();
		context.setQueryColumns(queryColumns);

		return GenerationWizardStep2.STEP_2.create(getContext());
	}

	/**
	 * Turns the new generation into a query-driven one: template, name, naming convention and
	 * description are copied from the form. An expert input is created and linked to the
	 * generation and the selected query, and one variable is added for each template variable.
	 */
	private void updateExpertModeData() {
		final MoSelectionHandler selectionHandler = getContext().getSelectionHandler();
		final MoSet moSet = getContext().getMoSet();
		final MoAccess moAccess = getContext().getMoAccess();

		// data input type
		moSet.update(generationMo.getKey(), RepGenerationType.DATA_INPUT_TYPE_ID, TDataInputTypeType.MO_SQL_QUERY_TYPE.get(TDataInputTypeType.ID));

		// template and generation fields
		moSet.update(generationMo.getKey(), RepGenerationType.TEMPLATE_ID, templateSelectedMo.get(RepTemplateType.ID));
		moSet.update(generationMo.getKey(), RepGenerationType.NAME, generationName.getText());
		moSet.update(generationMo.getKey(), RepGenerationType.NAMING_CONVENTION, namingConvention.getText());
		moSet.update(generationMo.getKey(), RepGenerationType.DESCRIPTION, generationDescription.getText());

		// create an empty expert input
		ManagedObject queryInputMo = moSet.create(KeyBuilder.createSingle(RepExpertInputType.INSTANCE, moAccess.getNextId(
				RepExpertInputType.INSTANCE, 1)));
		moSet.update(queryInputMo.getKey(), RepExpertInputType.GENERATION_ID, generationMo.get(RepGenerationType.ID));
		// Stores null as the query id when no query was selected.
		moSet.update(queryInputMo.getKey(), RepExpertInputType.QUERY_ID, querySelectedMo == null ? null : (Integer) querySelectedMo.get(RepQueryType.ID));
		// Selecting the new expert input makes it the last selected one, which is read back
		// further down.
		getContext().getSelectionHandler().select(queryInputMo);

		// Read from the selection handler; TemplateSelectionChange selects the same object it
		// stores in templateSelectedMo.
		final ManagedObject templateMo = getContext().getSelectionHandler().getLastSelectedMo(RepTemplateType.INSTANCE);
		// all variables of that template will be used in the generation
		MoQuery moVariablesQuery = moAccess.startQuery(RepTemplateVariableType.INSTANCE,
				Constraints.equal(RepTemplateVariableType.TEMPLATE_ID, templateMo.get(RepTemplateType.ID))).selectAll();
		// Replaces all template variables in the MoSet with this template's variables from the
		// server, so the sort below sees only them.
		getContext().getMoSet().reset(new ObjectType[] { RepTemplateVariableType.INSTANCE }, moAccess.runQueries(new MoQuery[] { moVariablesQuery }));

		// create the variables linked to the template variables

		final ManagedObject expertInputMo = selectionHandler.getLastSelectedMo(RepExpertInputType.INSTANCE);

		final List<ManagedObject> variablesOrderedByName = getVariablesOrderedByName();

		// Creates one expert variable per template variable, in name order, each typed as static.
		// For example, template variables "b" and "a" give expert variables "a" then "b".
		for (ManagedObject promptMo : variablesOrderedByName) {
			final ManagedObject queryVarMo = getContext().getMoSet().create(
					KeyBuilder.createSingle(RepExpertVariableType.INSTANCE, moAccess.getNextId(RepExpertVariableType.INSTANCE, 1)));

			getContext().getMoSet().update(queryVarMo.getKey(), RepExpertVariableType.EXPERT_INPUT_ID,
					expertInputMo.get(RepExpertInputType.ID));
			getContext().getMoSet().update(queryVarMo.getKey(), RepExpertVariableType.VARIABLE_NAME, promptMo.get(RepTemplateVariableType.NAME));
			getContext().getMoSet().update(queryVarMo.getKey(), RepExpertVariableType.VARIABLE_TYPE_ID, TVariableTypeType.MO_STATIC.get(TVariableTypeType.ID));
		}
	}

	/**
	 * Sorts in place the list the MoSet returns, ordering template variables by name with
	 * String.compareTo; every variable must have a non-null name.
	 */
	private List<ManagedObject> getVariablesOrderedByName() {
		final List<ManagedObject> all = getContext().getMoSet().getAll(RepTemplateVariableType.INSTANCE);
		Collections.sort(all, new Comparator<ManagedObject>() {
			@Override
			public int compare(ManagedObject mo1, ManagedObject mo2) {
				String name1 = mo1.get(RepTemplateVariableType.NAME);
				String name2 = mo2.get(RepTemplateVariableType.NAME);
				return name1.compareTo(name2);
			}

		});
		return all;
	}

	/**
	 * Turns the new generation into an array-based one, not created from the portal. A standard
	 * input and a single columns object are linked to it. The template's variable names are
	 * written into consecutive column-name fields.
	 */
	private void updateStandardModeData() {
		final MoSet moSet = getContext().getMoSet();
		final MoAccess moAccess = getContext().getMoAccess();

		// data input type
		final Integer templateId = templateSelectedMo.get(RepTemplateType.ID);
		moSet.update(generationMo.getKey(), RepGenerationType.DATA_INPUT_TYPE_ID, TDataInputTypeType.MO_ARRAY_TYPE.get(TDataInputTypeType.ID));
		moSet.update(generationMo.getKey(), RepGenerationType.TEMPLATE_ID, templateId);
		moSet.update(generationMo.getKey(), RepGenerationType.NAME, generationName.getText());
		moSet.update(generationMo.getKey(), RepGenerationType.NAMING_CONVENTION, namingConvention.getText());
		moSet.update(generationMo.getKey(), RepGenerationType.DESCRIPTION, generationDescription.getText());
		moSet.update(generationMo.getKey(), RepGenerationType.CREATED_FROM_PORTAL, false);

		ManagedObject standardInputMo = moSet.create(KeyBuilder.createSingle(RepStandardInputType.INSTANCE, moAccess.getNextId(
				RepStandardInputType.INSTANCE, 1)));
		moSet.update(standardInputMo.getKey(), RepStandardInputType.GENERATION_ID, generationMo.get(RepGenerationType.ID));

		// create the RepStandardInputColumns
		final ManagedObject standardInputColumnsMo = moSet.create(KeyBuilder.createSingle(RepStandardInputColumnsType.INSTANCE, moAccess
				.getNextId(RepStandardInputColumnsType.INSTANCE, 1)));

		moSet.update(standardInputMo.getKey(), RepStandardInputType.ARRAY_INPUT_COLUMNS_ID, standardInputColumnsMo.get(RepStandardInputColumnsType.ID));

		// Searches the local MoSet, not the server, for variables of the chosen template.
		MoList repTemplateVariableMos = moSet.find(RepTemplateVariableType.INSTANCE, RepTemplateVariableType.TEMPLATE_ID, templateId);

		// The RepStandardInputColumnsType values follow alphabetical order.
		Collections.sort(repTemplateVariableMos, new MoFieldComparator(RepTemplateVariableType.NAME));
		// Position i selects the i-th column helper, so the template may not have more variables
		// than ArrayColumnsHelper.helpers has entries.
		for (int i = 0; i < repTemplateVariableMos.size(); i++) {
			final ManagedObject repTemplateVariableMo = repTemplateVariableMos.get(i);
			String variableName = repTemplateVariableMo.get(RepTemplateVariableType.NAME);

			ArrayColumnsHelper helper = ArrayColumnsHelper.helpers[i];

			moSet.update(standardInputColumnsMo.getKey(), helper.getColumnNameField(), variableName);
		}
		// For example, variables "c", "a", "b" fill columns 0, 1 and 2 with "a", "b", "c", and the
		// column count is set to 3.
		moSet.update(standardInputMo.getKey(), RepStandardInputType.NUMBER_OF_COLUMNS, repTemplateVariableMos.size());
	}

	/**
	 * Nothing to release when the wizard ends on this step.
	 */
	@Override
	public void end() {
	}

	/**
	 * Validation happens in next() and through the Next button's state, so this check always
	 * passes.
	 */
	@Override
	public boolean checkData() {
		return true;
	}

	@Override
	public boolean isNextVisible() {
		return true;
	}

	/**
	 * This step can't finish the wizard; only Next is offered.
	 */
	@Override
	public boolean isEndVisible() {
		return false;
	}

	/**
	 * Recomputes whether Next is allowed from the current form state.
	 */
	@Override
	public void requestNavigationInfo() {
		fireChanges();
	}

	@Override
	public WizardStep getStep() {
		return STEP_1;
	}

	/**
	 * Factory for this step; each call to create builds a new panel and therefore a new generation
	 * object.
	 */
	public static final WizardStep STEP_1 = new WizardStep() {

		@Override
		public String getStepName() {
			return GUIResource.getGuiString("generation.wizard.creationStep");
		}

		@Override
		public AbstractJMoWizardInternalPanel create(JMoWizardContext context) {
			return new GenerationWizardStep1(context);
		}
	};

	/**
	 * Builds the mode radio buttons, the bound name, naming convention and description fields, and
	 * the template and query combos with the create-query button. The radio buttons are locked
	 * when the user lacks one of the two rights.
	 */
	@Override
	protected void createLayout() {
		// first line
		// radio buttons : standard or expert
		ButtonGroup buttonGroup = new ButtonGroup();
		radioButtonExpert = new JRadioButton(GUIResource.getGuiString("generation.wizard.mode.expert"));
		JRadioButton radioButtonStandard = new JRadioButton(GUIResource.getGuiString("generation.wizard.mode.standard"));
		radioButtonExpert.setName("generationExpertMode");
		radioButtonStandard.setName("generationStandardMode");
		// Standard is the default selection; with only the expert right it is switched to expert
		// below.
		radioButtonStandard.setSelected(true);

		buttonGroup.add(radioButtonExpert);
		buttonGroup.add(radioButtonStandard);

		// The action commands let actionPerformed tell the two buttons apart.
		radioButtonStandard.setActionCommand(STANDARD);
		radioButtonStandard.addActionListener(this);
		radioButtonExpert.setActionCommand(EXPERT);
		radioButtonExpert.addActionListener(this);
		// list of radio buttons
		JPanel radioButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		radioButtonsPanel.add(radioButtonStandard);
		radioButtonsPanel.add(radioButtonExpert);

		// editor factory for the data fields
		JMoEditorFactory factory = new JMoEditorFactory(getContext().getMoSet(), getContext().getSelectionHandler(),
				getContext().getDescriptionHandler(), false);

		// second line
		// name, label and field
		generationName = factory.getJMoTextField(RepGenerationType.NAME, getContext().getMoSet(), getContext().getSelectionHandler(), getContext()
				.getDescriptionHandler(), false);

		namingConvention = factory.getJMoTextField(RepGenerationType.NAMING_CONVENTION, getContext().getMoSet(), getContext().getSelectionHandler(),
				getContext().getDescriptionHandler(), false);

		// third line
		// List of queries and button to create
		createQueryButton = new JButton(ATRResource.getString("reporter.query.create") + "...", IconsResource.getImageIcon("item.sql_client"));
		// Stays disabled until enableExpertMode turns expert mode on for a user with full query
		// access.
		createQueryButton.setEnabled(false);
		createQueryButton.setName("createQuery");
		createQueryButton.addActionListener(new CreateQueryAction());

		// Lists only queries whose type is the expert generation type; a null entry is also
		// accepted.
		selectionComboQueries = factory.getSelectionComboBox(RepQueryType.NAME, new MoFilter() {
			@Override
			public boolean accept(ManagedObject queryMo) {
				return queryMo == null || TRepQueryTypeType.EXPERT_GENERATION_TYPE_ID.equals(queryMo.get(RepQueryType.TYPE));
			}
		}, true, new QuerySelectionChange());
		selectionComboQueries.setName("queries");

		// Every template is listed.
		selectionComboTemplates = factory.getSelectionComboBox(RepTemplateType.NAME, MoFilter.ALL, false, new TemplateSelectionChange());
		selectionComboTemplates.setName("templates");

		queryLabel = factory.getLabel(RepQueryType.NAME);

		// 4th line
		// description
		generationDescription = factory.getJMoTextArea(RepGenerationType.DESCRIPTION, getContext().getMoSet(), getContext().getSelectionHandler(),
				getContext().getDescriptionHandler(), false);
		// Keeps the description area at least 150 by 100 pixels.
		Dimension size = new Dimension(150, 100);
		generationDescription.setMinimumSize(size);
		generationDescription.setPreferredSize(size);
		generationDescription.setBorder(BorderFactory.createEtchedBorder());
		generationDescription.setName("generationDesc");

		// panel for data.
		JPanel panel = GUIGridPanelBuilder.init().add(radioButtonsPanel, 4).insertGlue() // first
																							// line
				.newRow().add(factory.getLabel(RepGenerationType.NAME)).add(generationName) // second
																							// line
				.newRow().add(factory.getLabel(RepGenerationType.NAMING_CONVENTION)).add(namingConvention) // second
																											// line
				.newRow().add(factory.getLabel(RepGenerationType.TEMPLATE_ID)).add(selectionComboTemplates) // third
																											// line
				.newRow().add(queryLabel).add(selectionComboQueries).add(createQueryButton) // third
																							// line
				.newRow().add(factory.getLabel(RepTemplateType.DESCRIPTION)) // 4th
																				// line
				.newRow().getFilledPanel();

		// add everything
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
		// The description sits in the centre so it takes the remaining space.
		add(new JScrollPane(generationDescription), BorderLayout.CENTER);

		// Listeners
		generationName.setName("generationName");
		// Each caret move in the name or naming convention field re-runs fireChanges, so Next
		// follows typing.
		generationName.addCaretListener(this);
		namingConvention.setName("namingConvention");
		namingConvention.addCaretListener(this);

		// With a single right the mode is fixed: the matching button is selected and both are
		// disabled.
		if (!bothRights) {
			// One of the rights is disabled. We can't choose !

			if (expertRightEnabled) {
				radioButtonExpert.setSelected(true);
			} else {
				radioButtonStandard.setSelected(true);
			}

			radioButtonExpert.setEnabled(false);
			radioButtonStandard.setEnabled(false);
		}
	}

	@Override
	protected void loadData() {
		// nothing to do for now
	}

	/**
	 * The step reports no pending changes and commits nothing itself; its data is written to the
	 * MoSet in next().
	 */
	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public boolean commit() {
		return false;
	}

	/**
	 * Records the chosen query and mirrors the choice into the shared selection handler, clearing
	 * the query selection when the empty entry is chosen.
	 */
	private class QuerySelectionChange implements SelectionChange {
		@Override
		public void selected(ManagedObject mo) {
			querySelectedMo = mo;
			if (mo == null) {
				getContext().getSelectionHandler().clearSelection(RepQueryType.INSTANCE);
			} else {
				getContext().getSelectionHandler().select(mo);
			}
		}
	}

	/**
	 * A null selection is ignored, so the previous template stays in effect.
	 */
	private class TemplateSelectionChange implements SelectionChange {
		@Override
		public void selected(ManagedObject mo) {
			if (mo != null) {
				templateSelectedMo = mo;
				getContext().getSelectionHandler().select(mo);
				// The naming convention defaults to the template name only while the field is
				// empty, so text typed earlier is kept.
				if (StringUtils.isEmptyString(namingConvention.getText())) {
					// auto update naming convention field with template
					// Name
					getContext().getMoSet().update(generationMo.getKey(), RepGenerationType.NAMING_CONVENTION, templateSelectedMo.get(RepTemplateType.NAME));
				}

				// This will also allow the "Next" button to be enabled when data are entered
				fireChanges();
			}

		}
	}

	/**
	 * Toggles the query controls when the user switches between the two radio buttons.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (STANDARD.equals(e.getActionCommand())) {
			enableExpertMode(false);
		} else if (EXPERT.equals(e.getActionCommand())) {
			enableExpertMode(true);
		}
	}

	@Override
	public void caretUpdate(CaretEvent e) {
		fireChanges();
	}

	/**
	 * Next is allowed only with a selected template, a non-empty name and a non-empty naming
	 * convention. For example, a template and name "X" with an empty naming convention keep Next
	 * disabled.
	 */
	private void fireChanges() {
		if (selectionComboTemplates.getSelectedItem() != null && !generationName.getText().isEmpty() && !namingConvention.getText().isEmpty()) {
			getNavigation().setNextAllowed(true);
		} else {
			getNavigation().setNextAllowed(false);
		}
	}

	/**
	 * Enables the query combo and its label in expert mode. The create-query button additionally
	 * needs full access to reporting queries.
	 */
	private void enableExpertMode(boolean isExpert) {
		// Only a user with full access to reporting queries can create a query
		createQueryButton.setEnabled(isExpert && getContext().getMoAccess().isFullAccess(TechUnitRightType.REPORTING_QUERIES));
		selectionComboQueries.setEnabled(isExpert);
		queryLabel.setEnabled(isExpert);
		fireChanges();
	}

	/**
	 * Opens the query creation dialog and, if a query was created, reloads the query combo and
	 * selects the new query.
	 */
	private class CreateQueryAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {

			// A new frame only serves as the dialog's owner with the application icon; it is
			// disposed once the dialog returns.
			JFrame frame = new JFrame();
			frame.setIconImage(IconsResource.getImageIcon("b-one.appli").getImage());
			GenerationWizardContext context = (GenerationWizardContext) getContext();

			CreateQueryDialog dialog = new CreateQueryDialog(context.getMoSet(), context.getMoAccess(), frame);
			dialog.setLocationRelativeTo(GenerationWizardStep1.this);
			// A modal dialog makes setVisible block until the dialog closes, so the created key
			// can be read right after.
			dialog.setModal(true);
			dialog.setVisible(true);

			Key createdQueryKey = dialog.getCreatedQueryKey();
			frame.dispose();

			if (createdQueryKey != null) {
				// A new query has been created. Let's refresh the combo

				MoSelectionComboModel model = (MoSelectionComboModel) selectionComboQueries.getModel();

				// Reloads the combo's query entries so the newly created query can be selected.
				model.moSetReset(Collections.singletonList(RepQueryType.INSTANCE));

				// and let's select the new query
				ManagedObject mo = context.getMoSet().getMo(createdQueryKey);

				selectionComboQueries.setSelectedItem(mo);
			}

		}
	}
}
