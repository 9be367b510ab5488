/*
 * Base FieldVisitor whose ten callbacks all do nothing, so a subclass overrides only the field
 * kinds it handles and skips the rest. Being abstract, it is used only through a subclass.
 */
package com.brabetor.core.metamodel;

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

public abstract class EmptyFieldVisitor implements FieldVisitor {

    /**
     * Each no-op still declares Exception, so an overriding method may throw checked exceptions.
     */
    @Override
    public void visitDate(final DateField field) throws Exception {
        
    }

    @Override
    public void visitBoolean(BooleanField field) throws Exception {

    }

    @Override
    public void visitInteger(IntegerField field) throws Exception {

    }

    @Override
    public void visitShort(ShortField field) throws Exception {

    }

    @Override
    public void visitString(StringField field) throws Exception {

    }

    @Override
    public void visitFloat(FloatField field) throws Exception {

    }

    @Override
    public void visitDouble(DoubleField field) throws Exception {

    }

    /**
     * Link fields are skipped too, so a visitor that follows references must override this one.
     */
    @Override
    public void visitLink(LinkField field) throws Exception {

    }

    @Override
    public void visitLong(LongField field) throws Exception {

    }

    @Override
    public void visitLongLink(LongLinkField field) throws Exception {

    }

}
