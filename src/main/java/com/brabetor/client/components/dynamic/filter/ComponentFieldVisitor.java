/*
 * Maps each metamodel field type to a filter component through the visitor pattern. A caller
 * creates one visitor per field, lets the field call the matching visit method, then reads the
 * result with getComponent. Date, boolean and string fields get their own component, integer,
 * double and long fields share NumberComponent with the set's current locale, and both link kinds
 * get an MoComboBoxComponent built over the MoSet. Short and float fields leave the component
 * null, as does a visitor that was never visited.
 */
package com.brabetor.client.components.dynamic.filter;

import com.brabetor.client.components.dynamic.filter.components.DateComponent;
import com.brabetor.client.components.dynamic.filter.components.FilterComponent;
import com.brabetor.client.components.dynamic.filter.components.MoComboBoxComponent;
import com.brabetor.client.components.dynamic.filter.components.NumberComponent;
import com.brabetor.client.components.dynamic.filter.components.TextComponent;
import com.brabetor.client.components.dynamic.filter.components.YesNoComboBox;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;

public class ComponentFieldVisitor implements FieldVisitor {

    private final MoDescriptionHandler descriptionHandler; 
    private final MoSet moSet;
    private final FilterMosCallback callback;
    /**
     * Holds the only mutable state; it is set by whichever visit method runs and stays null
     * otherwise.
     */
    private FilterComponent component;
    
    /**
     * Package-private, so components are created through ExtendedDataTableFilterPanel; every
     * component gets the same callback, which it uses to report its constraint.
     */
    ComponentFieldVisitor(MoDescriptionHandler descriptionHandler, MoSet moSet, FilterMosCallback callback) {
        this.descriptionHandler = descriptionHandler;
        this.moSet = moSet;
        this.callback = callback;
    }

    @Override
    public void visitDate(DateField field) {
        this.component = new DateComponent(field, callback);
    }

    @Override
    public void visitBoolean(BooleanField field) {
        this.component = YesNoComboBox.get(field, callback);        
    }

    @Override
    public void visitInteger(IntegerField field) {
        // The locale is read from the MoSet on each visit, so the number component uses the locale
        // current at build time.
        this.component = NumberComponent.get(field, descriptionHandler, moSet.getCurrentLocale(), callback);    
    }

    @Override
    public void visitString(StringField field) {
        this.component = TextComponent.get(field, callback);         
    }

    // short fields get no filter component
    @Override
    public void visitShort(ShortField field) {
    }

    @Override
    public void visitDouble(DoubleField field) {
        this.component = NumberComponent.get(field, descriptionHandler, moSet.getCurrentLocale(), callback);         
    }

    @Override
    public void visitLong(LongField field) {
        this.component = NumberComponent.get(field, descriptionHandler, moSet.getCurrentLocale(), callback);         
    }

    // float fields get no filter component
    @Override
    public void visitFloat(FloatField field) {    
    }

    @Override
    public void visitLink(LinkField field) {
        this.component = MoComboBoxComponent.get(field, descriptionHandler, moSet, callback);                
    }

    @Override
    public void visitLongLink(LongLinkField field) {
        this.component = MoComboBoxComponent.get(field, descriptionHandler, moSet, callback);                     
    }

    /**
     * Returns null for short and float fields, so callers must check before using the result.
     */
    public FilterComponent getComponent() {
        return component;
    }
}
