/*
 * Table model with one row per AttxPerfEffects period and six fixed columns: begin date, end date,
 * then the portfolio and benchmark values of two indicators. Each value cell evaluates the
 * indicator's contribution formula in a BeanShell interpreter bound to the row's effects, and
 * results are cached per effects object and column. setEffects must be called before rows are read
 * and setIndicators before the value columns are read, and both reset the cache. When the
 * IndicAggregator reports an indicator as active, its columns show running totals down the rows.
 */
package com.brabetor.attribtaux.client.restitution;

import bsh.EvalError;
import bsh.Interpreter;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.tablemodels.deprecated.AttrField;
import com.brabetor.client.tablemodels.deprecated.EffectCalculator;
import com.brabetor.model.attr.AttxPerfEffects;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Table Model qui contient:
 * <ul>
 * <li>les dates de debut et de fin de chaque periode
 * <li>les valeurs (portf et bench) de deux indicateurs
 * </ul>
 */
class IndicsTableModel extends DefaultTableModel {
    private static final Log LOG = LogFactory.getLog(IndicsTableModel.class);
    /**
     * Decides, for each indicator, whether its columns are cumulated row by row.
     */
    interface IndicAggregator {
        public boolean isActive(IndicatorWrapper indic);
    }
    
    /**
     * A single interpreter serves every evaluation: "c" is bound once in setEffects and "e" is
     * rebound before each formula.
     */
    private final Interpreter interpreter = new Interpreter();
    private final EffectCalculator effectCalculator = new EffectCalculator();
    private List effects;
    private IndicatorWrapper indic;
    private IndicatorWrapper indic2;
    /**
     * Null results are never stored, so cells that cannot be computed are evaluated again on every
     * read.
     */
    private Hashtable<CacheKey, Object> valuesCache = new Hashtable<>();
    private final IndicAggregator indicAggregator;

    IndicsTableModel(IndicAggregator indicAggregator) {
        super();
        this.indicAggregator = indicAggregator;
    }

    void setEffects(List list) {
        effects = list;
        clearValuesCache();

        try {
            // Formulas that refer to c work only after this binding, that is, after setEffects.
            interpreter.set("c", effectCalculator);
        } catch (EvalError e) {
            LOG.error("Error defining EffectCalculator");
        }

        fireTableRowsInserted(0, list.size());
    }

    void setIndicators(IndicatorWrapper i1, IndicatorWrapper i2) {
        this.indic = i1;
        this.indic2 = i2;
        clearValuesCache();

        fireTableRowsInserted(-1, (effects != null) ? effects.size() : 0);
    }

    void clearValuesCache() {
        valuesCache  = new Hashtable<>();
    }

    /**
     * Nombre de colonne de l'indicateur
     */
    public int getColumnCount() {
        return 6;
    }

    /**
     * Nom des colonnes
     */
    public String getColumnName(int column) {
        String indic1Name = (indic != null) ? indic.name : "";
        String indic2Name = (indic2 != null) ? indic2.name : "";
        // The indicator name fills each pattern's placeholder; a missing indicator gives an empty
        // name.
        String portfPattern = ATRResource.getString("RestitutionTauxIndicsEvolFrame.IndicsTableModel.PortfPattern");
        String benchPattern = ATRResource.getString("RestitutionTauxIndicsEvolFrame.IndicsTableModel.BenchPattern");

        switch (column) {
        case 0:
            return ATRResource.getString("RestitutionTauxIndicsEvolFrame.IndicsTableModel.BeginDate");

        case 1:
            return ATRResource.getString("RestitutionTauxIndicsEvolFrame.IndicsTableModel.EndDate");

        case 2:
            return MessageFormat.format(portfPattern, new String[]{indic1Name});

        case 3:
            return MessageFormat.format(benchPattern, new String[]{indic1Name});

        case 4:
            return MessageFormat.format(portfPattern, new String[]{indic2Name});

        case 5:
            return MessageFormat.format(benchPattern, new String[]{indic2Name});

        default:
            return "";
        }
    }

    public int getRowCount() {
        return (effects != null) ? effects.size() : 0;
    }

