/*
 * Turns the attributes of one XML filter element into an XmlFilter for a single field, with the
 * FieldVisitor callbacks choosing the filter by the field's type. A caller builds the visitor from
 * the element's attributes and a data accessor, passes it to the field's visit method, and then
 * reads the result with getFilter. Each visit method runs a fixed sequence of attribute checks
 * that all write the same filter field, so when several attributes are present the last matching
 * check wins. The condition, checkDate and ratio checks wrap whatever filter exists by then
 * instead of replacing it.
 */
package com.brabetor.functionaltools.util.xmlFilter;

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
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.date.KindOfDate;
import com.brabetor.externalperf.filters.xml.ExpertFilterBuilder;
import com.brabetor.functionaltools.util.xmlFilter.accessor.XmlDataAccessor;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.Attributes;

public class OperationVisitor implements FieldVisitor
{
	/**
	 * Attribute names looked up in xmlAttrs; AND names the attribute holding the upper bound of a
	 * between range.
	 */
	public static final String AND = "and";
	public static final String OR = "or";
	public static final String EQUALS = "equals";
	public static final String NOT_EQUALS = "notEquals";
	public static final String LIKE = "like";
	public static final String NOT_LIKE = "notLike";
	public static final String GREATER = "greater";
	public static final String LESSER = "lesser";
	public static final String STRICTLY_GREATER = "strictlyGreater";
	public static final String STRICTLY_LESSER = "strictlyLesser";
	public static final String BETWEEN = "between";
	public static final String DATE_IS = "dateIs";
	public static final String NAME = "name";
	public static final String IN_AGGREGATED = "inAggregated";
	public static final String IN = "in";
	public static final String NOT_IN = "notIn";
	public static final String CHANGE = "change";
	public static final String GROUP_BY = "groupBy";
	public static final String RATIO = "ratio";
	public static final String CHECK_DATE = "checkDate";
	static final String CONDITION = "condition";

	private final Attributes xmlAttrs;
	private final XmlDataAccessor dataAccessor;
	/**
	 * Stays null when none of the attributes handled for the visited type is present, so getFilter
	 * can return null.
	 */
	private XmlFilter filter = null;
	private ExpertFilterBuilder expertFilterBuilder;

	/**
	 * The accessor is stored raw and narrowed by unchecked assignment in each visit method, so it
	 * must read values of the visited field's type.
	 */
	public OperationVisitor(Attributes xmlAttrs, XmlDataAccessor dataAccessor)
	{
		this.xmlAttrs = xmlAttrs;
		this.dataAccessor = dataAccessor;
	}

	@Override
	public void visitDate(DateField field) throws Exception
	{
		createDateFilter(dataAccessor);
	}

	@Override
	public void visitBoolean(BooleanField field) throws Exception {
		createComparableFilter(dataAccessor);
	}

	@Override
	public void visitInteger(IntegerField field) throws Exception
	{
		XmlDataAccessor<Integer> typedAccessor = dataAccessor;

		// Between is checked first so that in/notIn and comparison attributes override it, e.g.
		// between="1" and="5" with equals="3" ends as an equality filter.
		if (StringUtils.isNotEmpty(xmlAttrs.getValue(BETWEEN))) {
			String firstOperand = xmlAttrs.getValue(BETWEEN);
			String secondOperand = xmlAttrs.getValue(AND);
			filter = new BetweenNumericXmlFilter<>(typedAccessor, typedAccessor.parseValue(firstOperand), typedAccessor.parseValue(secondOperand));
		}

		createInNotInFilter(typedAccessor);
		createComparableFilter(typedAccessor);
	}

	@Override
	public void visitShort(ShortField field) throws Exception
	{
		throw new InvalidCodeException("No ShortField should be supported anymore");
	}


	@Override
	public void visitString(StringField field) throws Exception
	{
		createStringFilter(dataAccessor);
	}

	@Override
	public void visitFloat(FloatField field) throws Exception {
		throw new InvalidCodeException("No FloatField should be supported anymore");
	}

	@Override
	public void visitDouble(DoubleField field) throws Exception {
		XmlDataAccessor<Double> typedAccessor = dataAccessor;

		if (StringUtils.isNotEmpty(xmlAttrs.getValue(BETWEEN))) {
			String firstOperand = xmlAttrs.getValue(BETWEEN);
			String secondOperand = xmlAttrs.getValue(AND);
			filter = new BetweenNumericXmlFilter<>(typedAccessor, typedAccessor.parseValue(firstOperand), typedAccessor.parseValue(secondOperand));
		}

		createComparableFilter(dataAccessor);
	}

	@Override
	public void visitLink(LinkField field) throws Exception {
		// Link fields are filtered on Integer values and accept in/notIn lists as well as
		// comparisons.
		XmlDataAccessor<Integer> typedAccessor = dataAccessor;

		createInNotInFilter(typedAccessor);
		createComparableFilter(typedAccessor);
	}

