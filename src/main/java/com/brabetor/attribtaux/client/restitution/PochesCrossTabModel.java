package com.brabetor.attribtaux.client.restitution;

import bsh.EvalError;
import bsh.Interpreter;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.tablemodels.deprecated.AttrField;
import com.brabetor.client.tablemodels.deprecated.EffectCalculator;
import com.brabetor.client.tablemodels.deprecated.TreeTableModelImpl;
import com.brabetor.gui.treetable.TreeTableModel;
import com.brabetor.model.attr.ATTRInstrument;
import com.brabetor.model.attr.AttxPerfEffects;
import com.brabetor.model.commons.TypologyImpl;
import com.brabetor.model.segmentation.Segmentable;
import com.brabetor.model.segmentation.TypologyDescription;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Tree table of effects crossed with typology values; column 0 is the tree and there is one column
 * per typology value actually used.
 */
public class PochesCrossTabModel extends TreeTableModelImpl {
    private static final Log LOG = LogFactory.getLog(PochesCrossTabModel.class);

    //contient la typologie courante
    private TypologyDescription typoDesc;
    private Hashtable<Integer, TypologyImpl> abstractTypoValuesById;



    //contient les valeurs des types effectivement utilisées dans la crosstab
    private List<TypologyImpl> usedTypoValuesList;
    private Set<TypologyImpl> usedTypoValues;
    //les données à afficher
    private AttrField data;
    private boolean displayContributed;

    private final Interpreter interpreter = new Interpreter();
    private final EffectCalculator effectCalculator = new EffectCalculator();

    // les données calculées pour chaque poche et chaque typologie: clé constituée par l'id de l'effect et le type
    private Hashtable<CrossTabKey, Double> nodeValues = new Hashtable<>();

    /**
     * Constructeur de la classe
     */
    public PochesCrossTabModel() {
        super(new DefaultMutableTreeNode(ATRResource.getStringWithEllipse("RestitutionPochesTauxFrame" +
                ".Chargement")), false);
    }

    /**
     * Définie la typologie courante
     *
     * @param td               une description de typologie
     * @param abstractTypoList la liste des valeurs de typologies possibles
     */
    public void setTypology(TypologyDescription td, List<TypologyImpl> abstractTypoList) {
        this.typoDesc = td;

        this.abstractTypoValuesById = new Hashtable<>();
        for (final TypologyImpl abstractTypology : abstractTypoList) {
            abstractTypoValuesById.put(abstractTypology.getId(), abstractTypology);
        }

        // Each of the typology, data and root setters triggers a full recomputation.
        computeAllNodeValues();
    }

    /**
     * Définit la donnée qui doit être calculée pour mettre à jour la crosstab
     *
     * @param data                une donnée
     * @param displayContributed vrai si les données à afficher sont des contributions...
     */
    public void setData(AttrField data, boolean displayContributed) {
        this.data = data;
        this.displayContributed = displayContributed;

        computeAllNodeValues();
    }

    /**
     * Définit la racine de l'arbre
     *
     * @param root la racine de l'arbre
     */
    public void setRoot(TreeNode root) {
        super.setRoot(root);

        computeAllNodeValues();
    }

    /**
     * calcule toutes les données qui doivent être affichées
     */
    private void computeAllNodeValues() {
        nodeValues = new Hashtable<>();
        usedTypoValues = new TreeSet<>(new TypoCodeComparator());
        // The root must be a DefaultMutableTreeNode; the loading placeholder has no effects and
        // yields no values.
        computeNodeValues((DefaultMutableTreeNode) root);
        this.usedTypoValuesList = new ArrayList<>(usedTypoValues);
    }

    /**
     * Consume the tree recursively, and populate nodeValues Hashtable with the value to be computed for each N-M
     * (inputNode, typology value)
     *
     * @param node the node to process
     *
     * @return a list of (inputNode, typology value) keys for which a value has been computed
     */
    private List<CrossTabKey> computeNodeValues(DefaultMutableTreeNode node) {
        List<CrossTabKey> res = new ArrayList<>();

        // Nodes that do not hold effects contribute nothing, and neither do their children.
        if (node.getUserObject() instanceof AttxPerfEffects) {
            AttxPerfEffects effects = (AttxPerfEffects) node.getUserObject();
            List<CrossTabKey> keys = new ArrayList<>();

            for (int i = 0; i < node.getChildCount(); i++) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
                List<CrossTabKey> values = computeNodeValues(child);
                keys.addAll(values);
            }

            Hashtable<Integer, Double> valuesByTypoId = new Hashtable<>();
            // A parent sums its children's values per typology id, so totals roll up the tree.
            for (final CrossTabKey key : keys) {
                Double value = nodeValues.get(key);
                addToIndexedSum(valuesByTypoId, key.getTypoValue(), value);
            }

            // Only leaves evaluate the data formula, against the typology of the instrument valid
            // at the effect's end date.
            if (node.getChildCount() == 0) {
                ATTRInstrument instr = effects.getInstrument().findInstrument(effects.getEndDate());
                Integer typoId = getInstrumentTypoValue(instr, typoDesc);
                Double value = (Double) evaluate(effects, data);
                addToIndexedSum(valuesByTypoId, typoId, value);
            }

            Set<Integer> typoIds = valuesByTypoId.keySet();
            for (final Integer typoId : typoIds) {
                CrossTabKey key = new CrossTabKey(effects.getId(), typoId);
                Double value = valuesByTypoId.get(typoId);
                nodeValues.put(key, value);

                res.add(key);

                TypologyImpl abstractTypology = abstractTypoValuesById.get(typoId);
                // Typology ids not among the declared values still get a stored value but no
                // column.
                if(abstractTypology != null) {
                    usedTypoValues.add(abstractTypology);
                }
            }
        }

