/*
 * Builds a data-extract preview tab. The top half holds a prompt value editor and preview
 * parameters (format, linked template, max rows, timeout), and the bottom half shows results. The
 * parameters live in one in-memory parameter object, kept in its own single-object MoSet and
 * edited through generated editors. Pressing the preview button serialises the last selected
 * graphic format to XML, collects the prompt values and runs a preview operation through MoAccess.
 * The results are then rendered into the lower panel.
 */
package com.brabetor.client.dataextract;

import com.brabetor.attrib.client.panels.reporting.lov.LOVHelper;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dataextract.prompt.DEPromptValuationPanel;
import com.brabetor.client.dataextract.run.DEPreviewUtils;
import com.brabetor.client.dataextract.run.MaxRowsVerifierProvider;
import com.brabetor.client.dataextract.utils.DataExtractUtils;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.field.MinMaxInputVerifier;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxPromptType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxPromptValueType;
import com.brabetor.interfaces.dataextract.operations.DEPreviewExtractOpContext;
import com.brabetor.interfaces.dataextract.operations.ExportParamType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

class DEPreviewPanel extends JPanel {

	private final MoSelectionHandler selectionHandler;
	private final MoAccess moAccess;
	private JPanel resultsPanel;
	private final MoSet moSet;
	private final MoSet paramMoSet;
	private final MoDescriptionHandler descriptionHandler;
	private final LOVHelper lovHelper;
	private final Key paramMoKey;
	private DEPromptValuationPanel promptValuationPanel;

	DEPreviewPanel(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler) {
		this.moSet = moSet;
		this.selectionHandler = selectionHandler;
		this.moAccess = moAccess;
		this.descriptionHandler = descriptionHandler;
		// Built before createLayout, which hands it to the prompt valuation panel.
		this.lovHelper = LOVHelper.initForTemplate(moAccess, moSet, DEGfxPromptType.findDefaultValues(moSet));
		// Starts from the type's default values with ID 1 and formatting on; when a graphic format
		// is already selected, its timeout becomes the preview's starting timeout.
		ManagedObjectBuilder paramMoBuilder = ManagedObjectBuilder.initWithDefaultValues(ExportParamType.INSTANCE)
				.set(ExportParamType.ID, 1)
				.set(ExportParamType.WITH_FORMAT, true);
		ManagedObject gfxFormatMo = selectionHandler.getLastSelectedMo(DEGfxFormatType.INSTANCE);
		if (gfxFormatMo != null) {
			paramMoBuilder.set(ExportParamType.TIME_OUT, gfxFormatMo.get(DEGfxFormatType.TIMEOUT));
		}
		ManagedObject paramMo = paramMoBuilder.getMo();
		// The parameter object sits in its own MoSet with the template set's locale, so editing it
		// never records changes in the template MoSet.
		this.paramMoSet = MoSetBuilder.init(moSet.getCurrentLocale())
				.add(paramMo)
				.getMoSet();
		// Must follow the assignments above: createLayout reads paramMoSet, moSet,
		// descriptionHandler and lovHelper.
		createLayout();
		this.paramMoKey = paramMo.getKey();
		// Selects the stored copy of the parameter object through the shared selection handler.
		selectionHandler.forceSelect(paramMoSet.getMo(paramMoKey));
	}

