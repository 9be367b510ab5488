/*
 * A Swing panel that lets the user pick one of four portfolio kinds with radio buttons and, on
 * commit, opens the matching creation frame. The constructor first loads a MoSet holding the
 * current tech entity and the entity groups linked to the current user, then builds the layout,
 * whose entity group combo box appears only when that tech entity is group based. Clicking a radio
 * button stores its action command in typePtf. On commit, that value and the last entity group
 * chosen in the shared selection handler decide which PortfolioCreator method runs.
 */
package com.brabetor.attrib.client.panels.portfolio;

import com.brabetor.attrib.client.frames.portfolio.AggregatedPortfolioCreationIFrame;
import com.brabetor.attrib.client.frames.portfolio.linkedfund.LinkedFundCreationIFrame;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.PortfolioFrameStandardType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.tech.EntityUserGroupAssocType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TJuridicalFormTypeType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class PortfolioTypeChooserPanel extends AbstractJMoPanel implements
        ActionListener {

   /**
    * Action commands of the four radio buttons; actionPerformed copies the clicked one into
    * typePtf and commit compares typePtf against these constants.
    */
   private static final String ACTION_MUTUAL_FUND = "mutualFund";
   private static final String ACTION_SEGREGATED_FUND = "segregatedFund";
   private static final String ACTION_AGGREGATED_PTF = "aggregatedPtf";
   private static final String ACTION_LINKED_FUND = "linkedFund";

   /**
    * Starts as the mutual fund command to agree with the button preselected in createLayout,
    * because setSelected(true) there fires no ActionEvent and so never reaches actionPerformed.
    */
   private String typePtf = ACTION_MUTUAL_FUND;

   private final MoAccess moAccess;
   private MoSet moSet;
   /**
    * Shared with the combo box's SelectionChange, so the group the user picks can be read back in
    * commit through getLastSelectedMo.
    */
   private final MoSelectionHandler selectionHandler;
   private final MoDescriptionHandler descriptionHandler;
   private final PortfolioCreator portfolioCreator;

   public PortfolioTypeChooserPanel(MoAccess moAccess) {
      this(moAccess, new PortfolioCreator());
   }

   /**
    * Lets a caller in the same package supply its own PortfolioCreator in place of the one that
    * opens frames through FrameManager.
    */
   PortfolioTypeChooserPanel(MoAccess moAccess, PortfolioCreator portfolioCreator) {
      this.moAccess = moAccess;
      this.portfolioCreator = portfolioCreator;
      selectionHandler = new MoSelectionHandler();
      descriptionHandler = moAccess.getDescriptionHandler();
      // loadData must run before createLayout, since createEntityGroupPanel and isEntityGroupBased
      // read moSet.
      loadData();
      createLayout();
      setPreferredSize(new Dimension(300, 150));
   }

   protected void createLayout() {
      setLayout(new BorderLayout());

      JRadioButton mutualFundBtn = new JRadioButton(
            ATRResource.getString("Portfolio.mutualFund"));
      mutualFundBtn.setActionCommand(ACTION_MUTUAL_FUND);
      mutualFundBtn.setSelected(true);

      JRadioButton segregatedFundBtn = new JRadioButton(
            ATRResource.getString("Portfolio.segregatedFund"));
      segregatedFundBtn.setActionCommand(ACTION_SEGREGATED_FUND);

      JRadioButton aggregatedPtfBtn = new JRadioButton(
            ATRResource.getString("aggregated.portfolio"));
      aggregatedPtfBtn.setActionCommand(ACTION_AGGREGATED_PTF);
      JRadioButton linkedFundBtn = new JRadioButton(ATRResource.getString("linkedFund"));
      linkedFundBtn.setActionCommand(ACTION_LINKED_FUND);
      // The aggregated portfolio option stays enabled only when this level equals FULL_ACCESS; any
      // other level, null included, disables the button.
      Integer aggregatedPtfAccessLevel = moAccess
            .getAccess(TechUnitRightType.AGGREGATED_PORTFOLIO);

      if (!ProfileManager.FULL_ACCESS.equals(aggregatedPtfAccessLevel)) {
         aggregatedPtfBtn.setEnabled(false);
      }

      // The group makes the four buttons mutually exclusive, so exactly one command is current at
      // a time.
      ButtonGroup group = new ButtonGroup();
      group.add(mutualFundBtn);
      group.add(segregatedFundBtn);
      group.add(aggregatedPtfBtn);
      group.add(linkedFundBtn);

      segregatedFundBtn.addActionListener(this);
      mutualFundBtn.addActionListener(this);
      aggregatedPtfBtn.addActionListener(this);
      linkedFundBtn.addActionListener(this);

      GUIGridPanelBuilder builder = GUIGridPanelBuilder.init()
            .insertSeparator(ATRResource.getString("Portfolio.types")).add(mutualFundBtn)
            .newRow().add(segregatedFundBtn).newRow().add(aggregatedPtfBtn).newRow()
            .add(linkedFundBtn);

      createEntityGroupPanel(builder);

      this.add(builder.getFilledPanel(), BorderLayout.CENTER);
      this.setBorder(BorderFactory.createLoweredBevelBorder());
   }

   /**
    * Adds a separator and a combo box of the loaded entity groups only for group-based tech
    * entities; the combo's selections go into selectionHandler.
    */
   private void createEntityGroupPanel(GUIGridPanelBuilder builder) {
      if (isEntityGroupBased()) {
         JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler,
               descriptionHandler, false);
         JMoComboBox entityGroupComboBox = editorFactory.getSelectionComboBox(
               EntityGroupType.EXT_NAME, MoFilter.ALL, false, new SelectionChange.Default(
                     EntityGroupType.INSTANCE, selectionHandler));

         // Preselects the first group when at least one was loaded; with none, the combo stays
         // empty and commit warns instead of creating anything.
         if (!moSet.getAll(EntityGroupType.INSTANCE).isEmpty()) {
            entityGroupComboBox.setSelectedIndex(0);
         }
         builder.newRow()
               .insertSeparator(descriptionHandler.getName(EntityGroupType.INSTANCE), 10)
               .add(entityGroupComboBox);
      }
   }

   /**
    * Returns false and opens nothing when the tech entity is group based but no group is selected.
    * Otherwise it maps typePtf to a creator call: mutual fund uses the MO_DEFAULT juridical form
    * with share NAV valuation type 1, segregated fund uses MO_MANDATE with 0, and aggregated or
    * linked fund open their own frames. A command matching none of the four gives false.
    */
   public boolean commit() {
      ManagedObject entityGroupMo = selectionHandler
            .getLastSelectedMo(EntityGroupType.INSTANCE);

      if (isEntityGroupBased() && entityGroupMo == null) {
         JOptionPane.showMessageDialog(
               this, ATRResource
                     .getString("message.empty.portfolio.set"),
               ATRResource.getString("answer.message.title"),
               JOptionPane.WARNING_MESSAGE);
         return false;
      }

      // Without a selected group the id stays null and is passed to the creator as null.
      Integer entityGroupId = entityGroupMo != null ? (Integer) entityGroupMo.get(EntityGroupType.ID)
            : null;

      // Aggregated portfolio
      if (ACTION_AGGREGATED_PTF.equals(typePtf)) {
         return portfolioCreator.createAggregatedPortfolio(entityGroupId);
      }
      if (ACTION_MUTUAL_FUND.equals(typePtf)) {
         return portfolioCreator.createStandardPortfolio(
               TJuridicalFormTypeType.MO_DEFAULT.getId(),
               1, entityGroupId);
      }
      if (ACTION_LINKED_FUND.equals(typePtf)) {
         return portfolioCreator.createLinkedFund(entityGroupId);
      }
      if (ACTION_SEGREGATED_FUND.equals(typePtf)) {
         return portfolioCreator.createStandardPortfolio(
               TJuridicalFormTypeType.MO_MANDATE.getId(),
               0, entityGroupId);
      }
      return false;
   }

   /**
    * Always false, whatever the user has chosen.
    */
   public boolean isModified() {
      return false;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      typePtf = e.getActionCommand();
   }

   /**
    * Looks up the tech entity row loaded by loadData and lets TechEntityType.isGroupBased decide
    * from it.
    */
   private boolean isEntityGroupBased() {
      ManagedObject techEntityMo = moSet.findMo(
            KeyBuilder.createSingle(TechEntityType.INSTANCE, moAccess.getTechEntityId()));
      return TechEntityType.isGroupBased(techEntityMo);
   }

   @Override
   protected void loadData() {
      // Runs two queries in one runQueries call. The first selects entity groups of the current
      // tech entity that are linked through EntityUserGroupAssocType to the current user. The
      // second selects that tech entity itself. Both results land in one MoSet built for the
      // user's locale.
      moSet = MoSetBuilder
            .init(moAccess.getLocale())
            .addAll(
                  moAccess.runQueries(
                        moAccess.startQuery(
                              EntityGroupType.INSTANCE,
                              Constraints
                                    .and(
                                          Constraints.equal(
                                                EntityGroupType.TECH_ENTITY_ID,
                                                moAccess.getTechEntityId()),
                                          Constraints.equal(
                                                EntityUserGroupAssocType.GROUP_ID,
                                                EntityGroupType.ID),
                                          Constraints.equal(
                                                EntityUserGroupAssocType.USER_ID,
                                                moAccess.getUserId()))).selectAll(),
                        moAccess.startQuery(
                              TechEntityType.INSTANCE,
                              Constraints.equal(TechEntityType.ID,
                                    moAccess.getTechEntityId())).selectAll()))
            .getMoSet();
   }

   /**
    * Each method opens a frame through FrameManager and returns true, which commit passes on as
    * its own result.
    */
   public static class PortfolioCreator {
      public boolean createStandardPortfolio(Integer juridicalFormTypeId,
            int shareNavValuationTypeId, Integer entityGroupId) {
         FrameManager.open(PortfolioFrameStandardType.frameMo(juridicalFormTypeId,
               shareNavValuationTypeId, entityGroupId, 0));
         return true;
      }

      public boolean createLinkedFund(Integer entityGroupId) {
         LinkedFundCreationIFrame iFrame = new LinkedFundCreationIFrame(entityGroupId);
         FrameManager.open(iFrame);
         return true;
      }

      public boolean createAggregatedPortfolio(Integer entityGroupId) {
         AggregatedPortfolioCreationIFrame iFrame = new AggregatedPortfolioCreationIFrame(entityGroupId);
         FrameManager.open(iFrame);
         return true;
      }
   }
}
