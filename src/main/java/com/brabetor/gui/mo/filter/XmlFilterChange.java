/*
 * Declares the callbacks used to build output from a filter: group boundaries through
 * enterOr/leaveOr and enterAnd/leaveAnd, one add call per condition, then end, with get returning
 * the built text and isEmpty, empty, reset, init and clear managing state. Subclasses decide what
 * each callback produces, and init and clear do nothing unless overridden. The shared stringify
 * helper turns an operand into text for an XML attribute value. It picks a form from the operand's
 * own type first, then from the field's type, and XML-escapes most results.
 */
package com.brabetor.gui.mo.filter;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.date.KindOfDate;
import com.brabetor.gui.mo.filter.fielditem.CharacteristicFieldItem;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringEscapeUtils;

public abstract class XmlFilterChange {

	public abstract void reset();

	public void init(String param) {

	}

	public void clear() {
	}

	public abstract void enterOr();

	public abstract void leaveOr();

	public abstract void enterAnd();

	public abstract void leaveAnd();

	public abstract void addEquals(Field field, Object operand, boolean isBenchmarkFromPtfCharac);

	public abstract void addNotEquals(Field field, Object operand, boolean isBenchmarkFromPtfCharac);

	public abstract void addLike(Field field, Object operand,  boolean isBenchmarkFromPtfCharac);

	public abstract void addNotLike(Field field, Object operand, boolean isBenchmarkFromPtfCharac);

	public abstract void addGreater(Field field, Object operand, boolean isBenchmarkFromPtfCharac);

	public abstract void addStrictlyGreater(Field field, Object operand, boolean isBenchmarkFromPtfCharac);

	public abstract void addLesser(Field field, Object operand, boolean isBenchmarkFromPtfCharac);

	public abstract void addStrictlyLesser(Field field, Object operand, boolean isBenchmarkFromPtfCharac);

	public abstract void addIsNull(Field field, boolean isBenchmarkFromPtfCharac);

	public abstract void addIsNotNull(Field field, boolean isBenchmarkFromPtfCharac);

	public abstract void addBetween(Field field, Object operand, Object operand2, boolean isBenchmarkFromPtfCharac);

	public abstract void addDateIs(Field field, Object operand, boolean isBenchmarkFromPtfCharac);

	public abstract void addInAggregated(Field field, Object operand, boolean isBenchmarkFromPtfCharac);

	public abstract void addIn(Field field, Object[] operand, boolean isBenchmarkFromPtfCharac);

	public abstract void addNotIn(Field field, Object[] operand, boolean isBenchmarkFromPtfCharac);

	public abstract void addChangeOperation(Field field, Object operand);

	public abstract void addMultiSourcesOperation(Field field, Object[] operands);

	public abstract void addGroupByOperation(Field field, Object[] operands);

	public abstract void addConditionOperation(String conditionIsSelected);

	public abstract void addRatioOperation(String ratio);

	public abstract void addCheckDate();

	public abstract void end();

	public abstract void empty();

	public abstract boolean isEmpty();

	public abstract String get();

	/**
	 * Checks run in a fixed order. KindOfDate and CharacteristicFieldItem values win over any
	 * field type. After that the field type decides. Only values not returned by those branches
	 * reach the KeyPair test and the escaped default, so a non-empty String on a StringField falls
	 * through, e.g. "a<b" becomes "a&lt;b".
	 */
	protected String stringify(Object value, Field field) {
	    if (value instanceof KindOfDate) {
	    	return ((KindOfDate) value).name();
	    } else if (value instanceof CharacteristicFieldItem) {
	        String fieldName = ((CharacteristicFieldItem) value).getFieldName();
            // closes the operand attribute and marks the operand as a field reference, not a constant
            return fieldName + "' constantOperand='false";
	    } else if (field instanceof DateField) {
            // Each list element must be a Date or the cast fails. Two dates come out as their
            // DateUtils forms separated by ", ".
            if (value instanceof List) {
                return (String) ((List) value).stream().map(date -> DateUtils.format((Date) date)).collect(Collectors.joining(", "));
            }
            return DateUtils.format((Date) value);
        } else if (field instanceof StringField) {
            if (value instanceof List) {
                // The list elements must be CharSequence for String.join. The joined text is
                // returned XML-escaped.
                return StringEscapeUtils.escapeXml(String.join(", ", (List) value));
            }
            // An empty string is written as the word empty instead of an empty attribute. A null
            // value is not equal to "" and falls through to become the text null.
            if ("".equals(value)) {
                return "empty";
            }
        } else if (field instanceof LinkField && value instanceof List) {
            // Link lists are joined from each element's toString without XML escaping, unlike the
            // StringField list branch.
            return ((List<?>) value).stream().map(Object::toString).collect(Collectors.joining(", "));
        }

        if (value instanceof KeyPair) {
            @SuppressWarnings("unchecked")
            KeyPair<Field, ?> keyValue = (KeyPair<Field, ?>) value;
            ObjectType tmpObjectype = keyValue.getFirst().getObjectType();
            // Only for these three object type names is the pair's second half emitted as a
            // field-reference operand, with the same suffix as the characteristic branch. For any
            // other type the pair falls to the default and is stringified whole.
            if ("indicatorTmpType".equals(tmpObjectype.getName()) || "Quote".equals(tmpObjectype.getName())
                    || "KeyRates".equals(tmpObjectype.getName())) {
                return StringEscapeUtils.escapeXml("" + keyValue.getSecond()) + "' constantOperand='false";
            }

        }

        // Concatenating with "" turns null into "null" before escaping, so a null value reaches
        // escapeXml as text and is returned as "null".
        return StringEscapeUtils.escapeXml("" + value);
    }

}
