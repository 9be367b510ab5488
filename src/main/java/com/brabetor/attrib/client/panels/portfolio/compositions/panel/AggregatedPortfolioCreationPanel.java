/*
 * Creation panel for a new aggregated portfolio, with a characteristics tab and a composition tab
 * built on one MoSet. The portfolio id is reserved up front. The composition panel's load callback
 * fills the MoSet with cached typologies, the queried current user, calendars, actors, entity
 * groups and tech entities, plus the initial rows of three typology types. The characteristics
 * panel is given that MoSet, and choosing a tech entity there refreshes the composition panel's
 * available table. Commit validates the characteristics with portfolio checks and commits both
 * panels only if no messages arise.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel;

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
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.metamodel.gips.TCompositeReturnManagementType;
import com.brabetor.metamodel.misc.ActorsType;
import com.brabetor.metamodel.misc.CalendarType;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCountryLgType;
import com.brabetor.metamodel.typology.TCountryType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.metamodel.typology.TShareClassType;
import com.brabetor.metamodel.typology.TSharesTypeType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.internaltypology.TFeesMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TManagementFeesType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class AggregatedPortfolioCreationPanel extends AbstractJMoPanel {

  private final Integer portfolioTypeId;
  private final Integer entityGroupId;
  private final MoAccess moAccess;
  private final MoSetStatusHandler statusProvider;
  /**
   * Reserved once in the constructor with moAccess.getNextId and shared by both tabs.
   */
  private final Integer portfolioId;
  /**
   * Assigned only inside the load callback created in createLayout, never directly in the
   * constructor.
   */
  private MoSet moSet;
  private PtfCompositionsEditionPanel compositionsEditionPanel;
  private PortfolioCreationMainCharacteristicsPanel portfolioCreationMainCharacteristicsPanel;

  public AggregatedPortfolioCreationPanel(Integer portfolioTypeId, Integer entityGroupId, MoAccess moAccess) {
    this.portfolioTypeId = portfolioTypeId;
    this.entityGroupId = entityGroupId;
    this.moAccess = moAccess;
    this.portfolioId = moAccess.getNextId(PortfolioType.INSTANCE, 1);

    // Must come before the status handler, because moSet is still null until the load callback has
    // assigned it.
    createLayout();
    // The handler checks only PortfolioType objects, with a unique code check and an attributes
    // check.
    statusProvider = new MoSetStatusHandler(moSet, new ObjectType[]{PortfolioType.INSTANCE}, false,
        moAccess.getDescriptionHandler());
    statusProvider.addCheck(new PortfolioAttributesCheck());
    statusProvider.addCheck(new PortfolioUniqueCodeCheck(moAccess));
  }

  public HelpContextIDProvider getHelpIDProvider() {
    return new ScreenBasedHelpContext(HelpModule.PRE_CALC.getModuleName(), "aggFund",
        ScreenCodesType.PORTFOLIO_MANAGEMENT.getCode());
  }

  @Override
  public boolean isModified() {
    // True if either tab has pending changes.
    return portfolioCreationMainCharacteristicsPanel.isModified() || compositionsEditionPanel.isModified();
  }

  @Override
  public boolean commit() {
    MoList mosToCheck = new MoList();
    // Only the characteristics panel's objects are validated; the composition tab is not checked
    // here.
    mosToCheck.addAll(portfolioCreationMainCharacteristicsPanel.getMosToCheck());
    statusProvider.refresh(mosToCheck);
    if (statusProvider.hasMessages()) {
      // If any check reports a message, the messages are shown in a status table dialog and
      // neither panel is committed.
      JMoStatusTableDialog.init(moSet, statusProvider.getReportMessages(), moAccess.getDescriptionHandler(), this)
          .withTitle(ATRResource.getString("error.Portfolio")).get().showDialog();
      return false;
    } else {
      // Characteristics are committed before compositions.
      portfolioCreationMainCharacteristicsPanel.commit();
      compositionsEditionPanel.commit();
    }
    return true;
  }

  @Override
  protected void loadData() {
  }

  @Override
  protected void createLayout() {
    this.setLayout(new GridBagLayout());

    PtfCompositionsEditionPanel.LoadFunctor loadFunctor = new PtfCompositionsEditionPanel.LoadFunctor() {

      @Override
      public void initialiseMoSet(MoSetBuilder moSetBuilder) {
        // The user query is restricted to the current user's id and selects only that user's
        // entity id; calendars and actors load only their name columns.
        moSet =
            moSetBuilder.addAll(moAccess.getFromCache(new ObjectType[]{TValuationPointType.INSTANCE,
                TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE, TFrequencyType.INSTANCE,
                TFrequencyLgType.INSTANCE, TCountryType.INSTANCE, TCountryLgType.INSTANCE,
                TShareClassType.INSTANCE, TSharesTypeType.INSTANCE, TLanguageType.INSTANCE,
                TLanguageLgType.INSTANCE})).addAll(
                moAccess.runQueries(new MoQuery[]{
                    moAccess.startQuery(TechUserType.INSTANCE,
                        Constraints.equal(TechUserType.ID, Integer.valueOf(moAccess.getUserId())))
                        .select(TechUserType.TECH_USER_ENTITY_ID),
                    moAccess.startQuery(CalendarType.INSTANCE).select(CalendarType.CALENDAR_NAME),
                    moAccess.startQuery(ActorsType.INSTANCE).select(ActorsType.LAST_NAME).select(
                        ActorsType.FIRST_NAME), moAccess.startQuery(EntityGroupType.INSTANCE).selectAll(),
                    moAccess.startQuery(TechEntityType.INSTANCE).selectAll()})).addAll(
                TCompositeReturnManagementType.INSTANCE.getInitialMos()).addAll(
                TManagementFeesType.INSTANCE.getInitialMos()).addAll(
                TFeesMethodologyType.INSTANCE.getInitialMos()).getMoSet();
      }
    };

    // The flag passed second is true only when portfolioTypeId equals the GIPS composite type.
    compositionsEditionPanel =
        new PtfCompositionsEditionPanel(portfolioId, IntegerUtils.equals(Integer.valueOf(TPortfolioTypeType.GIPS_COMPOSITE), portfolioTypeId), null,
            false, false, moAccess, loadFunctor);
    // Receives the moSet field as it stands after the compositions panel has been constructed.
    portfolioCreationMainCharacteristicsPanel =
        new PortfolioCreationMainCharacteristicsPanel(portfolioId, portfolioTypeId, entityGroupId, moSet, moAccess,
            new PortfolioCreationMainCharacteristicsPanel.RefreshIdFunctor() {

              @Override
              public void refresh(Integer selectedTechEntityId) {
                // Choosing a tech entity in the characteristics tab reloads the composition tab's
                // available table for that entity id.
                compositionsEditionPanel.refreshAvailableTable(selectedTechEntityId);
              }
            });
    JTabbedPane tabbedPane = GuiTabbedPanelBuilder.initHorizontal().add(ATRResource.getString("characteristics"),
        new JScrollPane(portfolioCreationMainCharacteristicsPanel)).add(ATRResource.getString("Composition"),
        new JScrollPane(compositionsEditionPanel)).getPanel();
    // The tab pane fills the whole panel, growing in both directions, with 5-pixel insets.
    this.add(tabbedPane,
        new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
            new Insets(5, 5, 5, 5), 0, 0));
  }
}
