/*
 * Lets the user pick a portfolio, an instrument and a date, then shows which effect override rule
 * applies to them. The constructor copies the starting ids and date from the preview
 * configuration. createLayout then builds the editor factory, the selection-criteria form and an
 * empty result area. All pickers share one MoSelectionHandler, and view reads that handler rather
 * than the combos. view runs an EffectOverrideOperationContext with the mo set's pending rule
 * edits and gathers the results and their portfolios into a local mo set. It marks the chosen
 * rule's name and shows an EffectOverridePanel in preview mode. Missing input, or no chosen rule,
 * replaces the result area with an error label.
 */
package com.brabetor.client.fia.effectoverride;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.framemanager.types.EffectOverrideConfiguration;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.fia.operations.EffectOverrideOperationContext;
import com.brabetor.metamodel.functions.rate.EffectOverrideChangeType;
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TEffectOverrideType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings({ "java:S145", "java:S3776" })
class EffectOverridePreviewPanel extends AbstractJMoPanel {
    private final MoAccess moAccess;
    private final boolean isRightReadOnly;
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    // Starting selection taken from the preview configuration; it is applied once while the form
    // is built and is not updated afterwards.
    private final Integer instrumentId;
    private final Integer portfolioId;
    private final Date effectDate;

    // Created inside createLayout, so these stay null until the constructor reaches its layout
    // step.
    private JMoEditorFactory editorFactory;
    private JMoFilterableCombo filteredInstrumentComboBox;
    private JMoFilterableCombo portfolioCombo;
    private GUIDateComboBox dateComboBox;
    private JPanel previewResultPanel;

    EffectOverridePreviewPanel(EffectOverrideConfiguration previewConfiguration,
            MoAccess moAccess, MoSet moSet, boolean isRightReadOnly) {
        this.moAccess = moAccess;
        this.moSet = moSet;
        this.isRightReadOnly = isRightReadOnly;
        this.selectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.instrumentId = previewConfiguration.getInstrumentId();
        this.portfolioId = previewConfiguration.getPortfolioId();
        this.effectDate = previewConfiguration.getEffectDate();

        loadData();

        createLayout();
    }

    @Override
    protected void createLayout() {
        setLayout(new BorderLayout());

        // Must exist before createFilterPanel runs, because both the portfolio and instrument
        // combos are built through this factory and bound to selectionHandler.
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(),
                isRightReadOnly);

