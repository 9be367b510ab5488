/*
 * Table model for the detail view of one instrument, data provider and control date. Its rows are
 * the fixed status kinds from DataControl.getStatusToDisplay, column 0 labels them, and each
 * further column is one control data type found in the results. getOrLoadStatusDetails first looks
 * in a small cache keyed by date, instrument and provider. Otherwise it runs the details operation
 * with the rest of the saved criteria and folds the returned objects into a status grid, together
 * with the rule that produced each status. Every change of the current grid fires a structure
 * change, since the column count follows the data.
 */
package com.brabetor.client.checks.fiadatacontrol.results;

import com.brabetor.client.checks.fiadatacontrol.filter.FilterCriteria;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.interfaces.checks.datacontrol.DataControlResultDetailsOperationContext;
import com.brabetor.metamodel.resources.ModelDescResource;
import com.brabetor.metamodel.results.datacontrol.AggregatedControlStatusKey;
import com.brabetor.metamodel.results.datacontrol.ControlStatus;
import com.brabetor.metamodel.results.datacontrol.DataControlResultType;
import com.brabetor.metamodel.typology.internaltypology.TControlDataTypeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

class DetailedControlStatusTableModel extends AbstractTableModel {




  /**
   * Row order of the grid; one array shared by all instances.
   */
  private static final DataControlResultType.DataControl[] rowKeys = DataControlResultType.DataControl.getStatusToDisplay();

  private final ModelDescResource modelDescResource;

  /**
   * When the cache holds this many entries it is emptied completely before the next load, rather
   * than dropping a single entry.
   */
  private static final int MAX_CACHE_SIZE = 50;


  private final Map<AggregatedControlStatusKey, InternalDetailsControlStatus> cacheStatusDetails =
      new HashMap<>();

  private final MoAccess moAccess;

  /**
   * Grid shown by the table; null means nothing is selected or there were no results, which gives
   * zero rows and columns.
   */
  private InternalDetailsControlStatus currentStatus;

  DetailedControlStatusTableModel(MoAccess moAccess, ModelDescResource modelDescResource) {
    super();
    this.moAccess = moAccess;
    this.modelDescResource = modelDescResource;
  }

  public void getOrLoadStatusDetails(FilterCriteria detailsCriteria, Integer instrumentId, Date controlDate,
      Integer dataProviderId) {
    AggregatedControlStatusKey key = new AggregatedControlStatusKey(controlDate, instrumentId, dataProviderId);
    this.currentStatus = this.cacheStatusDetails.get(key);
    // A load that returns no results leaves currentStatus null; since a null stored under the key
    // reads the same as a missing key, such a key is loaded again on each request.
    if (currentStatus == null) {
      if (this.cacheStatusDetails.size() == MAX_CACHE_SIZE) {
        this.cacheStatusDetails.clear();
      }
    
      this.loadStatusToShow(detailsCriteria, instrumentId, controlDate, dataProviderId);
      this.cacheStatusDetails.put(key, currentStatus);
    }

    // Fired even on a cache hit, because the new grid may have a different number of columns.
    this.fireTableStructureChanged();


  }

  private void loadStatusToShow(final FilterCriteria detailsCriteria, final Integer instrumentId, final Date controlDate,
      final Integer dataProviderId) {
    // Instrument, date and provider come from the request; portfolio, configuration, template,
    // rule, error-only flag and control data type come from the saved criteria.
    final DataControlResultDetailsOperationContext context =
        new DataControlResultDetailsOperationContext(instrumentId, controlDate, detailsCriteria.getPortfolioId(),
            detailsCriteria.getPortfolioConfigId(), detailsCriteria.getTemplateId(), detailsCriteria.getGenericRuleId(),
            detailsCriteria.isSeeOnlyErrors(), detailsCriteria.getControlDataTypeId(), dataProviderId,
            MoOperationErrorCallback.EMPTY);

    this.moAccess.runOperation(context);

    this.initStatusFromMoList(context.getResults());
  }


