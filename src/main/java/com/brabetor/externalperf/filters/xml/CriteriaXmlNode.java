/*
 * Turns the attributes of one XML criteria element into one filter and appends it to a
 * caller-owned list whose filters are combined with AND. The constructor chooses a branch from the
 * objectType attribute: typogen characteristics, benchmark or composite-index references,
 * portfolio composition, or a plain field looked up in the types repository. buildFilter reads the
 * first comparison attribute it finds (equals, notEquals, lesser and so on) and converts its text
 * to the field's Java type through DestringifierFieldVisitor. For portfolio fields that
 * GipsHistoricalDefinition reports as unlimited or versioned, addHistoricalFilter wraps the result
 * with a second comparison against a historic characteristic value column. The nested MoFilter
 * classes carry out the comparisons, each with its own handling of null objects and null field
 * values.
 */
package com.brabetor.externalperf.filters.xml;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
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
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.date.KindOfDate;
import com.brabetor.externalperf.filters.xml.XmlFilterParser.AggregatedPortfolioFilter;
import com.brabetor.externalperf.filters.xml.XmlFilterParser.ExpertFilter;
import com.brabetor.externalperf.filters.xml.XmlFilterParser.FieldFilter;
import com.brabetor.externalperf.filters.xml.XmlFilterParser.HistoricCharacFieldFilter;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.benchmark.BenchmarkTypogenType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsHistoricCharacType;
import com.brabetor.metamodel.gips.GipsHistoricalDefinition;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.PortfolioTypogenType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TGipsHistoricCharacTypeType;

import java.util.Date;
import java.util.List;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.utils.XmlUtils;
import org.xml.sax.Attributes;

/**
 * Keeps no state of its own: all work runs in the constructor, and each branch it can take adds
 * one filter to andFilters.
 */
class CriteriaXmlNode extends DefaultXmlNode {
	/**
	 * Must stay a compile-time constant because it is used as a switch case label in the
	 * constructor.
	 */
	private static final String PORTFOLIO_COMPOSITION = "PortfolioComposition";

/**
 * objectType must be present, because switching on a null String throws NullPointerException. The
 * field attribute is read here but is not used by the typogen branch, which reads entityType
 * instead.
 */
CriteriaXmlNode(Attributes xmlAttrs, List<ExpertFilter> andFilters) {
		String fieldName = xmlAttrs.getValue("field");
		String objectTypeName = xmlAttrs.getValue("objectType");
		switch (objectTypeName) {
			case "typogenTmpType":
				handleTypogenFilters(xmlAttrs, andFilters);
				break;
			case "ReferenceBenchmarkType":
				handleBenchmarkReference(xmlAttrs, andFilters, fieldName);
				break;
			case "ReferenceCompositeIndexType":
				handleIndexReference(xmlAttrs, andFilters, fieldName);
				break;
			case PORTFOLIO_COMPOSITION:
				handlePortfolioComposition(xmlAttrs, andFilters, fieldName);
				break;
			default:
				handleSimpleFields(xmlAttrs, andFilters, fieldName, objectTypeName);
				break;
		}
	}

	/**
	 * Plain fields are not tied to a typogen type, so UNDEFINED's id is passed on to
	 * addHistoricalFilter in place of a typogen type id.
	 */
	private void handleSimpleFields(Attributes xmlAttrs, List<ExpertFilter> andFilters, String fieldName, String objectTypeName) {
		ObjectTypesRepository typesRepository = BrabetorTypesRepository.get();

		ObjectType objectType = typesRepository.getObjectType(objectTypeName);
		Field field = objectType.getField(fieldName);
		MoFilter moFilter = buildFilter(xmlAttrs, field);
		FieldFilter fieldFilter = new FieldFilter(moFilter, field);
		ExpertFilter filter = addHistoricalFilter(xmlAttrs, objectType, field, TTypogenTypeType.UNDEFINED.getId(), fieldFilter);
		andFilters.add(filter);
	}

