/*
 * Shows attribution results for several portfolios in one table, with one AttribPerf per row, and
 * opens detail frames on a double-click or through popup menu items. The constructor builds the
 * table model, then the shared action handler, then the popup menu, and finally the mouse
 * listener. Every way of reaching a detail frame goes through getSelectedPerf. That method maps
 * the selected view row back to a model row before it reads the row's AttribPerf. The
 * classification and period frames also take a third currency, read from the selection handler at
 * the moment a menu item is chosen.
 */
package com.brabetor.attrib.client.panels.restitution;

import com.brabetor.attrib.client.panels.restitution.brinson.RestitutionBrinsonMainFrame;
import com.brabetor.attrib.client.panels.restitution.brinson.RestitutionBrinsonPeriodFrame;
import com.brabetor.attrib.client.panels.restitution.brinson.classifpanels.RestitutionBrinsonClassifFrame;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.deprecated.TablePane;
import com.brabetor.client.components.deprecated.table.ATRColumnData;
import com.brabetor.client.components.deprecated.table.ATRPopUpTable;
import com.brabetor.client.components.deprecated.table.ATRTableModel;
import com.brabetor.client.datamgt.typology.manager.TypologiesManager;
import com.brabetor.client.datamgt.typology.manager.TypologyKey;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.table.ExcelSupport;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.datamgt.types.model.performances.AttrCalc;
import com.brabetor.interfaces.datamgt.types.model.performances.PerfCalc;
import com.brabetor.interfaces.totalreturn.types.ExtPtfPerf;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrPerfEffectsType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.model.drim.Portfolio;
import com.brabetor.tablemodel.restitution.equity.MultiPtfEquityTableType;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Locale;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

/**
 * Builds and owns the composition table pane. Package-private getters let callers reach the pane
 * and its model.
 */
class MultipleTableRestitution {
  
  /**
   * Created in the constructor. The model, the popup menu and the mouse listener are all attached
   * to this one pane.
   */
  private final TablePane tbComposition;
  /**
   * Used by the inner model to find each row's portfolio object when it builds the name in column
   * 0.
   */
  private final MoSet moSet;
  /**
   * Turns typology ids, such as currency, frequency and data provider, into the values shown in
   * the descriptive columns.
   */
  private final TypologiesManager typologiesCache;

  /**
   * Not final because initModel, not the field declaration, assigns it. It is set before anything
   * reads it.
   */
  private MultiPtfModel mlComposition;
  /**
   * Created in initPopupMenu. The action handler compares the event source with these items to
   * decide which frame to open.
   */
  private JMenuItem miSummary;
  private JMenuItem miClassification;
  private JMenuItem miPeriod;
  /**
   * One listener shared by all three popup items. It must exist before initPopupMenu registers it
   * on them.
   */
  private final ActionListener actionHandler;
  /**
   * Supplies the last currency the user selected elsewhere. That currency is passed as the third
   * currency to the classification and period frames.
   */
  private final MoSelectionHandler selectionHandler;


  /**
   * The calls below must keep their order. initPopupMenu hands this.actionHandler to each menu
   * item, so if it ran first every item would be registered with a null listener.
   */
  MultipleTableRestitution(MoAccess moAccess, MoSet moSet, TypologiesManager typologiesCache, MoSelectionHandler selectionHandler) {
    super();

    this.tbComposition = new TablePane(true, null, moAccess);
    this.moSet = moSet;
    this.typologiesCache = typologiesCache;
    this.selectionHandler = selectionHandler;
    this.initModel();
    this.actionHandler = this.createActionHandler();
    this.initPopupMenu();

    final MouseAdapter tbMouseListener = new MouseAdapter() {
      @Override
      public void mouseClicked(final MouseEvent e) {
        // Single clicks only select a row, so only a double-click opens the summary.
        if (e.getClickCount() != 2) {
          return;
        }
        // A double-click on an empty area leaves no selection, so nothing opens.
        if (tbComposition.getTable().getSelectedRow() == -1) {
          return;
        }
        showSummaryFrame(getSelectedPerf());
      }
    };
    this.tbComposition.getTable().addMouseListener(tbMouseListener);
  }

