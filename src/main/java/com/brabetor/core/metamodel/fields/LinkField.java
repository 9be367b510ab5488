/*
 * Describes an attribute that stores the integer id of an object of another type. It records the
 * target type and a soft-link flag, dispatches to the link branch of either visitor, and reads its
 * value from SQL as an Integer. It resolves the referenced object in a MoSet by building a
 * single-valued key from the stored id.
 */
package com.brabetor.core.metamodel.fields;

import com.brabetor.core.metamodel.DataTypeVisitor;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.datatypes.LinkType;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.accessors.LowLevelSupplier;
import com.brabetor.core.sql.internal.SqlMoStream;

public class LinkField extends AbstractField<Integer> implements LinkType {

    private final ObjectType targetType;


    private final boolean isSoftLink;

    /**
     * Static typed key created by TypeKeyInfoGenerator for attaching a MoFilter, so one key serves
     * every LinkField instance.
     */
    public static final KeyInfo<MoFilter> FILTER_KEY = TypeKeyInfoGenerator.createKey();

    public LinkField(ObjectType objectType, String attrName, String columnName, ObjectType targetType, boolean isNullAllowed, boolean auditable, Integer defaultValue, boolean isSoftLink, int
            attrCount) {
        super(objectType, attrName, columnName, Integer.class, isNullAllowed, auditable, defaultValue, attrCount);
        this.targetType = targetType;
        this.isSoftLink = isSoftLink;
    }


    @Override
    public void visit(DataTypeVisitor typeVisitor) throws Exception {
        typeVisitor.visitLink(this);
    }

    @Override
    public void visitField(FieldVisitor visitor) throws Exception {
        visitor.visitLink(this);
    }

    @Override
    public ObjectType getTargetType() {
        return targetType;
    }

    @Override
    public boolean isSoftLink() {
        return isSoftLink;
    }

    @Override
    public ManagedObject findTargetMo(MoSet moSet, ManagedObject mo) {
        // The key is built on the target type from this field's value in mo, so the lookup goes
        // through the target's id field, the same field getTargetField reports.
        return moSet.findMo(KeyBuilder.createSingle(targetType, mo.get(this)));
    }

    @Override
    public Field getTargetField() {
        return targetType.getIdField();
    }

    @Override
    public LowLevelSupplier<Integer> getSqlLowLevelSupplier() {
        return SqlMoStream::getInteger;
    }
}