	/**
	 * The FieldFilter carries the field of a reference type built on the spot. The comparison
	 * itself is built against CompositeIndexType's field of the same name, so the attribute text
	 * is parsed and compared by the index field's type. The reference type is rebuilt on every
	 * call.
	 */
	private void handleIndexReference(Attributes xmlAttrs, List<ExpertFilter> andFilters, String fieldName) {
		ObjectType objectType = getReferenceEntityObjectType(CompositeIndexType.INSTANCE, "ReferenceCompositeIndexType");
		Field field = objectType.getField(fieldName);
		MoFilter moFilter = buildFilter(xmlAttrs, CompositeIndexType.INSTANCE.getField(field.getName()));
		ExpertFilter filter = new FieldFilter(moFilter, field);
		andFilters.add(filter);
	}

	/**
	 * Works the same way as handleIndexReference, but uses BenchmarkType as the source of the
	 * reference fields and of the field compared.
	 */
	private void handleBenchmarkReference(Attributes xmlAttrs, List<ExpertFilter> andFilters, String fieldName) {
		ObjectType objectType = getReferenceEntityObjectType(BenchmarkType.INSTANCE, "ReferenceBenchmarkType");
		Field field = objectType.getField(fieldName);
		MoFilter moFilter = buildFilter(xmlAttrs, BenchmarkType.INSTANCE.getField(field.getName()));
		ExpertFilter filter = new FieldFilter(moFilter, field);
		andFilters.add(filter);
	}

	/**
	 * Unlike the other branches, this one adds no FieldFilter and no historical wrapping: the bare
	 * comparison is wrapped in an AggregatedPortfolioFilter.
	 */
	private void handlePortfolioComposition(Attributes xmlAttrs, List<ExpertFilter> andFilters, String fieldName) {
		ObjectType objectType = PortfolioCompositionType.INSTANCE;
		Field field = objectType.getField(fieldName);
		MoFilter moFilter = buildFilter(xmlAttrs, PortfolioCompositionType.INSTANCE.getField(field.getName()));
		AggregatedPortfolioFilter aggregatedPortfolioFilter = new AggregatedPortfolioFilter(moFilter);
		andFilters.add(aggregatedPortfolioFilter);
	}

	/**
	 * The entityType "ReferenceBenchmarkType" is replaced by the benchmark type's own name and
	 * flagged as a reference field. Any other entityType is looked up by name as given.
	 * typogenTypeId becomes -1 when the attribute is absent.
	 */
	private void handleTypogenFilters(Attributes xmlAttrs, List<ExpertFilter> andFilters) {
		String entityTypeName = xmlAttrs.getValue("entityType");
		boolean isReferenceField = false;
		if (entityTypeName.equals("ReferenceBenchmarkType")) {
			entityTypeName = BenchmarkType.INSTANCE.getName();
			isReferenceField = true;
		}
		Integer typogenTypeId = XmlUtils.getIntAttrValue("typogenTypeId", xmlAttrs, -1);

		ObjectTypesRepository typesRepository = BrabetorTypesRepository.get();

		ObjectType objectType = typesRepository.getObjectType(entityTypeName);
		buildUserDefinedFilter(xmlAttrs, typogenTypeId, objectType, andFilters, isReferenceField);
	}