	private void createLayout() {
		JButton previewButton = new JButton(ATRResource.getString("data.extract.preview.launch"));
		previewButton.setName("preview");
		previewButton.addActionListener(e -> this.launch());
		previewButton.setIcon(IconsResource.getImageIcon("dataExtract"));
		previewButton.setSize(60, 20);

		promptValuationPanel = DEPromptValuationPanel.initForEditionPanel(moSet, descriptionHandler, lovHelper);

		GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init(2);
		JMoEditorFactory editorFactory = new JMoEditorFactory(paramMoSet, selectionHandler, descriptionHandler, false);
		// The editors for the two boolean fields are cast to JCheckBox so their labels can be
		// replaced.
		JCheckBox withFormatCheckBox = (JCheckBox) editorFactory.getEditor(ExportParamType.WITH_FORMAT);
		withFormatCheckBox.setText(ATRResource.getString("data.extract.preview.withFormat"));
		JCheckBox withLinkedTemplateCheckBox = (JCheckBox) editorFactory.getEditor(ExportParamType.WITH_LINKED_TEMPLATE);
		withLinkedTemplateCheckBox.setText(ATRResource.getString("data.extract.preview.withLinkedTemplate"));
		JComponent maxRowsTextField = editorFactory.getEditor(ExportParamType.MAX_ROWS);
		// The verifier's bounds come from a provider built on the template MoSet, not on the
		// parameter set.
		MinMaxInputVerifier<Integer> inputVerifier = MinMaxInputVerifier.get(maxRowsTextField, new MaxRowsVerifierProvider(moSet));
		// Re-runs the max-rows check on every model update of MAX_ROWS, so values set
		// programmatically are checked as well as typed ones.
		paramMoSet.addUpdateChangeListener(ExportParamType.INSTANCE, (mo, field, value) -> {
			if (ExportParamType.MAX_ROWS.equals(field)) {
				inputVerifier.verify(mo.get(ExportParamType.MAX_ROWS));
			}
		});
		JPanel parametersPanel = panelBuilder
				.add(withFormatCheckBox)
				.add(withLinkedTemplateCheckBox)
				.insertBlank()
				.add(ATRResource.getString("data.extract.preview.maxRows"), maxRowsTextField)
				.add(ATRResource.getString("data.extract.preview.timeOut"), editorFactory.getEditor(ExportParamType.TIME_OUT))
				.getFilledPanel();

		JPanel previewParametersPanel = GUIGridPanelBuilder.init()
				.add(parametersPanel)
				.add(previewButton)
				.getPanel();

		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(promptValuationPanel, BorderLayout.CENTER);
		topPanel.add(previewParametersPanel, BorderLayout.SOUTH);
		resultsPanel = new JPanel(new BorderLayout());
		// Vertical split: prompts and parameters on top, preview output below, with the divider
		// starting 200 pixels down.
		final JSplitPane containerAgain = GUISplitPanelBuilder.initVertical()
				.setTop(topPanel)
				.setBottom(resultsPanel)
				.getSplitPane();
		containerAgain.setOneTouchExpandable(true);
		containerAgain.setDividerLocation(200);
		this.setLayout(new BorderLayout());
		add(containerAgain, BorderLayout.CENTER);
	}

	private void launch() {
		// The format is read at click time, so the preview follows the current selection;
		// createXml dereferences it, so a format must be selected.
		ManagedObject gfxFormatMo = selectionHandler.getLastSelectedMo(DEGfxFormatType.INSTANCE);
		ManagedObject paramMo = paramMoSet.getMo(this.paramMoKey);
		DEPreviewExtractOpContext context = new DEPreviewExtractOpContext(
				createXml(moSet, gfxFormatMo, paramMo.get(ExportParamType.WITH_LINKED_TEMPLATE)),
				DEGfxPromptValueType.getPromptValues(moSet),
				moSet.getCurrentLocale(),
				new MoOperationErrorCallbackDialog(this),
				paramMo);
		// The operation fills the same context object that displayResults then reads to render
		// into resultsPanel.
		moAccess.runOperation(context);
		DEPreviewUtils.displayResults(context, resultsPanel, moAccess);
	}

	private static String createXml(ReadOnlyMoSet moSet, ManagedObject formatMo, boolean withLinkedTemplate) {
		return DataExtractUtils.transformToXml(moSet, formatMo.get(DEGfxFormatType.ID), withLinkedTemplate);
	}

	/**
	 * Reloads the prompt table so it reflects the current prompts of the template MoSet.
	 */
	void refreshTab() {
		promptValuationPanel.refreshTable();
	}
}
