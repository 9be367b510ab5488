/*
 * Builds a tabbed panel for creating a new linked fund: one tab edits the portfolio
 * characteristics, the other its constituents. The constructor reserves a new portfolio id, loads
 * reference data into a MoSet, builds both tabs around that id, then attaches portfolio checks to
 * the set. commit runs those checks on the characteristics tab's objects and commits both tabs
 * only when no messages come back; otherwise it shows the messages and commits nothing. A callback
 * from the characteristics tab passes the selected tech entity on to the constituents tab.
 */
package com.brabetor.attrib.client.panels.portfolio.linkedFund;

import com.brabetor.attrib.client.panels.portfolio.PortfolioCreationMainCharacteristicsPanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.checks.portfolio.PortfolioAttributesCheck;
import com.brabetor.checks.portfolio.PortfolioUniqueCodeCheck;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.metamodel.misc.ActorsType;
import com.brabetor.metamodel.misc.CalendarType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCountryLgType;
import com.brabetor.metamodel.typology.TCountryType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.metamodel.typology.TShareClassType;
import com.brabetor.metamodel.typology.TSharesTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingLgType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.TValuationPointType;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTabbedPane;

public class LinkedFundCreationPanel extends AbstractJMoPanel {

    /**
     * Reserved in the constructor and shared by both tabs, so they describe the same new
     * portfolio.
     */
    private final Integer linkedFundId;
    private final MoAccess moAccess;
    private final MoSetStatusHandler statusProvider;
    private final Integer entityGroupId;
    private MoSet moSet;
    private LinkedFundConstituentsPanel linkedFundConstituentsPanel;
    private PortfolioCreationMainCharacteristicsPanel portfolioCreationMainCharacteristicsPanel;

    public LinkedFundCreationPanel(Integer entityGroupId, MoAccess moAccess) {
        this.entityGroupId = entityGroupId;
        // Obtained before createLayout runs, because both tabs are constructed with this id.
        linkedFundId = moAccess.getNextId(PortfolioType.INSTANCE, 1);
        this.moAccess = moAccess;
        loadData();
        createLayout();
        // Built after loadData because it works on moSet. It checks portfolio objects with an
        // attribute check and a unique-code check.
        statusProvider = new MoSetStatusHandler(moSet,  new ObjectType[] {PortfolioType.INSTANCE}, false, moAccess.getDescriptionHandler());
        statusProvider.addCheck(new PortfolioAttributesCheck());
        statusProvider.addCheck(new PortfolioUniqueCodeCheck(moAccess));
    }

    public HelpContextIDProvider getHelpIDProvider() {
        return new ScreenBasedHelpContext(HelpModule.PRE_CALC.getModuleName(), "linkedFund");
    }

    /**
     * True when either tab has unsaved edits.
     */
    public boolean isModified() {
        return portfolioCreationMainCharacteristicsPanel.isModified() || linkedFundConstituentsPanel.isModified();
    }

    public boolean commit() {

        // Only objects from the characteristics tab are checked; the constituents tab is committed
        // without passing through these checks.
        MoList mosToCheck = new MoList();
        mosToCheck.addAll(portfolioCreationMainCharacteristicsPanel.getMosToCheck());
        statusProvider.refresh(mosToCheck);
        // Any message blocks the save: the dialog lists the messages and false tells the caller
        // that nothing was committed.
        if (statusProvider.hasMessages()) {
            JMoStatusTableDialog.init(moSet, statusProvider.getReportMessages(), moAccess.getDescriptionHandler(), this)
                    .withTitle(ATRResource.getString("error.Portfolio")).get().showDialog();
            return false;
        }
        // Characteristics commit before constituents, and both run only after the checks pass.
        portfolioCreationMainCharacteristicsPanel.commit();
        linkedFundConstituentsPanel.commit();
        return true;
    }

    @Override
	protected void loadData() {
        // Combines cached typology tables with live queries for the current user's row (its tech
        // entity id only), calendars by name, actors by last and first name, and all entity groups
        // and tech entities. This set is handed to the characteristics tab and used by the checks.
        moSet = MoSetBuilder
                .init()
                .addAll(
                        moAccess.getFromCache(new ObjectType[]{TValuationPointType.INSTANCE, TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE,
                                TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE, TCountryType.INSTANCE, TCountryLgType.INSTANCE,
                                TShareClassType.INSTANCE,
                                TSharesTypeType.INSTANCE,TLanguageType.INSTANCE,TLanguageLgType.INSTANCE}))
                .addAll(
                        moAccess.runQueries(new MoQuery[]{
                                moAccess.startQuery(TechUserType.INSTANCE,
                                        Constraints.equal(TechUserType.ID, Integer.valueOf(moAccess.getUserId()))).select(TechUserType.TECH_USER_ENTITY_ID),
                                moAccess.startQuery(CalendarType.INSTANCE).select(CalendarType.CALENDAR_NAME),
                                moAccess.startQuery(ActorsType.INSTANCE).select(ActorsType.LAST_NAME)
                                        .select(ActorsType.FIRST_NAME),
                                moAccess.startQuery(EntityGroupType.INSTANCE).selectAll(), 
                                moAccess.startQuery(TechEntityType.INSTANCE).selectAll()})).addAll(
                        moAccess.getFromCache(new ObjectType[]{TEntityTypeType.INSTANCE, TEntityTypeLgType.INSTANCE, TSourceHoldingType.INSTANCE, TSourceHoldingLgType.INSTANCE})
                        ).getMoSet();
    }
    
    /**
     * Exposes the set that the checks and the characteristics tab share.
     */
    protected MoSet getMoSet() {
        return moSet;
    }

	protected void createLayout() {
        setLayout(new GridBagLayout());
        // The constituents tab is created first because the refresh callback given to the
        // characteristics tab calls it, and the field must be set whenever that callback fires.
        linkedFundConstituentsPanel = new LinkedFundConstituentsPanel(linkedFundId, false, true, moAccess, false);
        portfolioCreationMainCharacteristicsPanel = new PortfolioCreationMainCharacteristicsPanel(linkedFundId, 3, entityGroupId, moSet, moAccess,
                new PortfolioCreationMainCharacteristicsPanel.RefreshIdFunctor() {
            // Forwards each tech entity chosen in the characteristics tab, so the constituents tab
            // refreshes its authorized entities.
            public void refresh(Integer selectedTechEntityId) {
                linkedFundConstituentsPanel.refreshAuthorizedEntities(selectedTechEntityId);
            }
        });
        JTabbedPane tabbedPane = GuiTabbedPanelBuilder.initHorizontal().add(ATRResource.getString("characteristics"), portfolioCreationMainCharacteristicsPanel)
                .add(ATRResource.getString("Composition"), linkedFundConstituentsPanel).getPanel();
        tabbedPane.setName("linkedFundCreationTabbedPane");
        // A single grid cell that grows in both directions with a 5-pixel margin, so the tabs fill
        // the panel.
        add(tabbedPane, new GridBagConstraints(0, 0, 1,1, 1.0, 1.0,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }
}
