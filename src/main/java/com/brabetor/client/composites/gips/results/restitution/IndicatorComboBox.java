/*
 * Combo box listing the indicator columns of the composite results table model. It also reads the
 * selected indicator's value from a result row. The model is built once from fields tagged
 * strictly as indicators and sorted by FieldComboItem's order. Portfolio-only mode drops benchmark
 * and best/worst indicators. Getters report the selected field, its benchmark twin, data type and
 * display format. getValue resolves a value by visiting the field's accessor kind.
 */
package com.brabetor.client.composites.gips.results.restitution;

import com.brabetor.core.metamodel.DataType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.Tag;
import com.brabetor.core.mo.utils.tables.DynamicAccessor;
import com.brabetor.core.mo.utils.tables.JoinedMultipleKeyAccessor;
import com.brabetor.core.mo.utils.tables.JoinedSimpleKeyAccessor;
import com.brabetor.core.mo.utils.tables.OperatorAccessor;
import com.brabetor.core.mo.utils.tables.ProviderBasedAccessor;
import com.brabetor.core.mo.utils.tables.SimpleAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkDefaultNameAccessor;
import com.brabetor.gui.model.FieldComboItem;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.tablemodel.restitution.gips.GipsCompositeResultsTableType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

public class IndicatorComboBox extends JComboBox implements CurrentIndicatorDataProvider {
    /**
     * Needed only by operator accessors in getValue, which evaluate their operation against the
     * result row and this set.
     */
    private final MoSet moSet;

