/*
 * Links a portfolio DoubleField to its benchmark DoubleField by storing the benchmark as
 * additional data on the portfolio field under a private key, and reads that link back. When a
 * field is backed by a table accessor that reads from another field, register also passes the link
 * down to those underlying fields, found by visiting the accessor with DistantFieldProvider. clear
 * removes the stored link from a field and from its immediate underlying field.
 */
package com.brabetor.metamodel.results;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.tables.DynamicAccessor;
import com.brabetor.core.mo.utils.tables.JoinedMultipleKeyAccessor;
import com.brabetor.core.mo.utils.tables.JoinedSimpleKeyAccessor;
import com.brabetor.core.mo.utils.tables.OperatorAccessor;
import com.brabetor.core.mo.utils.tables.ProviderBasedAccessor;
import com.brabetor.core.mo.utils.tables.SimpleAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkDefaultNameAccessor;

public class LinkPortfolioBenchmark {
	/**
	 * Private, so within this class the link is written only by register and clear and read only
	 * by getLinkedBmkField.
	 */
	private static final KeyInfo<DoubleField> LINK_PTF_BMK_KEY = TypeKeyInfoGenerator.createKey();

	public static void register(final DoubleField portfField, final DoubleField benchmarkField) {
		// The direct link is stored before any accessor is visited, so it stays in place even if
		// the visit below throws InvalidCodeException for a link accessor.
		portfField.registerAdditionalData(LINK_PTF_BMK_KEY, benchmarkField);
		final Field distantPtfField = getDistantField(portfField);
		final Field distantBmkField = getDistantField(benchmarkField);
		// Recurses down each chain of accessors: when the underlying portfolio and benchmark
		// fields are both DoubleFields they receive the same link, and so on until either side has
		// no underlying field.
		if (distantPtfField != null && distantBmkField != null && distantBmkField instanceof DoubleField && distantPtfField instanceof DoubleField) {
			register(((DoubleField) distantPtfField), (DoubleField) distantBmkField);
		}
	}

	public static void clear(final DoubleField portfField) {
		portfField.registerAdditionalData(LINK_PTF_BMK_KEY, null);
		final Field distantPtfField = getDistantField(portfField);
		if (distantPtfField != null) {
			// Clears only the immediate underlying field; unlike register, this does not recurse
			// further down the chain.
			distantPtfField.registerAdditionalData(LINK_PTF_BMK_KEY, null);
		}
	}

	private static Field getDistantField(final DoubleField doubleField) {
		final TableModels.Accessor accessor = TableModels.getAccessor(doubleField);
		if (accessor == null) {
			return null;
		}
		// A fresh visitor is created on each call because it carries its result in a mutable
		// field.
		final DistantFieldProvider fieldProvider = new DistantFieldProvider();
		accessor.safeVisit(fieldProvider);
		return fieldProvider.distantField;
	}

	/**
	 * Reads back whatever register or clear last stored on this field under the private key.
	 */
	@SuppressWarnings("unchecked")
	public static DoubleField getLinkedBmkField(final DoubleField portfField) {
		return LINK_PTF_BMK_KEY.getAdditionalData(portfField);
	}

	/**
	 * Records the field an accessor reads from: the distant field of a simple accessor or the
	 * displayed field of a joined accessor. Operator, provider-based and dynamic accessors leave
	 * it null, which stops recursion in register. Link accessors throw, because only
	 * DoubleField-to-DoubleField links are supported.
	 */
	private static class DistantFieldProvider implements TableModels.AccessorVisitor {

		private Field distantField;

		@Override
		public void acceptSimple(final SimpleAccessor simpleAccessor) {
			distantField = simpleAccessor.getDistantField();
		}

		@Override
		public void acceptSimpleLinkWithDefaultStringifier(final SimpleLinkDefaultNameAccessor simpleAccessor) {
			throw new InvalidCodeException("Link between DoubleFields only");
		}

		@Override
		public void acceptSimpleLink(final SimpleLinkAccessor simpleLinkAccessor) {
			throw new InvalidCodeException("Link between DoubleFields only");
		}

		@Override
		public void acceptJoinedSimpleKey(final JoinedSimpleKeyAccessor joinedSimpleKeyAccessor) {
			distantField = joinedSimpleKeyAccessor.getDisplayedField();
		}

		@Override
		public void acceptJoinedMultipleKey(final JoinedMultipleKeyAccessor multipleKeyAccessor) {
			distantField = multipleKeyAccessor.getDisplayedField();
		}

		@Override
		public void acceptOperator(final OperatorAccessor operatorAccessor) {
		}

		@Override
		public void acceptProviderBasedAccessor(final ProviderBasedAccessor providerBasedAccessor) {
		}

		@Override
		public void acceptDynamic(final DynamicAccessor dynamicAccessor) {
		}
	}

}