  /**
   * Returns null when no row is selected. Otherwise it converts the selected view row to a model
   * index and returns that row's AttribPerf.
   */
  private AttribPerf getSelectedPerf() {
    if (this.tbComposition.getTable().getSelectedRow() == -1) {
      return null;
    }
    int row = this.getPositionAt(this.tbComposition, this.tbComposition.getTable().getSelectedRow());
    return this.mlComposition.getCompositionAt(row);
  }

  /**
   * Two conversions run in order: first the table's own row translation, then the filter model's
   * filtered-to-model mapping. For example, if view row 0 translates to 3 and the filter maps 3 to
   * 7, model row 7 is read.
   */
  private int getPositionAt(final TablePane table, int row) {
    row = table.getATRTable().getRowTranslation(row);
    row = table.getFilterModel().convertRowFilterToModel(row);
    return row;
  }

  /**
   * All three menu items share this handler. It dispatches on the event source, not on the action
   * command strings set in initPopupMenu.
   */
  private ActionListener createActionHandler() {
    return e -> {
      final AttribPerf perf = MultipleTableRestitution.this.getSelectedPerf();
      // A popup shown with no row selected opens nothing.
      if (perf == null) {
        return;
      }

      // The summary frame needs no third currency, so this branch skips the selection lookup.
      if (e.getSource().equals(MultipleTableRestitution.this.miSummary)) {
        showSummaryFrame(perf);
      } else {
        // If the user has not selected a currency, thirdCurrencyId stays null and the frames
        // receive null.
        final ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
        Integer thirdCurrencyId = null;
        if (lastSelectedMo != null) {
          thirdCurrencyId = lastSelectedMo.get(TCurrencyType.ID);
        }
        if (e.getSource().equals(MultipleTableRestitution.this.miClassification)) {
          // This constructor takes the segment id before the third currency id. The period frame
          // below takes them the other way round, so keep the argument order when editing either
          // call.
          final RestitutionBrinsonClassifFrame restitutionClassifFrame = new RestitutionBrinsonClassifFrame(Long.valueOf(perf.getKeyId()), perf.getSegmentId(), thirdCurrencyId,
              perf.getPtfId(), AttrPerfEffectsType.INSTANCE, TechUnitRightType.EQUITY_ATTRIBUTION_RESULTS);
          FrameManager.open(restitutionClassifFrame);
        } else if (e.getSource().equals(MultipleTableRestitution.this.miPeriod)) {
          final RestitutionBrinsonPeriodFrame periodFrame = new RestitutionBrinsonPeriodFrame(Long.valueOf(perf.getKeyId()), thirdCurrencyId, perf.getSegmentId(), perf.getPtfId(),
              AttrPerfEffectsType.INSTANCE, TechUnitRightType.EQUITY_ATTRIBUTION_RESULTS);
          FrameManager.open(periodFrame);
        }
      }
    };
  }

