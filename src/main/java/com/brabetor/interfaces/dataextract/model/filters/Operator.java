/*
 * Lists the comparison operators a filter can use and exposes them as managed objects of an
 * internal typology type. Each constant carries a tag used for lookup, a resource key whose text
 * is resolved once when the enum initializes, and a flag for whether it accepts a field as
 * operand. TOperatorType builds the object type with id, external-code and display fields and
 * registers the constants as its objects. initMo fills those same fields, using the ordinal as the
 * id.
 */
package com.brabetor.interfaces.dataextract.model.filters;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.internaltypology.EnumInternalTypologyTypeBuilder;

import org.jetbrains.annotations.PropertyKey;

public enum Operator implements EnumInternalTypologyTypeBuilder.EnumMoType {
    EQUAL         ("equal",     "data.extract.filter.greater.equal", true),
    NOT_EQUAL     ("notEqual",  "data.extract.filter.greater.not.equal", true),
    STRICTLY_LESSER_THAN("lesserStrict", "data.extract.filter.lesser.than.strict", true),
    LESSER_THAN   ("lesser",    "data.extract.filter.lesser.than", true),
    STRICTLY_GREATER_THAN("greaterStrict", "data.extract.filter.greater.than.strict", true),
    GREATER_THAN  ("greater",   "data.extract.filter.greater.than", true),
    BETWEEN       ("between",   "data.extract.filter.between", true),
    IS_TRUE       ("isTrue", "data.extract.filter.is.true", false),
    IS_FALSE      ("isFalse", "data.extract.filter.is.false", false),
    IS_NULL       ("isNull",   "data.extract.filter.is.null", false),
    IS_NOT_NULL   ("isNotNull",   "data.extract.filter.is.not.null", false),
    IN            ("in",   "data.extract.filter.in", false),
    NOT_IN        ("notIn",   "data.extract.filter.not.in", false),
    LIKE          ("like",      "data.extract.filter.like", false),
    NOT_LIKE      ("notLike",   "data.extract.filter.not.like", false);

    private final String tag;
    /**
     * True for the comparison operators and BETWEEN; false for the boolean, null, IN and LIKE
     * operators.
     */
    private final boolean supportFieldOperand;
    /**
     * Localized text fetched in the constructor, so it reflects the resources available when the
     * enum class loads.
     */
    private final String display;

    private Operator(String tag, @PropertyKey(resourceBundle = "com.brabetor.resources.properties.ATTRIB_TEXT") String key,
                     boolean supportFieldOperand) {
        this.tag = tag;
        this.supportFieldOperand = supportFieldOperand;
        this.display = ATRResource.getString(key);
    }

    public boolean isSupportFieldOperand() {
        return supportFieldOperand;
    }

    public String getDisplay() {
        return display;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Returns the constant name, not the display text, unlike Mode.toString.
     */
    @Override
    public String toString() {
        return name();
    }

    /**
     * The id is the ordinal, so reordering or inserting constants changes the id that initMo and
     * getFromId use for every later constant.
     */
    public Integer getId() {
        return ordinal();
    }

    public ManagedObject initMo() {
        return ManagedObjectBuilder.init(TOperatorType.INSTANCE).
            set(TOperatorType.ID, ordinal()).
            set(TOperatorType.EXT_CODE, tag).
            set(TOperatorType.DISPLAY, display).getMo();
    }

    /**
     * Unknown or null tags fall back to EQUAL. For example, getFromTag("foo") returns EQUAL, so a
     * misspelt tag quietly becomes an equality test.
     */
    public static Operator getFromTag(final String tagName){
        for (Operator operator : values()){
            if (operator.getTag().equals(tagName)){
                return operator;
            }
        }
        return EQUAL;
    }

    /**
     * Same fallback as getFromTag: an id with no constant, such as 99 or null, gives EQUAL.
     */
    public static Operator getFromId(final Integer id){
        for (Operator operator : values()){
            if (operator.getId().equals(id)){
                return operator;
            }
        }
        return EQUAL;
    }

    /**
     * Static holder. Its initializer builds the TOperatorType object type once, on first use, and
     * adds a mandatory 60-character display field. It then creates objects for all constants,
     * orders them by id and names them by display text.
     */
    public static class TOperatorType {
        private final static EnumInternalTypologyTypeBuilder builder = new EnumInternalTypologyTypeBuilder("TOperatorType");
        public final static ObjectType INSTANCE = builder.getObjectType();
        public final static IntegerField ID = builder.getIdField();
        public final static StringField EXT_CODE = builder.getExtCodeField();
        public final static StringField DISPLAY = FieldFactory.init(builder, "display").setNullAllowed(false).asString(60);

        static {
            builder.initialiseMos(Operator.values());
            Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
            TypeStringifiers.setNamingField(builder, DISPLAY);
        }
    }


}
