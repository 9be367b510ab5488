/*
 * Shows data-control results for a chosen filter: a filter bar on top, and below it an aggregated
 * table over a smaller detail panel. The constructor first fills a shared MoSet with typology,
 * portfolio, rule and template objects, which the filter GUI's editors use. Applying a filter runs
 * the result operation, loads the names of the instruments found into the MoSet and refreshes the
 * aggregated table. It also keeps the criteria, so later detail requests for one instrument,
 * provider and date reuse them. Both kinds of request run on the Swing event thread behind a busy
 * cursor and a progress pane, and they flip the tableShown flag so that threads waiting on this
 * panel's monitor can tell when results are on screen.
 */
package com.brabetor.client.checks.fiadatacontrol.results;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.checks.fiadatacontrol.filter.FilterCriteria;
import com.brabetor.client.checks.fiadatacontrol.filter.FilterCriteriaGUI;
import com.brabetor.client.checks.fiadatacontrol.launch.LaunchFiaDataControlPanel;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.InfiniteProgressPanel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.checks.datacontrol.DataControlResultOperationContext;
import com.brabetor.metamodel.functions.rate.DataControlGenericRuleType;
import com.brabetor.metamodel.functions.rate.DataControlTemplateType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.datacontrol.AggregatedControlStatusKey;
import com.brabetor.metamodel.results.datacontrol.ControlStatus;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TControlDataTypeType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class DataControlResultPanel extends AbstractJMoPanel implements FilterCriteriaGUI.FilterCriteriaHandler {

  /**
   * Height in pixels that createControlResultsPanel gives the detail panel beneath the aggregated
   * table.
   */
  private static final int DETAIL_PANEL_HEIGHT = 100;


  private static final Logger LOGGER = LogManager.getLogger(DataControlResultPanel.class);


  /**
   * Objects the filter editors and result tables draw on; built by loadData, and on each applied
   * filter its instrument entries are reset to those found in the results.
   */
  private MoSet moSet;


  private final MoAccess moAccess;


  private final MoDescriptionHandler descriptionHandler;


  private final FilterCriteriaGUI filterCriteriaGUI;


  private DataControlAggregatedResultPanel aggregatedResultPanel;

  /**
   * Progress animation sized to the results area while a request runs.
   */
  private InfiniteProgressPanel glassPane;

  /**
   * False while a filter or detail request is pending and true once it has finished, even after an
   * error; it is changed under this panel's monitor and followed by notifyAll, so a thread can
   * wait on the panel until results are shown.
   */
  public boolean tableShown = false;

  private JPanel controlResultsPanel;

   /**
    * Criteria of the last applied filter; null until applyFilter has run once, and passed to the
    * detail panel by getDetails.
    */
   private FilterCriteria detailsCriteria;

  private DataControlDetailResultPanel dataControlDetailResultPanel;


  DataControlResultPanel(MoAccess moAccess) {
    super();
    this.moAccess = moAccess;
    this.descriptionHandler = moAccess.getDescriptionHandler();

    final MoSelectionHandler selectionHandler = new MoSelectionHandler();

    // Must run before the editor factory and filter GUI are built, since both receive this.moSet.
    this.loadData();

    JMoEditorFactory editorFactory = new JMoEditorFactory(this.moSet, selectionHandler, this.descriptionHandler,
        false);

    this.filterCriteriaGUI = new FilterCriteriaGUI(this, this.moAccess, this.moSet, selectionHandler,
        this.descriptionHandler, editorFactory);

    // Layout comes last because it places the filter GUI's panel, which only exists from the
    // previous line on.
    this.createLayout();
  }

  /**
   * Pushes the criteria into the filter GUI and triggers its apply action, as a user pressing
   * apply would.
   */
  public void setAndApplyFilter(FilterCriteria criteria) {
    this.filterCriteriaGUI.setFilter(criteria);
    this.filterCriteriaGUI.doApply();
  }

  /**
   * Collects all filter choices in one MoSet: control data type analytics, typology objects from
   * the cache, portfolios selected with getWithoutGipsConstraint, links from attribution
   * portfolios to portfolio configurations restricted as in the launch panel, and the names of
   * generic rules and templates; the four queries go out in a single runQueries call.
   */
  protected void loadData() {
    final MoSetBuilder moSetBuilder =
        MoSetBuilder.init(this.moAccess.getLocale()).addAll(TControlDataTypeType.getAnalytics()).addAll(
            this.moAccess.getFromCache(new ObjectType[] {TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE,
                TDataProviderType.INSTANCE, TEntityTypeType.INSTANCE, TEntityTypeLgType.INSTANCE,
                TInstrumentTypeType.INSTANCE})).addAll(
                    this.moAccess.runQueries(new MoQuery[] {
                        this.moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint())
                            .selectAll(),
                        this.moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE,
                            Constraints.and(
                                Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, PortfolioType.ID),
                                LaunchFiaDataControlPanel.getAttrLinkConstraint()))
                                .select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID).select(ATTRLinkAttrPtfBenchType.ATPTF_ID)
                                .select(ATTRLinkAttrPtfBenchType.IS_DEFAULT),
                        this.moAccess.startQuery(DataControlGenericRuleType.INSTANCE)
                            .select(DataControlGenericRuleType.NAME),
                        this.moAccess.startQuery(DataControlTemplateType.INSTANCE)
                            .select(DataControlTemplateType.NAME)}));

    this.moSet = moSetBuilder.getMoSet();
  }



  protected void createLayout() {
    this.glassPane = new InfiniteProgressPanel();

    final BorderLayout panelLayout = new BorderLayout();
    this.setLayout(panelLayout);

    this.add(this.filterCriteriaGUI.getPanel(), BorderLayout.NORTH);
        this.add(this.createControlResultsPanel(), BorderLayout.CENTER);
  }

  public MoSet getMoSet() {
    return this.moSet;
  }

  public FilterCriteria getDetailsCriteria() {
    return this.detailsCriteria;
  }


  @Override
  public void applyFilter(final FilterCriteria criteria) {
    // Marked as not shown before the work is queued, so a waiter sees false from now until the
    // queued work has finished.
    synchronized (this) {
      this.tableShown = false;
    }

    // The work runs later on the event thread; the operation and the instrument query run there
    // synchronously, framed by the busy cursor and the glass pane.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        try {
          DataControlResultPanel.this.startGlassPane();
          GUIUtils.busyOn(DataControlResultPanel.this);

          final Date date = criteria.getControlDate();
          final int portfId = criteria.getPortfolioId();
          final int configId = criteria.getPortfolioConfigId();
          final Integer templateId = criteria.getTemplateId();
          final Integer genericRuleId = criteria.getGenericRuleId();
          final Integer instrTypeId = criteria.getInstrTypeId();
          final String instrName = criteria.getInstrName();
          final boolean seeOnlyErrors = criteria.isSeeOnlyErrors();
          final Integer controlDataTypeId = criteria.getControlDataTypeId();
          final Integer dataProviderId = criteria.getDataProviderId();

          final DataControlResultOperationContext context = new DataControlResultOperationContext(date, portfId,
              configId, templateId, genericRuleId, instrTypeId, instrName, seeOnlyErrors, controlDataTypeId,
              dataProviderId, MoOperationErrorCallback.EMPTY);

          // Saved for getDetails, so detail requests use the same portfolio, configuration, rule,
          // template and error-only choices as the aggregated table; it is replaced even if the
          // operation below then fails.
          DataControlResultPanel.this.detailsCriteria = new FilterCriteria(portfId, configId, genericRuleId,
              templateId, date, seeOnlyErrors, instrTypeId, instrName, dataProviderId, controlDataTypeId);

          // Fills the context's result map, which holds one status per aggregated key.
          DataControlResultPanel.this.moAccess.runOperation(context);

          final Map<AggregatedControlStatusKey, ControlStatus> controlStatusByKey = context.getResults();
          
          // An empty result still carries on after the message: the instrument id set is empty and
          // the aggregated table is updated with the empty map.
          if (controlStatusByKey.isEmpty()) {
            MessageDialog.showMessageInformationDialog(DataControlResultPanel.this,
                ATRResource.getString("InstrCarac.NoData"));
          }
          // Each distinct main entity id is queried once, selecting only names; for example keys
          // with ids 7, 7 and 9 give the set {7, 9} and a query for two instruments.
          final Set<Integer> instrIds = controlStatusByKey.keySet().stream().map(key -> key.getMainEntityId())
              .collect(Collectors.toSet());
          final Collection<ManagedObject> instrumentsMos = DataControlResultPanel.this.moAccess
              .startQuery(InstrumentType.INSTANCE, Constraints.in(InstrumentType.ID, instrIds))
              .select(InstrumentType.NAME).execute();
          // Done before the aggregated table is updated, so the instruments of this result are in
          // the shared MoSet when the table is refreshed.
          DataControlResultPanel.this.moSet.reset(InstrumentType.INSTANCE, instrumentsMos);
          DataControlResultPanel.this.aggregatedResultPanel.updateAggregatedTable(controlStatusByKey);


        } catch (Exception exc) {
          // errors are logged; the glass pane is released in the finally block
          LOGGER.error("Unexpected error while applying filter", exc);
        } finally {
          // Always runs, so the cursor, progress pane and tableShown flag are restored even when
          // the operation throws.
          GUIUtils.busyOff(DataControlResultPanel.this);
          DataControlResultPanel.this.stopGlassPaneAndDisplayResult();
        }
      }
    });
  }

  @Override
  public void clearResults() {
    // Only the aggregated table is reset; the detail panel keeps what it shows.
    this.aggregatedResultPanel.reset();

  }


  @Override
  public boolean isModified() {
    // Results are read-only here, so the panel never reports unsaved changes and commit saves
    // nothing.
    return false;
  }


  @Override
  public boolean commit() {
    return false;
  }


  public MoAccess getMoAccess() {
    return this.moAccess;
  }





  public DataControlAggregatedResultPanel getAggregatedResultPanel() {
    return this.aggregatedResultPanel;
  }

  public MoDescriptionHandler getDescriptionHandler() {
    return this.descriptionHandler;
  }

  /**
   * The detail panel is itself a JScrollPane, so it is returned as is.
   */
  public JScrollPane getDetailedScrollPane() {
    return this.dataControlDetailResultPanel;
  }



  public DataControlDetailResultPanel getDataControlDetailResultPanel() {
    return this.dataControlDetailResultPanel;
  }

  private JComponent createControlResultsPanel() {
    // Both result panels receive this panel, from which they can reach the MoAccess, the
    // description handler and the details criteria.
    this.aggregatedResultPanel = new DataControlAggregatedResultPanel(this);

    this.dataControlDetailResultPanel = new DataControlDetailResultPanel(this);

    final Dimension size = new Dimension(1, DETAIL_PANEL_HEIGHT);

    JComponentUtils.resizeComponent(this.dataControlDetailResultPanel, size);

    // Aggregated table on the first row, detail panel on the second, each with a 2-pixel margin;
    // controlResultsPanel is kept because the glass pane takes its size.
    controlResultsPanel = GUIGridPanelBuilder.init().add(this.aggregatedResultPanel, new Insets(2, 2, 2, 2), true).newRow().
        add(this.dataControlDetailResultPanel, new Insets(2, 2, 2, 2)).getPanel();
    
    return controlResultsPanel;
  }


  /**
   * Shows the detailed statuses of one instrument, data provider and date, using the criteria
   * saved by the last applyFilter; it follows the same queued, busy and tableShown pattern as
   * applyFilter, and errors are only logged together with the three keys.
   */
  void getDetails(final Integer instrumentId, final Integer dataProviderId, final Date date) {
    synchronized (this) {
      this.tableShown = false;
    }
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        try {

          DataControlResultPanel.this.startGlassPane();
          GUIUtils.busyOn(DataControlResultPanel.this);
          DataControlResultPanel.this.getDataControlDetailResultPanel().refresh(DataControlResultPanel.this.detailsCriteria,
              instrumentId, dataProviderId, date);



        } catch (final Exception e) {
          LOGGER.error("Unexpected error for instrumentId= " + instrumentId + " dataprovider= " + dataProviderId
              + " date= " + date, e);
        } finally {
          GUIUtils.busyOff(DataControlResultPanel.this);
          DataControlResultPanel.this.stopGlassPaneAndDisplayResult();
        }
      }
    });
  }

  private void startGlassPane() {
    // Sized from the results area at the moment of the call; before the panel has been laid out
    // this size is zero.
    final Dimension size = this.controlResultsPanel.getSize();
    this.glassPane.setSize(size);
    this.glassPane.setPreferredSize(size);
    this.glassPane.start();
  }

  /**
   * Stops the animation, marks results as shown and wakes every thread waiting on this panel, then
   * asks the results area to lay itself out again.
   */
  private void stopGlassPaneAndDisplayResult() {
    this.glassPane.stop();
    synchronized (this) {
      this.tableShown = true;
      this.notifyAll();
    }
    this.controlResultsPanel.revalidate();
  }


}