    public IndicatorComboBox(final MoSet moSet, MoDescriptionHandler descriptionHandler, String name, boolean onlyPortfolioIndicators) {
        // The model is built in a static method because it must exist before super runs, when no
        // instance field is set yet.
        super(getIndicatorModel(descriptionHandler, onlyPortfolioIndicators));
        this.moSet = moSet;
        this.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                if (isSelected) {
                    setBackground(list.getSelectionBackground());
                    setForeground(list.getSelectionForeground());
                    // Sets the tooltip on the list, not on the cell, so the popup's tooltip shows
                    // the text of the item last drawn as selected.
                    list.setToolTipText(value.toString());
                } else {
                    setBackground(list.getBackground());
                    setForeground(list.getForeground());
                }
                setFont(list.getFont());
                setText(value.toString());

                return this;
            }
        });
        setName(name);
        // Starts on portfolio return. If that field is not in the model, selectValue finds no
        // match and the default selection stays.
        selectValue(GipsCompositeResultsTableType.PTF_RETURN);
    }

    /**
     * Linear search on the stored table field; the first match is selected and nothing changes
     * when none matches.
     */
    public void selectValue(Field field) {
        DefaultComboBoxModel model = (DefaultComboBoxModel) getModel();
        for(int i = 0; i < model.getSize(); i++) {
            FieldComboItem item = (FieldComboItem) model.getElementAt(i);
            if(field.equals(item.getTableModelField())) {
                this.getModel().setSelectedItem(item);
                break;
            }
        }
    }

    private static DefaultComboBoxModel getIndicatorModel(MoDescriptionHandler descriptionHandler, boolean onlyPortfolioIndicators) {
        List<FieldComboItem> indicatorItems = new ArrayList<FieldComboItem>();

        for(Field tableModelField : GipsCompositeResultsTableType.INSTANCE.getFieldsWithoutKeyFields()) {
            // A strict match requires the indicator tag exactly as the tag check defines it, so
            // fields that merely share related tags are not listed.
            if(TableModels.isStrictlyMatchingTag(tableModelField, Tag.INDIC)) {
                // In portfolio-only mode, a field tagged as benchmark or best/worst is skipped
                // even though it is an indicator.
                if(onlyPortfolioIndicators && (TableModels.isStrictlyMatchingTag(tableModelField, Tag.BMK) || TableModels.isStrictlyMatchingTag(tableModelField, Tag.BEST_WORST))) {
                    continue;
                }
                indicatorItems.add(new FieldComboItem(tableModelField, descriptionHandler));
            }
        }
        Collections.sort(indicatorItems);

        DefaultComboBoxModel indicatorComboModel = new DefaultComboBoxModel();
        for(FieldComboItem indicatorItem : indicatorItems) {
            indicatorComboModel.addElement(indicatorItem);
        }
        return indicatorComboModel;
    }

    public Field getIndicatorField() {
        FieldComboItem indicatorItem = (FieldComboItem)this.getSelectedItem();
        return indicatorItem.getTableModelField();
    }

    public Field getBmkIndicatorField() {
        FieldComboItem indicatorItem = (FieldComboItem)this.getSelectedItem();
        return getBmkRelatedField(indicatorItem.getTableModelField());
    }

    /**
     * Only volatility, Sharpe ratio and portfolio return have a benchmark twin; any other
     * selection yields null.
     */
    private Field getBmkRelatedField(Field field) {
        if(GipsCompositeResultsTableType.VOLATILITY.equals(field)) {
            return GipsCompositeResultsTableType.BENCH_VOLATILITY;
        } else if(GipsCompositeResultsTableType.SHARPE_RATIO.equals(field)) {
            return GipsCompositeResultsTableType.BENCH_SHARPE_RATIO;
        } else if(GipsCompositeResultsTableType.PTF_RETURN.equals(field)) {
            return GipsCompositeResultsTableType.BMK_RETURN;
        } else {
            return null;
        }
    }

    public DataType getFieldDataType() {
        FieldComboItem indicatorItem = (FieldComboItem)this.getSelectedItem();
        return indicatorItem.getTableModelField().getDataType();
    }

    /**
     * Non-double fields have no display format here, so callers get null.
     */
    public DoubleFormat  getDoubleFormat() {
        FieldComboItem indicatorItem = (FieldComboItem)this.getSelectedItem();
        if(indicatorItem.getTableModelField() instanceof DoubleField) {
            return ((DoubleField)indicatorItem.getTableModelField()).getDoubleDisplayFormat();
        } else {
            return null;
        }
    }

    /**
     * Zperf rows always give null. For simple accessors, a null IS_ZPERF also gives null, because
     * they read the field only when IS_ZPERF is exactly FALSE. Operator accessors have no such
     * check and are evaluated whenever the row is not zperf.
     */
    public Object getValue(final ManagedObject gipsCompositeResultMo) {
        FieldComboItem indicatorItem = (FieldComboItem)this.getSelectedItem();
        if(Boolean.TRUE.equals(gipsCompositeResultMo.get(GipsCompositeResultType.IS_ZPERF))) {
            return null;
        }

        // One-element array so the anonymous visitor can write the result; a local variable would
        // have to be effectively final.
        final Object[] value = { null };
        TableModels.Accessor accessor = TableModels.getAccessor(indicatorItem.getTableModelField());
        // Only simple and operator accessors set a value; every other accessor kind leaves it
        // null.
        accessor.safeVisit(new TableModels.AccessorVisitor() {

            @Override
            public void acceptSimpleLinkWithDefaultStringifier(SimpleLinkDefaultNameAccessor simpleLinkDefaultNameAccessor) {
                // N/A
            }

            @Override
            public void acceptSimpleLink(SimpleLinkAccessor simpleLinkAccessor) {
             // N/A
            }

            @Override
            public void acceptSimple(SimpleAccessor simpleAccessor) {
                if(Boolean.FALSE.equals(gipsCompositeResultMo.get(GipsCompositeResultType.IS_ZPERF))) {
                    // Reads the distant field straight from the result row.
                    value[0] = gipsCompositeResultMo.get(simpleAccessor.getDistantField());
                } else {
                    value[0] = null;
                }
            }

            @Override
            public void acceptOperator(OperatorAccessor operatorAccessor) {
                value[0] = operatorAccessor.getOperation().eval(gipsCompositeResultMo, moSet);
            }

            @Override
            public void acceptJoinedSimpleKey(JoinedSimpleKeyAccessor joinedSimpleKeyAccessor) {// N/A
            }

            @Override
            public void acceptJoinedMultipleKey(JoinedMultipleKeyAccessor multipleKeyAccessor) {// N/A
            }

            @Override
            public void acceptProviderBasedAccessor(ProviderBasedAccessor providerBasedAccessor) {// N/A
            }
            
            @Override
            public void acceptDynamic(DynamicAccessor dynamicAccessor) {
                // N/A
            }
        });
        return value[0];
    }
}
