/*
 * Column accessor for a link with no chosen display field: it keeps only the LinkField. Visitors
 * are routed to acceptSimpleLinkWithDefaultStringifier, which decides how the link is rendered. It
 * has no sorting and no operation, yet it reports itself editable, unlike SimpleLinkAccessor.
 */
package com.brabetor.core.mo.utils.tables;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.operators.Operation;
import com.brabetor.core.mo.utils.operators.Ops;

public class SimpleLinkDefaultNameAccessor implements TableModels.Accessor {

    private final Field modelField;
    private final LinkField distantField;

    public SimpleLinkDefaultNameAccessor(Field modelField, LinkField distantField) {
        this.modelField = modelField;
        this.distantField = distantField;
    }

    public LinkField getDistantField() {
        return distantField;
    }

    @Override
    public Field getModelField() {
        return modelField;
    }

    @Override
    public void safeVisit(TableModels.AccessorVisitor visitor) {
        visitor.acceptSimpleLinkWithDefaultStringifier(this);
    }

    @Override
    public Field getSortingField() {
        //no sorting
        return null;
    }

    @Override
    public Operation getOperation() {
        return Ops.NULL;
    }

    @Override
    public boolean isEditable() {
        return true;
    }
}