  /**
   * Builds one column per distinct control data type id, in ascending id order; the copy is sorted
   * so that objects of the same type are adjacent, and the column index advances only when the id
   * changes. For example ids 5, 3, 3 sort to 3, 3, 5: both 3s fill column 0, 5 fills column 1, and
   * columnKeys becomes [3, 5].
   */
  void initStatusFromMoList(MoList detailedResultMos) {


    // No results clears the grid rather than building an empty one.
    if (detailedResultMos.isEmpty()) {
      this.currentStatus = null;
      return;
    }

    MoList sortedDetailedResultMos = new MoList(detailedResultMos);
    Set<Integer> distinctControlDateTypeIds =
        detailedResultMos.getUniqueValues(DataControlResultType.CONTROL_DATA_TYPE_ID);

    this.currentStatus = new InternalDetailsControlStatus(rowKeys.length, distinctControlDateTypeIds.size());

    Collections.sort(sortedDetailedResultMos, new Comparator<ManagedObject>() {
      @Override
      public int compare(ManagedObject mo1, ManagedObject mo2) {
        return mo1.get(DataControlResultType.CONTROL_DATA_TYPE_ID)
            .compareTo(mo2.get(DataControlResultType.CONTROL_DATA_TYPE_ID));
      }
    });

    int currentColumn = 0;
    boolean isFirstIteration = true;
    Integer previousColumnKey = null;



    for (ManagedObject resultMo : sortedDetailedResultMos) {
      Integer columnKey = resultMo.get(DataControlResultType.CONTROL_DATA_TYPE_ID);
      // The first object stays in column 0; later ones move right only when their id differs from
      // the previous one.
      if (!isFirstIteration && !IntegerUtils.equals(previousColumnKey, columnKey)) {
        currentColumn++;
      }
      previousColumnKey = columnKey;

      // Each id is added once, so columnKeys stays in the same order as the grid columns.
      if (!currentStatus.getColumnKeys().contains(columnKey)) {
        currentStatus.getColumnKeys().add(columnKey);
        isFirstIteration = false;
      }


      int currentRow = 0;
      for (DataControlResultType.DataControl controlKey : rowKeys) {
        // Rows follow rowKeys, and each row reads its own status field from the object.
        ControlStatus controlStatus = ControlStatus.toStatus(resultMo.get(controlKey.getStatusField()));

        // Only a known status records its rule; when several objects share a cell, the last one
        // with a known status sets the rule id.
        if (controlStatus != ControlStatus.UNKNOWN) {
          currentStatus.setAppliedRuleId(currentRow, currentColumn, resultMo.get(DataControlResultType.GENERIC_RULE_ID));

        }

        // Several objects of one control data type merge into a single cell through reduceStatus.
        if (currentStatus.getStatus(currentRow, currentColumn) != null) {

          controlStatus = ControlStatus.reduceStatus(currentStatus.getStatus(currentRow, currentColumn), controlStatus);
        }
        currentStatus.setStatus(currentRow, currentColumn, controlStatus);
        currentRow++;
      }
    }
  }

  @Override
  public String getColumnName(int column) {
    // The label column has no title, nor does any column when no description resource was given.
    if (column == 0 || this.modelDescResource == null) {
      return ""; // $NON-NLS-1$
    }

    // Column n shows the translated external code of columnKeys[n - 1].
    return this.modelDescResource.translate(TControlDataTypeType.INSTANCE.getName(),
        TControlDataTypeType.getExtCode(this.currentStatus.columnKeys.get(column - 1)));
  }

  @Override
  public Class<?> getColumnClass(int columnIndex) {
    if (columnIndex == 0) {
      return DataControlResultType.DataControl.class;
    }
    return ControlStatus.class;
  }

  @Override
  public int getRowCount() {
    if (this.currentStatus == null) {
      return 0;
    }
    return rowKeys.length;
  }

  @Override
  public int getColumnCount() {
    if (this.currentStatus == null) {
      return 0;
    }
    return this.currentStatus.columnKeys.size() + 1;
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    if (columnIndex == 0) {
      // The label column shows the status kind; the other columns are shifted by one into the
      // grid.
      return rowKeys[rowIndex];
    }

    return this.currentStatus.getStatus(rowIndex, columnIndex - 1);
  }

  public Integer getAppliedRuleId(int row, int column) {
    // Returns null for the label column and for unknown cells, so no rule is given where none
    // applied.
    if (column == 0 || this.currentStatus.getStatus(row, column - 1) == ControlStatus.UNKNOWN) {
      return null;
    }
    return this.currentStatus.getAppliedRuleId(row, column - 1);
  }

  public List<Integer> getColumnKeys() {
    if (this.currentStatus == null) {
      return Collections.emptyList();
    } else {
      return this.currentStatus.getColumnKeys();
    }
  }



  public void clearCache() {
    this.cacheStatusDetails.clear();
    // Also deselects, so the table empties at once.
    this.deselect();
  }

  public void deselect() {
    this.currentStatus = null;
    this.fireTableStructureChanged();
  }


  /**
   * Status and rule id share the same [row][column] indices, and columnKeys[c] is the control data
   * type id of column c.
   */
  private static final class InternalDetailsControlStatus {

    final List<Integer> columnKeys;


    final ControlStatus[][] status;


    final Integer[][] appliedRuleIds;


    InternalDetailsControlStatus(int rowSize, int columnSize) {
      this.columnKeys = new ArrayList<>();
      this.status = new ControlStatus[rowSize][columnSize];
      this.appliedRuleIds = new Integer[rowSize][columnSize];
    }

    /**
     * returns the column keys.
     * @return the column keys
     */
    public List<Integer> getColumnKeys() {
      return columnKeys;
    }

    public Integer getAppliedRuleId(int rowIndex, int columnIndex) {
      return this.appliedRuleIds[rowIndex][columnIndex];
    }

    public void setAppliedRuleId(int rowIndex, int columnIndex, Integer appliedRuleId) {
      this.appliedRuleIds[rowIndex][columnIndex] = appliedRuleId;
    }

    public ControlStatus getStatus(int rowIndex, int columnIndex) {
      return this.status[rowIndex][columnIndex];
    }

    public void setStatus(int rowIndex, int columnIndex, ControlStatus controlStatus) {
      this.status[rowIndex][columnIndex] = controlStatus;
    }


  }
}
