/*
 * Draws a vertical bar chart of the child results of the selected multi-factor result, ranked by
 * the absolute value of a column chosen in a combo box and cut to a count set in a spinner. The
 * selection listener rebuilds the combo model for the new result, keeps the previously chosen
 * column if it is still offered, then redraws. Combo and spinner changes redraw using the last
 * selected result. Each redraw keeps results whose hierarchy parent is the selected result, sorts
 * them, takes the first N ids and hands them to the chart builder as an id filter.
 */
package com.brabetor.client.risk.multifactor.restitution;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.chart.JMoBarChart;
import com.brabetor.gui.mo.chart.JMoBarChartBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.model.FieldComboItem;
import com.brabetor.metamodel.results.RiskMultiFactorResultType;
import com.brabetor.metamodel.typology.internaltypology.TRiskFactorTypeType;
import com.brabetor.tablemodel.restitution.risk.multifactor.RiskMultiFactorByFactorTableType;
import com.brabetor.tablemodel.restitution.risk.multifactor.RiskMultiFactorTableInstances;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RiskMultiFactorGraphPanel extends JPanel {

    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSet readOnlyMoSet;
    private final HierarchyManager hierarchyManager;
    private final MoStringifier resultStringifier;
    private final FilterComboModelProvider filterComboModelProvider;
    private final Locale locale;
    
    private final JComboBox columnCombo;
    private final JPanel chartPanel;
    private final JSpinner topXSpinner;
    
    public RiskMultiFactorGraphPanel(MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler,
            MoSet readOnlyMoSet, HierarchyManager hierarchyManager, MoStringifier resultStringifier,
            FilterComboModelProvider filterComboModelProvider, Locale locale) {
        super(new BorderLayout());
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
        this.readOnlyMoSet = readOnlyMoSet;
        this.hierarchyManager = hierarchyManager;
        this.resultStringifier = resultStringifier;
        this.filterComboModelProvider = filterComboModelProvider;
        this.locale = locale;
        this.chartPanel = new JPanel(new BorderLayout());
        // The count starts at 20 and steps by one between 2 and 50, so the chart shows at most 50
        // results.
        this.topXSpinner = new JSpinner(new SpinnerNumberModel(20, 2, 50, 1));
        
        JToolBar toolBar = new JToolBar();
        // The first model is built with a null result, before anything has been selected.
        columnCombo = new JComboBox(filterComboModelProvider.createFilterComboModel(null));
        columnCombo.setName("columnCombo");
        JPanel panel = GUIGridPanelBuilder.init(0, true)
            .add(ATRResource.getString("Criterion"), columnCombo)
            .add(ATRResource.getString("display.top"), topXSpinner)
            .insertGlue()
            .getPanel();
        toolBar.add(panel);
        
        add(toolBar, BorderLayout.NORTH);
        add(chartPanel, BorderLayout.CENTER);
        
        JComponentUtils.resizeComponent(topXSpinner, new Dimension(40, 20));
        JComboUtils.resize(columnCombo);
        
        registerListener();
    }
    
    private void registerListener() {
        selectionHandler.addListener(RiskMultiFactorResultType.INSTANCE, new MoSingleSelectionListener() {
            public void moSelected(ManagedObject selectedResultMo) {
                if (selectedResultMo == null) {
                    clearChart();
                    return;
                }

                // The current choice is captured before setModel replaces the model, so it can be
                // found again by equality in the new one; if nothing matches, the new model keeps
                // its own default selection.
                FieldComboItem selectedFieldComboItem = (FieldComboItem) columnCombo.getModel().getSelectedItem();                        
                FieldComboBoxModel comboBoxModel = filterComboModelProvider.createFilterComboModel(selectedResultMo);
                columnCombo.setModel(comboBoxModel);
                
                if (selectedFieldComboItem != null) {
                    for (int i = 0; i < comboBoxModel.getSize(); i++) {
                        FieldComboItem fieldComboItem = (FieldComboItem) comboBoxModel.getElementAt(i);
                        if (fieldComboItem.equals(selectedFieldComboItem)) {
                            comboBoxModel.setSelectedItem(fieldComboItem);
                            break;
                        }
                    }
                }
                
                refreshChart(selectedResultMo);
            }
        });
        
        columnCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Combo and spinner events carry no result, so the last result selected in the
                // handler is reused; if that is null the chart is cleared.
                refreshChart(selectionHandler.getLastSelectedMo(RiskMultiFactorResultType.INSTANCE));
            }
        });
        
        topXSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                refreshChart(selectionHandler.getLastSelectedMo(RiskMultiFactorResultType.INSTANCE));
            }
        });
    }
    
    private void clearChart() {
        // An empty panel replaces the chart, then repaint and revalidate make the layout pick up
        // the swap.
        chartPanel.removeAll();
        chartPanel.add(new JPanel(), BorderLayout.CENTER);
        repaint();
        revalidate();
    }
    
    private void refreshChart(ManagedObject selectedResultMo) {
        // No column is selected when the combo model is empty.
        if (selectedResultMo == null || getSelectedColumn() == null) {
            clearChart();
            return;
        }
                
        chartPanel.removeAll();
        DoubleField selectedColumn = getSelectedColumn();
        JMoBarChartBuilder chartBuilder = JMoBarChartBuilder.init(RiskMultiFactorResultType.INSTANCE,
                resultStringifier, readOnlyMoSet, descriptionHandler);
        // The combined choice draws two series, portfolio and benchmark exposure, each in its own
        // colour; any other choice draws one series for the chosen column.
        if (selectedColumIsPortfAndBenchExposure()) {
            chartBuilder.addSerieField(RiskMultiFactorResultType.PORTFOLIO_EXPOSURE, new Color(153, 153, 255));
            chartBuilder.addSerieField(RiskMultiFactorResultType.BENCHMARK_EXPOSURE, new Color(153, 51, 102));
        } else {
            chartBuilder.addSerieField(selectedColumn, new Color(153, 153, 255));
        }

        forceIntegerFormatForExposuresOnSomeFactorTypes(selectedResultMo, selectedColumn, chartBuilder);
        
        // Only results whose ids are in the top list pass the filter. The ranking decides which
        // results appear, while the comparable given for each bar is the result's stringified
        // label.
        JMoBarChart chart = chartBuilder.setMoFilter(new InMoFilter(RiskMultiFactorResultType.MULTI_FACTOR_ID, getTopXResultIds(selectedResultMo)))
            .setComparableProvider(new MoComparableProvider() {
                public Comparable get(ManagedObject mo, ReadOnlyMoSet moSet, MoDescriptionHandler descHandler) {
                    return resultStringifier.toString(mo, moSet);
                }
            }, true)
            .setVertical()
            .getChart();
        
        chartPanel.add(chart, BorderLayout.CENTER);
        repaint();
        revalidate();
    }

    /**
     * Builds the factor-type visitor from the selected result's risk factor type. Only when it
     * reports forceDecimalFormat does the chart switch to integer formatting, and then only for
     * portfolio exposure, benchmark exposure, loadings or the combined choice.
     */
    private void forceIntegerFormatForExposuresOnSomeFactorTypes(ManagedObject selectedResultMo,
            DoubleField selectedColumn, JMoBarChartBuilder chartBuilder) {
        if (selectedResultMo == null) {
            return;
        }

        Integer factorTypeId = selectedResultMo.get(RiskMultiFactorResultType.RISK_FACTOR_TYPE_ID);
        RiskMultiFactorByFactorTableType.FormatRiskFactorTypeVisitor visitor = new RiskMultiFactorByFactorTableType.FormatRiskFactorTypeVisitor(locale);
        TRiskFactorTypeType.visit(factorTypeId, visitor);
        
        if (!visitor.forceDecimalFormat()) {
            return;
        }

        if (selectedColumIsPortfAndBenchExposure() || selectedColumn == RiskMultiFactorResultType.PORTFOLIO_EXPOSURE 
                || selectedColumn == RiskMultiFactorResultType.BENCHMARK_EXPOSURE 
                || selectedColumn == RiskMultiFactorResultType.LOADINGS) {
            chartBuilder.forceIntegerFormat();
        }
    }
    
    /**
     * Ranks the children of the selected result by the absolute value of the chosen column.
     * Example with topX 2: values -8, 3 and 5 become 8, 3 and 5, sort to -8, 5, 3, and the ids of
     * -8 and 5 are kept.
     */
    private List<Long> getTopXResultIds(ManagedObject selectedResultMo) {
        MoList resultMos = readOnlyMoSet.getAll(RiskMultiFactorResultType.INSTANCE, new ChartFilter(hierarchyManager, selectedResultMo));
        Collections.sort(resultMos, new Comparator<ManagedObject>() {
            public int compare(ManagedObject resultMo1, ManagedObject resultMo2) {
                // The column is read again on every comparison; for the combined choice it is
                // PORTFOLIO_EXPOSURE, so that case ranks by portfolio exposure alone.
                Double value1 = resultMo1.get(getSelectedColumn());
                value1 = value1 == null ? null : Math.abs(value1);
                Double value2 = resultMo2.get(getSelectedColumn());
                value2 = value2 == null ? null : Math.abs(value2);
                // The arguments are passed in reverse order, so with an ascending compare the
                // largest absolute value comes first.
                return Utils.compare(value2, value1);
            }
        });
        
        // The spinner's number model holds Integer values, so the cast holds.
        int topX = (Integer) topXSpinner.getValue();
        List<Long> topXResultIds = resultMos.getValues(RiskMultiFactorResultType.MULTI_FACTOR_ID);
        // The list is cut only when it is longer than the count: 30 results with topX 20 keep the
        // first 20, while 12 results keep all 12.
        if (topXResultIds.size() > topX) {
            topXResultIds = topXResultIds.subList(0, topX);
        }

        return topXResultIds;
    }
    
    /**
     * Maps the combo choice to the result field to chart: null when nothing is selected,
     * PORTFOLIO_EXPOSURE for the combined choice, otherwise the result field stored as
     * ORIGINAL_MODEL_FIELD data on the item's table-model field.
     */
    private DoubleField getSelectedColumn() {
        if (columnCombo.getModel().getSelectedItem() == null) { // no results on the table
            return null;
        }

        FieldComboItem fieldComboItem = (FieldComboItem) columnCombo.getModel().getSelectedItem();
        Field tableModelField = fieldComboItem.getTableModelField();
        if (tableModelField == null) {
            // means portf and bench exposure combined
            return RiskMultiFactorResultType.PORTFOLIO_EXPOSURE;
        }
        return RiskMultiFactorTableInstances.ORIGINAL_MODEL_FIELD.getAdditionalData(tableModelField);
    }
    
    /**
     * The combined choice is recognised only by its missing table-model field.
     */
    private boolean selectedColumIsPortfAndBenchExposure() {
        if (columnCombo.getModel().getSelectedItem() == null) { // no results on the table
            return false;
        }

        FieldComboItem fieldComboItem = (FieldComboItem) columnCombo.getModel().getSelectedItem();
        Field tableModelField = fieldComboItem.getTableModelField();
        return tableModelField == null; 
    }
    
    /**
     * Accepts a result only when its hierarchy node has a parent whose object equals the selected
     * result, so only direct children pass. Root results, results missing from the hierarchy and
     * every result when nothing is selected are rejected.
     */
    private static class ChartFilter implements MoFilter {

        private final ManagedObject selectedResultMo;
        private final HierarchyManager hierarchyManager;
        
        public ChartFilter(HierarchyManager hierarchyManager, ManagedObject selectedResultMo) {
            this.hierarchyManager = hierarchyManager;
            this.selectedResultMo = selectedResultMo;
        }
        
        public boolean accept(ManagedObject resultMo) {
            if (selectedResultMo == null) {
                return false;
            }
            
            HierarchyManager.Node node = hierarchyManager.findNode(resultMo.getKey());
            if (node == null) {
                return false;
            }
            
            HierarchyManager.Node parentNode = node.getParent();
            if (parentNode == null) {
                return false;
            }
            
            ManagedObject parentMo = parentNode.getMo();
            return MoUtils.equals(parentMo, selectedResultMo);
        }
    }
    
    /**
     * Called with null when the panel is built and with the selected result each time the
     * selection changes.
     */
    public static interface FilterComboModelProvider {
        FieldComboBoxModel createFilterComboModel(ManagedObject resultMo);
    }
    
    /**
     * Wraps each field in a FieldComboItem, optionally adds the combined exposures item, and sorts
     * all items by their natural order before adding them, so the combined item has no fixed
     * position.
     */
    public static class FieldComboBoxModel extends DefaultComboBoxModel {

        public FieldComboBoxModel(List<DoubleField> fields, MoDescriptionHandler descriptionHandler) {
            this(fields, descriptionHandler, false);
        }

        public FieldComboBoxModel(List<DoubleField> fields, MoDescriptionHandler descriptionHandler,
                boolean addPortfolioAndBenchmarkExposures) {
            super();
            List<FieldComboItem> columnItems = new ArrayList<FieldComboItem>();
            for (DoubleField field : fields) {
                columnItems.add(new FieldComboItem(field, descriptionHandler));
            }
            if (addPortfolioAndBenchmarkExposures) {
                // A label-only item; the panel treats an item with no table-model field as the
                // combined portfolio and benchmark choice.
                columnItems.add(new FieldComboItem(ATRResource.getString("portf.and.bench.exposures")));
            }
            Collections.sort(columnItems);
            for (FieldComboItem columnItem : columnItems) {
                addElement(columnItem);
            }
        }
    }

}