    public Object getValueAt(int row, int column) {
        Object res = null;
        
        // on essaie d'abord de retrouver la valeur précédemment calculée
        AttxPerfEffects e = (AttxPerfEffects)effects.get(row);
        // The key uses the effects object rather than the row index, so a cached value stays tied
        // to its period.
        CacheKey key = new CacheKey(e, column);
        res = valuesCache.get(key);
        if (res == null) {
            // si elle est absente on calcule cette valeur
            res = computeValue(row, column);
            if (res == null) {
                LOG.debug("No value compute for key="+key);
            } else {
                valuesCache.put(key, res);
            }
        }

        return res;
    }

    /**
     * Calcule la valeur pour une colonne donnée: ligne X colonne.
     * Si l'indicateur est cumulé, la valeur de la ligne précédente est ajoutée.
     */
    private Object computeValue(final int row, final int column) {
        AttxPerfEffects attxEffect = (AttxPerfEffects) effects.get(row);
        Object value;

        switch (column) {
            case 0:
                return attxEffect.getBeginDate();
            case 1:
                return attxEffect.getEndDate();
            case 2:
                value = evaluate(attxEffect, indic.portfFieldContrib);
                break;
            case 3:
                value = evaluate(attxEffect, indic.benchFieldContrib);
                break;
            case 4:
                value = evaluate(attxEffect, indic2.portfFieldContrib);
                break;
            case 5:
                value = evaluate(attxEffect, indic2.benchFieldContrib);
                break;
            default:
                return null;
            }


            // Columns 2 and 3 belong to the first indicator, columns 4 and 5 to the second.
            IndicatorWrapper indicatorWrapper = indic;

            if ((column == 4) || (column == 5)) {
                indicatorWrapper = indic2;
            }

            // Row 0 and inactive indicators return the raw formula result.
            if ((row == 0) || !indicAggregator.isActive(indicatorWrapper)) {
                return value;
            } else {
                // These casts require the formulas of cumulated indicators to yield Double.
                Double doubleValue = (Double) value;
                // Going through getValueAt reuses the cached running total of the previous row;
                // with an empty cache, reading row n recurses back to row 0. Example: raw values
                // 1.0, null and 2.5 become 1.0, 1.0 and 3.5.
                Double beforeValue = (Double) getValueAt(row - 1, column);

                if (doubleValue == null) {
                    return beforeValue;
                } else if (beforeValue == null) {
                    return doubleValue;
                } else {
                    return beforeValue + doubleValue;
                }
            }
    }

    public Class getColumnClass(int columnIndex) {
        switch (columnIndex) {
        case 0:
            return Date.class;

        case 1:
            return Date.class;

        case 2:
            return Double.class;

        case 3:
            return Double.class;

        case 4:
            return Double.class;

        case 5:
            return Double.class;

        default:
            return super.getColumnClass(columnIndex);
        }
    }

    private Object evaluate(AttxPerfEffects effects, AttrField field) {
        // Null effects or a missing contribution field produce an empty cell.
        if ((effects == null) || (field == null)) {
            return null;
        } else {
            try {
                interpreter.set("e", effects);
            } catch (EvalError e1) {
                LOG.error(e1);
            }

            String formule = field.getFormula();

            try {
                // An evaluation error is logged and the cell is left empty.
                return interpreter.eval(formule);
            } catch (EvalError e) {
                LOG.error(e.getMessage(), e);

                return null;
            }
        }
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }
    
    /**
     * Equality compares the effects objects with their own equals, plus the column index.
     */
    class CacheKey {
        final AttxPerfEffects effects;
        final int col;
        
        CacheKey(AttxPerfEffects e, int col) {
            this.effects = e;
            this.col = col;
        }

        public boolean equals(Object obj) {
            if (obj instanceof IndicsTableModel.CacheKey) {
                IndicsTableModel.CacheKey cacheKey = (IndicsTableModel.CacheKey)obj;
                return new EqualsBuilder().append(this.effects, cacheKey.effects).append(this.col, cacheKey.col).isEquals();
            } else return false;
        }


        public int hashCode() {
            return new HashCodeBuilder().append(this.effects).append(this.col).toHashCode();
        }
    }
}
