/*
 * Builds a card-layout Swing panel for a portfolio's composite fee settings: an override check
 * box, a fees-management combo paired with a fees text box and button, and a fees-method combo.
 * Both combos come from a second editor factory whose read-only rule also requires the override
 * box to be ticked. Portfolio update and portfolio selection listeners both call
 * enableOrDisablePanel. It sets enabled states from the override box, then narrows them by the
 * portfolio's returns type and switches between the options card and an empty card. Callers get
 * the finished panel from createGipsFeesOptionPanel.
 */
package com.brabetor.attrib.client.panels.portfolio.characs;

import com.brabetor.attrib.client.panels.portfolio.PortfolioUtils;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.types.FeeEntityAssociation;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoCheckBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.ReadOnlyFunctor;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TManagementFeesType;
import com.brabetor.metamodel.typology.internaltypology.TReturnsTypeType;

import java.awt.CardLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;

class CompositeFeesOptionBuilder {

    /**
     * Card names used both when adding the cards and in cardLayout.show, so the two must stay
     * identical.
     */
    private static final String OPTION_PANEL = "optionPanel";
    private static final String NO_OPTION_PANEL = "noOptionPanel";
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel mainPanel = new JPanel(cardLayout);
    private final JMoCheckBox overrideCheckBox;
    private final PortfolioUtils.FeesTextBoxWithButtonPanel feesTextBoxWithButton;
    private final JMoComboBox feesManagementComboBox;
    private final JMoComboBox feesMethodComboBox;
    /**
     * Separate from the constructor's editorFactory so that only the combos it creates pick up the
     * override-dependent read-only rule.
     */
    private final JMoEditorFactory overrideEditorFactory;

