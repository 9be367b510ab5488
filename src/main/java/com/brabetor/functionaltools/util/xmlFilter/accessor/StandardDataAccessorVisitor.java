/*
 * Builds, through the FieldVisitor callbacks, the XmlDataAccessor that matches a metamodel field's
 * type; the caller then fetches it with getAccessor. Each visit replaces the held accessor, so the
 * result reflects only the last field visited, and it is null before any visit. When
 * constantOperand is true, the accessor is typed to the field. Otherwise a string accessor with no
 * field is built, so the operand is handled as text. Short, float, long and long-link fields throw
 * InvalidCodeException.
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

public class StandardDataAccessorVisitor implements FieldVisitor {
	
	/**
	 * Set by each successful visit; raw type because its value type depends on which field was
	 * visited.
	 */
	private XmlDataAccessor accessor;

	/**
	 * True makes visits build a typed accessor, false makes them build a fieldless string
	 * accessor; not final because constructors set it in different ways.
	 */
	private boolean constantOperand;
	private final EntityMoProvider entityMoProvider;
	private final EntityTypeProvider entityTypeProvider;
	/**
	 * Passed to every accessor built, where it steers the benchmark branches in
	 * AbstractStandardCharacDataAccessor.
	 */
	private final boolean isBenchmarkFromPtfCharac;
	
	/**
	 * Always treats the operand as constant.
	 */
	public StandardDataAccessorVisitor(final EntityMoProvider entityMoProvider, final EntityTypeProvider entityTypeProvider, final boolean isBenchmarkFromPtfCharac) {
		this.entityMoProvider = entityMoProvider;
		this.entityTypeProvider = entityTypeProvider;
		this.isBenchmarkFromPtfCharac = isBenchmarkFromPtfCharac;
		this.constantOperand = true;
	}

	/**
	 * Constant operand, with the benchmark flag false.
	 */
	public StandardDataAccessorVisitor(final EntityMoProvider entityMoProvider, final EntityTypeProvider entityTypeProvider) {
		this(entityMoProvider, entityTypeProvider, false);
	}

	
	/**
	 * Lets the caller choose constantOperand; the benchmark flag is fixed to false.
	 */
	public StandardDataAccessorVisitor(final boolean constantOperand, final EntityMoProvider entityMoProvider, final EntityTypeProvider entityTypeProvider) {
		this.constantOperand = constantOperand;
		this.entityMoProvider = entityMoProvider;
		this.entityTypeProvider = entityTypeProvider;
		this.isBenchmarkFromPtfCharac = false;
	}
	

	@Override
	public void visitDate(final DateField field) throws Exception {
		if (constantOperand) {
			accessor = new StandardCharacDataDateAccessor(field, entityMoProvider, entityTypeProvider, isBenchmarkFromPtfCharac);
		} else {
			// The string accessor gets a null field, so the DateField is not kept for a
			// non-constant operand.
			accessor = new StandardCharacDataStringAccessor(null, entityMoProvider, entityTypeProvider, isBenchmarkFromPtfCharac);
		}
	}

	@Override
	public void visitBoolean(final BooleanField field) throws Exception {
		if(constantOperand) {
			accessor = new StandardCharacDataBooleanAccessor(field, entityMoProvider, entityTypeProvider, isBenchmarkFromPtfCharac);
		} else {
			accessor = new StandardCharacDataStringAccessor(null, entityMoProvider, entityTypeProvider, isBenchmarkFromPtfCharac);
		}
	}

	@Override
	public void visitInteger(final IntegerField field) throws Exception {
		if(constantOperand) {
			accessor = new StandardCharacDataIntegerAccessor(field, entityMoProvider, entityTypeProvider, isBenchmarkFromPtfCharac);
		} else {
			accessor = new StandardCharacDataStringAccessor(null, entityMoProvider, entityTypeProvider, isBenchmarkFromPtfCharac);
		}
	}


	@Override
	public void visitShort(final ShortField field) throws Exception {
		throw new InvalidCodeException("No ShortField should be supported anymore");
	}

	@Override
	public void visitString(final StringField field) throws Exception {
		// String fields get a string accessor regardless of constantOperand.
		accessor = new StandardCharacDataStringAccessor(field, entityMoProvider, entityTypeProvider, isBenchmarkFromPtfCharac);
	}

	@Override
	public void visitFloat(final FloatField field) throws Exception {
		throw new InvalidCodeException("No FloatField should be supported anymore");
	}

	@Override
	public void visitDouble(final DoubleField field) throws Exception {
		if(constantOperand) {
			accessor = new StandardCharacDataDoubleAccessor(field, entityMoProvider, entityTypeProvider, isBenchmarkFromPtfCharac);
		} else {
			accessor = new StandardCharacDataStringAccessor(null, entityMoProvider, entityTypeProvider, isBenchmarkFromPtfCharac);
		}
	}

	@Override
	public void visitLink(final LinkField field) throws Exception {
		// Link fields are read through the integer accessor, which accepts any Field.
		if(constantOperand) {
			accessor = new StandardCharacDataIntegerAccessor(field, entityMoProvider, entityTypeProvider, isBenchmarkFromPtfCharac);
		} else {
			accessor = new StandardCharacDataStringAccessor(null, entityMoProvider, entityTypeProvider, isBenchmarkFromPtfCharac);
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
	 * Returns the accessor from the latest successful visit, or null if none has built one; a
	 * visit that throws leaves the previous value in place.
	 */
	public XmlDataAccessor getAccessor() {
        return accessor;
    }

}
