/*
 * Assembles a CriteriaProvider from fixed context and Swing widgets. initialise takes the
 * selection handler, result constraint, date range, AttrResult and simulation flag, and the
 * chained setters then attach the widgets. getCriteriaProvider returns an anonymous provider that
 * reads the widgets on every call, not a snapshot, so later edits by the user show up in later
 * calls. The numeric field and the selected element list must be attached before the provider
 * methods that use them are called. The head-stock check box and the classification combo box are
 * optional.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.topx;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.gui.GUINumericField;
import com.brabetor.gui.mo.JMoSelectedElementList;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.tablemodel.BrabetorTableModelTypeRepository;

import java.util.Date;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

class CriteriaProviderBuilder
{
    private final MoSelectionHandler selectionHandler;
    private final Constraint resultConstraint;
    private final Date beginDate;
    private final Date endDate;
    private final AttrResult attrResult;
    private final boolean simulation;

    /**
     * These widget fields stay null until the matching setter is called.
     */
    private GUINumericField maxResultsTextBox;
    private JMoSelectedElementList jMoSelectedElementList;
    private JCheckBox headStockCheckBox;
    private JComboBox classificationLevelComboBox;

    /**
     * Static factory; the constructor is private, so instances come only through this method.
     */
    static CriteriaProviderBuilder initialise(
        MoSelectionHandler selectionHandler,
        Constraint resultConstraint,
        Date beginDate,
        Date endDate,
        AttrResult attrResult, boolean simulation
    )
    {
        return new CriteriaProviderBuilder(selectionHandler, resultConstraint, beginDate, endDate, attrResult, simulation);
    }

    private CriteriaProviderBuilder(
        MoSelectionHandler selectionHandler,
        Constraint resultConstraint,
        Date beginDate,
        Date endDate,
        AttrResult attrResult, boolean simulation
    )
    {
        this.selectionHandler = selectionHandler;
        this.resultConstraint = resultConstraint;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.attrResult = attrResult;
        this.simulation = simulation;
    }

    /**
     * The numeric field stored here backs both getTopNumber and isValidInput.
     */
    CriteriaProviderBuilder set(GUINumericField maxResultsTextBox)
    {
        this.maxResultsTextBox = maxResultsTextBox;
        return this;
    }

    CriteriaProviderBuilder setSelectedElementList(JMoSelectedElementList jMoSelectedElementList)
    {
        this.jMoSelectedElementList = jMoSelectedElementList;
        return this;
    }

    CriteriaProviderBuilder setHeadStockCheckBox(JCheckBox headStockCheckBox)
    {
        this.headStockCheckBox = headStockCheckBox;
        return this;
    }

    CriteriaProviderBuilder setClassificationLevelComboBox(JComboBox classificationLevelComboBox)
    {
        this.classificationLevelComboBox = classificationLevelComboBox;
        return this;
    }

    CriteriaProvider getCriteriaProvider()
    {
        return new CriteriaProvider()
        {
            @Override public DoubleField getField()
            {
                // Uses the most recently selected result-value criteria object; with none selected
                // there is no field to rank on and null is returned.
                final ManagedObject resultValueCriteriaMo = selectionHandler.getLastSelectedMo(ResultValueCriteriaType.INSTANCE);
                if (resultValueCriteriaMo == null)
                {
                    return null;
                }

                final String fieldName = resultValueCriteriaMo.get(ResultValueCriteriaType.FIELD_NAME);
                final ObjectType resultObjectType = attrResult.getObjectType();
                // The name is first looked up on the AttrResult's own object type; both branches
                // cast the found field to DoubleField.
                if (resultObjectType.hasField(fieldName))
                {
                    return (DoubleField) resultObjectType.getField(fieldName);
                }
                else
                {
                    // Field not on the result type: look it up on the table model type instead
                    ObjectType tableModelObjectType = BrabetorTableModelTypeRepository.get()
                        .getObjectType(resultValueCriteriaMo.get(ResultValueCriteriaType.TABLE_MODEL_OBJECT_TYPE_NAME));
                    return (DoubleField) tableModelObjectType.getField(fieldName);
                }
            }

            @Override public Integer getTopNumber()
            {
                // Read from the widget on each call, narrowed with an int cast and then boxed to
                // Integer.
                return (int) maxResultsTextBox.getValue();
            }

            @Override public List<ManagedObject> getSelectedMos()
            {
                return jMoSelectedElementList.getSelectedMos();
            }

            @Override public boolean showHeadStock()
            {
                // With no check box attached, head stocks are never shown.
                return headStockCheckBox != null && headStockCheckBox.isSelected();
            }

            @Override public Integer getClassificationLevel()
            {
                // Null when no combo box is attached; otherwise the selected item is cast to
                // Integer.
                return classificationLevelComboBox != null ? (Integer) classificationLevelComboBox.getSelectedItem() : null;
            }

            @Override public boolean isSimulation()
            {
                return simulation;
            }

            @Override public boolean isValidInput()
            {
                return maxResultsTextBox.validateInput();
            }

            @Override public Constraint getResultConstraint()
            {
                // In simulation mode the stored result constraint is ignored and the null
                // constraint is returned instead.
                if (simulation)
                {
                    return Constraint.NULL_CONSTRAINT;
                }
                return resultConstraint;
            }

            @Override public Date getBeginDate()
            {
                return beginDate;
            }

            @Override public Date getEndDate()
            {
                return endDate;
            }

            // This and the two include flags below pass straight through to the element list's
            // current state.
            @Override public boolean isExcludeAll()
            {
                return jMoSelectedElementList.isExcludeAll();
            }

            @Override public boolean isIncludeAll()
            {
                return jMoSelectedElementList.isIncludeAll();
            }

            @Override public boolean isInclude()
            {
                return jMoSelectedElementList.isInclude();
            }
        };
    }
}