	@Override
	public void visitLong(LongField field) throws Exception {
		createComparableFilter(dataAccessor);
	}

	@Override
	public void visitLongLink(LongLinkField field) throws Exception {
		createComparableFilter(dataAccessor);
	}

	public XmlFilter getFilter()
	{
		return filter;
	}

	public void setExpertFilterBuilder(ExpertFilterBuilder expertFilterBuilder)
	{
		this.expertFilterBuilder = expertFilterBuilder;
	}

	/**
	 * The later checks overwrite the earlier ones, so with both equals and greater present the
	 * greater filter is kept.
	 */
	private <T extends Comparable<T>> void createComparableFilter(XmlDataAccessor<T> typedAccessor) {
		if (!StringUtils.isEmptyString(xmlAttrs.getValue(EQUALS)))
		{
			String expectedValue = xmlAttrs.getValue(EQUALS);
			// getSupplier defers resolving the operand until the filter asks for it, so
			// expertFilterBuilder only needs to be set before evaluation.
			filter = new ComparisonXmlFilter<>(typedAccessor, getSupplier(typedAccessor, expectedValue), ComparisonXmlFilter.EQUALS);
		}
		if (!StringUtils.isEmptyString(xmlAttrs.getValue(NOT_EQUALS)))
		{
			String expectedValue = xmlAttrs.getValue(NOT_EQUALS);
			filter = new ComparisonXmlFilter<>(typedAccessor, getSupplier(typedAccessor, expectedValue), ComparisonXmlFilter.NOT_EQUALS);
		}

		if (!StringUtils.isEmptyString(xmlAttrs.getValue(GREATER)))
		{
			String expectedValue = xmlAttrs.getValue(GREATER);
			filter = new ComparisonXmlFilter<>(typedAccessor, getSupplier(typedAccessor, expectedValue), ComparisonXmlFilter.GREATER);
		}
		if (!StringUtils.isEmptyString(xmlAttrs.getValue(STRICTLY_GREATER)))
		{
			String expectedValue = xmlAttrs.getValue(STRICTLY_GREATER);
			filter = new ComparisonXmlFilter<>(typedAccessor, getSupplier(typedAccessor, expectedValue), ComparisonXmlFilter.STRICTLY_GREATER);
		}

		if (!StringUtils.isEmptyString(xmlAttrs.getValue(LESSER)))
		{
			String expectedValue = xmlAttrs.getValue(LESSER);

			filter = new ComparisonXmlFilter<>(typedAccessor, getSupplier(typedAccessor, expectedValue), ComparisonXmlFilter.LESSER);
		}
		if (!StringUtils.isEmptyString(xmlAttrs.getValue(STRICTLY_LESSER)))
		{
			String expectedValue = xmlAttrs.getValue(STRICTLY_LESSER);

			filter = new ComparisonXmlFilter<>(typedAccessor, getSupplier(typedAccessor, expectedValue), ComparisonXmlFilter.STRICTLY_LESSER);
		}

		if (!StringUtils.isEmptyString(xmlAttrs.getValue(IN_AGGREGATED)))
		{
			String expectedValue = xmlAttrs.getValue(IN_AGGREGATED);
			filter = new ComparisonXmlFilter<>(typedAccessor, getSupplier(typedAccessor, expectedValue), ComparisonXmlFilter.IN_AGGREAGATED);
		}
		if (!StringUtils.isEmptyString(xmlAttrs.getValue(CHANGE)))
		{
			String expectedValue = xmlAttrs.getValue(CHANGE);
			// The change operand is passed as the raw string, not parsed by the accessor.
			filter = new ComparisonXmlFilter(typedAccessor, ()->expectedValue, ComparisonXmlFilter.CHANGE);
		}
		if (!StringUtils.isEmptyString(xmlAttrs.getValue(GROUP_BY)))
		{
			String expectedValue = xmlAttrs.getValue(GROUP_BY);
			// Replaces any change filter built just above, which is instead handed to the group-by
			// wrapper as its second argument; that argument is null when change is absent.
			filter = new GroupByWithThresholdComparisonXmlFilter(new ComparisonXmlFilter(typedAccessor, ()->expectedValue, ComparisonXmlFilter.GROUP_BY), xmlAttrs.getValue(CHANGE));
		}
		if (!StringUtils.isEmptyString(xmlAttrs.getValue(CONDITION)))
		{
			String expectedValue = xmlAttrs.getValue(CONDITION);
			// Condition, checkDate and ratio are applied in this order, so ratio ends outermost;
			// if no earlier attribute matched, they wrap null.
			filter = new ConditionComparisonXmlFilter(filter, expectedValue);
		}
		if (!StringUtils.isEmptyString(xmlAttrs.getValue(CHECK_DATE)))
		{
			String expectedValue = xmlAttrs.getValue(CHECK_DATE);
			filter = new CheckDateComparisonXmlFilter(filter, expectedValue);
		}
		if (!StringUtils.isEmptyString(xmlAttrs.getValue(RATIO)))
		{
			String expectedValue = xmlAttrs.getValue(RATIO);
			filter = new RatioComparisonXmlFilter(filter, expectedValue);
		}
	}

