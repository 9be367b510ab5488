/*
 * Assembles the right-hand area of the effect override screen as a card-layout panel with an empty
 * card, a rule card and, outside preview mode, a template card. It switches between the cards from
 * the shared MoSelectionHandler. The rule card stacks a RuleCharacteristicsPanel (left out in
 * preview) over two tabs that show the rule's changes as a matrix and as a text table. The
 * constructor only stores its collaborators. create must be called once before getRuleSettingPanel
 * or clearSelections, since it builds the panel, registers the listeners and sets the first card.
 */
package com.brabetor.client.fia.effectoverride.panels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.fia.effectoverride.EffectOverrideTemplatePanel;
import com.brabetor.client.fia.effectoverride.utils.EffectOverrideMatrixObjectTypeManager;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;
import com.brabetor.metamodel.functions.rate.EffectOverrideTemplateType;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Not a component itself; the Swing panel it builds is exposed through getRuleSettingPanel.
 */
public class RuleSettingPanel {
    private static final String EMPTY_PANEL = "EMPTY_PANEL";
    private static final String RULE_PANEL = "RULE_PANEL";
    private static final String TEMPLATE_PANEL = "TEMPLATE_PANEL";
    private static final String PORTFOLIO_PANEL = "PORTFOLIO_PANEL";

    private CardLayout ruleSettingPanelCardLayout;
    private JPanel ruleSettingPanel;
    private final EffectOverrideMatrixObjectTypeManager matrixManager;
    private final MoSet moSet;
    private final boolean forPreview;
    private final MoAccess moAccess;
    private final boolean isRightReadOnly;
    private final MoSelectionHandler selectionHandler;
    private final JMoEditorFactory editorFactory;
    /**
     * Both this field and ruleCharacteristicsPanel stay null in preview mode: createLayout skips
     * the template panel and createRightPanel skips the characteristics panel.
     */
    private EffectOverrideTemplatePanel templatePanel;
    private final MoDescriptionHandler descriptionHandler;
    private RuleCharacteristicsPanel ruleCharacteristicsPanel;

    public RuleSettingPanel(EffectOverrideMatrixObjectTypeManager matrixManager, JMoEditorFactory editorFactory, MoSelectionHandler selectionHandler,
                            MoAccess moAccess, MoSet moSet, boolean isRightReadOnly, boolean forPreview) {
        this.matrixManager = matrixManager;
        this.moSet = moSet;
        this.forPreview = forPreview;
        this.moAccess = moAccess;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.isRightReadOnly = isRightReadOnly;
        this.selectionHandler = selectionHandler;
        this.editorFactory = editorFactory;
    }


    public RuleSettingPanel create(JTextField effectOverrideRuleNameField, JTextField templateNameField, JCheckBox showInactivedCheckBox) {
        createLayout(effectOverrideRuleNameField, templateNameField, showInactivedCheckBox);

        registerListeners();

        showPortfolioPanel();

        return this;
    }

    private void createLayout(JTextField effectOverrideRuleNameField, JTextField templateNameField, JCheckBox showInactivedCheckBox) {
        // EMPTY_PANEL is added first, so CardLayout shows it until a card is chosen by name.
        ruleSettingPanelCardLayout = new CardLayout();
        ruleSettingPanel = new JPanel(ruleSettingPanelCardLayout);

        ruleSettingPanel.add(EMPTY_PANEL, new JPanel());
        ruleSettingPanel.add(RULE_PANEL, createRightPanel(effectOverrideRuleNameField));
        if (!forPreview) {
            templatePanel = new EffectOverrideTemplatePanel(templateNameField, showInactivedCheckBox, editorFactory,
                selectionHandler, moAccess, moSet, isRightReadOnly);
            ruleSettingPanel.add(TEMPLATE_PANEL, templatePanel);
        }
    }

    private void registerListeners() {
        // Template selection shows the template card, or the empty card on null, and passes the
        // selection (null included) to the template panel. The null check covers preview mode,
        // where no template panel exists.
        selectionHandler.addListener(EffectOverrideTemplateType.INSTANCE, (MoSingleSelectionListener) effectOverrideTemplateMo -> {
            ruleSettingPanelCardLayout.show(ruleSettingPanel, effectOverrideTemplateMo == null ? EMPTY_PANEL : TEMPLATE_PANEL);
            if (templatePanel != null) {
                templatePanel.updateSelectedTemplate(effectOverrideTemplateMo);
            }
        });

        // Rule selection shows the rule card, or the empty card on null. This listener and the
        // template one drive the same layout, so whichever fires last decides the visible card.
        selectionHandler.addListener(EffectOverrideRuleType.INSTANCE, (MoSingleSelectionListener) effectOverrideRuleMo -> {
            if (effectOverrideRuleMo != null) {
                ruleSettingPanelCardLayout.show(ruleSettingPanel, RULE_PANEL);
            } else {
                ruleSettingPanelCardLayout.show(ruleSettingPanel, EMPTY_PANEL);
            }
        });
    }

    /**
     * isRightReadOnly reaches both table builders, while forPreview reaches only the matrix one.
     * Each table sits in its own scroll pane inside a horizontal tab set.
     */
    private JPanel createRightPanel(JTextField effectOverrideRuleNameField) {
        final JPanel rightPanel = new JPanel(new BorderLayout());

        if (!forPreview) {
            rightPanel.add(createRuleCharacteristicsPanel(effectOverrideRuleNameField), BorderLayout.NORTH);
        }

        rightPanel.add(GuiTabbedPanelBuilder.initHorizontal()
            .add(ATRResource.getString("effectOverrideRule.matrix.view"),
            new JScrollPane(new RuleChangesMatrixTableBuilder(matrixManager, moSet, selectionHandler,
                descriptionHandler, isRightReadOnly, forPreview).createMatrixTable()))
            .add(ATRResource.getString("effectOverrideRule.text.view"),
            new JScrollPane(new RuleChangesTextTableBuilder(moSet, selectionHandler, descriptionHandler, isRightReadOnly)
                .createTable()))
            .getPanel(), BorderLayout.CENTER);

        return rightPanel;
    }

    private JPanel createRuleCharacteristicsPanel(JTextField effectOverrideRuleNameField) {

        ruleCharacteristicsPanel = new RuleCharacteristicsPanel(effectOverrideRuleNameField, forPreview, editorFactory, moSet, selectionHandler, moAccess);

        return ruleCharacteristicsPanel;
    }

    /**
     * Delegates to the characteristics panel, which is created only when forPreview is false.
     */
    public void clearSelections() {
        ruleCharacteristicsPanel.clearSelections();
    }

    public JPanel getRuleSettingPanel() {
        return ruleSettingPanel;
    }

    private void showPortfolioPanel() {
        ruleSettingPanelCardLayout.show(ruleSettingPanel, PORTFOLIO_PANEL);
    }


}
