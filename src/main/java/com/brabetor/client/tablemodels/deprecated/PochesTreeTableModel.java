/*
 * Supplies the values of a tree table whose nodes carry Segmented objects, computing each non-tree
 * column by evaluating that column's formula in a BeanShell interpreter. setFields must be called
 * first to set the columns and build the index by code. getValueAt then sends each cell through
 * getValue, which caches results per group, instrument and field code. getValue calls evaluate,
 * which binds the calculator, the model and the node's object before running the formula.
 */
package com.brabetor.client.tablemodels.deprecated;

import bsh.EvalError;
import bsh.Interpreter;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.model.segmentation.Segmented;

import java.util.Hashtable;

import javax.swing.tree.DefaultMutableTreeNode;

@SuppressWarnings("rawtypes")
public class PochesTreeTableModel extends TreeTableModelImpl
{
    private AttrField[] fields;
    private Hashtable<String, AttrField> index;
    private final Interpreter interpreter = new Interpreter();
    /**
     * Cache of computed cell values; Hashtable rejects null values, so null or failed results are
     * never stored and are recomputed on each request.
     */
    private final Hashtable<ValueKey, Object> nodeValues = new Hashtable<ValueKey, Object>();
    private final EffectCalculator effectCalculator = new EffectCalculator();

    public PochesTreeTableModel()
    {
        // The root starts as a node labeled with the loading resource text.
        super(new DefaultMutableTreeNode(ATRResource.getStringWithEllipse("RestitutionPochesTauxFrame.Chargement")), false);
    }

    public void setFields(AttrField[] fields)
    {
        this.fields = fields;

        index = new Hashtable<String, AttrField>();
        // When two fields share a code, the index keeps the later one.
        for (AttrField field : fields)
        {
            index.put(field.getCode(), field);
        }
    }

    @Override
    public Object getValueAt(Object node, int column)
    {
        DefaultMutableTreeNode tn = (DefaultMutableTreeNode) node;

        Object obj = tn.getUserObject();
        if (obj instanceof Segmented)
        {
            Segmented effects = (Segmented)obj;
            // Column 0 is the tree column and returns the node itself; fields[0] still occupies
            // that index, so field positions match column numbers.
            if (column == 0) {
                return node;
            }
            else if (fields != null && column < fields.length)
            {
                return getValue(effects, fields[column].getCode());
            }
        }

        return null;
    }

    Object getValue(Segmented effects, String fieldCode)
    {
        final ValueKey key;

        // Without an instrument id, the key holds only the group and the field code, so all such
        // nodes of one group share their values.
        if (effects.getInstrId() == null)
        {
            key = new ValueKey(effects.getUserDefinedGroupId(), fieldCode);
        }
        else
        {
            key = new ValueKey(effects.getUserDefinedGroupId(), effects.getInstrId(), fieldCode);
        }

        Object value = nodeValues.get(key);
        if (value == null)
        {
            AttrField field = index.get(fieldCode);
            if (field != null)
            {
                value = evaluate(effects, field);
            }
            if (value != null)
            {
                nodeValues.put(key, value);
            }
        }
        return value;
    }

    private Object evaluate(Segmented effects, AttrField field)
    {
        try
        {
            // Rebinds c, m and e before every formula because one interpreter serves all cells;
            // through m a formula can read another column of a node with getValue and its cache.
            interpreter.set("c", effectCalculator);
            interpreter.set("m", this);
            interpreter.set("e", effects);
        }
        catch (EvalError e)
        {
            // Ignore
        }


        Object value = null;
        try
        {
            // Any evaluation error leaves the value null, and null is kept out of the cache.
            value = interpreter.eval(field.getFormula());
        }
        catch (EvalError ignore)
        {
        }

        return value;
    }

    /**
     *  Renvoie la classe des valeurs de la colonne
     *
     * @param column  index de la colonne
     * @return        Classe de la colonne
     */
    public Class getColumnClass(int column)
    {
        // Requires setFields first; the result comes from AttrField.getColumnClass and is null
        // when the class name cannot be loaded.
        return fields[column].getColumnClass();
    }

    public int getColumnCount()
    {
        return fields != null
        ? fields.length
        : 0;
    }

    /**
     *  Le nom des colonnes de la table
     *
     * @param column  index de la colonne
     * @return        le nom de la colonne
     */
    public String getColumnName(int column)
    {
        // The header is a resource key translated through ATRResource.
        return ATRResource.getString(fields[column].getHeader());
    }
}
