/*
 * A settings panel for share-class total return settings. loadData loads share classes, their
 * source holdings, portfolios and total-return portfolio-benchmark links, all limited to
 * non-composite portfolios. It then resets the shared moSet with them, which the table builder and
 * action provider then work from. populateToolBarAndPopupMenu builds one action provider and puts
 * each action in both the toolbar, under a component name, and the popup menu. The entity-related
 * actions are added only when the panel is not modal. Settings are restricted to the share entity
 * type.
 */
package com.brabetor.client.totalreturn.externalperf.settings.panels.share;

import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType;
import com.brabetor.client.totalreturn.externalperf.settings.AbstractTotalReturnSettingsPanel;
import com.brabetor.client.totalreturn.externalperf.settings.action.OpenEntityAction;
import com.brabetor.client.totalreturn.externalperf.settings.action.PostModificationFunctor;
import com.brabetor.client.totalreturn.externalperf.settings.action.share.ShareSettingActionsProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.gui.mo.combo.filterable.StringificationSwitchFunctor;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.strictlyGreaterThan;

public class ShareTotalReturnSettingsPanel extends AbstractTotalReturnSettingsPanel {

    public ShareTotalReturnSettingsPanel(MoAccess moAccess, boolean isRightReadOnly, boolean enableGroupCreation, OpenMode openMode) {
        super(moAccess, isRightReadOnly, enableGroupCreation, openMode);
    }

