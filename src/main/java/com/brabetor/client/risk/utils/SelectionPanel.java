/*
 * Builds a titled selection box in which radio buttons pick the scope (an optional all-portfolios
 * entry, a portfolio lot, or one portfolio, each lot and portfolio button owning its own combo),
 * with a configuration combo and an info button beneath. Radio callbacks push the chosen object
 * into the shared MoSelectionHandler, and listeners registered on that handler for the portfolio,
 * lot and configuration types rebuild the configuration filter, refresh the combo model and query
 * calculation option values into the shared MoSet. The constructor must build the layout before
 * registering listeners, and the config combo, its filter and the info button are shared by the
 * radio callbacks, listeners and getters.
 */
package com.brabetor.client.risk.utils;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.EntityRadioSelection;
import com.brabetor.client.components.portfolio.FlagConfigComboMoFilter;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioGroupComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioGroupPanel;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.dialogs.AbstractCalculationOptionInfoDialog;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.interfaces.datamgt.operations.lotcomposition.PortfolioLotCompositionOperationContext;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.risk.AtrskScenarioType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.HashSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * Portfolio, portfolio-lot or all-portfolios radio selection plus a configuration combo whose
 * choices follow the selected scope. Changing the scope clears the configuration, and choosing a
 * configuration reloads the calculation option values into the shared set.
 */
public class SelectionPanel extends JPanel {
   /**
    * Built before the config panel and enabled or disabled only by the configuration listener and
    * its own JMoButton predicate.
    */
   private JButton viewInfoBtn;
   /**
    * Shared by the radio callbacks, the selection listeners and the getters; its model is
    * refreshed by hand after each filter reset.
    */
   private JMoComboBox configCombo;

   private JRadioButton portfolioLotRadioBtn;
   private JRadioButton onePortfolioRadioBtn;
   /**
    * Kept as a field because the single-portfolio radio callback and setPortfolioAndConfig both
    * read or set its item.
    */
   private JMoFilterableCombo portfolioCombo;
   /**
    * Stays null when the panel is built without the all-portfolios option, so any use must test
    * for null first.
    */
   private JRadioButton allPortfolioRadioBtn;
   /**
    * One filter instance is shared: it is reset with null to offer nothing, with a set of IDs to
    * offer those, or narrowed by the portfolio or lot reset methods.
    */
   private FlagConfigComboMoFilter configMoFilter;

   private final MoSelectionHandler selectionHandler;
   private final MoSet moSet;
   private final JMoEditorFactory editorFactory;
   private final MoAccess moAccess;
   /**
    * Turns the loaded option values, the portfolio and the access object into the info dialog
    * shown by the info button.
    */
   private final InfoDialogFunctor dialogFunctor;
   /**
    * Read only while the radio panel is built; it decides whether the all-portfolios button is
    * added and so shifts the indices of the other two buttons.
    */
   private final boolean withAllPortfolios;

