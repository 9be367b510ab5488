/*
 * Pairs the missing quote method typology (interpolation, copy and skip, with ids 1 to 3) with a
 * small visitor hierarchy. getMethod turns a stored id into a new method object. Calling visit on
 * that object dispatches to the visitor overload for its concrete class, so a caller can handle
 * each method without testing ids.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TMissingQuoteMethodType {

	/**
	 * Missing quote method
	 */
	public interface MissingQuoteMethod {
		/**
		 * Double dispatch: each implementation passes itself, and Java picks the
		 * MissingQuoteMethodVisitor overload from the static type of this.
		 */
		void visit(MissingQuoteMethodVisitor visitor);

		int getId();
	}

	/**
	 * Visitor of missing quote methods
	 */
	public interface MissingQuoteMethodVisitor {

		void visit(InterpolationMethod method);

		void visit(CopyMethod copyMethod);

		void visit(SkipMethod skipMethod);
	}

	/**
	 * Interpolation method
	 */
	public static class InterpolationMethod implements MissingQuoteMethod {

		@Override
		public void visit(MissingQuoteMethodVisitor visitor) {
			visitor.visit(this);
		}

		@Override
		public int getId() {
			// Hard-coded and equal to INTERPOLATION; the two must change together, as must the 2
			// and 3 returned by CopyMethod and SkipMethod.
			return 1;
		}
	}

	/**
	 * Copy method
	 */
	public static class CopyMethod implements MissingQuoteMethod {

		@Override
		public void visit(MissingQuoteMethodVisitor visitor) {
			visitor.visit(this);
		}

		@Override
		public int getId() {
			return 2;
		}
	}

	/**
	 * Skip method
	 */
	public static class SkipMethod implements MissingQuoteMethod {

		@Override
		public void visit(MissingQuoteMethodVisitor visitor) {
			visitor.visit(this);
		}

		@Override
		public int getId() {
			return 3;
		}
	}

	/**
	 * Returns a new object on every call; any id other than 1, 2 or 3 falls back to SkipMethod,
	 * the same result as SKIP.
	 */
	public static MissingQuoteMethod getMethod(final Integer methodId) {
		switch (methodId) {
		case INTERPOLATION:
			return new InterpolationMethod();
		case COPY:
			return new CopyMethod();
		case SKIP:
			return new SkipMethod();
		default:
			return new SkipMethod();
		}
	}

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder(
			"TMissingQuoteMethod", 40);

	/** TMissingQuoteMethod type */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/** Internal id */
	public static final IntegerField ID = builder.getIdField();

	/** External code */
	public static final StringField EXT_CODE = builder.getExtCodeField();

	/** Interpolation method id */
	public static final int INTERPOLATION = 1;
	/** Copy method id */
	public static final int COPY = 2;
	/** Skip method id */
	public static final int SKIP = 3;

	/** TMissingQuoteMethod SKIP */
	public static final MoTInternalTypology MO_SKIP = new MoTInternalTypology(builder, SKIP,
			"skip");
	/** TMissingQuoteMethod INTERPOLATION */
	public static final MoTInternalTypology MO_INTERPOLATION = new MoTInternalTypology(builder,
			INTERPOLATION, "interpolation");
	/** TMissingQuoteMethod COPY */
	public static final MoTInternalTypology MO_COPY = new MoTInternalTypology(builder,
			COPY, "copy");
}