        return res;
    }

    /**
     * Ajoute une valeur non nulle à la somme indexée par la clé.
     *
     * @param valuesByTypoId les sommes par id de typologie
     * @param key            l'id de typologie
     * @param value          la valeur à ajouter
     */
    private void addToIndexedSum(Hashtable<Integer, Double> valuesByTypoId, Integer key, Double value) {
        // Null or zero values and null keys are skipped, so a typology whose values are all zero
        // gets no entry and no column.
        if ((value == null) || (value == 0) || (key == null)) {
            return;
        }

        Double somme = valuesByTypoId.get(key);

        if (somme == null) {
            somme = value;
        } else {
            somme = somme + value;
        }

        valuesByTypoId.put(key, somme);
    }

    /**
     * @see TreeTableModel#getValueAt(Object, int)
     */
    public Object getValueAt(Object node, int column) {
        DefaultMutableTreeNode tn = (DefaultMutableTreeNode) node;
        Object obj = tn.getUserObject();

        if (obj instanceof AttxPerfEffects) {
            AttxPerfEffects effects = (AttxPerfEffects) obj;

            if (column == 0) {
                // Column 0 returns the node itself for the tree renderer.
                return node;
            } else if ((usedTypoValuesList != null) && (usedTypoValuesList.size() > (column - 1))) {
                TypologyImpl typology = usedTypoValuesList.get(column - 1);

                CrossTabKey key = new CrossTabKey(effects.getId(), typology.getId());
                Double value = nodeValues.get(key);

                // Contributions are turned back into rates by dividing by the portfolio weight;
                // e.g. 0.02 at weight 0.4 shows 0.05. The weight field itself and zero or null
                // weights are left as they are.
                if (!displayContributed && (value != null) && !data.getCode().equals("portfWeighting")) {
                    Double weight = effects.getPortfWeighting();

                    if ((weight != null) && (weight != 0)) {
                        value = value / weight;
                    }
                }

                return value;
            }
        }

        // sinon
        return null;
    }

    private Object evaluate(AttxPerfEffects effects, AttrField field) {
        try {
            interpreter.set("c", effectCalculator); //$NON-NLS-1$
            // Formulas can reach the calculator as "c", this model as "m" and the effect as "e".
            interpreter.set("m", this); //$NON-NLS-1$
            interpreter.set("e", effects); //$NON-NLS-1$
        } catch (EvalError e1) {
            LOG.error(e1);
        }

        try {
            return interpreter.eval(field.getFormula());
        } catch (EvalError e) {
            LOG.error(e.getMessage(), e);

            return null;
        }
    }

    /**
     * Lit la valeur de typologie de l'instrument par réflexion.
     *
     * @param instr l'instrument
     * @param typo  la description de typologie
     *
     * @return la valeur de typologie, ou -1 en cas d'erreur
     */
    private Integer getInstrumentTypoValue(Segmentable instr, TypologyDescription typo) {
        // The typology value is read by calling the named getter without arguments.
        String methodName = typo.getInstrumentMethodName();

        try {
            Method m = instr.getClass().getMethod(methodName);
            return (Integer) m.invoke(instr);
        } catch (Exception e) {
            // Any failure yields -1, which then becomes an ordinary typology key.
            return -1; // TODO: error handling
        }
    }

    /**
     * Retourne la classe correspondant à la colonne demandée
     *
     * @see TreeTableModel#getColumnClass(int)
     */
    public Class getColumnClass(int column) {
        if (column == 0) {
            return TreeTableModel.class;
        } else {
            return Double.class;
        }
    }

    /**
     * retourne le nombre de colonnes
     */
    public int getColumnCount() {
        // Before any computation there is only the tree column.
        return (usedTypoValuesList != null) ? usedTypoValuesList.size() + 1 : 1;
    }

    /**
     * retourne le nom de la colonne
     */
    public String getColumnName(int column) {
        if (column == 0) {
            return ATRResource.getString("PochesCrossTabModel.Segmentation");
        } else {
            TypologyImpl typo =  usedTypoValuesList.get(column - 1);

            return typo.toString();
        }
    }
}