	/**
	 * Filters on the typogen value linked to the entity, rather than on a field of the entity
	 * itself. For every entity except instruments, getTypogenObjectType must return a type here,
	 * because typogenValueId is read from it.
	 */
	private void buildUserDefinedFilter(Attributes xmlAttrs, Integer typogenTypeId, ObjectType entityObjectType, List<ExpertFilter> andFilters, boolean isReferenceField) {
		ObjectType typogenObjectType = getTypogenObjectType(entityObjectType);
		Field typogenValueIdField;
		if (ATTRInstrumentType.INSTANCE.equals(entityObjectType)) {
			// Instruments take their value-id link field from the FieldValue additional data of
			// the instrument typogen type, not from a field named typogenValueId.
			typogenValueIdField = AttrInstrumentTypogenType.INSTANCE.getAdditionalData(TTypogenCharacteristicType.FieldValue.ID).getLinkField();
		}
		else {
			typogenValueIdField = typogenObjectType.getField("typogenValueId");
		}
		// Stays ALL when neither equals nor notEquals is given, so any typogen value, including a
		// missing one, passes.
		MoFilter moFilter = MoFilter.ALL;
		if (hasAttribute(xmlAttrs, "equals")) {
			Integer value = XmlUtils.getIntAttrValue("equals", xmlAttrs, -1);
			// The typogen value object must exist and its value id must match. For example,
			// equals="12" accepts an object whose id is 12, and rejects both an object with id 7
			// and no object at all.
			moFilter = new AndFilter(new AcceptOnlyNonNullManagedObjectsMoFilter(), new MoFieldFilter(typogenValueIdField, value));
		}
		else if (hasAttribute(xmlAttrs, "notEquals")) {
			Integer value = XmlUtils.getIntAttrValue("notEquals", xmlAttrs, -1);
			// The reverse of the equals case: it accepts an entity with no typogen value object,
			// or one whose value id differs from the given one.
			moFilter = new OrFilter(new AcceptNullManagedObjectsMoFilter(), new NotFilter(new MoFieldFilter(typogenValueIdField, value)));
		}
		// The filter is keyed by the typogen type id so that it applies to that one
		// characteristic, and isReferenceField records whether the entity came in as a benchmark
		// reference.
		FieldFilter fieldFilter = new FieldFilter(moFilter, TTypogenTypeType.ID, typogenTypeId, isReferenceField);
		ExpertFilter filter = addHistoricalFilter(xmlAttrs, entityObjectType, typogenValueIdField, typogenTypeId, fieldFilter);
		andFilters.add(filter);
	}

	/**
	 * Wraps the filter only for portfolio fields that are unlimited or versioned. In every other
	 * case it returns the filter unchanged. The wrapper carries the characteristic id, the typogen
	 * type id, a comparison on the historic value column and the original filter.
	 */
	private ExpertFilter addHistoricalFilter(Attributes xmlAttrs, ObjectType entityObjectType, Field field, Integer typogenTypeId, ExpertFilter filter) {
		if (PortfolioType.INSTANCE.equals(entityObjectType) && (GipsHistoricalDefinition.isIllimitedField(field) || GipsHistoricalDefinition.isVersioned(field))) {
			ManagedObject historicalCharacMo = GipsHistoricalDefinition.findHistoricalCharacMo(field);
			Integer characId = historicalCharacMo.get(TGipsHistoricCharacTypeType.ID);
			HistoricCharacFieldVisitor historicCharacFieldVisitor = new HistoricCharacFieldVisitor();
			// Chooses which historic value column (date, int, double or string) matches the type
			// of this field.
			field.safeVisitField(historicCharacFieldVisitor);
			Field historicCharacField = historicCharacFieldVisitor.getHistoricCharacField();
			// The same XML attributes are read again, but now against the historic column. The
			// comparison text is therefore parsed by that column's type, not by the original
			// field's type.
			MoFilter historicFilter = buildFilter(xmlAttrs, historicCharacField);
			return new HistoricCharacFieldFilter(characId, typogenTypeId, historicFilter, filter);
		}
		return filter;
	}

	/**
	 * Composites share the portfolio typogen type. Any entity not listed here gets null.
	 */
	private ObjectType getTypogenObjectType(ObjectType entityObjectType) {
		if (PortfolioType.INSTANCE.equals(entityObjectType)) {
			return PortfolioTypogenType.INSTANCE;
		}
		else if (BenchmarkType.INSTANCE.equals(entityObjectType)) {
			return BenchmarkTypogenType.INSTANCE;
		}
		else if (GipsCompositeType.INSTANCE.equals(entityObjectType)) {
			return PortfolioTypogenType.INSTANCE;
		}
		else if (ATTRInstrumentType.INSTANCE.equals(entityObjectType)) {
			return AttrInstrumentTypogenType.INSTANCE;
		}
		return null;
	}

