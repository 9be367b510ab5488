/*
 * Builds the titled editor block for one effect override rule. It holds a card that shows either a
 * generic label or a portfolio chooser, the rule name field, a radio chooser for the rule's target
 * (fixed income category, instrument type or single instrument, each with a filterable combo and a
 * view button) and begin/end date editors. The shared MoSelectionHandler drives the panel.
 * Selecting a rule enables the radios, picks the radio for the rule's first non-null target id,
 * sets the portfolio combo and switches the card. Selecting a portfolio clears the combo and the
 * radios. In preview mode, rule selection changes neither the card, the radios nor the portfolio
 * combo.
 */
package com.brabetor.client.fia.effectoverride.panels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.actions.typologies.OpenTypologyActionBuilder;
import com.brabetor.client.components.EntityRadioSelection;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

/**
 * Built by RuleSettingPanel as the top of its rule card; all content goes in the BorderLayout WEST
 * region, so the block keeps its preferred width instead of stretching.
 */
class RuleCharacteristicsPanel extends JPanel {

    /**
     * Positions of the four radio buttons, in the order createRuleTargetEntityChooserPanel adds
     * them; reordering those addRadioButton calls means changing these values too. Index 3 is the
     * hidden button with an empty label.
     */
    private static final int INSTRUMENT_FIXED_INCOME_CATEGORY_RADIO_BUTTON_INDEX = 0;
    private static final int INSTRUMENT_TYPE_RADIO_BUTTON_INDEX = 1;
    private static final int INSTRUMENT_RADIO_BUTTON_INDEX = 2;
    private static final int EMPTY_RADIO_BUTTON_INDEX = 3;

    /**
     * Card names inside the rule type panel built by createRuleTypePanel.
     */
    private static final String GENERIC_PANEL = "GENERIC_PANEL";
    private static final String PORTFOLIO_PANEL = "PORTFOLIO_PANEL";

    private CardLayout ruleTypePanelCardLayout;
    private final boolean forPreview;
    private final JMoEditorFactory editorFactory;
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoAccess moAccess;
    /**
     * This field and portfolioCombo are both assigned while the constructor runs, so
     * clearSelections and the selection listeners can use them once construction has finished.
     */
    private GUIGridRadioButtonPanelBuilder ruleTargetEntityChooserBuilder;
    private JMoFilterableCombo portfolioCombo;
    private final MoDescriptionHandler descriptionHandler;

