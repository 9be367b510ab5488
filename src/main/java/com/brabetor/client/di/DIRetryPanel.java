/*
 * Panel that relaunches an earlier import session from a chosen step. It loads the session's
 * format and the integration steps into one MoSet and selects the format through selectionHandler.
 * It then shows the format name, a step combo limited to load and transcodification, and, if the
 * format asks for it, a recompute-valuation checkbox. commit reads the combo and the selected
 * format and passes them, with the session id, to DataImportBatchWrapper.
 */
package com.brabetor.client.di;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.di.DIFormatType;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.di.audit.TIntegrationStepType;
import com.brabetor.metamodel.misc.ATTRParamType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DIRetryPanel extends AbstractJMoPanel {

    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;

    private final MoAccess moAccess;
    private MoSet moSet;
    private final Integer sessionId;
    private final Dictionary dictionary;
    /**
     * Stays null unless impact analysis is enabled and the selected format's source uses
     * impact-analysis mode; while it is null the option is not shown and isRecomputeValuation
     * returns false.
     */
    private JCheckBox recomputeValuationCheckBox;
    private JMoComboBox stepComboBox;

    /**
     * Order matters. loadData fills moSet, selectFormat picks the format from it, and createLayout
     * reads that selection, so a format must have been found. Listeners are added before the
     * initial forced selection, so it creates the valuation checkbox that createLayout shows.
     */
    public DIRetryPanel(MoAccess moAccess, Integer sessionId) {
        this.moAccess = moAccess;
        this.selectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();
        // Built once here and reused by the format listener to parse format XML; computeDictionary
        // swallows load failures, so construction goes on even if no dictionary loads.
        this.dictionary = DIPanelUtils.computeDictionary(this, moAccess, DIMessageHandler.NULL);
        this.sessionId = sessionId;
        this.loadData();
        this.addListeners(moAccess);
        this.selectFormat();
        this.createLayout();
    }

    @Override
    protected void loadData() {
        moSet = MoSetBuilder.init(moAccess.getLocale())
            .addAll(TIntegrationStepType.INSTANCE.getInitialMos())
            .addAll(loadFormatFromSession())
            .getMoSet();
    }

    /**
     * Looks up the session by id and then its format by FORMAT_ID, using only the first session
     * row; if no session matches, it returns an empty list.
     */
    private MoList loadFormatFromSession() {

        MoList formatMos = new MoList();

        MoList sessionMos = moAccess.startQuery(DISessionType.INSTANCE, Constraints.equal(DISessionType.ID, sessionId))
                .selectAll().execute();

        ManagedObject sessionMo = sessionMos.getFirstOrNull();
        if (sessionMo != null) {
            Integer formatId = sessionMo.get(DISessionType.FORMAT_ID);

            formatMos = moAccess.startQuery(DIFormatType.INSTANCE, Constraints.equal(DIFormatType.ID, formatId))
                    .selectAll().execute();
        }

        return formatMos;
    }

    @Override
    public boolean isModified() {
        // Always true, whatever the user has changed.
        return true;
    }

    @Override
    public boolean commit() {
        process();
        return true;
    }

    public void createLayout() {
        setLayout(new BorderLayout());

        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        JMoTextField formatLabel = editorFactory.getJMoTextField(DIFormatType.NAME, moSet, selectionHandler,
                descriptionHandler, true);
        // Styles the name field as a grey, non-editable label.
        getReadOnlyLabel(formatLabel);

        ManagedObject formatMo = selectionHandler.getLastSelectedMo(DIFormatType.INSTANCE);

        // The text is set directly from the format selected by selectFormat.
        formatLabel.setText(formatMo.get(DIFormatType.NAME));

        stepComboBox = editorFactory.getSelectionComboBox(TIntegrationStepType.EXT_CODE,
                new InMoFilter(TIntegrationStepType.ID, TIntegrationStepType.LOAD, TIntegrationStepType.TRANSCODIFICATION),
                false,
                new SelectionChange.Default(TIntegrationStepType.INSTANCE, selectionHandler)
        );
        // Preselects the first of the filtered steps as the default.
        stepComboBox.setSelectedIndex(0);

        final GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init()
                .add(ATRResource.getString("import.execute.stream"), formatLabel).newRow()
                .add(descriptionHandler.getName(TIntegrationStepType.EXT_NAME), stepComboBox).newRow();

        // The checkbox exists only if the format listener created it during selectFormat, so the
        // layout reflects the format chosen at construction.
        if (recomputeValuationCheckBox != null) {
            panelBuilder
                    .insertSizedSeparator(ATRResource.getString("format.option.panel.impactAnalysisMode"), 2)
                    .add(new JLabel(ATRResource.getString("import.execute.recomputeValuation")))
                    .add(recomputeValuationCheckBox, new Insets(0, 5, 0, 0)).newRow();
        }

        JPanel panel = panelBuilder.insertGlue().getFilledPanel();
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("import.execute")));

        JComponentUtils.resizeComponent(formatLabel, new Dimension(160, 20));

        add(panel, BorderLayout.CENTER);
    }

    private void addListeners(MoAccess moAccess) {
        // When the parameter disables impact analysis, no listener is registered, so the checkbox
        // is never created.
        if (!ATTRParamType.isImpactAnalysisDisabled(moAccess)) {
            selectionHandler.addListener(DIFormatType.INSTANCE, (MoSingleSelectionListener) mo -> {
                if (mo != null) {
                    // parseToMo throws InvalidCodeException unless the format XML holds exactly
                    // one source format; the exception would leave this listener.
                    ManagedObject sourceMo = DIPanelUtils.parseToMo(mo.get(DIFormatType.XML), dictionary);
                    if (DIPanelUtils.isWithImpactAnalysis(sourceMo)) {
                        // A new box is created on each qualifying selection; selecting a format
                        // without impact analysis later does not clear an existing one.
                        recomputeValuationCheckBox = DIPanelUtils.createValuationRecomputeCheckBox();
                    }
                }
                revalidate();
                repaint();
            });
        }
    }

    private void selectFormat() {
        MoList formatMos = moSet.getAll(DIFormatType.INSTANCE);

        // Takes the last format in the set, which is the one loaded from the session.
        ManagedObject formatMo = formatMos.getLastOrNull();

        if (formatMo == null) {
            return;
        }

        this.selectionHandler.forceSelect(formatMo);
    }

    private void process() {
        ManagedObject stepMo = (ManagedObject) stepComboBox.getSelectedItem();

        Integer stepId = stepMo.get(TIntegrationStepType.ID);

        ManagedObject formatMo = selectionHandler.getLastSelectedMo(DIFormatType.INSTANCE);

        try {
            // Passes the format id, the session, the chosen step, the checkbox state and the
            // current user. Failures are shown in a dialog instead of being thrown, so commit
            // still returns true.
            DataImportBatchWrapper.getInstance().launchDataImport(formatMo.get(DIFormatType.ID), this.sessionId, stepId, isRecomputeValuation(), moAccess.getUserId());
        } catch (Exception e) {
            ExceptionDialog.showException(e);
        }

    }

    private boolean isRecomputeValuation() {
        return recomputeValuationCheckBox != null && recomputeValuationCheckBox.isSelected();
    }

    private void getReadOnlyLabel(JMoTextField textField) {
        textField.setEnabled(false);
        textField.setEditable(false);
        textField.setBackground(Color.LIGHT_GRAY);
        textField.setForeground(Color.BLACK);
        textField.setDisabledTextColor(Color.GRAY.darker());
        textField.setOpaque(true);
        textField.setCaretPosition(0);
    }
}
