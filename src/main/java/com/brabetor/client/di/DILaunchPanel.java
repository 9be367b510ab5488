/*
 * Builds a panel with a format combo box, an option area and an execute button, over all import
 * formats loaded when the panel is built. The shared selection handler links them: a selection
 * enables the button and rebuilds the option area, and the button reads the last selected format
 * to launch the import batch. The recompute checkbox field is replaced or set to null on each
 * selection, and launch reads it, so a null field means no recompute.
 */
package com.brabetor.client.di;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.metamodel.di.DIFormatType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Lets the user start a new import of a chosen format. When impact analysis is enabled and the
 * chosen format's source runs with impact analysis, the valuation recompute option is offered.
 * The import is launched with the format as stored (no specific format XML).
 */
public class DILaunchPanel extends AbstractJMoPanel {

    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Used only to parse a format's XML into its source object when deciding whether to show the
     * recompute option.
     */
    private final Dictionary dictionary;
    /**
     * Filled by loadData from a select-all query; the combo box and setFormatId both look formats
     * up in it.
     */
    private MoSet moSet;
    private JMoComboBox formatComboBox;
    /**
     * Null whenever the option is not offered; isRecomputeValuation then treats the option as not
     * ticked.
     */
    private JCheckBox recomputeValuationCheckBox;
    private JPanel optionPanel;
    private JButton executeButton;

    /**
     * Order matters: loadData fills moSet, which the layout reads; listeners are added last.
     */
    public DILaunchPanel(MoAccess moAccess) {
        this.moAccess = moAccess;
        this.selectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.dictionary = DIPanelUtils.computeDictionary(this, moAccess, DIMessageHandler.NULL);
        this.loadData();
        this.createLayout();
        this.addListeners();
    }

    @Override
    protected void loadData() {
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.startQuery(DIFormatType.INSTANCE).selectAll().execute())
                .getMoSet();
    }

    @Override
    protected void createLayout() {
        setLayout(new BorderLayout());

        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        // The combo box's selection changes go into selectionHandler, which is the hub that
        // addListeners subscribes to.
        formatComboBox = editorFactory.getSelectionComboBox(DIFormatType.NAME, MoFilter.ALL, true,
                new SelectionChange.Default(DIFormatType.INSTANCE, selectionHandler));
        formatComboBox.setName("formatComboBox");

        executeButton = new JButton(ATRResource.getString("button.Execute"), IconsResource.getImageIcon("execute-icon-btn"));
        executeButton.setName("executeButton");
        // Disabled until a format is selected; the selection listener then keeps it in step with
        // the selection.
        executeButton.setEnabled(false);
        executeButton.addActionListener(e -> launch());

        // Empty placeholder that updateOptionPanel fills with the recompute option or leaves
        // empty.
        optionPanel = new JPanel(new BorderLayout());

        JPanel panel = GUIGridPanelBuilder.init()
                .add(ATRResource.getString("import.execute.stream"), formatComboBox).newRow()
                .add(optionPanel).newRow()
                .add(executeButton, new Insets(5, 0, 0, 0)).newRow()
                .insertGlue().getFilledPanel();
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("import.execute")));

        add(panel, BorderLayout.CENTER);
    }

    private void addListeners() {
        selectionHandler.addListener(DIFormatType.INSTANCE, (MoSingleSelectionListener) formatMo -> {
            // A cleared selection (null) disables execution and empties the option area.
            executeButton.setEnabled(formatMo != null);
            updateOptionPanel(formatMo);
        });
    }

    /**
     * The valuation recompute option is shown only for a format whose source runs with impact
     * analysis, and only when impact analysis is enabled. Each format change gets a fresh,
     * unticked checkbox.
     */
    private void updateOptionPanel(ManagedObject formatMo) {
        optionPanel.removeAll();
        // The old checkbox is dropped so that a box ticked for another format cannot affect the
        // next launch.
        recomputeValuationCheckBox = null;
        if (formatMo != null && !ATTRParamType.isImpactAnalysisDisabled(moAccess)) {
            // The format's stored XML is parsed with the dictionary to find its source and learn
            // whether it runs with impact analysis.
            ManagedObject sourceMo = DIPanelUtils.parseToMo(formatMo.get(DIFormatType.XML), dictionary);
            if (DIPanelUtils.isWithImpactAnalysis(sourceMo)) {
                recomputeValuationCheckBox = DIPanelUtils.createValuationRecomputeCheckBox();
                optionPanel.add(GUIGridPanelBuilder.init()
                        .insertSizedSeparator(ATRResource.getString("format.option.panel.impactAnalysisMode"), 2)
                        .add(new JLabel(ATRResource.getString("import.execute.recomputeValuation")))
                        .add(recomputeValuationCheckBox, new Insets(0, 5, 0, 0)).newRow()
                        .getFilledPanel(), BorderLayout.CENTER);
            }
        }
        // The option area's content changed after layout, so the panel is laid out and painted
        // again to show or hide the checkbox.
        revalidate();
        repaint();
    }

    /**
     * Preselects the given format; an unknown or null id clears the selection.
     */
    public void setFormatId(Integer formatId) {
        // A null id, or an id such as 42 that matches no format in moSet, gives a null formatMo,
        // and the selection is then cleared.
        ManagedObject formatMo = formatId == null ? null : moSet.findMo(KeyBuilder.createSingle(DIFormatType.INSTANCE, formatId));
        if (formatMo == null) {
            selectionHandler.clearSelection(DIFormatType.INSTANCE);
        } else {
            selectionHandler.forceSelect(formatMo);
        }
    }

    public HelpContextIDProvider getHelpIDProvider() {
        return new ScreenBasedHelpContext(HelpModule.DATA_IMPORT.getModuleName());
    }

    /**
     * Launch failures are shown in a dialog rather than propagated.
     */
    private void launch() {
        // The format is read from the selection handler rather than the combo box, so a format
        // preselected through setFormatId is launched as well.
        ManagedObject formatMo = selectionHandler.getLastSelectedMo(DIFormatType.INSTANCE);
        if (formatMo == null) {
            return;
        }
        try {
            // The arguments are the format id, a null specific format XML, the recompute flag and
            // the launching user's id.
            DataImportBatchWrapper.getInstance().launchDataImport(formatMo.get(DIFormatType.ID), null, isRecomputeValuation(), moAccess.getUserId());
        } catch (Exception e) {
            ExceptionDialog.showException(e);
        }
    }

    private boolean isRecomputeValuation() {
        // False when the option was not shown for the current format, because updateOptionPanel
        // leaves the field null in that case.
        return recomputeValuationCheckBox != null && recomputeValuationCheckBox.isSelected();
    }

    /**
     * Launching is done by the execute button; the panel holds nothing to save.
     */
    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {
        // There is nothing to commit, in line with isModified.
        return false;
    }
}
