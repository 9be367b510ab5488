/*
 * Shows a portfolio combo followed by up to five shortcut buttons, each included by its own flag,
 * with glue at the end of the row. Each button is a JMoFrameButton tied to portfolio selection
 * through the shared selection handler. Most are created disabled. Three override setEnabled so
 * they turn on only when their action also reports itself enabled. A listener on portfolio
 * selection disables all shortcuts when the "all portfolios" entry is chosen. setShortCutsEnabled
 * toggles every button field that is set, while setEnabled on the panel affects only the combo.
 */
package com.brabetor.client.components.portfolio;

import com.brabetor.client.actions.portfolio.CalcSettingAction;
import com.brabetor.client.actions.portfolio.OpenHoldingMoOpenFrameAction;
import com.brabetor.client.actions.portfolio.PortfolioCompositesAction;
import com.brabetor.client.actions.portfolio.PortfolioConfigurationsAction;
import com.brabetor.client.components.AbstractEntityPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;

import javax.swing.JButton;

public class PortfolioPanel extends AbstractEntityPanel {

    private final boolean withCharacteristics;
    private final boolean withConfiguration;
    private final boolean withCalculationOption;
    private final boolean withCompositeAssignation;
    private final boolean withHolding;
    /**
     * Every create method runs during layout, because Java evaluates all builder arguments, so
     * these fields are assigned even when the matching flag is false. The flag only controls
     * whether the button is placed on the panel.
     */
    private JMoFrameButton viewConfigBtn;
    private JMoFrameButton viewPortfolioBtn;
    private JMoFrameButton viewCompositeAssignationBtn;
    private JMoFrameButton viewHoldingBtn;
    private JMoFrameButton calculationOptionButton;

    PortfolioPanel(final JMoFilterableCombo portfolioCombo, final MoAccess moAccess,
            final MoSelectionHandler selectionHandler, final boolean withCharacteristics,
            final boolean withConfiguration, final boolean withCalculationOption,
            final boolean withCompositeAssignation, final boolean withHolding) {
        super(portfolioCombo, moAccess, selectionHandler);
        this.withCharacteristics = withCharacteristics;
        this.withConfiguration = withConfiguration;
        this.withCalculationOption = withCalculationOption;
        this.withCompositeAssignation = withCompositeAssignation;
        this.withHolding = withHolding;
        createLayout();
        // The listener is registered after the layout, so the button fields are already assigned
        // when it first fires. The handler must be non-null here because addListener is called on
        // it directly.
        initListeners(selectionHandler);
    }

