/*
 * Chooses how a table column is sorted: given a column accessor, a visitor inspects the kind of
 * accessor and, for simple and simple-link accessors, the kind of field they display, then yields
 * a MoComparableProvider. Joined and dynamic accessors get a dedicated provider that looks up the
 * value itself. Boolean, date and numeric fields are handed to the description handler. Every
 * other case falls back to a provider built from the stringifier. Each provider returns, for a row
 * object, a MoComparable whose comparator resolves and compares the values shown in the column.
 */
package com.brabetor.core.mo.utils.tables.comparators;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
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
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoComparable;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.tables.DynamicAccessor;
import com.brabetor.core.mo.utils.tables.JoinedMultipleKeyAccessor;
import com.brabetor.core.mo.utils.tables.JoinedSimpleKeyAccessor;
import com.brabetor.core.mo.utils.tables.OperatorAccessor;
import com.brabetor.core.mo.utils.tables.ProviderBasedAccessor;
import com.brabetor.core.mo.utils.tables.SimpleAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkDefaultNameAccessor;
import com.brabetor.core.util.Utils;

@SuppressWarnings("unchecked,rawtypes")
public class TableModelComparables {

	/**
	 * A fresh visitor is created on each call because it collects its result in its own fields,
	 * and the visit must finish before createComparableProvider reads them.
	 */
	public static MoComparableProvider getComparableProvider(TableModels.Accessor accessor, final MoDescriptionHandler i18n,
			MoStringifier stringifier) {
		ComparableProviderVisitor visitor = new ComparableProviderVisitor();
		accessor.safeVisit(visitor);
		return visitor.createComparableProvider(stringifier, i18n);
	}

	/**
	 * Stores result in <i>moComparableProvider</i>. The result can be <i>null</i>
	 */
	private static class ComparableProviderVisitor implements TableModels.AccessorVisitor, FieldVisitor {

		/**
		 * Both start null. Only the field callbacks set field, and only the joined and dynamic
		 * accessor callbacks set moComparableProvider.
		 */
		private Field field = null;
		private MoComparableProvider moComparableProvider = null;

		/**
		 * Precedence is the accessor-specific provider, then the field-based provider, then the
		 * stringifier-based provider. For example, a simple accessor over a StringField sets
		 * neither, so that column is sorted through the stringifier.
		 */
		MoComparableProvider createComparableProvider(MoStringifier stringifier, MoDescriptionHandler i18n) {
			if (moComparableProvider != null) {
				return moComparableProvider;
			} else if (field != null) {
				return i18n.getComparableProvider(field);
			} else {
				return i18n.getComparableProvider(stringifier);
			}
		}

		@Override
		public void acceptSimple(SimpleAccessor simpleAccessor) {
			// The distant field's own visit method decides whether field is recorded.
			Field distantField = simpleAccessor.getDistantField();
			distantField.safeVisitField(this);
		}

		/**
		 * Left empty, like the operator and provider-based callbacks, so these columns end up on
		 * the stringifier fallback.
		 */
		@Override
		public void acceptSimpleLinkWithDefaultStringifier(
				SimpleLinkDefaultNameAccessor simpleAccessor) {

		}

		@Override
		public void acceptSimpleLink(SimpleLinkAccessor simpleLinkAccessor) {
			Field displayedField = simpleLinkAccessor.getDisplayedField();
			displayedField.safeVisitField(this);
		}

		@Override
		public void acceptJoinedSimpleKey(JoinedSimpleKeyAccessor joinedSimpleKeyAccessor) {
			moComparableProvider = new MoSimpleJoinedComparableProvider(joinedSimpleKeyAccessor);
		}

		@Override
		public void acceptJoinedMultipleKey(JoinedMultipleKeyAccessor multipleKeyAccessor) {
			moComparableProvider = new MoMultipleJoinedComparableProvider(multipleKeyAccessor);
		}

		@Override
		public void acceptOperator(OperatorAccessor operatorAccessor) {

		}

		@Override
		public void acceptProviderBasedAccessor(ProviderBasedAccessor providerBasedAccessor) {

		}

		@Override
		public void acceptDynamic(DynamicAccessor dynamicAccessor) {
			moComparableProvider = new MoDistantComparableProvider(dynamicAccessor);
		}

		@Override
		public void visitBoolean(BooleanField booleanField) throws Exception {
			field = booleanField;
		}

		@Override
		public void visitDate(DateField dateField) throws Exception {
			field = dateField;
		}

		@Override
		public void visitDouble(DoubleField doubleField) throws Exception {
			field = doubleField;
		}

		@Override
		public void visitFloat(FloatField floatField) throws Exception {
			field = floatField;
		}

		@Override
		public void visitInteger(IntegerField integerField) throws Exception {
			field = integerField;
		}

		/**
		 * Link, long link and string fields do not record the field, which also sends them to the
		 * stringifier fallback.
		 */
		@Override
		public void visitLink(LinkField linkField) throws Exception {

		}

		@Override
		public void visitLong(LongField longField) throws Exception {
			field = longField;
		}

		@Override
		public void visitLongLink(LongLinkField longLinkField) throws Exception {

		}

