/*
 * Copies a field onto another ObjectTypeBuilder by double dispatch: the source field's
 * safeVisitField calls back the visit method for its own type, and that method asks the
 * FieldFactory for the matching asXxx field and keeps it in target. Each static helper creates the
 * factory, runs the visit and returns target, which is still null if no visit method was called.
 * Only the kind of field and, for links, the target type carry over. Nullability, auditing and
 * default value come from a fresh factory's fallbacks, strings get asString's length of 40, and
 * doubles get no format.
 */
package com.brabetor.core.metamodel.builders;

import com.brabetor.core.metamodel.Field;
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

public class FactoryTypeFieldVisitor implements FieldVisitor {
    private Field target;
    private final FieldFactory fieldFactory;

    /**
     * Keeps both the source field's name and its column name.
     */
    public static Field initDynamicFieldFrom(ObjectTypeBuilder builder, Field field) {
        FieldFactory f = FieldFactory.init(builder, field.getName(), field.getColumnName());
        FactoryTypeFieldVisitor visitor = new FactoryTypeFieldVisitor(f);
        field.safeVisitField(visitor);
        return visitor.target;
    }

    /**
     * Passes only the given name, which FieldFactory.init then uses as both field name and column
     * name.
     */
    public static Field initDynamicFieldFrom(ObjectTypeBuilder builder, String name, Field field) {
        FieldFactory f = FieldFactory.init(builder, name);
        FactoryTypeFieldVisitor visitor = new FactoryTypeFieldVisitor(f);
        field.safeVisitField(visitor);
        return visitor.target;
    }

    /**
     * The factory is tied to one builder and one name; each visit call adds a new attribute to
     * that builder.
     */
    public FactoryTypeFieldVisitor(FieldFactory fieldFactory) {
        this.fieldFactory = fieldFactory;
    }

    /**
     * asDate is used for every date field, so the date-time, month and creation or modification
     * variants of FieldFactory are not reproduced.
     */
    @Override
    public void visitDate(DateField field) {
        this.target = fieldFactory.asDate();
    }

    @Override
    public void visitBoolean(BooleanField field) {
        this.target = fieldFactory.asBoolean();
    }

    @Override
    public void visitInteger(IntegerField field) {
        this.target = fieldFactory.asInteger();
    }

    @Override
    public void visitShort(ShortField field) {
        this.target = fieldFactory.asShort();
    }

    /**
     * asString() fixes the maximum length at 40, whatever the source's length was.
     */
    @Override
    public void visitString(StringField field) {
        this.target = fieldFactory.asString();
    }

    @Override
    public void visitFloat(FloatField field) {
        this.target = fieldFactory.asFloat();
    }

    @Override
    public void visitDouble(DoubleField field) {
        this.target = fieldFactory.asDouble();
    }

    /**
     * Goes through asLink(ObjectType), which asks the checker for a new foreign-key name instead
     * of reusing the source's one.
     */
    @Override
    public void visitLink(LinkField field) {
        this.target = fieldFactory.asLink(field.getTargetType());
    }

    @Override
    public void visitLong(LongField field) {
        this.target = fieldFactory.asLong();
    }

    /**
     * Same as visitLink but through asLongLink(ObjectType).
     */
    @Override
    public void visitLongLink(LongLinkField field) {
        this.target = fieldFactory.asLongLink(field.getTargetType());
    }

}