    @Override
    protected void loadData() {
        // The base loading runs first; the reset at the end then replaces this panel's four object
        // types in moSet.
        super.loadData();

        // One constraint is reused in all four queries, so every loaded share, holding, portfolio
        // and link refers to the same portfolio set.
        Constraint portfolioConstraint = PortfolioConstraints.getAllNonCompositePortfolios();
        // Shares are joined to their portfolio through PORTF_ID = PortfolioType.ID so the
        // portfolio constraint applies, with a -1 bound on PORTF_SHARE_ID. Only the listed columns
        // are fetched.
        MoList mos = moAccess.startQuery(PortfolioShareClassType.INSTANCE, and(
                strictlyGreaterThan(new ValueOperand(-1, PortfolioShareClassType.PORTF_SHARE_ID)),
                equal(PortfolioShareClassType.PORTF_ID, PortfolioType.ID),
                portfolioConstraint))
                .select(PortfolioShareClassType.NAME)
                .select(PortfolioShareClassType.PSH_CODE)
                .select(PortfolioShareClassType.PORTF_ID)
                .select(PortfolioShareClassType.IS_ALIVE)
                .select(PortfolioShareClassType.CURRENCY_ID)
                .select(PortfolioShareClassType.BENCHMARK_ID)
                .select(PortfolioShareClassType.MAR_LEVEL)
                .select(PortfolioShareClassType.RISK_FREE_RATE_ID)
                .select(PortfolioShareClassType.FREQUENCY_ID)
                .select(PortfolioShareClassType.PREFERRED_SOURCE_ID)
                .execute();

        // Source holdings are reached through their share and then its portfolio, with the same
        // share-id bound, and are fetched with all columns.
        mos.addAll(moAccess.startQuery(ShareSourceHoldingType.INSTANCE, and(
                equal(ShareSourceHoldingType.PORTF_SHARE_ID, PortfolioShareClassType.PORTF_SHARE_ID),
                strictlyGreaterThan(new ValueOperand(-1, PortfolioShareClassType.PORTF_SHARE_ID)),
                equal(PortfolioShareClassType.PORTF_ID, PortfolioType.ID),
                portfolioConstraint))
                .selectAll()
                .execute());

        // PORTFOLIO_TYPE is needed by the table's linked-fund editor check, and IS_ALIVE by the
        // portfolio tooltip.
        mos.addAll(moAccess.startQuery(PortfolioType.INSTANCE, portfolioConstraint)
                .select(PortfolioType.NAME)
                .select(PortfolioType.CODE)
                .select(PortfolioType.IS_ALIVE)
                .select(PortfolioType.LOCKING_DATE)
                .select(PortfolioType.CURRENCY_ID)
                .select(PortfolioType.FREQUENCY_ID)
                .select(PortfolioType.MAR_REFERENCE_TYPE)
                .select(PortfolioType.PORTFOLIO_TYPE)
                .execute());

        // Only portfolio-benchmark links flagged as total return are kept, joined on ATPTF_ID to
        // the constrained portfolios.
        mos.addAll(moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, and(
                portfolioConstraint,
                equal(ATTRLinkAttrPtfBenchType.IS_TOTAL_RETURN, true),
                equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, PortfolioType.ID)))
                .select(ATTRLinkAttrPtfBenchType.ATPTF_ID)
                .select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)
                .select(ATTRLinkAttrPtfBenchType.BEGIN_DATE)
                .select(ATTRLinkAttrPtfBenchType.IS_TOTAL_RETURN)
                .execute());


        // The combined list of all four query results is installed under exactly these four types
        // in one reset.
        moSet.reset(new ObjectType[] {
                PortfolioShareClassType.INSTANCE,
                ShareSourceHoldingType.INSTANCE,
                PortfolioType.INSTANCE,
                ATTRLinkAttrPtfBenchType.INSTANCE
        }, mos);
    }

    @Override
    public JMoTableBuilder createTableBuilder() {
        // A new builder is made on every call, sharing the panel's moSet, handlers and read-only
        // right.
        return new ShareSettingsTableBuilder(moSet, selectionHandler, descriptionHandler, statusHandler, isRightReadOnly).get();
    }

    @Override
    public void populateToolBarAndPopupMenu(StringificationSwitchFunctor switchFunctor, PostModificationFunctor postModificationFunctor, JMoPopupMenu popupMenu, JToolBar toolBar) {
        // A single provider supplies every action. Each Action instance is added to both the
        // toolbar and the menu, so the button and the menu item share its enabled state.
        // toolBar.add returns the created button, which is then named.
        ShareSettingActionsProvider shareSettingActionsProvider = new ShareSettingActionsProvider(this, moSet, moAccess, selectionHandler, isRightReadOnly, switchFunctor, postModificationFunctor);

        Action newSettingAction = shareSettingActionsProvider.getNewSettingAction();
        toolBar.add(newSettingAction).setName("newSettingButton");
        popupMenu.add(newSettingAction);

        Action editSettingAction = shareSettingActionsProvider.getEditSettingAction();
        toolBar.add(editSettingAction).setName("editSettingButton");
        popupMenu.add(editSettingAction);

        Action deleteSettingAction = shareSettingActionsProvider.getDeleteSettingAction();
        toolBar.add(deleteSettingAction).setName("deleteSettingButton");
        popupMenu.add(deleteSettingAction);

        // Separators are added to both containers at the same points so the groups line up.
        toolBar.addSeparator();
        popupMenu.addSeparator();

        Action duplicateSettingsFromEntityAction = shareSettingActionsProvider.getDuplicateSettingsFromEntityAction();
        toolBar.add(duplicateSettingsFromEntityAction).setName("duplicateSettingFromEntityButton");
        popupMenu.add(duplicateSettingsFromEntityAction);

        Action duplicateSettingAction = shareSettingActionsProvider.getDuplicateSettingAction();
        toolBar.add(duplicateSettingAction).setName("duplicateSettingButton");
        popupMenu.add(duplicateSettingAction);

        toolBar.addSeparator();
        popupMenu.addSeparator();

        Action createSettingGroupSettingsAction = shareSettingActionsProvider.getCreateSettingGroupSettingsAction();
        toolBar.add(createSettingGroupSettingsAction).setName("createStaticGroupFromSettingsButton");
        popupMenu.add(createSettingGroupSettingsAction);

        toolBar.addSeparator();
        popupMenu.addSeparator();

        // In a modal panel the open and view actions for related entities are left out. View info
        // is always added last.
        if(!isModal) {
            addActionRelatedToEntitiesTo(shareSettingActionsProvider, toolBar, popupMenu);
        }
        Action viewInfoAction = shareSettingActionsProvider.getViewInfoAction();
        toolBar.add(viewInfoAction).setName("viewInfoButton");
        popupMenu.add(viewInfoAction);
    }

    @Override
    protected Constraint getConstraintsByEntity() {
        // Limits the loaded settings to those whose entity type is a portfolio share.
        return equal(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE);
    }

    @Override
    protected String getTitle() {
        return getSettingType().getTitle();
    }

    @Override
    protected int getFilterPanelHeight() {
        return 263;
    }

    @Override
    public TotalReturnSettingFrameType.TotalReturnSettings getSettingType() {
        return TotalReturnSettingFrameType.TotalReturnSettings.SHARES;
    }

    /**
     * Adds five entity-related actions, then a trailing separator in both containers.
     */
    private void addActionRelatedToEntitiesTo(ShareSettingActionsProvider shareSettingActionsProvider, JToolBar toolBar, JMoPopupMenu popupMenu) {
        Action openEntityAction = shareSettingActionsProvider.getOpenEntityAction();
        toolBar.add(openEntityAction).setName("openEntityButton");
        popupMenu.add(openEntityAction);
        
        Action viewPortfolioAction = shareSettingActionsProvider.getViewPortfolioAction();
        toolBar.add(viewPortfolioAction).setName("viewPortfolioButton");
        popupMenu.add(viewPortfolioAction);

        // This action needs a reference to its own toolbar button. The button exists only after
        // toolBar.add, so setButton has to come after it.
        OpenEntityAction openReferenceAction = shareSettingActionsProvider.getOpenReferenceAction();
        JButton viewReferenceButton = toolBar.add(openReferenceAction);
        viewReferenceButton.setName("openReferenceButton");
        popupMenu.add(openReferenceAction);
        openReferenceAction.setButton(viewReferenceButton);

        Action viewCalculationOptionAction = shareSettingActionsProvider.getViewParametersAction();
        toolBar.add(viewCalculationOptionAction).setName("viewParametersButton");
        popupMenu.add(viewCalculationOptionAction);

        Action viewTypoAction = shareSettingActionsProvider.getViewTypoAction();
        toolBar.add(viewTypoAction).setName("viewTypoActionButton");
        popupMenu.add(viewTypoAction);

        toolBar.addSeparator();
        popupMenu.addSeparator();
    }


}
