/*
 * Column accessor describing a link: distantField is the LinkField followed from the row, and
 * displayedField is the string field to display. It only carries these fields for visitors, and it
 * offers no sorting and no operation and is read-only. The distant-field visitor reports the link
 * field, not the displayed one.
 */
package com.brabetor.core.mo.utils.tables;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.operators.Operation;
import com.brabetor.core.mo.utils.operators.Ops;

public class SimpleLinkAccessor implements TableModels.Accessor {

    private final StringField modelField;
    private final LinkField distantField;
    private final StringField displayedField;

    public SimpleLinkAccessor(StringField modelField, LinkField distantField, StringField displayedField) {
        this.modelField = modelField;
        this.distantField = distantField;
        this.displayedField = displayedField;
    }

    public LinkField getDistantField() {
        return distantField;
    }

    public StringField getDisplayedField() {
        return displayedField;
    }

    @Override
    public Field getModelField() {
        return modelField;
    }

    @Override
    public void safeVisit(TableModels.AccessorVisitor visitor) {
        visitor.acceptSimpleLink(this);
    }

    @Override
    public Field getSortingField() {
        return null;
    }

    @Override
    public Operation getOperation() {
        return Ops.NULL;
    }

    @Override
    public boolean isEditable() {
        return false;
    }
}
