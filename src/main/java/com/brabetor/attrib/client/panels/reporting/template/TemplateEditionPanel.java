/*
 * Edits one reporting template and its variables, output formats and preview image in a single
 * panel backed by one MoSet. The constructor loads the template and its reference data into that
 * MoSet, builds the form and the variables table, selects the template so that editors and
 * listeners pick it up, and registers a change listener. All edits stay in the MoSet until commit
 * runs its checks in turn and applies the changes. dispose must be called when the panel is closed
 * so that the listener registered in the constructor is removed.
 */
package com.brabetor.attrib.client.panels.reporting.template;

import com.brabetor.attrib.client.panels.reporting.lov.LOVHelper;
import com.brabetor.attrib.client.panels.reporting.template.editor.DefaultValueEditor;
import com.brabetor.attrib.client.panels.reporting.template.editor.LOVSelectionEditor;
import com.brabetor.attrib.client.panels.reporting.template.editor.PromptTypeEditor;
import com.brabetor.attrib.client.panels.reporting.template.editor.TextEditorProvider;
import com.brabetor.attrib.client.panels.reporting.template.editor.VariableTypeEditor;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.metadescription.TFieldTypeType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.base64.Base64;
import com.brabetor.gui.ComponentTitledBorder;
import com.brabetor.gui.ExtensionFileFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoCheckBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.gips.ReportingTagType;
import com.brabetor.metamodel.reporting.format.RepFormatType;
import com.brabetor.metamodel.reporting.format.TFormatTypeLgType;
import com.brabetor.metamodel.reporting.format.TFormatTypeType;
import com.brabetor.metamodel.reporting.group.ReportingGroupLgType;
import com.brabetor.metamodel.reporting.group.ReportingGroupType;
import com.brabetor.metamodel.reporting.input.RepQueryType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.reporting.template.RepTemplateFormatAssocType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableLgType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;
import com.brabetor.metamodel.reporting.template.TDateFormatType;
import com.brabetor.metamodel.reporting.template.TPromptTypeLgType;
import com.brabetor.metamodel.reporting.template.TPromptTypeType;
import com.brabetor.metamodel.reporting.template.TTemplateCategoryLgType;
import com.brabetor.metamodel.reporting.template.TTemplateCategoryType;
import com.brabetor.metamodel.reporting.template.TTemplateTypeLgType;
import com.brabetor.metamodel.reporting.template.TTemplateTypeType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.io.FileUtils;

public class TemplateEditionPanel extends AbstractJMoPanel {
	private final MoAccess moAccess;
	private final MoSelectionHandler selectionHandler;
	private final boolean isRightReadOnly;
	/**
	 * Working set for every editor in the panel. It is assigned in loadData rather than in the
	 * constructor, so it cannot be final.
	 */
	private MoSet moSet;
	private final Integer templateId;
	private final ChangesListener listener;
	private JMoTextField templateName;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Filled while the format check boxes are built, so that setSelectedFormat can find the box
	 * that belongs to a given format object.
	 */
	private final Map<ManagedObject, JCheckBox> checkBoxByRepFormatMo = new HashMap<ManagedObject, JCheckBox>();
	/**
	 * True for BIRT and also for VRS templates, as computed by isBirtTemplateOrVrsTemplate. It
	 * enables the format check boxes and the interactive-format check at commit.
	 */
	private final boolean isBirtTemplate;

	private final ManagedObject templateMo;

	private final JMoEditorFactory editorFactory;
	/**
	 * Assigned in getVariablesPanel during createLayout. commit depends on it for the cascading
	 * list-of-values check.
	 */
	private LOVHelper lovHelper;