        add(createFilterPanel(), BorderLayout.NORTH);
        // The result area is the only part that changes later: view and
        // cleanPreviewAndDisplayError replace its children while the filter form stays in place.
        previewResultPanel = new JPanel(new BorderLayout());
        previewResultPanel.setName("effectOverridePanel");
        add(previewResultPanel, BorderLayout.CENTER);
    }

    private JPanel createFilterPanel() {
        Locale locale = moSet.getCurrentLocale();
        // The picker uses the mo set's locale and starts at the configured effect date; if that
        // date is null, view reports the empty date.
        dateComboBox = new GUIDateComboBox(locale);
        dateComboBox.setDate(effectDate);

        JButton viewButton = createViewButton();
        // Three grid rows: portfolio, instrument, and the date with the View button aligned right;
        // both pickers span four cells. createPortfolioPanel and createInstrumentPanel run while
        // this chain is evaluated, so the combo fields are assigned before the resize below.
        JPanel panel = GUIGridPanelBuilder.init()
                .add(new JLabel(descriptionHandler.getName(PortfolioType.INSTANCE)))
                .add(createPortfolioPanel(), 4)
                .newRow()
                .add(new JLabel(descriptionHandler.getName(InstrumentType.INSTANCE)))
                .add(createInstrumentPanel(), 4)
                .newRow()
                .add(new JLabel(ATRResource.getString("Date")))
                .add(dateComboBox, new Insets(5, 10, 5, 5))
                .add(GUIGridPanelBuilder.initAnchorRight().add(viewButton).getPanel())
                .getFilledPanel();
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection.Criteria")));

        // Gives both combos the same 290 by 20 size so their rows line up; this has to follow the
        // builder chain, which is what assigns the two fields.
        Dimension dim = new Dimension(290, 20);
        JComponentUtils.resizeComponent(filteredInstrumentComboBox, dim);
        JComponentUtils.resizeComponent(portfolioCombo, dim);

        return panel;
    }

    private JPanel createInstrumentPanel() {
        JPanel instrumentPanel = GUIGridPanelBuilder.init()
                .add(createInstrumentCombo())
                .add(createOpenInstrumentButton(), new Insets(5, 8, 5, 5))
                .insertGlue()
                .getFilledPanel();

        // The instrument is preselected only if the configured id is found in the mo set. A null
        // or unknown id leaves both the combo and the handler empty, so a first view reports the
        // missing instrument.
        ManagedObject instrumentMo = moSet.findMo(KeyBuilder.createSingle(InstrumentType.INSTANCE, instrumentId));

        if (instrumentMo != null) {
            filteredInstrumentComboBox.setSelectedItem(instrumentMo);
            selectionHandler.forceSelect(instrumentMo);
        }

        return instrumentPanel;
    }

    // Built through editorFactory so it shares this panel's selection handler; doNotSort keeps the
    // order in which the combo receives the instruments.
    private JMoFilterableCombo createInstrumentCombo() {
        // Only real instruments, ids above the "all instruments" entry
        JMoFilterableComboBuilder filterableComboBuilder =
                JMoFilterableComboBuilder.initWith(InstrumentType.NAME)
                        .withSelectionHandler(selectionHandler)
                        .doNotSort()
                        .withMoFilter(instrMo -> instrMo.get(InstrumentType.ID) > InstrumentType.ALL_INSTRUMENTS_ID);
        // Kept in a field because createInstrumentPanel preselects it and createFilterPanel
        // resizes it after this method returns.
        filteredInstrumentComboBox = editorFactory.getFilterableComboBox(filterableComboBuilder);

        return filteredInstrumentComboBox;
    }

    // The supplier reads the selection handler when the button is used, so it follows the current
    // instrument choice; with nothing selected it yields a null id.
    private JMoFrameButton createOpenInstrumentButton() {
        OpenInstrumentAction instrumentAction = new OpenInstrumentAction(
                moAccess,
                () -> {
                    ManagedObject instrMo = selectionHandler.getLastSelectedMo(InstrumentType.INSTANCE);

                    return instrMo == null ? null : instrMo.get(InstrumentType.ID);
                }
        );
        instrumentAction.putValue(Action.LONG_DESCRIPTION, ATRResource.getString("open.instrument"));
        JMoFrameButton openInstrumentButton =
                new JMoFrameButton(instrumentAction, InstrumentType.INSTANCE, selectionHandler);

        // Label text is cleared so the compact button shows no caption; the tooltip carries the
        // open-instrument text instead.
        openInstrumentButton.setText("");
        openInstrumentButton.setToolTipText(ATRResource.getString("open.instrument"));
        openInstrumentButton.setName("instrBtn");
        openInstrumentButton.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
        openInstrumentButton.setMargin(new Insets(0, 0, 0, 0));

        return openInstrumentButton;
    }

    private PortfolioPanel createPortfolioPanel() {
        ManagedObject portfolioMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId));

        PortfolioPanel portfolioPanel = PortfolioComboBoxBuilder
                .init(editorFactory)
                .withoutConfiguration()
                .withNameStringifier(new PortfolioType.PortfolioWithAllPortfoliosMoStringifier(PortfolioType.NAME))
                .withCodeStringifier(new PortfolioType.PortfolioWithAllPortfoliosMoStringifier(PortfolioType.CODE))
                .get(moAccess, selectionHandler);
        portfolioCombo = portfolioPanel.getCombo();
        // A null portfolioMo is still passed to the combo, but the handler is forced only for a
        // real object, so a missing portfolio makes view report the empty portfolio.
        portfolioCombo.setSelectedItem(portfolioMo);
        if (portfolioMo != null) {
            // forceSelect is needed because view reads the selection handler, not the combo.
            selectionHandler.forceSelect(portfolioMo);
        }

        return portfolioPanel;
    }

    private JButton createViewButton() {
        JButton button = new JButton(ATRResource.getString("button.View"));
        button.setName("viewButton");
        button.setIcon(IconsResource.getImageIcon("preview.icon"));
        // Each click reruns the whole computation from the current picks; preview() calls the same
        // method once when the frame opens.
        button.addActionListener(e -> view());

        return button;
    }

    private void view() {
        // Checks run in the order portfolio, instrument, date, and only the first missing value
        // gets a message. Each check reads the handler or picker, not the configured ids, so user
        // changes take effect.
        ManagedObject ptfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        if (ptfMo == null) {
            cleanPreviewAndDisplayError("message.portfolio_empty");
            return;
        }

        ManagedObject instrumentMo = selectionHandler.getLastSelectedMo(InstrumentType.INSTANCE);
        if (instrumentMo == null) {
            cleanPreviewAndDisplayError("message.instrument_empty");
            return;
        }

        if (dateComboBox.getDate() == null) {
            cleanPreviewAndDisplayError("message.date_empty");
            return;
        }

        // findModifiedRuleMos passes unsaved rule creations and updates, so the preview can
        // reflect edits pending in this mo set; errors are reported in a dialog parented to this
        // panel.
        EffectOverrideOperationContext effectOverrideOperationContext = EffectOverrideOperationContext.init(
                ptfMo.get(PortfolioType.ID),
                instrumentMo.get(InstrumentType.ID),
                dateComboBox.getDate(),
                findModifiedRuleMos(),
                new MoOperationErrorCallbackDialog(EffectOverridePreviewPanel.this)
        );
        // The chosen rule id and the result objects are read from the context right after this
        // call.
        moAccess.runOperation(effectOverrideOperationContext);

        Integer chosenRuleId = effectOverrideOperationContext.getChosenRuleId();
        // A null id means the operation chose no rule; the result area then shows a message
        // instead of a panel.
        if (chosenRuleId == null) {
            cleanPreviewAndDisplayError("effectOverrideRule.noChosenRule");
            return;
        }

        MoList resultMos = effectOverrideOperationContext.getMos();

        // The preview gets its own set holding the operation's objects and the portfolios named by
        // the result rules. It also holds all TEffectOverrideType and EffectOverrideChangeType
        // objects from the main set. The rename below goes through this local set, not through
        // moSet.
        MoSet localMoSet = MoSetBuilder
                .init(moSet.getCurrentLocale())
                .addAll(resultMos)
                .addAll(getPortfolioMos(resultMos))
                .addAll(moSet.getAll(TEffectOverrideType.INSTANCE))
                .addAll(moSet.getAll(EffectOverrideChangeType.INSTANCE))
                .getMoSet();

        Key chosenRuleKey = KeyBuilder.createSingle(EffectOverrideRuleType.INSTANCE, chosenRuleId);
        ManagedObject chosenRuleMo = localMoSet.findMo(chosenRuleKey);

        // Appends the localized chosen-rule marker in brackets to the rule's name. For example, a
        // rule named Base becomes "Base (" + marker + ")", so it stands out in the preview.
        localMoSet.update(
                chosenRuleKey,
                EffectOverrideRuleType.NAME,
                chosenRuleMo.get(EffectOverrideRuleType.NAME) +
                        " (" + ATRResource.getString("effectOverrideRule.chosenRule") + ")"
        );

        // Preview mode: the panel receives the local set and the chosen rule id instead of the
        // main mo set.
        EffectOverridePanel effectOverridePanel = EffectOverridePanelBuilder
                .initialise(moAccess, isRightReadOnly)
                .forPreview(localMoSet, chosenRuleId)
                .create();

        // The previous result or error label is removed before the new panel goes in. The chosen
        // rule's node is selected only after the panel has been added and revalidated.
        previewResultPanel.removeAll();
        previewResultPanel.add(effectOverridePanel);
        previewResultPanel.revalidate();
        effectOverridePanel.selectRuleNode(chosenRuleMo);
    }

    /** Collects the rules created or updated in the pending changes of the mo set. */
    private MoList findModifiedRuleMos() {
        // Captured by the anonymous visitor below, which adds to it for each matching change.
        final MoList modifiedRuleMos = new MoList();
        // Deletions are ignored by visitDelete, so a rule deleted but not yet saved is not passed
        // to the operation.
        moSet.safeVisitChanges(
                new ChangeSetVisitor() {
                    @Override
                    public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) {
                        addModifiedMo(moKey);
                    }

                    @Override
                    public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) {
                        addModifiedMo(moKey);
                    }

                    @Override
                    public void visitDelete(Key moKey) {
                    }

                    private void addModifiedMo(Key moKey) {
                        // Only changes keyed to EffectOverrideRuleType count; other object types
                        // changed in the same set are skipped.
                        if (!EffectOverrideRuleType.INSTANCE.equals(moKey.getObjectType())) {
                            return;
                        }

                        modifiedRuleMos.add(moSet.findMo(moKey));
                    }
                }
        );

        return modifiedRuleMos;
    }

    private void cleanPreviewAndDisplayError(String messageKey) {
        // Used by every failure path of view. Any earlier result is removed, so stale data never
        // appears beside the message. The message for the given resource key is then shown at the
        // top of the result area.
        previewResultPanel.removeAll();

        AlertLabel alertLabel = new AlertLabel();
        previewResultPanel.add(alertLabel, BorderLayout.NORTH);
        alertLabel.error(ATRResource.getString(messageKey));
        previewResultPanel.revalidate();
        previewResultPanel.repaint();
    }

    private MoList getPortfolioMos(MoList resultMos) {
        // Portfolios come from the main mo set, limited to the PTF_ID values of the rule objects
        // in the result; other result types do not contribute ids.
        return moSet.getAll(PortfolioType.INSTANCE, new InMoFilter(PortfolioType.ID, getPortfolioIds(resultMos)));
    }

    private Set<Integer> getPortfolioIds(MoList resultMos) {
        MoList effectOverrideRuleMos = MoUtils.filter(resultMos, EffectOverrideRuleType.INSTANCE);

        // Distinct values, so a portfolio referenced by several rules is added once.
        return MoUtils.getDistinctValues(effectOverrideRuleMos, EffectOverrideRuleType.PTF_ID);
    }

    // The preview keeps no edits of its own; the frame that delegates here therefore never sees
    // changes, and commit does nothing but return false.
    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {
        return false;
    }

    // Called by the frame's @FrameInit method, so the first result is computed with the configured
    // portfolio, instrument and date.
    public void preview() {
        view();
    }
}