	/**
	 * The checks run in a fixed order, and only the first attribute that applies is used. For
	 * example, lesser="5" greater="1" yields only the lesser filter. When no attribute applies,
	 * the result is ALL.
	 */
	private MoFilter buildFilter(Attributes xmlAttrs, Field field) {
		// For TPortfConfigLgType fields, equals and notEquals compare TPortfConfigType.ID rather
		// than the field itself, though the value is still parsed by the original field's type.
		// Other attributes on such fields fall through to the generic checks.
		if (field.getObjectType().equals(TPortfConfigLgType.INSTANCE)) {
			if (hasAttribute(xmlAttrs, "equals")) {
				String value = xmlAttrs.getValue("equals");
				return new MoFieldFilter(TPortfConfigType.ID, readValue(field, value));
			}
			else if (hasAttribute(xmlAttrs, "notEquals")) {
				String value = xmlAttrs.getValue("notEquals");
				return new NotFilter(new MoFieldFilter(TPortfConfigType.ID, readValue(field, value)));
			}
		}

		if (hasAttribute(xmlAttrs, "equals")) {
			return getEqualsFilter(xmlAttrs, field);
		}
		if (hasAttribute(xmlAttrs, "notEquals")) {
			return getNotEqualsFilter(xmlAttrs, field);
		}
		if (hasAttribute(xmlAttrs, "lesser")) {
			return getLesserThanFilter(xmlAttrs, field);
		}
		if (hasAttribute(xmlAttrs, "strictlyLesser")) {
			return getStrictlyLesserThanFilter(xmlAttrs, field);
		}
		if (hasAttribute(xmlAttrs, "greater")) {
			return getGreaterThanFilter(xmlAttrs, field);
		}
		if (hasAttribute(xmlAttrs, "strictlyGreater")) {
			return getStrictlyGreaterThanFilter(xmlAttrs, field);
		}
		if (hasAttribute(xmlAttrs, "like")) {
			String value = xmlAttrs.getValue("like");
			// like and notLike take effect only on string fields. On any other field type the
			// check falls through to the attributes that follow, without an error.
			if (field instanceof StringField) {
				return new ContainsMoFilter((StringField) field, value);
			}
		}
		if (hasAttribute(xmlAttrs, "notLike")) {
			String value = xmlAttrs.getValue("notLike");
			if (field instanceof StringField) {
				return new NotContainsMoFilter((StringField) field, value);
			}
		}
		if (hasAttribute(xmlAttrs, "between") && hasAttribute(xmlAttrs, "and")) {
			String minValue = xmlAttrs.getValue("between");
			String maxValue = xmlAttrs.getValue("and");
			// Both bounds are inclusive, because GreaterThanFilter and LesserThanFilter accept
			// equality. A bound that fails to parse becomes null and then matches only null field
			// values, so combined with the other bound it matches nothing.
			if (field instanceof DateField) {
				return new AndFilter(new GreaterThanFilter(field, readValue(field, minValue)), new LesserThanFilter(field, readValue(field, maxValue)));
			}
		}
		if (hasAttribute(xmlAttrs, "dateIs")) {
			String value = xmlAttrs.getValue("dateIs");
			if (field instanceof DateField) {
				// The dateIs text is resolved into a KindOfDate once, when the filter is built,
				// and not on each object tested.
				return new DateIsFilter((DateField) field, value);
			}
		}
		if (hasAttribute(xmlAttrs, "inAggregated")) {
			// Compares for equality in the same way as the equals attribute does.
			return getInAggregatedFilter(xmlAttrs, field);
		}
		// No recognised attribute, or one that does not fit the field type, leaves the criterion
		// unrestricted.
		return MoFilter.ALL;
	}

	private MoFilter getStrictlyGreaterThanFilter(Attributes xmlAttrs, Field field) {
		String value = xmlAttrs.getValue("strictlyGreater");
		return new StrictlyGreaterThanFilter(field, readValue(field, value));
	}

	private MoFilter getGreaterThanFilter(Attributes xmlAttrs, Field field) {
		String value = xmlAttrs.getValue("greater");
		return new GreaterThanFilter(field, readValue(field, value));
	}

	private MoFilter getStrictlyLesserThanFilter(Attributes xmlAttrs, Field field) {
		String value = xmlAttrs.getValue("strictlyLesser");
		return new StrictlyLesserThanFilter(field, readValue(field, value));
	}

	private MoFilter getLesserThanFilter(Attributes xmlAttrs, Field field) {
		String value = xmlAttrs.getValue("lesser");
		return new LesserThanFilter(field, readValue(field, value));
	}