	/**
	 * @param moAccess
	 * @param templateKey
	 * @param moSelectionHandler
	 *            classe qui permet de gerer la selection d'une mo pour
	 *            l'afficher dans la table.
	 */
	public TemplateEditionPanel(MoAccess moAccess, Key templateKey, MoSelectionHandler moSelectionHandler, boolean isRightReadOnly) {
		this.moAccess = moAccess;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.selectionHandler = moSelectionHandler;
		this.isRightReadOnly = isRightReadOnly;
		// Template id read from the key. Several queries in loadData filter on it, and the name
		// check in commit excludes it.
		templateId = templateKey.getValue(RepTemplateType.ID);
		// The data must be loaded before the template can be looked up in moSet. isBirtTemplate
		// and the editor factory both need that template and set, and createLayout needs all
		// three.
		loadData();
		templateMo = moSet.findMo(templateKey);
		isBirtTemplate = isBirtTemplateOrVrsTemplate();
		this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

		createLayout();

		// Selecting the template only after layout lets the selection listeners added in
		// createLayout, such as the run-and-render one, react to the initial template.
		selectionHandler.select(moSet.getMo(templateKey));
		listener = new ChangesListener(moSet);
		moAccess.registerChangesListener(listener);

	}

	@Override
	protected void createLayout() {
		JComponent description = editorFactory.getEditor(RepTemplateType.DESCRIPTION, RepTemplateType.DESCRIPTION.isNullAllowed());
		description.setMinimumSize(new Dimension(150, 75));
		description.setPreferredSize(new Dimension(150,75));

		JPanel interactivePanel = createInteractiveViewingPanel();
		interactivePanel.setName("interactivePanel");
		createInteractiveCheckBox(interactivePanel);

		// Run-and-render option. The listener below shows it only when the selected template is
		// BIRT, so a VRS template hides it even though it counts as BIRT elsewhere.
		final JComponent runAndRenderCheckBox = editorFactory.getEditor(RepTemplateType.USE_RUN_AND_RENDER, RepTemplateType.USE_RUN_AND_RENDER.isNullAllowed());
		runAndRenderCheckBox.setName("runAndRender");
		selectionHandler.addListener(RepTemplateType.INSTANCE, new MoSingleSelectionListener() {

			@Override
			public void moSelected(ManagedObject mo) {
				// With no template selected, the option is both disabled and hidden.
				if (mo == null) {
					runAndRenderCheckBox.setEnabled(false);
					runAndRenderCheckBox.setVisible(false);
					return;
				}
				boolean isBirt = TTemplateTypeType.MO_BIRT.getId().equals(mo.get(RepTemplateType.TEMPLATE_TYPE_ID));
				runAndRenderCheckBox.setEnabled(isBirt);
				runAndRenderCheckBox.setVisible(isBirt);
			}
		});

		JComponent visibleInBPortal = editorFactory.getEditor(RepTemplateType.VISIBLE_IN_PORTAL, RepTemplateType.VISIBLE_IN_PORTAL.isNullAllowed());
		visibleInBPortal.setName("visibleInBPortal");

		// Preview row: read-only file name followed by edit and delete buttons.
		JPanel imagePanel = GUIGridPanelBuilder.init()
				.add(editorFactory.getEditor(RepTemplateType.PREVIEW_FILE_NAME, RepTemplateType.PREVIEW_FILE_NAME.isNullAllowed(), true))
				.add(editorFactory.getJButton(createEditPreviewButton()))
				.add(editorFactory.getJButton(createDeletePreviewButton()))
				.insertGlue()
				.getFilledPanel();

		templateName = editorFactory.getJMoTextField(RepTemplateType.NAME, moSet, selectionHandler, descriptionHandler, false);

		JMoTextField extNameTextField = editorFactory
				.getJMoTextField(RepTemplateType.EXT_NAME, moSet, selectionHandler, descriptionHandler, false);

		GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init()
				.add(editorFactory.getLabel(RepTemplateType.NAME)).add(templateName).newRow()
				.add(editorFactory, RepTemplateType.CATEGORY_ID, false).newRow()
				.add(editorFactory, RepTemplateType.REPORTING_GROUP_ID, false).newRow()
				.add(editorFactory, RepTemplateType.REPORTING_TAG_ID, true).newRow()
				.add(editorFactory, RepTemplateType.DATE_FORMAT_ID, false).newRow()
				.add(editorFactory.getLabel(RepTemplateType.DESCRIPTION)).add(description, 3).newRow()
				.add(editorFactory, RepTemplateType.TEMPLATE_TYPE_ID, false, true)
					.add(runAndRenderCheckBox).newRow()
				.add(editorFactory, RepTemplateType.ENTITY_TYPE_ID, false, false)
					.add(visibleInBPortal).newRow()
				.add(editorFactory.getLabel(RepTemplateType.EXT_NAME)).add(extNameTextField).newRow()
				.add(editorFactory.getLabel(RepTemplateType.PREVIEW_FILE_NAME)).add(imagePanel, new Insets(0,0,0,0))
				.newRow()
				.add(interactivePanel, 3);

		JPanel panel = guiGridPanelBuilder.getPanel();

		templateName.setPreferredSize(new Dimension(250, 20));
		templateName.setMaximumSize(new Dimension(250, 20));
		extNameTextField.setPreferredSize(new Dimension(350, 20));
		extNameTextField.setMaximumSize(new Dimension(350, 20));

		panel.setBorder(BorderFactory.createTitledBorder(descriptionHandler.getName(RepTemplateType.INSTANCE)));
		add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		JComponent variablesPanel = getVariablesPanel();
		variablesPanel.setBorder(BorderFactory.createTitledBorder(descriptionHandler.getName(RepTemplateVariableType.INSTANCE)));
		add(variablesPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

	}

	private JButtonBuilder.JButtonBuilderAction createDeletePreviewButton() {
		return JButtonBuilder.init()
				.withIcon(IconsResource.getImageIcon("button-delete"))
				.withName("deletePreview")
				.withActionListener(
						new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent e) {
								// Clearing the name and the stored content together keeps the pair
								// consistent.
								moSet.update(templateMo.getKey(), RepTemplateType.PREVIEW_FILE_NAME, null);
								moSet.update(templateMo.getKey(), RepTemplateType.PREVIEW_CONTENT, null);
							}
						});
	}

	private JButtonBuilder.JButtonBuilderAction createEditPreviewButton() {
		return JButtonBuilder.init()
				.withIcon(IconsResource.getImageIcon("button-edit"))
				.withName("editPreview")
				.withActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						// The chooser accepts files only and shows the jpg filter. It opens in the
						// folder of the previously stored preview path when one exists.
						final JFileChooser fileChooser = new JFileChooser();
						fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

						ExtensionFileFilter filter = new ExtensionFileFilter(
								new String[] { "jpg" }, ATRResource.getString("reporting.bportal.jpeg"));
						fileChooser.setFileFilter(filter);

						try {
							String fileName = templateMo.get(RepTemplateType.PREVIEW_FILE_NAME);
							if (StringUtils.isNotEmpty(fileName)) {
								File file = new File(fileName);
								File parent = file.getParentFile();
								// Any failure while deriving that folder from the stored path is
								// swallowed below.
								fileChooser.setCurrentDirectory(parent);
							}
						} catch (Exception e1) {
							// the chooser simply opens in its default directory
						}

						int returnVal = fileChooser
								.showOpenDialog(JOptionPane.getFrameForComponent(TemplateEditionPanel.this));
						if (returnVal == JFileChooser.APPROVE_OPTION) {
							// The selected file is read and Base64-encoded first. The path and
							// content are written only when reading succeeded, so a failed read
							// leaves the old preview in place.
							String encodedBytes = readJPGFile(fileChooser);
							if (encodedBytes != null) {
								moSet.update(templateMo.getKey(), RepTemplateType.PREVIEW_FILE_NAME,
										fileChooser.getSelectedFile().getAbsolutePath());
								moSet.update(templateMo.getKey(), RepTemplateType.PREVIEW_CONTENT,
										encodedBytes);
							}
						}
					}
				});
	}

	/**
	 * Reads the whole selected file into memory and returns its Base64 text. It returns null on an
	 * IOException, and the edit action treats null as "keep the previous preview".
	 */
	protected String readJPGFile(JFileChooser fileChooser) {
		try {
			byte[] bytes = FileUtils.readFileToByteArray(fileChooser.getSelectedFile());
			return Base64.encodeBytes(bytes);
		} catch (IOException e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void loadData() {
		// Reference and lookup types come from the client cache. Template data comes from the
		// server queries that follow, all added into one MoSet built for the user's locale.
		MoSetBuilder builder = MoSetBuilder.init(moAccess.getLocale());
		builder.addAll(moAccess.getFromCache(new ObjectType[] { TTemplateCategoryType.INSTANCE, TTemplateCategoryLgType.INSTANCE,
				TPromptTypeType.INSTANCE, TPromptTypeLgType.INSTANCE, TEntityTypeLgType.INSTANCE, TTemplateTypeType.INSTANCE,
				TTemplateTypeLgType.INSTANCE, TDateFormatType.INSTANCE, TFormatTypeType.INSTANCE, TFormatTypeLgType.INSTANCE }));
		// Variables and format associations are limited to this template. Templates, groups, lists
		// of values, formats, tags and queries are loaded in full. Entity types are limited to the
		// seven ids listed.
		builder.addAll(moAccess.runQueries(
				moAccess.startQuery(RepTemplateType.INSTANCE).selectAll(),
				moAccess.startQuery(RepTemplateVariableType.INSTANCE,
						Constraints.and(Constraints.equal(RepTemplateVariableType.TEMPLATE_ID, RepTemplateType.ID),
								Constraints.equal(RepTemplateType.ID, templateId)))
						.selectAll(),
				moAccess.startQuery(TFieldTypeType.INSTANCE).selectAll(),
				moAccess.startQuery(RepTemplateVariableLgType.INSTANCE).selectAll(),
				moAccess.startQuery(ReportingGroupType.INSTANCE).selectAll(),
				moAccess.startQuery(ReportingGroupLgType.INSTANCE).selectAll(),
				moAccess.startQuery(RepListOfValueType.INSTANCE).selectAll(),
				moAccess.startQuery(RepFormatType.INSTANCE).selectAll(),
				moAccess.startQuery(RepTemplateFormatAssocType.INSTANCE, Constraints.equal(RepTemplateFormatAssocType.TEMPLATE_ID, templateId)),
				moAccess.startQuery(ReportingTagType.INSTANCE).selectAll(),
				moAccess.startQuery(RepQueryType.INSTANCE).selectAll(),
				moAccess.startQuery(TEntityTypeType.INSTANCE, Constraints.in(TEntityTypeType.ID, new Object[] { TEntityTypeType.PORTFOLIO, TEntityTypeType.BENCHMARK, TEntityTypeType.PORTF_SHARE, TEntityTypeType.INDEX, TEntityTypeType.FIRM, TEntityTypeType.COMPOSITE, TEntityTypeType.UNDEFINED }))));
		moSet = builder.getMoSet();
	}

	@Override
	public boolean isModified() {
		return moSet.containsChanges();
	}

	@Override
	public boolean commit() {
		// Checks run in this order, and each failure shows a message and returns false so the user
		// can correct the panel. The order is: hidden variables without a default, a name already
		// used by another template, missing formats in interactive mode, then the cascading
		// list-of-values rules. Only when all four pass are the changes applied.
		if (hiddenFieldHasNoDefaultValue()) {
			MessageDialog.showMessageDialog(this, Message.error("msg.reportGenerator.hiddenFieldsWithNoDefaultValue")
					.format(MessageParamStringifier.NULL));
			return false;
		}
		// Queries the server, not moSet, for any other template whose name equals the text
		// currently in the name field. The current template is excluded by its id, so keeping its
		// own name is allowed.
		List<ManagedObject> generationList = moAccess.startQuery(RepTemplateType.INSTANCE,
				Constraints.and(Constraints.equal(RepTemplateType.NAME, templateName.getText()),
						Constraints.notEqual(RepTemplateType.ID, templateId)))
				.selectAll()
				.execute();
		if (!generationList.isEmpty()) {
			MessageDialog.showMessageDialog(this, Message.error("msg.reportGenerator.templateNameAlreadyExists")
					.set("NAME", templateName.getText()).format(MessageParamStringifier.NULL));
			return false;
		}
		boolean formatOk = checkFormatForInteractiveMode();
		if (!formatOk) {
			return false;
		}
		if (!lovHelper.checkCascadingLovs(moSet, RepTemplateVariableType.LIST_OF_VALUE_ID, descriptionHandler, this)) {
			return false;
		}
		return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
	}

	private JPanel createInteractiveViewingPanel() {
		GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
		// Only formats whose format type is in the BIRT-supported list get a check box, and they
		// are sorted by name.
		final List<?> birtSupportedFormats = TFormatTypeType.BIRT_SUPPORTED_FORMATS;
		List<ManagedObject> repFormatMos = moSet.getAll(RepFormatType.INSTANCE, new MoFilter() {

			@Override
			public boolean accept(ManagedObject repFormatMo) {
				return repFormatMo == null ? false : birtSupportedFormats.contains(repFormatMo.get((RepFormatType.FORMAT_TYPE_ID)));
			}
		});
		Collections.sort(repFormatMos, new MoFieldComparator(RepFormatType.NAME));
		// One-based counter that breaks the grid after every third box. Seven formats therefore
		// give rows of 3, 3 and 1.
		int i = 1;

		for (ManagedObject repFormatMo : repFormatMos) {
			String repFormatName = repFormatMo.get(RepFormatType.NAME);
			JCheckBox jCheckBox = editorFactory.getJCheckBox(repFormatName);
			// The listener receives the template id, set, box and format.
			jCheckBox.addActionListener(new RepTemplateAssocListener(templateId, moSet, jCheckBox, repFormatMo));
			// Boxes are editable only for BIRT or VRS templates.
			jCheckBox.setEnabled(isBirtTemplate);
			jCheckBox.setName(repFormatName);
			// For any other template type the standard-PDF box is only shown as ticked.
			// setSelected fires no ActionEvent, so the association listener is not triggered and
			// no association is created.
			if (!isBirtTemplate
					&& TFormatTypeType.MO_STANDARD_PDF.getId().equals(repFormatMo.get(RepFormatType.FORMAT_TYPE_ID))) {
				jCheckBox.setSelected(true);
			}
			builder.insertBlank().add(jCheckBox);
			if (i % 3 == 0) {
				builder.newRow();
			}
			// Each box is registered here so that setSelectedFormat, called after the loop, can
			// find every box.
			checkBoxByRepFormatMo.put(repFormatMo, jCheckBox);
			i++;
		}

		// Ticks the boxes of formats already associated with this template.
		setSelectedFormat();

		return builder.getFilledPanel();
	}

	private boolean isBirtTemplateOrVrsTemplate() {
		return TTemplateTypeType.MO_BIRT.getId()
				.equals(templateMo.get(RepTemplateType.TEMPLATE_TYPE_ID))
				|| TTemplateTypeType.MO_VRS.getId()
						.equals(templateMo.get(RepTemplateType.TEMPLATE_TYPE_ID));
	}

	private void setSelectedFormat() {
		// Only this template's associations were loaded, so each one maps to a box built above
		// through its target format.
		List<ManagedObject> assocMos = moSet.getAll(RepTemplateFormatAssocType.INSTANCE);
		for (ManagedObject assocMo : assocMos) {
			ManagedObject selectedRepFormatMo = MoLinkUtils.findTargetMo(assocMo, RepTemplateFormatAssocType.REP_FORMAT_ID, moSet);
			checkBoxByRepFormatMo.get(selectedRepFormatMo).setSelected(true);
		}
	}

	private boolean isInteractiveMode() {
		// A null flag counts as not interactive.
		Boolean isInteractiveMode = templateMo.get(RepTemplateType.INTERACTIVE_EXECUTION);
		return Boolean.TRUE.equals(isInteractiveMode);
	}

	private void createInteractiveCheckBox(final JPanel interactivePanel) {
		// The interactive-execution editor becomes the title of the format panel's border.
		// Toggling it turns the format boxes on or off.
		final JMoCheckBox interactiveModeCheckBox = (JMoCheckBox) editorFactory
				.getEditor(RepTemplateType.INTERACTIVE_EXECUTION);
		interactiveModeCheckBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				boolean enable = interactiveModeCheckBox.isSelected();
				enableFormatCheckBoxes(enable, interactivePanel);
			}
		});
		interactiveModeCheckBox.setName("interactiveModeCheckBox");
		interactivePanel.setBorder(new ComponentTitledBorder(interactiveModeCheckBox, interactivePanel,
				BorderFactory.createEtchedBorder()));
		// Sets the initial enabled state from the stored flag.
		enableFormatCheckBoxes(isInteractiveMode(), interactivePanel);
	}

	private void enableFormatCheckBoxes(boolean enable, JPanel interactivePanel) {
		// Does nothing for templates that are neither BIRT nor VRS, so their boxes stay disabled
		// as they were created.
		if (isBirtTemplate) {
			JComponentUtils.enableAllComponents(enable, interactivePanel);
		}
	}

	private JComponent getVariablesPanel() {
		// The helper is created from the loaded set and shared by the list-of-values and
		// default-value editors. commit uses it again later.
		lovHelper = LOVHelper.initForTemplate(moAccess, moSet);
		// Variables table for this template: the name is read-only, while type, prompt type,
		// label, list of values, default value and hidden can be edited, subject to the read-only
		// flag.
		JMoTableBuilder moTableBuilder = JMoTableBuilder.init(RepTemplateVariableType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
				.sortOnNextColumn()
				.addColumn(RepTemplateVariableType.NAME)
				.addEditableColumn(RepTemplateVariableType.FIELD_TYPE_ID, new VariableTypeEditor())
				.addEditableColumn(RepTemplateVariableType.PROMPT_TYPE_ID, new PromptTypeEditor())
				.addEditableColumn(RepTemplateVariableType.LABEL, new TextEditorProvider(isRightReadOnly))
				.addEditableColumn(RepTemplateVariableType.LIST_OF_VALUE_ID,
						new LOVSelectionEditor(descriptionHandler, selectionHandler, moSet, lovHelper))
				.addEditableColumn(RepTemplateVariableType.DEFAULT_VALUE, new DefaultValueEditor(lovHelper, moAccess, selectionHandler))
				.addEditableColumn(RepTemplateVariableType.HIDDEN);

		final JMoTable table = moTableBuilder.getTable();
		table.setRowHeight(24);

		return new JScrollPane(table);

	}

	/**
	 * Returns true at the first hidden variable whose default value is null. An empty-string
	 * default counts as present, because only null is tested. Two variables, one hidden with a
	 * null default, give true. If the hidden one has a default of "x", the result is false.
	 */
	private boolean hiddenFieldHasNoDefaultValue() {
		List<ManagedObject> repTemplateMos = moSet.getAll(RepTemplateVariableType.INSTANCE);
		for (ManagedObject repTemplateMo : repTemplateMos) {
			Boolean isHidden = repTemplateMo.get(RepTemplateVariableType.HIDDEN);
			if (Boolean.TRUE.equals(isHidden)) {
				String defaultValue = repTemplateMo.get(RepTemplateVariableType.DEFAULT_VALUE);
				if (defaultValue == null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * For BIRT or VRS templates in interactive mode, at least one format association must exist in
	 * moSet. These include associations added or removed through the format boxes. All other cases
	 * pass.
	 */
	private boolean checkFormatForInteractiveMode() {
		if (isBirtTemplate) {
			if (isInteractiveMode()) {
				List<ManagedObject> assocMos = moSet.getAll(RepTemplateFormatAssocType.INSTANCE);
				if (assocMos.isEmpty()) {
					MessageDialog.showMessageDialog(
							this,
							Message.error("msg.reportGenerator.noFormat.selected"));
					return false;
				}
			}
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Package-private. The owner calls it when the panel is discarded so the changes listener
	 * stops receiving notifications.
	 */
	void dispose() {
		moAccess.unregisterChangesListener(listener);
	}

}