    public RuleCharacteristicsPanel(JTextField effectOverrideRuleNameField, boolean forPreview, JMoEditorFactory editorFactory, MoSet moSet,
                                    MoSelectionHandler selectionHandler, MoAccess moAccess) {
        this.setLayout(new BorderLayout());
        this.forPreview = forPreview;
        this.editorFactory = editorFactory;
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.moAccess = moAccess;
        this.descriptionHandler = moAccess.getDescriptionHandler();

        // One filterable combo per target link field, keyed by that field; the same map feeds the
        // radio rows, every ClearOtherField and the sizing below.
        final Map<LinkField, JMoFilterableCombo> fieldEditors = new HashMap<>();
        createEditor(fieldEditors, EffectOverrideRuleType.INSTR_FIXED_INCOME_CATEGORY_ID);
        createEditor(fieldEditors, EffectOverrideRuleType.INSTR_TYPE_ID);
        createEditor(fieldEditors, EffectOverrideRuleType.INSTR_ID);

        // Also stores the radio builder in ruleTargetEntityChooserBuilder for later use by the
        // listeners and clearSelections.
        final JPanel ruleTargetEntityChooserPanel = createRuleTargetEntityChooserPanel(fieldEditors);
        // Also builds the portfolio combo and registers the rule and portfolio selection
        // listeners.
        final JPanel ruleTypePanel = createRuleTypePanel(forPreview, selectionHandler);

        final JPanel datesPanel = GUIGridPanelBuilder.init()
            .add(editorFactory, EffectOverrideRuleType.BEGIN_DATE)
            .add(editorFactory, EffectOverrideRuleType.END_DATE)
            .getFilledPanel();

        // Stacks four rows from top to bottom: the rule type card, the name row, the target
        // chooser and the dates.
        this.add(GUIGridPanelBuilder.init()
            .add(ruleTypePanel).newRow()
            .add(createRuleNamePanel(effectOverrideRuleNameField)).newRow()
            .add(ruleTargetEntityChooserPanel).newRow()
            .add(datesPanel)
            .getPanel(), BorderLayout.WEST);

        JComponentUtils.resizeComponent(effectOverrideRuleNameField, new Dimension(250, 20));
        JComponentUtils.resizeComponent(fieldEditors.get(EffectOverrideRuleType.INSTR_ID), new Dimension(300, 20));

        // fieldEditors holds exactly the three combos made by the createEditor calls above, so all
        // three are sized together.
        MoGuiUtils.autoAdjustComboBoxSize(fieldEditors.values().toArray(new JComponent[fieldEditors.values().size()]));

        this.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("effectOverrideRule.title")));
    }

    @NotNull
    private JPanel createRuleTypePanel(boolean forPreview, MoSelectionHandler selectionHandler) {
        JLabel genericLabel = new JLabel(ATRResource.getString("effectOverrideRule.generic"));
        genericLabel.setName("genericLabel");
        JPanel genericPanel = GUIGridPanelBuilder.init().add(genericLabel).getFilledPanel();
        // createPortfolioPanel also assigns portfolioCombo and registers its own selection
        // listeners.
        JPanel portfolioPanel = GUIGridPanelBuilder.init()
            .add(descriptionHandler.getName(PortfolioType.INSTANCE), createPortfolioPanel())
            .getFilledPanel();
        ruleTypePanelCardLayout = new CardLayout();
        final JPanel ruleTypePanel = new JPanel(ruleTypePanelCardLayout);

        ruleTypePanel.add(GENERIC_PANEL, genericPanel);
        ruleTypePanel.add(PORTFOLIO_PANEL, portfolioPanel);
        ruleTypePanelCardLayout.show(ruleTypePanel, PORTFOLIO_PANEL);

        selectionHandler.addListener(EffectOverrideRuleType.INSTANCE, (MoSingleSelectionListener) effectOverrideRuleMo -> {
            if (effectOverrideRuleMo != null && !forPreview) {
                if (effectOverrideRuleMo.get(EffectOverrideRuleType.IS_GENERIC)) {
                    ruleTypePanelCardLayout.show(ruleTypePanel, GENERIC_PANEL);
                } else {
                    ruleTypePanelCardLayout.show(ruleTypePanel, PORTFOLIO_PANEL);
                }
            }
        });
        return ruleTypePanel;
    }

    private JPanel createRuleNamePanel(JTextField effectOverrideRuleNameField) {
        return GUIGridPanelBuilder.init()
            .add(new JLabel(descriptionHandler.getName(EffectOverrideRuleType.NAME)))
            .add(effectOverrideRuleNameField, new Insets(0, 23, 0, 0))
            .getFilledPanel();
    }

    /**
     * Each visible radio pairs a target combo and its view button with an EntityRadioSelection,
     * whose ClearOtherField receives the two other target fields. A fourth radio with an empty
     * label and a no-op handler is added last, so it lands at EMPTY_RADIO_BUTTON_INDEX. All radios
     * start disabled and the panel comes back with none selected; the rule listener in
     * createPortfolioPanel enables them.
     */
    private JPanel createRuleTargetEntityChooserPanel(Map<LinkField, JMoFilterableCombo> fieldEditors) {
        ruleTargetEntityChooserBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory)
            .addRadioButton(descriptionHandler.getName(EffectOverrideRuleType.INSTR_FIXED_INCOME_CATEGORY_ID),
                createPanel(fieldEditors.get(EffectOverrideRuleType.INSTR_FIXED_INCOME_CATEGORY_ID), createViewTypoButton(EffectOverrideRuleType.INSTR_FIXED_INCOME_CATEGORY_ID)),
                new EntityRadioSelection(fieldEditors.get(EffectOverrideRuleType.INSTR_FIXED_INCOME_CATEGORY_ID), null, new ClearOtherField(moSet, selectionHandler, fieldEditors, EffectOverrideRuleType.INSTR_TYPE_ID, EffectOverrideRuleType.INSTR_ID))).newRow()
            .addRadioButton(descriptionHandler.getName(EffectOverrideRuleType.INSTR_TYPE_ID),
                createPanel(fieldEditors.get(EffectOverrideRuleType.INSTR_TYPE_ID), createViewTypoButton(EffectOverrideRuleType.INSTR_TYPE_ID)),
                new EntityRadioSelection(fieldEditors.get(EffectOverrideRuleType.INSTR_TYPE_ID), null, new ClearOtherField(moSet, selectionHandler, fieldEditors, EffectOverrideRuleType.INSTR_FIXED_INCOME_CATEGORY_ID, EffectOverrideRuleType.INSTR_ID))).newRow()
            .addRadioButton(descriptionHandler.getName(EffectOverrideRuleType.INSTR_ID),
                createPanel(fieldEditors.get(EffectOverrideRuleType.INSTR_ID), createInstrumentButton()),
                new EntityRadioSelection(fieldEditors.get(EffectOverrideRuleType.INSTR_ID), null, new ClearOtherField(moSet, selectionHandler, fieldEditors, EffectOverrideRuleType.INSTR_FIXED_INCOME_CATEGORY_ID, EffectOverrideRuleType.INSTR_TYPE_ID))
            )
            .addRadioButton("", isSelected -> {
            }).insertGlue();
        // Hidden button, selected to clear the visible choices
        ruleTargetEntityChooserBuilder.getRadioButton(EMPTY_RADIO_BUTTON_INDEX).setVisible(false);
        enabledOrDisabledRadioButtons(false, ruleTargetEntityChooserBuilder);

        return ruleTargetEntityChooserBuilder.getPanelWithoutSelection();
    }

    /**
     * The action looks up the instrument id each time it runs: it follows INSTR_ID of the last
     * selected rule through moSet and returns the target's InstrumentType.ID, or null when no
     * target is found.
     */
    private JMoFrameButton createInstrumentButton() {
        final OpenInstrumentAction instrumentAction = new OpenInstrumentAction(moAccess, () ->
        {
            final ManagedObject instrumentMo = MoLinkUtils.findTargetMo(selectionHandler.getLastSelectedMo(EffectOverrideRuleType.INSTANCE),
                EffectOverrideRuleType.INSTR_ID, moSet);
            return instrumentMo == null ? null : instrumentMo.get(InstrumentType.ID);
        });
        // Enabled at creation only if a rule is already selected.
        instrumentAction.setEnabled(selectionHandler.getLastSelectedMo(EffectOverrideRuleType.INSTANCE) != null);
        instrumentAction.setMoFieldListener(selectionHandler, EffectOverrideRuleType.INSTR_ID);
        // Afterwards, an update to a rule's INSTR_ID enables the action when the new value is
        // non-null and disables it when null; updates to any other field return early.
        moSet.addUpdateChangeListener(EffectOverrideRuleType.INSTANCE, (mo, field, value) -> {
            if (!field.equals(EffectOverrideRuleType.INSTR_ID)) {
                return;
            }
            instrumentAction.setEnabled(value != null);
        });
        final JMoFrameButton viewEntityButton = new JMoFrameButton(instrumentAction, InstrumentType.INSTANCE, selectionHandler);
        viewEntityButton.setText("");
        viewEntityButton.setName("viewInstrumentBtn");
        return viewEntityButton;
    }

    /**
     * The button targets the single key field of the link's target type, cast to IntegerField, so
     * any field passed here needs a target type whose single key is an IntegerField or the cast
     * throws ClassCastException. The name includes the source field name, so the category and type
     * buttons get distinct names.
     */
    private JMoFrameButton createViewTypoButton(LinkField sourceField) {

        Field result = sourceField.getTargetType().getSingleKey();
        JMoFrameButton viewTypoBtn = OpenTypologyActionBuilder.init()
            .sourceField(sourceField)
            .targetedField((IntegerField) result)
            .activateEnableStatusAutoUpdate()
            .getButton(moSet, moAccess, selectionHandler);
        viewTypoBtn.setName("viewTypoOf_" + sourceField.getName());

        return viewTypoBtn;
    }

    /**
     * The portfolio combo runs on its own MoSelectionHandler and editor factory, so picks made in
     * it stay apart from the shared selectionHandler. The shared handler reaches the combo only
     * through setSelectedItem below and clearSelections.
     */
    private PortfolioPanel createPortfolioPanel() {
        MoSelectionHandler portfolioSelectionHandler = new MoSelectionHandler();
        final JMoEditorFactory readOnlyEditorFactory = new JMoEditorFactory(moSet, portfolioSelectionHandler, moAccess.getDescriptionHandler(), true);

        final PortfolioPanel portfolioPanel = PortfolioComboBoxBuilder.init(readOnlyEditorFactory)
            .withoutConfiguration()
            .withNameStringifier(new PortfolioType.PortfolioWithAllPortfoliosMoStringifier(PortfolioType.NAME))
            .withCodeStringifier(new PortfolioType.PortfolioWithAllPortfoliosMoStringifier(PortfolioType.CODE))
            .get(moAccess, portfolioSelectionHandler);
        portfolioCombo = portfolioPanel.getCombo();
        JComponentUtils.resizeComponent(portfolioCombo, new Dimension(350, 20));

        // A non-null portfolio selected on the shared handler resets the combo and the target
        // radios; a null selection is ignored.
        selectionHandler.addListener(PortfolioType.INSTANCE, (MoSingleSelectionListener) portfolioMo -> {
            if (portfolioMo == null) return;

            clearSelections();
        });

        // In preview mode neither rule listener is registered, so the radios stay disabled and no
        // rule ever sets the combo.
        if (!forPreview) {
            selectionHandler.addListener(EffectOverrideRuleType.INSTANCE, (MoSingleSelectionListener) effectOverrideRuleMo -> {
                // Radios are enabled only while a rule is selected; on each selection the checked
                // radio follows the rule's stored ids.
                if (effectOverrideRuleMo == null) {
                    enabledOrDisabledRadioButtons(false, ruleTargetEntityChooserBuilder);
                } else {
                    enabledOrDisabledRadioButtons(true, ruleTargetEntityChooserBuilder);
                    selectRadioButtonForEffectOverrideRuleMo(effectOverrideRuleMo, ruleTargetEntityChooserBuilder);
                }
            });

            selectionHandler.addListener(EffectOverrideRuleType.INSTANCE, (MoSingleSelectionListener) effectOverrideRuleMo -> {
                if (effectOverrideRuleMo != null) {
                    // The target found through PTF_ID, null or not, goes straight to the combo.
                    ManagedObject portfolioMo = MoLinkUtils.findTargetMo(effectOverrideRuleMo, EffectOverrideRuleType.PTF_ID, moSet);
                    portfolioCombo.setSelectedItem(portfolioMo);
                }
            });
        }

        return portfolioPanel;
    }

    /**
     * Checked in order: category, then type, then instrument. The first non-null id wins. If all
     * three are null, the hidden button is selected so no visible choice remains selected.
     */
    private void selectRadioButtonForEffectOverrideRuleMo(ManagedObject effectOverrideRuleMo, GUIGridRadioButtonPanelBuilder ruleTargetEntityChooserBuilder) {
        // Example: a rule with category null, type 5 and instrument 12 selects the type button
        // (index 1), and the instrument id is never read.
        Integer instrFixedIncomeCategoryId = effectOverrideRuleMo.get(EffectOverrideRuleType.INSTR_FIXED_INCOME_CATEGORY_ID);
        if (instrFixedIncomeCategoryId != null) {
            ruleTargetEntityChooserBuilder.getRadioButton(INSTRUMENT_FIXED_INCOME_CATEGORY_RADIO_BUTTON_INDEX).setSelected(true);
            return;
        }
        Integer instrTypeId = effectOverrideRuleMo.get(EffectOverrideRuleType.INSTR_TYPE_ID);
        if (instrTypeId != null) {
            ruleTargetEntityChooserBuilder.getRadioButton(INSTRUMENT_TYPE_RADIO_BUTTON_INDEX).setSelected(true);
            return;
        }
        Integer instrumentId = effectOverrideRuleMo.get(EffectOverrideRuleType.INSTR_ID);
        if (instrumentId != null) {
            ruleTargetEntityChooserBuilder.getRadioButton(INSTRUMENT_RADIO_BUTTON_INDEX).setSelected(true);
            return;
        }
        ruleTargetEntityChooserBuilder.getRadioButton(EMPTY_RADIO_BUTTON_INDEX).setSelected(true);
    }

    /**
     * Resets both the portfolio combo and the target radios but leaves the radios' enabled state
     * unchanged; both fields must already be set, which construction ensures.
     */
    public void clearSelections() {
        portfolioCombo.clearSelection();
        ruleTargetEntityChooserBuilder.getRadioButton(EMPTY_RADIO_BUTTON_INDEX).setSelected(true);
    }

    /**
     * Only fields whose target type is InstrumentType get an unsorted combo filtered to
     * instruments whose ID is above ALL_INSTRUMENTS_ID, which leaves that entry and any lower ids
     * out. Other fields keep the builder defaults. The combo comes from the shared editorFactory
     * and is stored under its field.
     */
    private void createEditor(Map<LinkField, JMoFilterableCombo> fieldEditors, LinkField field) {
        JMoFilterableComboBuilder filterableComboBuilder = JMoFilterableComboBuilder.initWith(field);
        if (InstrumentType.INSTANCE.equals(field.getTargetType())) {
            filterableComboBuilder.doNotSort().withMoFilter(instrMo -> instrMo.get(InstrumentType.ID) > InstrumentType.ALL_INSTRUMENTS_ID);
        }
        final JMoFilterableCombo filteredComboBox = editorFactory.getFilterableComboBox(filterableComboBuilder);
        fieldEditors.put(field, filteredComboBox);
    }

    /**
     * Applies to all four radios, the hidden one included.
     */
    private void enabledOrDisabledRadioButtons(boolean enabled, GUIGridRadioButtonPanelBuilder ruleTargetEntityChooserBuilder) {
        ruleTargetEntityChooserBuilder.iterateOverRadioButtons(radioButton -> radioButton.setEnabled(enabled));
    }

    /**
     * Places the combo and its view button side by side, followed by glue.
     */
    private static JComponent createPanel(JComponent leftComponent, JComponent rightComponent) {
        return GUIGridPanelBuilder.init().add(leftComponent).add(rightComponent).insertGlue().getPanel();
    }
}
