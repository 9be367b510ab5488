/*
 * Supplies the asset-allocation results table with a single table model, instance id 1. Its
 * columns are the fields of the fixed results table type followed by the fields of a dynamic type,
 * which is resolved once from the panel's MoSet and cached. The provider owns the set of hidden
 * column identifiers and passes it by reference to every column it builds. hideOrDisplayField
 * therefore changes the visibility and export of existing columns without rebuilding the model.
 */
package com.brabetor.client.assetallocation.results;

import com.brabetor.client.table.TableInitializer;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.client.table.TechColumnInterface;
import com.brabetor.client.table.TechTableModelInterface;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.tablemodel.DefaultPrecisionVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;

class AssetAllocationTableModelInstanceProvider implements TableModelInstanceProvider {

    /**
     * The only model instance id; getTableModelInstances lists no named instances.
     */
    private static final int ID = 1;

    private final MoPanelContext panelContext;
    private final Set<String> hiddenDynamicColumns = new HashSet<>();

    private ObjectType dynamicColumnsType;

    AssetAllocationTableModelInstanceProvider(MoPanelContext panelContext) {
        this.panelContext = panelContext;
    }

    public TableInitializer getInitializer(ObjectType tableType, JTable jTable, MoSet moSet) {
        return null;
    }

    public InstanceName[] getTableModelInstances(ObjectType tableType) {
        return new InstanceName[0];
    }

    public Integer getDefaultTableModelInstance(ObjectType tableType) {
        return ID;
    }

    /**
     * tableType and instanceId are ignored: each request gets a new model over the same column
     * sources.
     */
    public TechTableModelInterface getTableModel(ObjectType tableType, Integer instanceId) {
        return getTechTableModelInterface();
    }

    public TechTableModelInterface getTechTableModelInterface(ObjectType tableType, ManagedObject instanceMo) {
        return getTechTableModelInterface();
    }

    TechTableModelInterface getTechTableModelInterface() {
        return new TechTableModelInterface() {
            @Override
            public Collection<TechColumnInterface> getColumns() {
                // One visitor is reused for all fields, and its precision is read right after each
                // field is visited, so each column gets that field's value.
                DefaultPrecisionVisitor visitor = new DefaultPrecisionVisitor();
                List<TechColumnInterface> columnInterfaces = new ArrayList<>();
                // Static columns are added before dynamic ones, which fixes the column order.
                addFieldsFromTableType(visitor, columnInterfaces, DynamicAssetAllocationResultTableType.INSTANCE);

                ObjectType dynamicTableType = getDynamicFieldsTableType();
                addFieldsFromTableType(visitor, columnInterfaces, dynamicTableType);

                return columnInterfaces;
            }

            public int getModelId() {
                return ID;
            }

            // Group labels already come localized from the columns, so no lookup happens here.
            public String getLocalizedGroupName(String groupCode, String lgCode) {
                return "";
            }
        };
    }

    /**
     * Resolved on the first call from the panel's MoSet at that moment, then kept for the
     * provider's lifetime.
     */
    ObjectType getDynamicFieldsTableType() {
        if (dynamicColumnsType == null) {
            TableModels.DynamicColumnsProvider provider = TableModels.getDynamicColumns(DynamicAssetAllocationResultTableType.INSTANCE);
            dynamicColumnsType = provider.getDynamicColumnsType(panelContext.getMoSet());
        }
        return dynamicColumnsType;
    }

    private void addFieldsFromTableType(DefaultPrecisionVisitor visitor, List<TechColumnInterface> columnInterfaces, ObjectType objectType) {
        Collection<Field> fields = objectType.getFields();
        for (Field field : fields) {
            field.safeVisitField(visitor);
            columnInterfaces.add(new AssetAllocationResultColumn(field, visitor.getPrecision(), hiddenDynamicColumns));
        }
    }

    /**
     * Hiding an id that is already hidden, or showing one that is not hidden, leaves the set
     * unchanged.
     */
    void hideOrDisplayField(String columnIdentifier, boolean isDisplayed) {
        if (isDisplayed) {
            hiddenDynamicColumns.remove(columnIdentifier);
        } else {
            hiddenDynamicColumns.add(columnIdentifier);
        }
    }

    /**
     * An identifier that was never hidden counts as displayed.
     */
    boolean isDisplayed(String columnIdentifier) {
        return !hiddenDynamicColumns.contains(columnIdentifier);
    }
}
