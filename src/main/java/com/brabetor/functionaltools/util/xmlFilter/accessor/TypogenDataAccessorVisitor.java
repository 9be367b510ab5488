/*
 * Builds the XmlDataAccessor for a typogen characteristic from the field it is stored in, much
 * like StandardDataAccessorVisitor. Here, though, every accessor is wired to EntityMoProvider.NULL
 * and has no EntityTypeProvider. The accessors built can name, stringify and parse values, and any
 * call that reaches the NULL provider throws InvalidCodeException. Integer fields become boolean
 * accessors when typogenCharacId is the boolean characteristic id. Link fields become a
 * UserDefinedCharacDataIntegerAccessor keyed by typogenTypeId. getAccessor returns whatever the
 * last visit built.
 */
package com.brabetor.functionaltools.util.xmlFilter.accessor;

import com.brabetor.core.exception.InvalidCodeException;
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
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;

public class TypogenDataAccessorVisitor implements FieldVisitor {

	/**
	 * Used only in the link case, as the id the integer accessor fetches and names itself by.
	 */
	private final Integer typogenTypeId;
    /**
     * Compared against the boolean characteristic id in visitInteger; not stored in any accessor.
     */
    private final Integer typogenCharacId;
    /**
     * Final here, unlike in StandardDataAccessorVisitor, so it is fixed at construction.
     */
    private final boolean constantOperand;
    private XmlDataAccessor accessor;


    public TypogenDataAccessorVisitor(final Integer typogenTypeId, final Integer typogenCharacId, final boolean constantOperand) {
        this.typogenTypeId = typogenTypeId;
        this.typogenCharacId = typogenCharacId;
        this.constantOperand = constantOperand;
    }

    @Override
    public void visitDate(final DateField field) throws Exception {
        if (constantOperand) {
            // The benchmark flag is always false for typogen accessors.
            accessor = new StandardCharacDataDateAccessor(field, EntityMoProvider.NULL, null, false);
        } else {
            accessor = new StandardCharacDataStringAccessor(null, EntityMoProvider.NULL, null, false);
        }
    }

    @Override
    public void visitBoolean(final BooleanField field) throws Exception {
        throw new InvalidCodeException("No BooleanField should be supported anymore");
    }

    @Override
    public void visitInteger(final IntegerField field) throws Exception {
        // boolean typogen characteristics are held in integer fields
        if (IntegerUtils.equals(typogenCharacId, TTypogenCharacteristicType.TypogenCharacteristic.MO_BOOLEAN.getId())) {
            // This check runs before constantOperand, so a boolean characteristic gets the boolean
            // accessor even when constantOperand is false, e.g. a typogenCharacId equal to the
            // MO_BOOLEAN id.
            accessor = new UserDefinedCharacDataBooleanAccessor(field, EntityMoProvider.NULL, null);
        } else {
            if (constantOperand) {
                accessor = new StandardCharacDataIntegerAccessor(field, EntityMoProvider.NULL, null, false);
            } else {
                accessor = new StandardCharacDataStringAccessor(null, EntityMoProvider.NULL, null, false);
            }
        }
    }

    @Override
    public void visitShort(final ShortField field) throws Exception {
        throw new InvalidCodeException("No ShortField should be supported anymore");
    }

    @Override
    public void visitString(final StringField field) throws Exception {
        // As in the standard visitor, string fields ignore constantOperand.
        accessor = new StandardCharacDataStringAccessor(field, EntityMoProvider.NULL, null, false);
    }


    @Override
    public void visitFloat(final FloatField field) throws Exception {
        throw new InvalidCodeException("No FloatField should be supported anymore");
    }

    @Override
    public void visitDouble(final DoubleField field) throws Exception {
        if (constantOperand) {
            accessor = new StandardCharacDataDoubleAccessor(field, EntityMoProvider.NULL, null, false);
        } else {
            accessor = new StandardCharacDataStringAccessor(null, EntityMoProvider.NULL, null, false);
        }
    }

    @Override
    public void visitLink(final LinkField field) throws Exception {
        if (constantOperand) {
            // The LinkField itself is not kept; the accessor identifies its value by typogenTypeId
            // alone.
            accessor = new UserDefinedCharacDataIntegerAccessor(typogenTypeId, EntityMoProvider.NULL);
        } else {
            accessor = new StandardCharacDataStringAccessor(null, EntityMoProvider.NULL, null, false);
        }
    }

    @Override
    public void visitLong(final LongField field) throws Exception {
        throw new InvalidCodeException("No LongField should be supported anymore");
    }

    @Override
    public void visitLongLink(final LongLinkField field) throws Exception {
        throw new InvalidCodeException("No LongLinkField should be supported anymore");
    }


	/**
	 * Null until a visit builds an accessor.
	 */
	public XmlDataAccessor getAccessor() {
        return accessor;
    }

}
