/*
 * Shows a GIPS composite combo with optional buttons for the matching portfolio's characteristics
 * and for its composite memberships. The panel keeps its own selection handler, created here and
 * passed to the superclass, and mirrors the caller's composite selection into it as a portfolio
 * selection. Composite and portfolio are matched by building a portfolio key from the composite
 * ID: selecting the composite with ID 12 selects the portfolio whose key is 12 in the given set.
 * Both buttons are bound to the portfolio type on the panel's own handler, so they act on that
 * mirrored portfolio.
 */
package com.brabetor.client.components.composite;

import com.brabetor.client.actions.composite.ShowCompositionsForGipsCompositeAction;
import com.brabetor.client.components.AbstractEntityPanel;
import com.brabetor.client.components.portfolio.PortfolioCharacteristicsAction;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.awt.BorderLayout;
import java.awt.Insets;

public class CompositePanel extends AbstractEntityPanel {
    private final boolean withShortcut;
    private final boolean withCompositeMemberships;

    CompositePanel(final JMoFilterableCombo compositeCombo, final MoAccess moAccess, final MoSelectionHandler selectionHandler, final MoSet moSet, final boolean withShortcut, final boolean withCompositeMemberships) {
        // A new handler goes to the superclass; the caller's handler is only listened to below.
        super(compositeCombo, moAccess, new MoSelectionHandler());
        this.withShortcut = withShortcut;
        this.withCompositeMemberships = withCompositeMemberships;
        // Every later composite selection on the caller's handler is copied across as a portfolio
        // selection.
        selectionHandler.addListener(GipsCompositeType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject compositeMo) {
                selectPortfolio(compositeMo, moSet);
            }
        });
        // Syncs once with the composite already selected, if any, so the panel does not wait for
        // the next selection event.
        final ManagedObject compositeMo = selectionHandler.getLastSelectedMo(GipsCompositeType.INSTANCE);
        selectPortfolio(compositeMo, moSet);
        createLayout();
    }

    /**
     * Null clears the portfolio selection, while a composite with no matching portfolio in moSet
     * leaves the current portfolio selection as it was. Works on the inherited handler, not the
     * caller's.
     */
    private void selectPortfolio(ManagedObject compositeMo, MoSet moSet) {
        if (compositeMo == null) {
            selectionHandler.clearSelection(PortfolioType.INSTANCE);
        } else {
            final ManagedObject portfolioMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, (Integer) compositeMo.get((Field) GipsCompositeType.ID)));
            if (portfolioMo != null) {
                selectionHandler.forceSelect(portfolioMo);
            }
        }
    }

    @Override
    public void createLayout() {
        setLayout(new BorderLayout());
        // Both buttons are created whatever the flags are, since the arguments are evaluated
        // before addWithCondition checks them.
        add(GUIGridPanelBuilder.init()
                .add(combo, new Insets(0, 5, 0, 5))
                .addWithCondition(withShortcut, createViewCompositeCharacteristicsButton(), new Insets(0, 5, 0, 5))
                .addWithCondition(withCompositeMemberships, createViewCompositeMembershipsButton(), new Insets(0, 5, 0, 5))
                .insertGlue()
                .getFilledPanel(), BorderLayout.CENTER);
    }

    private JMoFrameButton createViewCompositeCharacteristicsButton() {
        final PortfolioCharacteristicsAction portfolioCharacteristicsAction = PortfolioCharacteristicsAction.Builder.initialise(moAccess)
                .forComposite(true)
                .withNoLabel()
                .getAction();

        final JMoFrameButton viewCompositeBtn = new JMoFrameButton(portfolioCharacteristicsAction, PortfolioType.INSTANCE, selectionHandler);

        viewCompositeBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
        viewCompositeBtn.setName("viewCompositeBtn");

        return viewCompositeBtn;
    }

    private JMoFrameButton createViewCompositeMembershipsButton() {
        // Each call to the provider reads the latest portfolio selected on the panel's handler,
        // and it never supplies a composition key.
        ShowCompositionsForGipsCompositeAction action = new ShowCompositionsForGipsCompositeAction(moAccess, new ShowCompositionsForGipsCompositeAction.CompositionProvider() {
            @Override
            public ManagedObject getPortfMo() {
                return selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
            }

            @Override
            public Key getPortfCompoKey() {
                return null;
            }
        });

        final JMoFrameButton viewCompositeBtn = new JMoFrameButton(action, PortfolioType.INSTANCE, selectionHandler);
        viewCompositeBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
        viewCompositeBtn.setName("viewCompositeMembershipsBtn");
        viewCompositeBtn.setHideActionText(true);
        return viewCompositeBtn;
    }
}