  /**
   * The column array's order fixes the column indices used by getValueAt. Inserting, removing or
   * moving an entry shifts every later case in its switch. There are 40 columns, indexed 0 to 39.
   */
  private void initModel() {
    this.mlComposition = new MultiPtfModel(new ATRColumnData[] {
        new ATRColumnData("multiPtf.ptfName", String.class),
        new ATRColumnData("multiPtf.grossPtfPerf", Float.class),
        new ATRColumnData("multiPtf.benchPerf", Float.class),
        new ATRColumnData("multiPtf.ptfNetPerf", Float.class),
        new ATRColumnData("multiPtf.ptfNetBmkPerf", Float.class),
        new ATRColumnData("multiPtf.ptfPerfFees", Float.class),
        new ATRColumnData("multiPtf.excessReturn", Float.class),
        new ATRColumnData("multiPtf.ptfAllocEffect", Float.class),
        new ATRColumnData("multiPtf.ptfAssetAlloc", Float.class),
        new ATRColumnData("multiPtf.ptfCurEffect", Float.class),
        new ATRColumnData("multiPtf.ptfStockPicking", Float.class),
        new ATRColumnData("multiPtf.ptfInteraction", Float.class),
        new ATRColumnData("BeginDate", Date.class),
        new ATRColumnData("EndDate", Date.class),
        new ATRColumnData("AnalysisPeriodPanel.Rubric.Currency", String.class),
        new ATRColumnData("AnalysisPeriodPanel.Rubric.Configuration", String.class),
        new ATRColumnData("MultiplePtfRestitutionFrame.TableColumn.Bucket", String.class),
        new ATRColumnData("Portfolio.Rubric.Frequency", String.class),
        new ATRColumnData("Portfolio.Rubric.ClassCOB", String.class),
        new ATRColumnData("Portfolio.Rubric.CurDataProvider", String.class),
        new ATRColumnData("Portfolio.Rubric.InstrDataProvider", String.class),
        new ATRColumnData("Portfolio.Rubric.JuridicalForm", String.class),
        new ATRColumnData("Portfolio.Rubric.ManageType", String.class),
        new ATRColumnData("Portfolio.Rubric.OtcDataProvider", String.class),
        new ATRColumnData("Portfolio.Rubric.ShareClass", String.class),
        new ATRColumnData("Portfolio.Rubric.SharesType", String.class),
        new ATRColumnData("AnalysisCompositionPanel.TableColumn.PeerGroup", Float.class),
        new ATRColumnData("AnalysisCompositionPanel.TableColumn.PtfModifiedDuration", Float.class),
        new ATRColumnData("AnalysisCompositionPanel.TableColumn.BenchModifiedDuration", Float.class),
        new ATRColumnData("AnalysisCompositionPanel.TableColumn.Beta", Float.class),

        new ATRColumnData("MultiPtfEquityTable.pureCurrencyEffectAbs", Float.class),
        new ATRColumnData("MultiPtfEquityTable.assetAllocationInstrAbs", Float.class),
        new ATRColumnData("MultiPtfEquityTable.stockPickingInstrAbs", Float.class),
        new ATRColumnData("MultiPtfEquityTable.excessReturnInstrAbs", Float.class),
        new ATRColumnData("MultiPtfEquityTable.benchValoEffectInstrAbs", Float.class),
        new ATRColumnData("MultiPtfEquityTable.fifResidualInstrAbs", Float.class),
        new ATRColumnData("MultiPtfEquityTable.benchValoEffectAbs", Float.class),
        new ATRColumnData("MultiPtfEquityTable.fifResidualEffectAbs", Float.class),
        new ATRColumnData("MultiPtfEquityTable.decomposedBenchInstrPerf", Float.class),
        new ATRColumnData("MultiPtfEquityTable.decomposedBenchPerf", Float.class)
    });
    // The model is attached before initializeTable runs, so the table is initialized over these
    // columns.
    this.tbComposition.setTableModel(this.mlComposition);
    // Date cells are formatted with DateUtils in the default locale. Both the row-index and the
    // tree-path overload do the same thing, so flat and tree output match.
    this.tbComposition.initializeTable(MultiPtfEquityTableType.INSTANCE).registerStringifier(Date.class, new ExcelSupport.Stringifier() {
      @Override
      public String format(final Object value, final int rowIndex) {
        return DateUtils.format((Date) value, Locale.getDefault());
      }

      @Override
      public String format(final Object value, final TreePath treePath) {
        return DateUtils.format((Date) value, Locale.getDefault());
      }
    });
  }

  /**
   * Adds items to the popup the TablePane already has. The separator keeps them apart from the
   * pane's own entries. Each label comes from resources with an ellipsis added.
   */
  private void initPopupMenu() {
    final ATRPopUpTable popupMenu = this.tbComposition.getPopup();

    popupMenu.add(new JPopupMenu.Separator());
    this.miSummary = new JMenuItem(ATRResource.getString("MultiplePtfRestitutionFrame.popup.menuItem.Summary") + "...");
    this.miSummary.setActionCommand("SUMMARY");
    this.miSummary.addActionListener(this.actionHandler);

    popupMenu.add(this.miSummary);
    this.miClassification = new JMenuItem(ATRResource.getString("MultiplePtfRestitutionFrame.popup.menuItem.PerClassification") + "...");
    this.miClassification.setActionCommand("CLASSIFICATION");
    this.miClassification.addActionListener(this.actionHandler);

    popupMenu.add(this.miClassification);
    this.miPeriod = new JMenuItem(ATRResource.getString("MultiplePtfRestitutionFrame.popup.menuItem.PerPeriod") + "...");
    this.miPeriod.setActionCommand("PERIOD");
    this.miPeriod.addActionListener(this.actionHandler);

    popupMenu.add(this.miPeriod);
  }