    CompositeFeesOptionBuilder(final JMoEditorFactory editorFactory, MoSet moSet,
                                      MoDescriptionHandler descriptionHandler, MoSelectionHandler selectionHandler,
                                      boolean isRightReadOnly, final ReadOnlyFunctor readOnlyFunctor,
                                      MoAccess moAccess) {
        overrideCheckBox = editorFactory.getJMoCheckBox(PortfolioType.GIPS_OVERRIDE_FEES_SETTINGS, "");

        // The functor reads overrideCheckBox each time it is asked, so the check box has to be
        // assigned first.
        overrideEditorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
        overrideEditorFactory.setReadOnlyFunctor(new ReadOnlyFunctor() {
            @Override
            public boolean isReadOnly() {
                return readOnlyFunctor.isReadOnly() || !overrideCheckBox.isSelected();
            }
        });

        // Order matters: overrideEditorFactory and its functor must exist before the two combos
        // are created from it.
        feesTextBoxWithButton = createFeesTextBoxWithButtonPanel(selectionHandler, moSet, moAccess);
        feesManagementComboBox = createFeesManagementCombo();
        feesMethodComboBox = createFeesMethodCombo();

        // Any field change on a portfolio object re-evaluates enabled states from that updated
        // portfolio, including a change to the override flag itself.
        moSet.addUpdateChangeListener(PortfolioType.INSTANCE, new MoUpdateListener() {
            @Override
            public void moUpdated(ManagedObject portfolioMo, Field aField, Object aNewValue) {
                enableOrDisablePanel(portfolioMo);
            }
        });
        selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject portfolioMo) {
                // A null selection is skipped because enableOrDisablePanel reads fields from the
                // portfolio without a null check.
                if (portfolioMo != null) {
                    enableOrDisablePanel(portfolioMo);
                }
            }
        });

        mainPanel.add(
                GUIGridPanelBuilder.init()
                                   .add(editorFactory.getLabel(PortfolioType.GIPS_OVERRIDE_FEES_SETTINGS))
                                   .add(overrideCheckBox, new Insets(5, 5, 5, 5))
                                   .newRow()
                                   .add(descriptionHandler.getName(PortfolioType.GIPS_FEES_MANAGEMENT),
                                        buildFeesInfoPanel())
                                   .newRow()
                                   .add(descriptionHandler.getName(PortfolioType.GIPS_FEES_METHOD), feesMethodComboBox)
                                   .getPanel(ATRResource.getString("options")),
                OPTION_PANEL);
        // Blank card shown when the returns type makes fee settings unavailable.
        mainPanel.add(new JPanel(), NO_OPTION_PANEL);
    }

    /**
     * Returns the same panel instance on every call rather than building a new one.
     */
    public JPanel createGipsFeesOptionPanel() {
        return this.mainPanel;
    }

    private PortfolioUtils.FeesTextBoxWithButtonPanel createFeesTextBoxWithButtonPanel(MoSelectionHandler selectionHandler
            , MoSet moSet, MoAccess moAccess) {

        // The button's entity provider selects share classes by their IS_GIPS flag and uses the
        // share-level fee association.
        JButton feesButton = PortfolioUtils.createFeesViewButtonShareForShare(new PortfolioUtils.EntityProviderImpl(selectionHandler, moSet) {
            @Override
            public BooleanField getSelectionField() {
                return PortfolioShareClassType.IS_GIPS;
            }

            public FeeEntityAssociation getFeeEntityAssociation() {
                return FeeEntityAssociation.SHARE;
            }
        }, moAccess);

        feesButton.setName("feesButtonGips");
        // The text box also registers its own moSet and portfolio-selection listeners, independent
        // of the ones set up in the constructor.
        return PortfolioUtils.createFeesTextBoxWithButton("gipsFeesText", feesButton, PortfolioType.GIPS_FEES_MANAGEMENT,
                PortfolioShareClassType.IS_GIPS, moSet)
                                                                                                                .withMoSetUpdateChangeListener(
                                                                                                                        moSet)
                                                                                                                .withSelectionHandlerListener(
                                                                                                                        selectionHandler,
                                                                                                                        PortfolioType.INSTANCE);
    }

    private JMoComboBox createFeesMethodCombo() {
        return (JMoComboBox) overrideEditorFactory.getEditor(PortfolioType.GIPS_FEES_METHOD, false);
    }

    private JMoComboBox createFeesManagementCombo() {
        return (JMoComboBox) overrideEditorFactory.getEditor(PortfolioType.GIPS_FEES_MANAGEMENT, false);
    }

    private JPanel buildFeesInfoPanel() {
        return GUIGridPanelBuilder.init(3).add(this.feesManagementComboBox, new Insets(2, 0, 2, 2))
                                  .add(this.feesTextBoxWithButton)
                                  .getPanel();
    }

    /**
     * Steps run in a fixed order: base states from the check box, then narrowing by returns type,
     * then the amount rule. Example: box ticked, returns type GROSS_UP_NET_RETURNS, management set
     * to MO_AMOUNT. Everything is enabled first. Then the check box and management combo are
     * disabled. Finally the method combo is disabled, and only the text box stays enabled.
     */
    private void enableOrDisablePanel(ManagedObject portfolioMo) {
        this.feesManagementComboBox.setEnabled(this.overrideCheckBox.isSelected());
        this.feesMethodComboBox.setEnabled(this.overrideCheckBox.isSelected());
        this.feesTextBoxWithButton.setEnabled(this.overrideCheckBox.isSelected());

        // With a null returns type nothing is narrowed and the visible card is left unchanged.
        treatFeesSettingsAvailability(portfolioMo.get(PortfolioType.RETURNS_TYPE));
        boolean isFeesAmount = TManagementFeesType.MO_AMOUNT.getId()
                                                             .equals(portfolioMo.get(PortfolioType.GIPS_FEES_MANAGEMENT));
        // This rule only ever disables the method combo. Re-enabling it is left to the next call,
        // which starts again from the check box state.
        if (isFeesAmount) {
            this.feesMethodComboBox.setEnabled(!isFeesAmount);
        }
    }

    private void treatFeesSettingsAvailability(Integer portfolioReturnType) {
        if (portfolioReturnType != null) {
            // When returns are provided directly, all fee options are switched off and hidden
            // behind the blank card.
            boolean feesSettingsUnavailable = portfolioReturnType.equals(TReturnsTypeType.GROSS_PROVIDED)
                       || portfolioReturnType.equals(TReturnsTypeType.NET_PROVIDED)
                       || portfolioReturnType.equals(TReturnsTypeType.BOTH_PROVIDED);
            // ANDing with the current state keeps a combo disabled if the unticked check box
            // already disabled it. The text box instead recomputes from the check box directly.
            this.feesManagementComboBox.setEnabled(!feesSettingsUnavailable && this.feesManagementComboBox.isEnabled());
            this.feesMethodComboBox.setEnabled(!feesSettingsUnavailable && this.feesMethodComboBox.isEnabled());
            this.feesTextBoxWithButton.setEnabled(!feesSettingsUnavailable && this.overrideCheckBox.isSelected());
            // This also re-enables the check box for other returns types, undoing an earlier
            // disable from the gross-up/net-down branch below.
            this.overrideCheckBox.setEnabled(!feesSettingsUnavailable);
            if (feesSettingsUnavailable) {
                this.cardLayout.show(mainPanel, NO_OPTION_PANEL);
            } else {
                this.cardLayout.show(mainPanel, OPTION_PANEL);
            }
            // For computed returns the options card stays visible, but the override box and
            // management combo are locked. The method combo and text box keep their states.
            boolean feesManagementUnavailable = (portfolioReturnType.equals(TReturnsTypeType.GROSS_UP_NET_RETURNS)
                           || portfolioReturnType.equals(TReturnsTypeType.NET_DOWN_GROSS_RETURNS));
            if (feesManagementUnavailable && !feesSettingsUnavailable) {
                this.overrideCheckBox.setEnabled(false);
                this.feesManagementComboBox.setEnabled(false);
            }
        }
    }
}
