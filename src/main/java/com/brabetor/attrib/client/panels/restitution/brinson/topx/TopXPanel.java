package com.brabetor.attrib.client.panels.restitution.brinson.topx;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.mo.table.JMoTable;

import java.util.List;

/**
 * @startuml
 * hide members
 * hide methods
 * interface TopXPanel
 * TopXPanel : acceptMoToIncludeExclude(MO): boolean
 * TopXPanel : createResultTable(MoFieldFilter): JMoTable
 * TopXPanel : getBmkValueField() : DoubleField
 * TopXPanel : getEntityCodeField() : StringField
 * TopXPanel : getEntityCodeStringifier() : MoStringifier
 * TopXPanel : getEntityIdField() : LinkField
 * TopXPanel : getEntityNameField() : StringField
 * TopXPanel : getEntityNameStringifier(boolean) : MoStringifier
 * TopXPanel : getFieldToIncludeExcludeOn() : Field
 * TopXPanel : getIsBestField() : BooleanField
 * TopXPanel : getIsHeadStockField() : BooleanField
 * TopXPanel : getObjectType() : ObjectType
 * TopXPanel : getOrderField() : IntegerField
 * TopXPanel : getPortfolioField() : LinkField
 * TopXPanel : getPtfValueField() : DoubleField
 * TopXPanel : getResultEntityField() : LinkField
 * TopXPanel : getResultMos(CriteriaProvider) : List<MO>
 * @enduml
 */
public interface TopXPanel {
    /**
     * Builds the table showing the results; the filter restricts which rows it shows.
     */
    public JMoTable createResultTable(MoFieldFilter filter);

    /**
     * Gives the result objects for the chosen criteria; the field getters below give which of
     * their fields hold the order, values and entity.
     */
    public List<ManagedObject> getResultMos(CriteriaProvider criteria);
    
    /**
     * Tells whether a result object may be offered for including or excluding, on the field given
     * by getFieldToIncludeExcludeOn.
     */
    public boolean acceptMoToIncludeExclude(ManagedObject valueMo);
    
    /**
     * Securities and other entities can be named differently, chosen by the flag.
     */
    public MoStringifier getEntityNameStringifier(boolean isSecurity);

    public MoStringifier getEntityCodeStringifier();

    public ObjectType getObjectType();

    public StringField getEntityNameField();

    public StringField getEntityCodeField();

    public LinkField getEntityIdField();

    public Field getFieldToIncludeExcludeOn();

    /**
     * The field that holds each row's rank within the result.
     */
    public IntegerField getOrderField();

    /**
     * Marks whether a row belongs to the best or the worst part of the result.
     */
    public BooleanField getIsBestField();

    public LinkField getPortfolioField();

    public DoubleField getPtfValueField();

    public DoubleField getBmkValueField();

    public BooleanField getIsHeadStockField();

    public LinkField getResultEntityField();
}