    private void initListeners(final MoSelectionHandler selectionHandler) {
        selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(final ManagedObject portfolioMo) {
                // A null selection is ignored, and the buttons keep their current state.
                if (portfolioMo == null) {
                    return;
                }
                // This listener only ever disables the shortcuts. Choosing an ordinary portfolio
                // afterwards does not re-enable them here. Putting the constant on the left also
                // handles a null id.
                if (PortfolioType.ALL_PORTFOLIOS_ID.equals(portfolioMo.get(PortfolioType.ID))) {
                    PortfolioPanel.this.setShortCutsEnabled(false);
                }
            }

        });
    }

    @Override
    public void createLayout() {
        this.setLayout(new BorderLayout());

        this.add(GUIGridPanelBuilder.init()
                                    .add(combo, new Insets(0, 5, 0, 5))
                                    .addWithCondition(withCharacteristics, createViewPortfolioCharacteristicsButton(),
                                            new Insets(0, 5, 0, 5))
                                    .addWithCondition(withConfiguration, createConfigurationButton(),
                                            new Insets(0, 5, 0, 5))
                                    .addWithCondition(withCalculationOption, createCalculationOptionButton(),
                                            new Insets(0, 5, 0, 5))
                                    .addWithCondition(withCompositeAssignation, createCompositeAssignationButton(),
                                            new Insets(0, 5, 0, 5))
                                    .addWithCondition(withHolding, createHoldingButton(), new Insets(0, 5, 0, 5))
                                    .insertGlue()
                                    .getFilledPanel(),
                BorderLayout.CENTER);

        this.setBackground(Color.BLUE);
    }

    private JMoFrameButton createViewPortfolioCharacteristicsButton() {
        final PortfolioCharacteristicsAction portfolioCharacAction = PortfolioCharacteristicsAction.Builder
                .initialise(moAccess)
                .withNoLabel()
                .getAction();
        // The override makes setEnabled(true) take effect only if the action is enabled at the
        // moment of the call. A later change in the action's state is not reflected until
        // setEnabled is called again, whereas setEnabled(false) always disables.
        viewPortfolioBtn = new JMoFrameButton(portfolioCharacAction, PortfolioType.INSTANCE, selectionHandler) {
            @Override
            public void setEnabled(final boolean enabled) {
                super.setEnabled(enabled && portfolioCharacAction.isEnabled());
            };
        };
        viewPortfolioBtn.setName("viewPortfolioBtn");
        viewPortfolioBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
        viewPortfolioBtn.setEnabled(false);
        return viewPortfolioBtn;
    }

    private JMoFrameButton createConfigurationButton() {
        final PortfolioConfigurationsAction portfolioConfigurationsAction = new PortfolioConfigurationsAction(moAccess,
                this, true);
        viewConfigBtn = new JMoFrameButton(portfolioConfigurationsAction, PortfolioType.INSTANCE, selectionHandler) {
            @Override
            public void setEnabled(final boolean enabled) {
                super.setEnabled(enabled && portfolioConfigurationsAction.isEnabled());
            };
        };
        viewConfigBtn.setName("viewConfigBtn");
        viewConfigBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
        viewConfigBtn.setEnabled(false);
        return viewConfigBtn;
    }

    private JMoFrameButton createCalculationOptionButton() {
        final CalcSettingAction calcSettingAction = new CalcSettingAction(moAccess, this, true);
        // Unlike the other buttons, this one gets no preferred size and is not explicitly disabled
        // here, so it starts in whatever state its constructor and the override give it.
        calculationOptionButton = new JMoFrameButton(calcSettingAction, PortfolioType.INSTANCE, selectionHandler) {
            @Override
            public void setEnabled(final boolean enabled) {
                super.setEnabled(enabled && calcSettingAction.isEnabled());
            };
        };
        calculationOptionButton.setName("viewCalculationOptionBtn");
        return calculationOptionButton;
    }

    private JMoFrameButton createCompositeAssignationButton() {
        final PortfolioCompositesAction action = new PortfolioCompositesAction(moAccess);
        // The action is primed with the handler's last selected portfolio, so a selection made
        // before this panel existed is still reflected.
        action.moSelected(selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE));
        viewCompositeAssignationBtn = new JMoFrameButton(action, PortfolioType.INSTANCE, selectionHandler);
        viewCompositeAssignationBtn.setName("viewAssigmentToCompositeBtn");
        viewCompositeAssignationBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
        // Only the action's icon is shown, which keeps this button the same compact size as the
        // others.
        viewCompositeAssignationBtn.setHideActionText(true);
        viewCompositeAssignationBtn.setEnabled(false);
        return viewCompositeAssignationBtn;
    }

    private JMoFrameButton createHoldingButton() {
        viewHoldingBtn = new JMoFrameButton(new OpenHoldingMoOpenFrameAction(selectionHandler, moAccess),
                PortfolioType.INSTANCE, selectionHandler);
        viewHoldingBtn.setName("viewHoldingBtn");
        viewHoldingBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
        viewHoldingBtn.setHideActionText(true);
        viewHoldingBtn.setEnabled(false);
        return viewHoldingBtn;
    }

    /**
     * Returns the button instance whether or not it was placed on the panel, since it is always
     * created during layout.
     */
    public JButton getPortfolioButton() {
        return viewPortfolioBtn;
    }

    public JButton getViewConfigButton() {
        return viewConfigBtn;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        combo.setEnabled(enabled);
    }

    public void setShortCutsEnabled(final boolean enabled) {
        // The null checks cover any field that layout has not assigned. Buttons left off the panel
        // are toggled as well.
        if (viewPortfolioBtn != null) {
            viewPortfolioBtn.setEnabled(enabled);
        }
        if (viewConfigBtn != null) {
            viewConfigBtn.setEnabled(enabled);
        }
        if (calculationOptionButton != null) {
            calculationOptionButton.setEnabled(enabled);
        }
        if (viewCompositeAssignationBtn != null) {
            viewCompositeAssignationBtn.setEnabled(enabled);
        }
        if (viewHoldingBtn != null) {
            viewHoldingBtn.setEnabled(enabled);
        }
    }

}