	private MoFilter getNotEqualsFilter(Attributes xmlAttrs, Field field) {
		String value = xmlAttrs.getValue("notEquals");
		return new NotFilter(new EqualFilter(field, readValue(field, value)));
	}

	private MoFilter getEqualsFilter(Attributes xmlAttrs, Field field) {
		String value = xmlAttrs.getValue("equals");
		return new EqualFilter(field, readValue(field, value));
	}

	private MoFilter getInAggregatedFilter(Attributes xmlAttrs, Field field) {
		String value = xmlAttrs.getValue("inAggregated");
		return new EqualFilter(field, readValue(field, value));
	}

	/**
	 * The literal text "null" is turned into a real null. A value that fails to parse is also
	 * turned into null rather than failing, so the comparison filters then match only objects
	 * whose field is null. For example, "abc" on an IntegerField makes Integer.valueOf throw, and
	 * the method returns null.
	 */
	private Comparable readValue(Field field, String value) {
		if ("null".equals(value))
			value = null;
		DestringifierFieldVisitor visitor = new DestringifierFieldVisitor(value);
		try {
			field.visitField(visitor);
			return visitor.getObject();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * An attribute counts as present when XmlUtils returns a value other than the null passed as
	 * its default.
	 */
	private boolean hasAttribute(Attributes xmlAttrs, String attribute) {
		String equals = XmlUtils.getAttrValue(attribute, xmlAttrs, null);
		return (equals != null);
	}

	/**
	 * Builds a new object type under the given reference name. For each field of the entity it
	 * adds the converted reference field as a key, and leaves out any field for which the
	 * convertor returns null.
	 */
	private ObjectType getReferenceEntityObjectType(ObjectType objectType, String referenceObjectTypeName) {
		ObjectTypeBuilder referenceObjectTypeBuilder = new ObjectTypeBuilder(referenceObjectTypeName);
		for (Field entityMoField : objectType.getFields()) {
			FieldFactory fieldFactory = FieldFactory.init(referenceObjectTypeBuilder, entityMoField.getName(), entityMoField.getName());
			Field refEntityField = new ReferenceFieldConvertor(entityMoField, fieldFactory).getField();
			if (refEntityField != null) {
				referenceObjectTypeBuilder.addKey(refEntityField);
			}

		}
		return referenceObjectTypeBuilder.getObjectType();
	}

	/**
	 * Inclusive lower bound: with an expected value of 5, a field value of 5 passes and 4 fails. A
	 * null expected value means "field is null". A null object never passes, and neither does a
	 * null field value when a bound is set.
	 */
	private static class GreaterThanFilter implements MoFilter {
		private final Field field;
		private final Comparable expectedValue;

		private GreaterThanFilter(Field field, Comparable expectedValue) {
			this.field = field;
			this.expectedValue = expectedValue;
		}

		@Override
		public boolean accept(ManagedObject mo) {
			if (mo == null)
				return false;
			if (expectedValue == null) {
				return mo.get(field) == null;
			}
			else if (mo.get(field) == null) {
				return false;
			}
			// The stored value must be Comparable with the parsed value's type, because it is cast
			// and compared directly.
			return ((Comparable) mo.get(field)).compareTo(expectedValue) >= 0;
		}
	}

	/**
	 * Inclusive upper bound. It has the same null rules as GreaterThanFilter, and with an expected
	 * value of 5, a field value of 5 passes and 6 fails.
	 */
	private static class LesserThanFilter implements MoFilter {
		private final Field field;
		private final Comparable expectedValue;

		private LesserThanFilter(Field field, Comparable expectedValue) {
			this.field = field;
			this.expectedValue = expectedValue;
		}

		@Override
		public boolean accept(ManagedObject mo) {
			if (mo == null)
				return false;
			if (expectedValue == null) {
				return mo.get(field) == null;
			}
			else if (mo.get(field) == null) {
				return false;
			}
			return ((Comparable) mo.get(field)).compareTo(expectedValue) <= 0;
		}
	}

	/**
	 * Exclusive lower bound: with an expected value of 5, a field value of 5 fails and 6 passes.
	 * The null handling is the same as in the inclusive filters.
	 */
	private static class StrictlyGreaterThanFilter implements MoFilter {
		private final Field field;
		private final Comparable expectedValue;

		private StrictlyGreaterThanFilter(Field field, Comparable expectedValue) {
			this.field = field;
			this.expectedValue = expectedValue;
		}

		@Override
		public boolean accept(ManagedObject mo) {
			if (mo == null)
				return false;
			if (expectedValue == null) {
				return mo.get(field) == null;
			}
			else if (mo.get(field) == null) {
				return false;
			}
			return ((Comparable) mo.get(field)).compareTo(expectedValue) > 0;
		}
	}

	/**
	 * Exclusive upper bound: with an expected value of 5, a field value of 5 fails and 4 passes.
	 */
	private static class StrictlyLesserThanFilter implements MoFilter {
		private final Field field;
		private final Comparable expectedValue;

		private StrictlyLesserThanFilter(Field field, Comparable expectedValue) {
			this.field = field;
			this.expectedValue = expectedValue;
		}

		@Override
		public boolean accept(ManagedObject mo) {
			if (mo == null)
				return false;
			if (expectedValue == null) {
				return mo.get(field) == null;
			}
			else if (mo.get(field) == null) {
				return false;
			}
			return ((Comparable) mo.get(field)).compareTo(expectedValue) < 0;
		}
	}

	/**
	 * A substring match that ignores case, done by upper-casing both sides. For example, "bond"
	 * matches "Global Bonds". A null object or a null field value never matches.
	 */
	private static class ContainsMoFilter implements MoFilter {
		private final StringField stringField;
		private final String value;

		private ContainsMoFilter(StringField stringField, String value) {
			this.stringField = stringField;
			this.value = value;
		}

		@Override
		public boolean accept(ManagedObject mo) {
			if (mo == null) {
				return false;
			}
			String fieldValue = mo.get(stringField);
			return fieldValue != null && fieldValue.toUpperCase().contains(value.toUpperCase());
		}
	}

	/**
	 * The exact complement of ContainsMoFilter: a null object and a null field value are both
	 * accepted here.
	 */
	private static class NotContainsMoFilter implements MoFilter {
		private final StringField stringField;
		private final String value;

		private NotContainsMoFilter(StringField stringField, String value) {
			this.stringField = stringField;
			this.value = value;
		}

		@Override
		public boolean accept(ManagedObject mo) {
			if (mo == null) {
				return true;
			}
			String fieldValue = mo.get(stringField);
			return fieldValue == null || !fieldValue.toUpperCase().contains(value.toUpperCase());
		}
	}

	/**
	 * Strings are compared ignoring case, with a null expected value matching only a null string.
	 * All other types go through Utils.equals.
	 */
	private static class EqualFilter implements MoFilter {
		private final Field field;
		private final Object value;

		private EqualFilter(Field field, Object value) {
			this.field = field;
			this.value = value;
		}

		@Override
		public boolean accept(ManagedObject mo) {
			if (mo == null) {
				return false;
			}
			if (field instanceof StringField) {
				// The cast relies on a StringField always holding a String value.
				String moValue = (String) mo.get(field);
				if (value == null) {
					return moValue == null;
				}
				if (moValue == null) {
					return false;
				}
				return moValue.equalsIgnoreCase((String) value);
			}
			Object moValue = mo.get(field);
			return Utils.equals(moValue, value);
		}

		@Override
		public String toString() {
			return "EqualFilter{" +
					"field=" + field +
					", value=" + value +
					'}';
		}
	}

	/**
	 * Accepts objects whose date field is set and satisfies the chosen KindOfDate test. A null
	 * date is rejected.
	 */
	private static class DateIsFilter implements MoFilter {
		private final DateField field;
		private final KindOfDate kindOfDate;

		private DateIsFilter(DateField field, String value) {
			this.field = field;
			kindOfDate = KindOfDate.valueOf(value);
		}

		@Override
		public boolean accept(ManagedObject mo) {
			Date date = mo.get(field);
			if (date == null) {
				return false;
			}
			return kindOfDate.testDate(date);
		}
	}

	/**
	 * Used by the typogen equals case, so that an entity with no typogen value object never
	 * matches.
	 */
	private static class AcceptOnlyNonNullManagedObjectsMoFilter implements MoFilter {
		@Override
		public boolean accept(ManagedObject mo) {
			return mo != null;
		}
	}

	/**
	 * Used by the typogen notEquals case, so that an entity with no typogen value object always
	 * matches.
	 */
	private static class AcceptNullManagedObjectsMoFilter implements MoFilter {
		@Override
		public boolean accept(ManagedObject mo) {
			return mo == null;
		}
	}

	/**
	 * Converts the attribute text to a Comparable that matches the visited field's kind, and keeps
	 * null as null for every kind. Short and link fields are parsed to Integer, long links to
	 * Long. Boolean.valueOf yields false for any text other than "true", ignoring case. The result
	 * is read through getObject after the visit.
	 */
	private static class DestringifierFieldVisitor implements FieldVisitor {
		private final String string;
		private Comparable value;

		private DestringifierFieldVisitor(String string) {
			this.string = string;
		}

		@Override
		public void visitDate(DateField field) throws Exception {
			value = string == null ? null : DateUtils.parse(string);
		}

		@Override
		public void visitBoolean(BooleanField field) throws Exception {
			value = string == null ? null : Boolean.valueOf(string);
		}

		@Override
		public void visitInteger(IntegerField field) throws Exception {
			value = string == null ? null : Integer.valueOf(string);
		}

		@Override
		public void visitShort(ShortField field) throws Exception {
			value = string == null ? null : Integer.valueOf(string);
		}

		@Override
		public void visitString(StringField field) throws Exception {
			value = string;
		}

		@Override
		public void visitFloat(FloatField field) throws Exception {
			value = string == null ? null : Float.valueOf(string);
		}

		@Override
		public void visitDouble(DoubleField field) throws Exception {
			value = string == null ? null : Double.valueOf(string);
		}

		@Override
		public void visitLink(LinkField field) throws Exception {
			value = string == null ? null : Integer.valueOf(string);
		}

		@Override
		public void visitLong(LongField field) throws Exception {
			value = string == null ? null : Long.valueOf(string);
		}

		@Override
		public void visitLongLink(LongLinkField field) throws Exception {
			value = string == null ? null : Long.valueOf(string);
		}

		public Comparable getObject() {
			return value;
		}
	}

	/**
	 * Maps the visited field's kind to a value column of the historic characteristic type.
	 * historicCharacField stays null until a visit method runs.
	 */
	private static class HistoricCharacFieldVisitor implements FieldVisitor {

		private Field historicCharacField;

		Field getHistoricCharacField() {
			return historicCharacField;
		}

		@Override
		public void visitDate(DateField field) throws Exception {
			historicCharacField = GipsHistoricCharacType.DATE_VALUE;
		}

		@Override
		public void visitBoolean(BooleanField field) throws Exception {
			// Booleans, like all whole-number kinds including long and link fields, are kept in
			// the INT_VALUE column.
			historicCharacField = GipsHistoricCharacType.INT_VALUE;
		}

		@Override
		public void visitInteger(IntegerField field) throws Exception {
			historicCharacField = GipsHistoricCharacType.INT_VALUE;
		}

		@Override
		public void visitShort(ShortField field) throws Exception {
			historicCharacField = GipsHistoricCharacType.INT_VALUE;
		}

		@Override
		public void visitString(StringField field) throws Exception {
			historicCharacField = GipsHistoricCharacType.STRING_VALUE;
		}

		@Override
		public void visitFloat(FloatField field) throws Exception {
			// Float and double fields both use the DOUBLE_VALUE column.
			historicCharacField = GipsHistoricCharacType.DOUBLE_VALUE;
		}

		@Override
		public void visitDouble(DoubleField field) throws Exception {
			historicCharacField = GipsHistoricCharacType.DOUBLE_VALUE;
		}

		@Override
		public void visitLink(LinkField field) throws Exception {
			historicCharacField = GipsHistoricCharacType.INT_VALUE;
		}

		@Override
		public void visitLong(LongField field) throws Exception {
			historicCharacField = GipsHistoricCharacType.INT_VALUE;
		}

		@Override
		public void visitLongLink(LongLinkField field) throws Exception {
			historicCharacField = GipsHistoricCharacType.INT_VALUE;
		}

	}
}