   /**
    * Layout must exist before listeners are added, because the listeners use the combo, the filter
    * and the radio buttons created during layout.
    */
   private SelectionPanel(InfoDialogFunctor dialogFunctor, MoSelectionHandler selectionHandler, boolean withAllPortfolios, MoSet moSet, MoAccess moAccess) {
      this.dialogFunctor = dialogFunctor;
      this.withAllPortfolios = withAllPortfolios;
      this.moSet = moSet;
      this.selectionHandler = selectionHandler;
      this.moAccess = moAccess;
      // Created before createLayout because the portfolio, lot and configuration combos are all
      // obtained from this factory.
      editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);
      createLayout();
      addListeners();
   }

   /**
    * Same as the other factory except the all-portfolios radio button is not built, leaving
    * isAllPortfoliosSelected always false.
    */
   public static SelectionPanel initWithoutAllPortfolios(InfoDialogFunctor dialogFunctor, MoSelectionHandler selectionHandler, MoSet moSet, MoAccess moAccess) {
      return new SelectionPanel(dialogFunctor, selectionHandler, false, moSet, moAccess);
   }

   /**
    * Adds the all-portfolios radio button as the first button; the lot and single-portfolio
    * buttons then take indices 1 and 2.
    */
   public static SelectionPanel initWithAllPortfolios(InfoDialogFunctor dialogFunctor, MoSelectionHandler selectionHandler, MoSet moSet, MoAccess moAccess) {
      return new SelectionPanel(dialogFunctor, selectionHandler, true, moSet, moAccess);
   }

   private void createLayout() {
      // Must run before createConfigPanel, which adds the viewInfoBtn field straight into its
      // grid; a null field there would mean no button in the panel.
      createViewCalcOptionInfoButton();
      // Runs before the radio panel is built, so configCombo and configMoFilter are already set
      // when the radio callbacks are created.
      JPanel configPanel = createConfigPanel();

      // The radio panel spans two columns in the first row and the config panel sits in the row
      // below with a 12-pixel left inset.
      JPanel selectionPanel = GUIGridPanelBuilder.init()
            .add(createPortfolioSelectionPanel(), 2).newRow()
            .add(configPanel, new Insets(5, 12, 5, 5))
            .resizeAllComboBox().getFilledPanel();

      selectionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection")));

      this.setLayout(new BorderLayout());
      this.add(selectionPanel);
   }

   private JPanel createConfigPanel() {

      // Label, combo (weight 1, 36-pixel left inset) and info button are placed on one row,
      // followed by glue.
      GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init()
            .add(new JLabel(ATRResource.getString("configuration")))
            .add(createTPorfConfigCombo(), 1, new Insets(2, 36, 1, 2))
            .add(viewInfoBtn, new Insets(1, 2, 1, 5))
            .insertGlue();

      return guiGridPanelBuilder.getFilledPanel();
   }

   private JPanel createPortfolioSelectionPanel() {

      // The all-portfolios entry is filtered out of the single-portfolio combo, since it has its
      // own radio button.
      PortfolioPanel portfPanel = PortfolioComboBoxBuilder
            .init(editorFactory)
            .withMoFilter(new NotFilter(new MoFieldFilter(PortfolioType.ID, PortfolioType.ALL_PORTFOLIOS_ID)))
            .get(moAccess, selectionHandler);
      // The combo is taken from the built panel so the radio callback can read the item currently
      // chosen in it.
      portfolioCombo = portfPanel.getCombo();
      EntityRadioSelection ptfRadioSelection = new EntityRadioSelection(portfPanel, new GUIGridRadioButtonPanelBuilder.RadioSelection() {

            @Override
            public void select(boolean isSelected) {
               // Only the newly selected button acts; the callback for a button being deselected
               // does nothing.
               if (isSelected) {
                  // The config combo is created after this panel, so it can still be null if the
                  // radio fires during construction.
                  if (configCombo != null) {
                     configCombo.clearSelection();
                  }

                  // The item is read at the moment the radio is chosen, so a portfolio picked
                  // earlier in the combo is published again through forceSelect.
                  ManagedObject portfMo = portfolioCombo.getSelectedItem();
                  if (portfMo != null) {
                     selectionHandler.forceSelect(portfMo);
                  } else {
                     // With no portfolio chosen, the portfolio selection is cleared and the config
                     // filter reset so that stale configurations are not offered.
                     selectionHandler.clearSelection(PortfolioType.INSTANCE);

                     if (configCombo != null) {
                        configMoFilter.reset(null);
                        ((MoSelectionComboModel) configCombo.getModel()).update();
                     }
                  }
               }
            }
         });

      PortfolioGroupPanel portfolioGroupPanel = PortfolioGroupComboBoxBuilder
            .init(editorFactory)
            .get(moAccess, selectionHandler);

      // Declared final because the anonymous radio callback below reads it.
      final JMoFilterableCombo portfolioLotCombo = portfolioGroupPanel.getCombo();
      EntityRadioSelection ptfLotRadioSelection = new EntityRadioSelection(portfolioGroupPanel,
                                                                        new GUIGridRadioButtonPanelBuilder.RadioSelection() {
                                                                           @Override
                                                                           public void select(boolean isSelected) {
                                                                              if (isSelected) {
                                                                                 if (configCombo != null) {
                                                                                    configCombo.clearSelection();
                                                                                 }

                                                                                 // Same flow as the single-portfolio callback: clear
                                                                                 // the config, then publish the lot or clear the lot
                                                                                 // selection.
                                                                                 ManagedObject portfLotMo = portfolioLotCombo.getSelectedItem();
                                                                                 if (portfLotMo != null) {
                                                                                    // Forcing the selection re-notifies listeners even
                                                                                    // when this lot was already selected, so the config
                                                                                    // list is rebuilt for it.
                                                                                    selectionHandler.forceSelect(portfLotMo);
                                                                                 } else {
                                                                                    // Only the lot type is cleared here; any portfolio
                                                                                    // selection in the handler is left as it was.
                                                                                    selectionHandler.clearSelection(PortfolioLotType.INSTANCE);

                                                                                    if (configCombo != null) {
                                                                                       configMoFilter.reset(null);
                                                                                       ((MoSelectionComboModel) configCombo.getModel()).update();
                                                                                    }
                                                                                 }

                                                                              }
                                                                           }
                                                                        });
      MoGuiUtils.autoAdjustComboBoxSize(new JComponent[] { portfolioCombo, portfolioLotCombo });

      // The builder hands out radio buttons by insertion index, which the position counter below
      // tracks.
      GUIGridRadioButtonPanelBuilder guiGridRadioButtonPanelBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory);
      // Radio buttons are indexed in the order they were added, so the optional all-portfolios
      // button shifts the lot and single-portfolio indices by one.
      int position = 0;
      if (withAllPortfolios) {

         guiGridRadioButtonPanelBuilder
               .addRadioButton(ATRResource.getString("AllPortfolios"),
                               createPtfAllRadioSelection())
               .newRow();
         // With the option on, index 0 is always the all-portfolios button because it is added
         // first.
         allPortfolioRadioBtn = guiGridRadioButtonPanelBuilder.getRadioButton(position);
         allPortfolioRadioBtn.setName("allPortfolioRadioBtn");
         position++;
      }
      // Lot then single portfolio is the fixed order; swapping the two calls would swap which
      // field gets which button.
      guiGridRadioButtonPanelBuilder
            .addRadioButton(ATRResource.getString("LotPortfolios"),
                            portfolioGroupPanel,
                            ptfLotRadioSelection)
            .newRow()
            .addRadioButton(ATRResource.getString("LaunchCalculSelectedPortfolio"),
                            portfPanel,
                            ptfRadioSelection);
      // Index 0 without the all-portfolios button and index 1 with it; the single-portfolio button
      // always follows the lot button.
      portfolioLotRadioBtn = guiGridRadioButtonPanelBuilder.getRadioButton(position);
      portfolioLotRadioBtn.setName("portfolioLotRadioBtn");
      position++;
      // Position is now 1 without the all-portfolios button or 2 with it.
      onePortfolioRadioBtn = guiGridRadioButtonPanelBuilder.getRadioButton(position);
      onePortfolioRadioBtn.setName("onePortfolioRadioBtn");

      return GUIGridPanelBuilder
            .init()
            .add(guiGridRadioButtonPanelBuilder.getPanel(position))
            .getPanel();
   }

   /**
    * Unlike the other two scopes, this one widens the filter to all known configurations instead
    * of narrowing it to the selected object.
    */
   private GUIGridRadioButtonPanelBuilder.RadioSelection createPtfAllRadioSelection() {
      return new GUIGridRadioButtonPanelBuilder.RadioSelection() {
                                                            @Override
                                                            public void select( boolean isSelected ) {
                                                               if ( isSelected ) {
                                                                  // Selects the synthetic portfolio whose ID is
                                                                  // ALL_PORTFOLIOS_ID, then opens the config combo to
                                                                  // every known configuration.
                                                                  selectionHandler.forceSelect(moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, PortfolioType.ALL_PORTFOLIOS_ID)));
                                                                  // Must run after forceSelect, so that the portfolio
                                                                  // listener's narrowing is replaced by the full ID
                                                                  // set.
                                                                  updateConfigComboAndClearSelection();
                                                                  // Besides setPortfolioAndConfig, this is the only
                                                                  // place the panel enables the config combo.
                                                                  configCombo.setEnabled(true);
                                                               }
                                                            }
                                                         };
   }

   private void addListeners() {

      // Fires for portfolio selections coming from the single-portfolio radio callback, the
      // all-portfolios callback and the portfolio combo.
      selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {
                                                              @Override
                                                              public void moSelected(ManagedObject portfMo) {
                                                                 // Null arrives when the portfolio selection is
                                                                 // cleared.
                                                                 if (portfMo == null) {
                                                                    // Resetting with null empties the filter, so no
                                                                    // configuration can be picked until a portfolio is
                                                                    // selected.
                                                                    configMoFilter.reset(null);
                                                                    configCombo.clearSelection();
                                                                    ((MoSelectionComboModel) configCombo.getModel()).update();
                                                                 } else {
                                                                    // The old choice is cleared first so a configuration
                                                                    // from the previous portfolio is never left showing
                                                                    // after the list changes.
                                                                    configCombo.clearSelection();
                                                                    // The configurations offered are narrowed to those
                                                                    // linked to the selected portfolio before the combo
                                                                    // model refreshes.
                                                                    configMoFilter.resetConfigIdsForPortfolio();
                                                                    ((MoSelectionComboModel) configCombo.getModel()).update();
                                                                 }
                                                              }
                                                           });

      // Mirrors the portfolio listener, for lot selections.
      selectionHandler.addListener(PortfolioLotType.INSTANCE, new MoSingleSelectionListener() {
                                                                 @Override
                                                                 public void moSelected(ManagedObject portfLotMo) {
                                                                    if ( portfLotMo == null ) {
                                                                       configMoFilter.reset(null);
                                                                       configCombo.clearSelection();
                                                                       ((MoSelectionComboModel) configCombo.getModel()).update();
                                                                    } else {
                                                                       configCombo.clearSelection();
                                                                       // Unlike the portfolio variant, this reset receives
                                                                       // the access object as well.
                                                                       configMoFilter.resetConfigIdsForPortfolioLot(moAccess);
                                                                       ((MoSelectionComboModel) configCombo.getModel()).update();
                                                                    }
                                                                 }
                                                              });

      // Fires when a configuration is picked or cleared in the combo.
      selectionHandler.addListener(TPortfConfigType.INSTANCE, new MoSingleSelectionListener() {
                                                                 @Override
                                                                 public void moSelected(ManagedObject configMo) {
                                                                    // A new configuration invalidates any chosen
                                                                    // scenario.
                                                                    selectionHandler.clearSelection(AtrskScenarioType.INSTANCE);
                                                                    // The info button needs a real configuration (ID
                                                                    // other than -1) and the single-portfolio scope,
                                                                    // because the dialog works on one portfolio.
                                                                    viewInfoBtn.setEnabled(configMo != null && (-1 != configMo.get(TPortfConfigType.ID).intValue()) && onePortfolioRadioBtn.isSelected());
                                                                    // A cleared configuration loads nothing, so the
                                                                    // option values already in the shared set stay as
                                                                    // they were.
                                                                    if ( configMo != null ) {
                                                                       loadCalcOptionValueMos(configMo);
                                                                    }
                                                                 }

                                                              });

   }

   /**
    * Replaces the calculation option values in the shared set with those for the current scope and
    * configuration. Nothing is loaded if the scope's object is missing.
    */
   private void loadCalcOptionValueMos(ManagedObject configMo) {

      MoList calcOptionValueMos;
      // Checked in the order single portfolio, then lot; the else branch runs whenever neither is
      // selected, which covers the all-portfolios scope.
      if (isPortfolioSelected()) {
         // The portfolio comes from the handler's last selection, not from the combo.
         ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
         // Returning here skips the reset below, so the shared set keeps its previous option
         // values.
         if (portfMo == null) {
            return;
         }
         // The first constraint joins option values to the portfolio-config link rows through the
         // calc setting ID; the others choose the portfolio and configuration.
         calcOptionValueMos = moAccess.startQuery(CalcOptionValueType.INSTANCE, Constraints.and(new Constraint[] {
                                                                                                Constraints.equal(CalcOptionValueType.CALC_SETTING_ID, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
                                                                                                Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfMo.get(PortfolioType.ID)),
                                                                                                Constraints.equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configMo.get(TPortfConfigType.ID))
                                                                                                }))
                                                  .selectAll()
                                                  .execute();

      } else if (isPortfolioLotSelected()) {
         // Read from the handler, not the lot combo.
         ManagedObject portfLotMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
         if (portfLotMo == null) {
            return;
         }
         // The lot is resolved to its member portfolio IDs on the server, and those IDs are then
         // used in an IN constraint.
         final PortfolioLotCompositionOperationContext context = PortfolioLotCompositionOperationContext.resolveNoDate(portfLotMo.get(PortfolioLotType.ID));
         // getPortfolioIds is read right after this call, so the operation must have filled the
         // context by the time it returns.
         moAccess.runOperation(context);

         List<Integer> portfolioIds = context.getPortfolioIds();

         // Same three-part constraint as the single-portfolio query, with the portfolio test
         // widened from equal to IN over the lot's portfolio IDs.
         calcOptionValueMos = moAccess.startQuery(CalcOptionValueType.INSTANCE, Constraints.and(new Constraint[] {
                                                                                                Constraints.equal(CalcOptionValueType.CALC_SETTING_ID, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
                                                                                                Constraints.in(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfolioIds),
                                                                                                Constraints.equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configMo.get(TPortfConfigType.ID))
                                                                                                }))
                                                  .selectAll()
                                                  .execute();

      } else {
         // All-portfolios scope loads every calculation option value, without any filter.
         calcOptionValueMos = moAccess.startQuery(CalcOptionValueType.INSTANCE)
                                                  .selectAll()
                                                  .execute();
      }

      // Only CalcOptionValueType is named, so the reset is given just that type together with the
      // freshly queried list.
      moSet.reset( new ObjectType[] { CalcOptionValueType.INSTANCE }, calcOptionValueMos);
   }

   /**
    * Sets both configMoFilter and configCombo, which the radio callbacks and listeners use
    * afterwards.
    */
   private JMoComboBox createTPorfConfigCombo() {
      // This filter leaves out the all-configurations entry, and the listeners reset it when the
      // scope changes.
      configMoFilter = new FlagConfigComboMoFilter(FlagConfigComboMoFilter.FilterType.WITHOUT_ALL_CONFIG, selectionHandler, moSet );
      // Picks in the combo go through a SelectionChange.Default built for TPortfConfigType and the
      // shared handler, which is how they reach the configuration listener.
      configCombo = editorFactory.getSelectionComboBox(TPortfConfigType.EXT_NAME, configMoFilter, false, new SelectionChange.Default( TPortfConfigType.INSTANCE, selectionHandler ) );
      return configCombo;
   }

   /**
    * The click action receives the configuration and looks up the portfolio itself from the
    * handler.
    */
   private void createViewCalcOptionInfoButton() {
      // Does nothing unless both a configuration and a portfolio are selected.
      MoFunctor moFunctor = (configMo) -> {
                                 if (configMo == null) {
                                    return;
                                 }
                                 // Uses the handler's last portfolio selection rather than the
                                 // combo item.
                                 ManagedObject selectedPortfMo = selectionHandler.getLastSelectedMo( PortfolioType.INSTANCE );
                                 if ( selectedPortfMo == null ) {
                                    return;
                                 }
                                 // This reads option values from the in-memory set, so it sees
                                 // what the last configuration selection loaded.
                                 MoList calcOptionValueMos = getCalcOptionValueMos(configMo, selectedPortfMo);

                                 createAndShowInfoDialog(selectedPortfMo, calcOptionValueMos);
                              };
      // Tied to TPortfConfigType through the handler; its predicate reads onePortfolioRadioBtn
      // when evaluated, which happens after the radio panel has created that button.
      viewInfoBtn = new JMoButton("",
                                  IconsResource.getImageIcon( "help.icon" ),
                                  new ObjectType[] { TPortfConfigType.INSTANCE  },
                                  selectionHandler,
                                  moFunctor,
                                  mo -> mo != null && onePortfolioRadioBtn.isSelected());
      // 30 by 20 pixels fits the icon-only button beside the combo.
      viewInfoBtn.setPreferredSize(new Dimension(30, 20));
      // Stays disabled until the configuration listener enables it.
      viewInfoBtn.setEnabled(false);
      viewInfoBtn.setName("viewInfoBtn");
      // The tooltip joins the described name of the calculation option type with a resource
      // string.
      viewInfoBtn.setToolTipText(moAccess.getDescriptionHandler().getName(CalcOptionType.INSTANCE) + " " + ATRResource.getString("Restitution.Informations"));
   }

   private void createAndShowInfoDialog(ManagedObject selectedPortfMo, MoList calcOptionValueMos) {
      // The functor builds the dialog; this panel only supplies the data and shows the result.
      AbstractCalculationOptionInfoDialog infoDialog = dialogFunctor.process(calcOptionValueMos, selectedPortfMo, moAccess);
      // The dialog is shown relative to this panel's root component.
      infoDialog.show(SwingUtilities.getRoot(this));
   }

   /**
    * Reads from the set already loaded in memory, not the database. Only the first link row is
    * used, and an empty list is returned when no link exists.
    */
   private MoList getCalcOptionValueMos(ManagedObject configMo, ManagedObject selectedPortfMo) {
      // Both arguments are checked again even though the only caller already returns on null.
      if ((selectedPortfMo != null) && (configMo != null)) {
         // Both field filters must match, so the result holds link rows for this configuration and
         // this portfolio only.
         MoList portfConfigMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, new AndFilter(new MoFilter[] {
                                                                                               new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configMo.get(TPortfConfigType.ID)),
                                                                                               new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, selectedPortfMo.get(PortfolioType.ID)) }));
         if (portfConfigMos.isEmpty()) {
            return MoList.empty();
         }
         // For example, if two link rows match, the first row's calc setting ID alone decides
         // which option values are returned.
         ManagedObject currentPortfConfigMo = portfConfigMos.getFirstOrNull();
         Integer settingId = currentPortfConfigMo.get(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID);
         // Matches every option value whose CALC_SETTING_ID equals the link row's setting ID.
         return moSet.find(CalcOptionValueType.INSTANCE, CalcOptionValueType.CALC_SETTING_ID, settingId);
      }
      return MoList.empty();
   }

   /**
    * Called only from the all-portfolios radio callback.
    */
   private void updateConfigComboAndClearSelection() {
      // Widens the filter to every configuration ID currently in the set.
      configMoFilter.reset(getAllTPortfConfigIds());
      // Cleared after the filter reset so no previous choice survives the change of list.
      configCombo.clearSelection();
      ((MoSelectionComboModel) configCombo.getModel()).update();
   }

   private HashSet<Integer> getAllTPortfConfigIds() {
      // A set drops repeated IDs; for example, configurations with IDs 3, 5 and 3 give the set {3,
      // 5}.
      return new HashSet<>(MoUtils.getValues(moSet.getAll(TPortfConfigType.INSTANCE), TPortfConfigType.ID));
   }

   //****************** GETTER **********************************
   public boolean isPortfolioLotSelected() {
      // Exactly one of the scope buttons is expected to be selected; none of these getters depend
      // on the handler's selections.
      return portfolioLotRadioBtn.isSelected();
   }

   public boolean isAllPortfoliosSelected() {
      // the "all portfolios" button only exists when the panel was built with it
      return allPortfolioRadioBtn != null && allPortfolioRadioBtn.isSelected();
   }

   public boolean isPortfolioSelected() {
      // Also read by the configuration listener and the info button predicate to allow the info
      // dialog only for this scope.
      return onePortfolioRadioBtn.isSelected();
   }

   public Integer getPortfConfigId() {
      // Reads the combo directly rather than the handler's last configuration selection.
      final ManagedObject configMo = (ManagedObject) configCombo.getSelectedItem();
      if ( configMo == null ) {
         return null;
      }
      // The ID can be -1, the value the configuration listener treats as no real configuration.
      return configMo.get(TPortfConfigType.ID);
   }

   /**
    * Either argument may be null, and a null argument leaves that part of the selection unchanged.
    * Choosing the portfolio also switches the scope to single portfolio.
    */
   public void setPortfolioAndConfig(ManagedObject portfolioMo, ManagedObject configMo ) {
      if ( portfolioMo != null ) {
         // The radio button is selected before the combo item is set.
         onePortfolioRadioBtn.setSelected(true);
         portfolioCombo.setSelectedItem(portfolioMo);
      }
      if ( configMo != null ) {
         // Enabled before the item is set, matching the all-portfolios callback which also enables
         // it.
         configCombo.setEnabled(true);
         configCombo.setSelectedItem(configMo);
      }
   }
}
