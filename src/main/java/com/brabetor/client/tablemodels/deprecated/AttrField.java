/*
 * Describes one column of a tree table: its code, resource header, value class, number format,
 * flags for editing, summing and criteria, and, for calculated columns, a formula and a
 * calculation order. The model indexes these descriptors by code and evaluates each column's
 * formula per node. compareTo sorts physical columns ahead of calculated ones. The value class is
 * held both as a transient Class and as its name, so a deserialized instance can reload the class
 * on first use.
 */
package com.brabetor.client.tablemodels.deprecated;

import java.io.Serializable;

/**
 * Une classe qui represente une colonne de données ainsi que tous les attributs d'une colonne.
 */
@SuppressWarnings("rawtypes")
public class AttrField implements Serializable, Comparable
{
    private String code;
    private String header;
    /**
     * Transient, so it is null after deserialization; getColumnClass rebuilds it from
     * columnClassString.
     */
    private transient Class columnClass;
    private String name;
    private boolean editable;
    private boolean sommable;
    private String decimalFormat;
    private boolean calculated;
    private Integer calcOrder;
    private String formula;
    private boolean criteria;

    /**
     * Class name kept next to columnClass so the type survives serialization; the constructor and
     * setColumnClass fill it only for a non-null class.
     */
    private String columnClassString;

    public AttrField() {}

    public AttrField(String code)
    {
        this.code = code;
    }

    public AttrField(String code, String header, Class colClass, String decimalFormat, String formula)
    {
        this.code = code;
        this.header = header;
        this.columnClass = colClass;
        if (colClass != null) this.columnClassString = colClass.getName();
        this.decimalFormat = decimalFormat;
        this.formula = formula;
    }

    public String toString()
    {
        return header + " - " + name;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int compareTo(Object o)
    {
        // An argument that is not an AttrField fails the cast with a ClassCastException.
        return compareTo((AttrField) o);
    }

    /**
     * For example, physical codes B and A plus calculated columns with orders 2 and 1 sort as A,
     * B, then order 1, then order 2.
     */
    int compareTo(AttrField other)
    {
        // On commence par trier sur l'ordre de calcul s'il s'agit d'une colonne calculée
        if (this.isCalculated() && other.isCalculated())
        return this.getCalcOrder().compareTo(other.getCalcOrder());
        // Les colonnes physiques sont toujours en premier, les colonnes calculées en dernier.
        else if (!this.isCalculated() && other.isCalculated()) return -1;
        else if (this.isCalculated() && !other.isCalculated()) return 1;

        // Si toutes les colonnes sont physiques on trie sur le code
        return this.getCode().compareTo(other.getCode());
    }

    /* Getters - Setters *****************************************************************************************/

    public String getCode()
    {
        return code;
    }

    public Class getColumnClass()
    {
        // Loads the class only while the cached field is null, so setColumnClassString alone does
        // not replace a class already loaded.
        if (columnClass == null) {
            // A missing name or an unloadable class is swallowed, the result is null, and the load
            // is tried again on the next call.
            try {
                columnClass = Class.forName(columnClassString);
            } catch (Exception ignore) {
            }
        }
        return columnClass;
    }

    public String getHeader()
    {
        return header;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setColumnClass(Class columnClass)
    {
        this.columnClass = columnClass;
        // Keeps the name in step so the class can be restored after serialization; a null class
        // leaves the previous name in place.
        if (columnClass != null) this.columnClassString = columnClass.getName();
    }

    public void setHeader(String header)
    {
        this.header = header;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    public boolean isEditable()
    {
        return editable;
    }

    public void setSommable(boolean sommable)
    {
        this.sommable = sommable;
    }

    public boolean isSommable()
    {
        return sommable;
    }

    public void setDecimalFormat(String decimalFormat)
    {
        this.decimalFormat = decimalFormat;
    }

    public String getDecimalFormat()
    {
        return decimalFormat;
    }

    public void setCalculated(boolean calculated)
    {
        this.calculated = calculated;
    }

    boolean isCalculated()
    {
        return calculated;
    }

    public void setCalcOrder(Integer calcOrder)
    {
        this.calcOrder = calcOrder;
    }

    Integer getCalcOrder()
    {
        return calcOrder;
    }

    public void setFormula(String formula)
    {
        this.formula = formula;
    }

    public String getFormula()
    {
        return formula;
    }

    public void setCriteria(boolean criteria)
    {
        this.criteria = criteria;
    }

    public boolean isCriteria()
    {
        return criteria;
    }

    public void setColumnClassString(String columnClassString)
    {
        this.columnClassString = columnClassString;
    }

    public String getColumnClassString()
    {
        return columnClassString;
    }
}