	@NotNull
	private <T extends Comparable<T>> Supplier<T> getSupplier(XmlDataAccessor<T> typedAccessor, String expectedValue) {
		return () -> {
			if (StringUtils.equals("false",xmlAttrs.getValue("constantOperand")) && xmlAttrs.getValue("operandObjectType")==null){
				return (T) expertFilterBuilder.buildCharacteristicOperand(expectedValue);
			}
			else if (StringUtils.equals("false",xmlAttrs.getValue("constantOperand")) && xmlAttrs.getValue("operandObjectType")!=null){
				return (T) expertFilterBuilder.buildIndicatorOperand(expectedValue,xmlAttrs.getValue("operandObjectType"));
			}
			else
			{
				return typedAccessor.parseValue(expectedValue);
			}
		};
	}

	/**
	 * Like, notLike, in and notIn run first and the comparison checks last, so a comparison
	 * attribute overrides them. The in/notIn lists are split on the exact ", " separator and kept
	 * as strings, e.g. "a, b,c" gives ["a", "b,c"].
	 */
	private void createStringFilter(XmlDataAccessor<String> typedAccessor) {
		if (!StringUtils.isEmptyString(xmlAttrs.getValue(LIKE)))
		{
			String expectedValue = xmlAttrs.getValue(LIKE);

			filter = new LikeXmlFilter(typedAccessor, typedAccessor.parseValue(expectedValue));
		}
		if (!StringUtils.isEmptyString(xmlAttrs.getValue(NOT_LIKE)))
		{
			String expectedValue = xmlAttrs.getValue(NOT_LIKE);

			filter = new NotLikeXmlFilter(typedAccessor, typedAccessor.parseValue(expectedValue));
		}
		if (!StringUtils.isEmptyString(xmlAttrs.getValue(IN)))
		{
			String expectedValue = xmlAttrs.getValue(IN);

			filter = new InNotInXmlFilter<>(typedAccessor, Arrays.asList(expectedValue.split(", ")), IN);
		}
		if (!StringUtils.isEmptyString(xmlAttrs.getValue(NOT_IN)))
		{
			String expectedValue = xmlAttrs.getValue(NOT_IN);

			filter = new InNotInXmlFilter<>(typedAccessor, Arrays.asList(expectedValue.split(", ")), NOT_IN);
		}

		createComparableFilter(typedAccessor);
	}

	/**
	 * Order is between, dateIs, in/notIn, then comparisons, each later match replacing the earlier
	 * one. KindOfDate.valueOf throws IllegalArgumentException when dateIs is not a name of that
	 * enum.
	 */
	private void createDateFilter(XmlDataAccessor<Date> typedAccessor) {
		if (StringUtils.isNotEmpty(xmlAttrs.getValue(BETWEEN))) {
			String firstOperand = xmlAttrs.getValue(BETWEEN);
			String secondOperand = xmlAttrs.getValue(AND);
			filter = new BetweenXmlFilter(typedAccessor, typedAccessor.parseValue(firstOperand), typedAccessor.parseValue(secondOperand));
		}
		String firstOperand = xmlAttrs.getValue(DATE_IS);
		if (StringUtils.isNotEmpty(firstOperand))
			filter = new DateIsXmlFilter(typedAccessor, KindOfDate.valueOf(firstOperand));

		createInNotInFilter(typedAccessor);
		createComparableFilter(typedAccessor);
	}


	private <T extends Comparable<T>> void createInNotInFilter(XmlDataAccessor<T> typedAccessor) {
		if (!StringUtils.isEmptyString(xmlAttrs.getValue(IN)))
		{
			String expectedValue = xmlAttrs.getValue(IN);
			List<T> lisOfValues = getListOfValues(typedAccessor, expectedValue);

			filter = new InNotInXmlFilter<>(typedAccessor, lisOfValues, IN);
		}
		if (!StringUtils.isEmptyString(xmlAttrs.getValue(NOT_IN)))
		{
			String expectedValue = xmlAttrs.getValue(NOT_IN);
			List<T> lisOfValues = getListOfValues(typedAccessor, expectedValue);

			filter = new InNotInXmlFilter<>(typedAccessor, lisOfValues, NOT_IN);
		}
	}

	/**
	 * Splits on ", " and parses each piece, e.g. "3, 7, 12" gives [3, 7, 12] with an Integer
	 * accessor. A piece without the space after its comma reaches parseValue whole.
	 */
	private <T extends Comparable<T>> List<T> getListOfValues(XmlDataAccessor<T> typedAccessor, String expectedValue) {
		return Pattern.compile(", ").splitAsStream(expectedValue)
				.map(typedAccessor::parseValue)
				.collect(Collectors.toList());
	}
}