  /**
   * Removes the table's child components and repaints it. This method leaves the model's rows as
   * they are.
   */
  void clean() {
    this.tbComposition.getTable().removeAll();
    this.tbComposition.getTable().repaint();
  }

  MultiPtfModel getMlComposition() {
    return this.mlComposition;
  }

  TablePane getTbComposition() {
    return this.tbComposition;
  }

  /**
   * An inner, non-static class, so getValueAt can use the outer moSet and typologiesCache.
   */
  class MultiPtfModel extends ATRTableModel {
    MultiPtfModel(final ATRColumnData[] columnDatas) {
      super(columnDatas);
    }

    /**
     * The model's data rows are cast to AttribPerf, so every row added to this model must be an
     * AttribPerf.
     */
    AttribPerf getCompositionAt(final int row) {
      return (AttribPerf) this.dataVector.get(row);
    }

    @Override
    public Object getValueAt(final int row, final int column) {
      final AttribPerf perf = this.getCompositionAt(row);
      // A null row renders as an empty cell in every column.
      if (perf == null) {
        return null;
      }

      final PerfCalc perfCalc = perf.getPerfCalc();
      final AttrCalc attribCalc = perf.getAttrCalc();
      final ExtPtfPerf extPerf = perf.getExtPerf();
      // The portfolio comes from the perf's attrPtfRef field. It is only used by the typology
      // columns, which null-check it.
      final Portfolio portfolio = perf.attrPtfRef;

      switch (column) {
        case 0: {
          // Looks up the portfolio object in moSet by its id and formats it with the portfolio
          // type's stringifier.
          final ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, perf.getPtfId()));
          return TypeStringifiers.getStringifier(PortfolioType.INSTANCE).toString(portfMo, moSet);
        }
        case 1:
          // Each calculation part (perfCalc, extPerf, attribCalc) may be absent. A missing part
          // gives a null cell rather than an exception.
          return perfCalc == null ? null : perfCalc.getPerf();
        case 2:
          return perfCalc == null ? null : perfCalc.getBenchPerf();
        case 3:
          return extPerf == null ? null : extPerf.getPtfNetPerf();
        case 4:
          return extPerf == null ? null : extPerf.getBenchPerfExt();
        case 5:
          return extPerf == null ? null : extPerf.getPtfFees();
        case 6:
          return attribCalc == null ? null : attribCalc.getExcessReturn();
        case 7:
          return attribCalc == null ? null : attribCalc.getAllocEffect();
        case 8:
          return attribCalc == null ? null : attribCalc.getAssetAlloc();
        case 9:
          return attribCalc == null ? null : attribCalc.getCurEffect();
        case 10:
          return perf.getAttrCalc() == null ? null : attribCalc.getStockPicking();
        case 11:
          return attribCalc == null ? null : attribCalc.getInteract();
        case 12:
          return perf.getBeginDate();
        case 13:
          return perf.getEndDate();
        case 14:
          // Typology columns look up a value only when both the portfolio and the specific id are
          // present. Otherwise the cell is null.
          if (portfolio != null && portfolio.getCurrencyId() != null) {
            return typologiesCache.getOrLoadTypologyAt(TypologyKey.TYPOLOGY_CURRENCIES, portfolio.getCurrencyId());
          }
          return null;
        case 15:
          // Unlike the other typology columns, the configuration id is passed to the cache without
          // a null check.
          return typologiesCache.getOrLoadTypologyAt(TypologyKey.TYPOLOGY_PORTF_CONFIG, perf.getPortfConfigId());
        case 16:
          return perf.getSegmentationLevelName();
        case 17:
          if (portfolio != null && portfolio.getFrequencyId() != null) {
            return typologiesCache.getOrLoadTypologyAt(TypologyKey.TYPOLOGY_FREQUENCIES, portfolio.getFrequencyId());
          }
          return null;
        case 18:
          if (portfolio != null && portfolio.getCobCategoryTypeId() != null) {
            return typologiesCache.getOrLoadTypologyAt(TypologyKey.TYPOLOGY_COB_CATEGORIES, portfolio.getCobCategoryTypeId());
          }
          return null;
        case 19:
          if (portfolio != null && portfolio.getCurDataProviderId() != null) {
            return typologiesCache.getOrLoadTypologyAt(TypologyKey.TYPOLOGY_DATA_PROVIDER, portfolio.getCurDataProviderId());
          }
          return null;
        case 20:
          if (portfolio != null && portfolio.getInstrDataProviderId() != null) {
            return typologiesCache.getOrLoadTypologyAt(TypologyKey.TYPOLOGY_DATA_PROVIDER, portfolio.getInstrDataProviderId());
          }
          return null;
        case 21:
          if (portfolio != null && portfolio.getJuridicalFormTypeId() != null) {
            return typologiesCache.getOrLoadTypologyAt(TypologyKey.TYPOLOGY_JURIDICAL_FORMS, portfolio.getJuridicalFormTypeId());
          }
          return null;
        case 22:
          if (portfolio != null && portfolio.getManagementTypeId() != null) {
            return typologiesCache.getOrLoadTypologyAt(TypologyKey.TYPOLOGY_MANAGEMENT_TYPES, portfolio.getManagementTypeId());
          }
          return null;
        case 23:
          if (portfolio != null && portfolio.getOtcDataProviderId() != null) {
            return typologiesCache.getOrLoadTypologyAt(TypologyKey.TYPOLOGY_DATA_PROVIDER, portfolio.getOtcDataProviderId());
          }
          return null;
        // The share class and shares type columns always show a dash.
        case 24:
        case 25:
          return "-";
        case 26:
          return perf.getBenchPerfPub();
        case 27:
          return perf.getPortfModifiedDuration();
        case 28:
          return perf.getBenchModifiedDuration();
        case 29:
          // Column 29 is the portfolio modified duration divided by the benchmark modified
          // duration. For example, 4.2 / 3.5 gives 1.2. A benchmark duration of zero gives a null
          // cell instead of a division by zero.
          if (perf.getBenchModifiedDuration() == 0.0) {
            return null;
          }
          return perf.getPortfModifiedDuration() / perf.getBenchModifiedDuration();
        case 30:
          return attribCalc == null ? null : attribCalc.getPureCurrencyEffectAbs();
        case 31:
          return attribCalc == null ? null : attribCalc.getAssetAllocationInstrAbs();
        case 32:
          return attribCalc == null ? null : attribCalc.getStockPickingInstrAbs();
        case 33:
          return attribCalc == null ? null : attribCalc.getExcessReturnInstrAbs();
        case 34:
          return attribCalc == null ? null : attribCalc.getBenchValoEffectInstrAbs();
        case 35:
          return attribCalc == null ? null : attribCalc.getFifResidualInstrAbs();
      case 36:
          return attribCalc == null ? null : attribCalc.getBenchValoEffectAbs();
      case 37:
          return attribCalc == null ? null : attribCalc.getFifResidualEffectAbs();
      case 38:
          return perfCalc == null ? null : perfCalc.getDecomposedBenchInstrPerf();
      case 39:
          return perfCalc == null ? null : perfCalc.getDecomposedBenchPerf();
        // Any index outside 0 to 39 renders as null.
        default:
          return null;
      }
    }
  }


  /**
   * Shared by the double-click path and the summary menu item. A null perf, meaning no selection,
   * opens nothing.
   */
  private void showSummaryFrame(final AttribPerf perf) {
    if (perf == null) {
      return;
    }

    final RestitutionBrinsonMainFrame restitutionBrinsonMainFrame = new RestitutionBrinsonMainFrame(TechUnitRightType.EQUITY_ATTRIBUTION_RESULTS,
        ScreenCodesType.RESULTS_BRINSON_ATTRIBUTION);
    // Results are loaded for the row's portfolio, configuration, frequency and calculation date
    // before the frame is opened, so it opens already filled.
    restitutionBrinsonMainFrame.showResults(perf.getPtfId(), perf.getPortfConfigId(), perf.getFrequencyId(), perf.getCalculDate());
    FrameManager.open(restitutionBrinsonMainFrame);
  }
}