		@Override
		public void visitShort(ShortField shortField) throws Exception {
			field = shortField;
		}

		@Override
		public void visitString(StringField stringField) throws Exception {

		}

		/**
		 * Compares rows by the value the dynamic accessor computes for each of them within the
		 * moSet captured when get is called.
		 */
		private static class MoDistantComparableProvider implements MoComparableProvider {

			private final DynamicAccessor dynamicAccessor;

			MoDistantComparableProvider(DynamicAccessor dynamicAccessor) {
				this.dynamicAccessor = dynamicAccessor;
			}

			@Override
			public Comparable get(ManagedObject mo, final ReadOnlyMoSet moSet, MoDescriptionHandler i18n) {
				// Both values are recomputed on every comparison. The casts throw
				// ClassCastException if the accessor returns a value that is not Comparable.
				return new MoComparable(mo, new MoComparator((mo1, mo2) -> {
					Object value1 = dynamicAccessor.getValue(mo1, moSet);
					Object value2 = dynamicAccessor.getValue(mo2, moSet);
					return Utils.compare((Comparable) value1,
							(Comparable) value2);
				}));
			}

		}

	}

	/**
	 * Sorts by a field of the object reached through a single source key field, looked up in the
	 * moSet passed to get.
	 */
	private static class MoSimpleJoinedComparableProvider implements MoComparableProvider {

		private final JoinedSimpleKeyAccessor joinedSimpleKeyAccessor;

		private MoSimpleJoinedComparableProvider(JoinedSimpleKeyAccessor joinedSimpleKeyAccessor) {
			this.joinedSimpleKeyAccessor = joinedSimpleKeyAccessor;
		}

		@Override
		public Comparable get(ManagedObject mo, ReadOnlyMoSet moSet, MoDescriptionHandler i18n) {
			// Null row objects sort first: (null, x) gives -1, (x, null) gives 1, and two nulls
			// compare equal.
			return new MoComparable(mo, (mo1, mo2) -> {
				if (mo1 == null && mo2 == null) {
					return 0;
				} else if (mo1 == null) {
					return -1;
				} else if (mo2 == null) {
					return 1;
				}
				// The target is found by the value of sourceKeyField among objects of the distant
				// key field's type. A row with no match sorts before a row with one.
				ObjectType objectType = joinedSimpleKeyAccessor.getDistantKeyField().getObjectType();
				Field sourceKeyField = joinedSimpleKeyAccessor.getSourceKeyField();
				ManagedObject distantMo1 = MoLinkUtils.findTargetMo(mo1, sourceKeyField, objectType, moSet);
				ManagedObject distantMo2 = MoLinkUtils.findTargetMo(mo2, sourceKeyField, objectType, moSet);
				if (distantMo1 == null && distantMo2 == null) {
					return 0;
				} else if (distantMo1 == null) {
					return -1;
				} else if (distantMo2 == null) {
					return 1;
				}
				// The displayed field is read from each target only after both targets are known
				// to exist.
				Field displayedField = joinedSimpleKeyAccessor.getDisplayedField();
				Object value1 = distantMo1.get(displayedField);
				Object value2 = distantMo2.get(displayedField);
				return Utils.compare((Comparable) value1,
						(Comparable) value2);
			});
		}
	}

	/**
	 * Same ordering as the single-key provider, but the distant object is found through a
	 * composite key that the accessor computes from the row.
	 */
	private static class MoMultipleJoinedComparableProvider implements MoComparableProvider {

		private final JoinedMultipleKeyAccessor multipleKeyAccessor;

		private MoMultipleJoinedComparableProvider(JoinedMultipleKeyAccessor multipleKeyAccessor) {
			this.multipleKeyAccessor = multipleKeyAccessor;
		}

		@Override
		public Comparable get(ManagedObject mo, ReadOnlyMoSet moSet, MoDescriptionHandler i18n) {
			return new MoComparable(mo, (mo1, mo2) -> {
				if (mo1 == null && mo2 == null) {
					return 0;
				} else if (mo1 == null) {
					return -1;
				} else if (mo2 == null) {
					return 1;
				}
				// Both keys are rebuilt and looked up on every comparator call; nothing is cached
				// per row.
				com.brabetor.core.mo.Key distantKey1 = multipleKeyAccessor.getDistantKey(mo1);
				ManagedObject distantMo1 = moSet.findMo(distantKey1);
				com.brabetor.core.mo.Key distantKey2 = multipleKeyAccessor.getDistantKey(mo2);
				ManagedObject distantMo2 = moSet.findMo(distantKey2);
				// Rows whose key finds no object sort before rows that find one, and two misses
				// compare equal.
				if (distantMo1 == null && distantMo2 == null) {
					return 0;
				} else if (distantMo1 == null) {
					return -1;
				} else if (distantMo2 == null) {
					return 1;
				}
				Field displayedField = multipleKeyAccessor.getDisplayedField();
				Object value1 = distantMo1.get(displayedField);
				Object value2 = distantMo2.get(displayedField);
				return Utils.compare((Comparable) value1,
						(Comparable) value2);
			});
		}
	}
}
