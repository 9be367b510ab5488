/*
 * Swing panel holding the editable total return results table. The table model instance starts at
 * the default one, and the listener created in createLayout rebuilds the whole table whenever
 * another model instance is chosen. Each rebuild clears the panel, creates a fresh precision
 * manager, builds the table through TableModelBuilderFactory, and then adds the precision toolbar
 * and the scrollable table. refreshTable and getPopupMenu act on whatever the last successful
 * build produced.
 */
package com.brabetor.client.totalreturn.externalperf.results;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.client.tablemodels.BeforeAddingTableModelColumnFunctor;
import com.brabetor.client.tablemodels.TableModelBuilder;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.client.utils.precision.PrecisionManager;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultsTableType;

import java.awt.BorderLayout;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * Panel affichant la table tabulaire des résultats. Permet de créer, modifier, supprimer un tableau et/ou d'exporter la restit.
 */
class TotalReturnResultsTablePanel extends JPanel {

  private final MoSet moSet;
  private final TableModelInstanceProvider techWrapper;
  private final MoAccess moAccess;
  private final MoFilter resultsFilterPanel;

  private JMoPopupMenu popupMenu;
  private Integer currentModelId;
  private JMoTable table;

  private final MoSelectionHandler selectionHandler;
  private final boolean isSimulation;

  TotalReturnResultsTablePanel(MoSelectionHandler selectionHandler, MoSet moSet, TableModelInstanceProvider techWrapper, MoAccess moAccess,
      MoFilter resultFilterPanel, boolean isSimulation) {
    super(new BorderLayout());

    this.moSet = moSet;
    this.techWrapper = techWrapper;
    this.moAccess = moAccess;
    this.resultsFilterPanel = resultFilterPanel;
    this.selectionHandler = selectionHandler;
    this.isSimulation = isSimulation;

    // Starting model id, which newModelSelected replaces before each rebuild.
    this.currentModelId = techWrapper.getDefaultTableModelInstance(TotalReturnResultsTableType.INSTANCE);

    createLayout();
  }

  private void createLayout() {
    TableModelChangesListener listener = new TableModelChangesListener() {
      public Integer getCurrentModelId() {
        return currentModelId;
      }

      // The id is stored first because initTable reads currentModelId to pick the model, and
      // revalidate then lays out the replaced components.
      public void newModelSelected(ObjectType tableType, Integer modelId) {
        currentModelId = modelId;
        initTable(this);
        TotalReturnResultsTablePanel.this.revalidate();
      }

    };

    initTable(listener);
  }

  private void initTable(TableModelChangesListener listener) {
    // Clears the toolbar and scroll pane left by the previous build, so a rebuild does not stack
    // them.
    removeAll();

    PrecisionManager precisionManager = new PrecisionManager(new PrecisionManager.ApplyPrecisionFunctor() {
      public void apply() {
        // Reads the table field when the precision changes, so it refreshes the table from the
        // latest build rather than one captured at creation.
        table.refresh();
      }
    });

    TableModelBuilder tableModelBuilder = TableModelBuilderFactory.initTable(TotalReturnResultsTableType.INSTANCE, techWrapper, currentModelId, listener, selectionHandler, moSet, moAccess)
        .useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator()).enableMultiSelection().setPrecision(precisionManager.getPrecision()).setBeforeAddingColumnFunctor(getBeforeAddingFunctor());
    if (isSimulation) {
      // Simulation results are built without the model table popup menu.
      tableModelBuilder.withoutModelTablePopupMenu();
    }
    JMoTable newTable = tableModelBuilder.getJMoTable();

    // When no table can be built, the panel stays empty after removeAll, and table and popupMenu
    // keep their values from the previous build.
    if (newTable == null) {
      JOptionPane.showMessageDialog(this, ATRResource.getString("MessageDialog.Message.NoData"), ATRResource.getString("label.warning"), JOptionPane.WARNING_MESSAGE);
      return;
    }

    table = newTable;
    table.setName(TotalReturnResultsTableType.INSTANCE.getName());
    // Must follow the assignment above, because createToolbar wraps the table field in the scroll
    // pane.
    createToolbar(precisionManager);
    popupMenu = table.getPopupMenu();
  }

  private void createToolbar(PrecisionManager precisionManager) {
    JToolBar toolBar = new JToolBar();
    toolBar.add(precisionManager.getMorePrecisionAction()).setName("morePrecision");
    toolBar.add(precisionManager.getLessPrecisionAction()).setName("lessPrecision");
    add(toolBar, BorderLayout.NORTH);

    add(new JScrollPane(table), BorderLayout.CENTER);
  }

  void refreshTable() {
    // table stays null until a build succeeds.
    if (table != null) {
      table.refresh();
    }
  }

  public JMoPopupMenu getPopupMenu() {
    return popupMenu;
  }

  private BeforeAddingTableModelColumnFunctor getBeforeAddingFunctor() {
    return new BeforeAddingTableModelColumnFunctor() {
      public void process(JMoTableBuilder jMoTableBuilder) {
        // Every table built here scrolls and shows only the rows accepted by the filter passed to
        // the constructor.
        jMoTableBuilder.setScrollable(true).setFilter(resultsFilterPanel);
      }
    };
  }

}
