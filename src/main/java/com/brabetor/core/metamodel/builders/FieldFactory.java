/*
 * A fluent builder that declares one field on an ObjectTypeBuilder. The caller picks a name,
 * optionally a separate column name, and sets options such as nullability, auditing, a default
 * value or uniqueness. The caller then calls one asXxx method, which builds the typed field,
 * passes builder.getAttrCount() from before the add, adds the field to the builder and tags it as
 * unique if requested. Options left unset fall back per kind: value fields are nullable and links
 * are not; every kind except the creation and modification dates is auditable. Hard links also
 * check a foreign-key name through FkCheckerSingleton and register a builder.postInit callback
 * that creates the key later.
 */
package com.brabetor.core.metamodel.builders;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FkCheckerSingleton;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FieldUtils;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.fields.StringLinkField;

import java.util.Date;
import java.util.List;

public class FieldFactory {

    /**
     * A private sentinel distinct from null, so "never set" can be told apart from an explicit
     * setDefaultValue(null); the link default helpers rely on that difference.
     */
    private static final Object UNSET_DEFAULT_VALUE = new Object();

    private final ObjectTypeBuilder builder;
    private final String fieldName;
    private final String columName;
    /**
     * Null means unset, and isNullable then uses the per-kind fallback; setAsUnique forces this to
     * false.
     */
    private Boolean nullAllowed;
    private Boolean auditable = null;
    private Object defaultValue = UNSET_DEFAULT_VALUE;
    /**
     * Set together with caseSensitive only by setAsUnique; caseSensitive is read only when this is
     * true.
     */
    private boolean isUnique = false;
    private boolean caseSensitive = false;


    /**
     * Uses the field's name for the column as well, not its column name.
     */
    public static FieldFactory init(ObjectTypeBuilder builder, Field field) {
        return new FieldFactory(builder, field.getName(), field.getName());
    }

    public static FieldFactory init(ObjectTypeBuilder builder, String fieldName) {
        return new FieldFactory(builder, fieldName, fieldName);
    }

    public static FieldFactory init(ObjectTypeBuilder builder, String fieldName, String columName) {
        return new FieldFactory(builder, fieldName, columName);
    }

    private FieldFactory(ObjectTypeBuilder builder, String fieldName, String columName) {
        this.builder = builder;
        this.fieldName = fieldName;
        this.columName = columName;
    }

    public FieldFactory setNullAllowed(boolean allow) {
        nullAllowed = allow;
        return this;
    }

    public FieldFactory setAuditable(boolean auditable) {
        this.auditable = auditable;
        return this;
    }

    /**
     * The primitive overloads box to Double, Long or Integer, and the value must match the cast in
     * the asXxx method called later. For example, setDefaultValue(5) resolves to the int overload
     * and stores an Integer, so asLong() fails with ClassCastException at its (Long) cast.
     */
    public FieldFactory setDefaultValue(Object value) {
        defaultValue = value;
        return this;
    }

    public FieldFactory setDefaultValue(double def) {
        this.defaultValue = def;
        return this;
    }

    public FieldFactory setDefaultValue(long def) {
        this.defaultValue = def;
        return this;
    }

    public FieldFactory setDefaultValue(int value) {
        this.defaultValue = value;
        return this;
    }

    /**
     * Par defaut les jointures sont auditables
     */
    public LinkField asLink(ObjectType targetType) {
        // The checker derives a foreign-key name from the pair of object types; the rest is done
        // by the two-argument overload.
        String fkName = FkCheckerSingleton.getCurrentChecker().getUniqueFkName(builder.getObjectType(), targetType);
        return asLink(targetType, fkName);
    }

    public LinkField asLink(ObjectType targetType, String fkName) {
        // Runs before anything is built, so if the name check throws, no attribute is added and no
        // callback is registered.
        FkCheckerSingleton.getCurrentChecker().checkFkNameIsReallyUnique(fkName);

        final LinkField linkField = new LinkField(this.builder.getObjectType(), fieldName, columName, targetType,
                isNullable(false), isAuditable(true), getLinkDefaultValue(), false, builder.getAttrCount());
        builder.addAttribute(linkField);

        // The key-field check and the foreign key are deferred until the builder runs its
        // post-init callbacks. A target with zero or several key fields then throws, naming both
        // types and this field.
        builder.postInit(() -> {
            List<Field> keyFields = targetType.getKeyFields();
            if (keyFields.size() != 1) {
                throw new RuntimeException("Key must be unique from " + builder.getObjectType().getName() + "." + fieldName
                        + " to " + targetType.getName());
            }
            // A foreign key is created only when neither side is marked as not in the database;
            // the link field itself is added either way.
            if (!builder.getObjectType().isNotInDatabase() && !targetType.isNotInDatabase()) {
                builder.createForeignKey(fkName).add(linkField, keyFields.get(0));
            }
        });

        // Uniqueness is tagged last. With setAsUnique(false), this throws because a link is not a
        // StringField, after the field has been added and the callback registered.
        setUniqueFlag(linkField);
        return linkField;
    }

    public LongLinkField asLongLink(ObjectType targetType, String fkName) {
        FkCheckerSingleton.getCurrentChecker().checkFkNameIsReallyUnique(fkName);

        final LongLinkField longLinkField = new LongLinkField(this.builder.getObjectType(), fieldName, columName, targetType,
                isNullable(false), isAuditable(true), getLongLinkDefaultValue(), false, builder.getAttrCount());
        builder.addAttribute(longLinkField);

        builder.postInit(() -> {
            List<Field> keyFields = targetType.getKeyFields();
            if (keyFields.size() != 1) {
                throw new RuntimeException("Key must be unique from " + builder.getObjectType().getName() + "." + fieldName
                        + " to " + targetType.getName());
            }
            // As in asLink, no foreign key is created if either type is not in the database.
            if (!builder.getObjectType().isNotInDatabase() && !targetType.isNotInDatabase()) {
                builder.createForeignKey(fkName).add(longLinkField, keyFields.get(0));
            }
        });

        setUniqueFlag(longLinkField);
        return longLinkField;
    }

    /**
     * With no default set, a non-nullable long link gets -1 and a nullable one gets null. An
     * explicit default must be a Long, such as setDefaultValue(0L).
     */
    private Long getLongLinkDefaultValue() { // pas generique , permet de typer et de simplifier
        if (defaultValue == UNSET_DEFAULT_VALUE) {
            return isNullable(false) ? null : Long.valueOf(-1);
        } else {
            return (Long) defaultValue;
        }
    }

    /**
     * A soft link skips the foreign-key name check and registers no post-init callback; the
     * constructor's true flag marks it as soft. Nullability and default follow the same rules as
     * asLink.
     */
    public LinkField asSoftLink(ObjectType targetType) {
        LinkField linkField = new LinkField(this.builder.getObjectType(), fieldName, columName, targetType,
                isNullable(false), isAuditable(true), getLinkDefaultValue(), true, builder.getAttrCount());

        builder.addAttribute(linkField);
        setUniqueFlag(linkField);
        return linkField;
    }

    /**
     * The default is turned into text with toString, so setDefaultValue(7) gives "7" and no
     * default gives null. The target field's uniqueness and nullability are not checked here.
     */
    public StringLinkField asSoftStringLinkWithoutUnicityCheck(StringField targetField) {
        String localDefaultValue = null;
        if (this.getDefaultValue() != null) {
            localDefaultValue = this.getDefaultValue().toString();
        }

        StringLinkField linkField = new StringLinkField(builder, fieldName, columName, targetField, isNullable(false), localDefaultValue);

        builder.addAttribute(linkField);
        setUniqueFlag(linkField);

        return linkField;
    }


    /**
     * The target qualifies only if it carries a UNIQUE_KEY tag, which setUniqueFlag adds, and is
     * not nullable. Otherwise it throws and adds nothing. A target built after setAsUnique passes
     * unless setNullAllowed(true) was called after it.
     */
    public StringLinkField asSoftStringLink(StringField targetField) {
        Unicity additionalData = targetField.getAdditionalData(FieldUtils.UNIQUE_KEY);

        // On doit d'assurer que la cible de ce lien est bien une clef externe avec obligation de réferencement
        if (additionalData != null && !targetField.isNullAllowed()) {
            String localDefaultValue = null;
            if (this.getDefaultValue() != null) {
                localDefaultValue = this.getDefaultValue().toString();
            }

            StringLinkField linkField = new StringLinkField(builder, fieldName, columName, targetField, isNullable(false), localDefaultValue);

            builder.addAttribute(linkField);
            setUniqueFlag(linkField);
            return linkField;
        } else {
            throw new UnsupportedOperationException("AsSoftStringLink can only be done on not nullable unique column ...");
        }
    }

    /**
     * The minimum is applied after the field has already been added to the builder.
     */
    public IntegerField asInteger(int min) {
        IntegerField field = asInteger();
        field.setMin(min);
        return field;
    }

    /**
     * An explicit default must be an Integer, for example from setDefaultValue(int).
     */
    public IntegerField asInteger() {
        IntegerField field = new IntegerField(builder.getObjectType(), fieldName, columName, isNullable(true),
                isAuditable(true), (Integer) getDefaultValue(), builder.getAttrCount());
        this.builder.addAttribute(field);
        setUniqueFlag(field);
        return field;
    }

    public LongField asLong(long min) {
        LongField field = asLong();
        field.setMin(min);
        return field;
    }

    public LongField asLong() {
        LongField field = new LongField(this.builder.getObjectType(), fieldName, columName, isNullable(true),
                isAuditable(true), (Long) getDefaultValue(), builder.getAttrCount());
        this.builder.addAttribute(field);
        setUniqueFlag(field);
        return field;
    }

    /**
     * Same as asInteger, except that the delay flag is set afterwards, once the field has already
     * been added and tagged.
     */
    public IntegerField asDelayInteger() {
        IntegerField field = new IntegerField(builder.getObjectType(), fieldName, columName, isNullable(true),
                isAuditable(true), (Integer) getDefaultValue(), builder.getAttrCount());
        this.builder.addAttribute(field);
        setUniqueFlag(field);
        field.setIsDelay(true);
        return field;
    }

    /**
     * No overload takes a short, so a default must be passed as a Short through
     * setDefaultValue(Object).
     */
    public ShortField asShort() {
        ShortField field = new ShortField(builder.getObjectType(), fieldName, columName, isNullable(true),
                isAuditable(true), (Short) getDefaultValue(), builder.getAttrCount());
        this.builder.addAttribute(field);
        setUniqueFlag(field);
        return field;
    }

    public DoubleField asDouble() {
        DoubleField field = new DoubleField(builder.getObjectType(), fieldName, columName, isNullable(true),
                isAuditable(true), (Double) getDefaultValue(), builder.getAttrCount());
        this.builder.addAttribute(field);
        setUniqueFlag(field);
        return field;
    }

    /**
     * Uses one format for both display and export.
     */
    public DoubleField asDouble(DoubleFormat doubleDisplayFormat) {
        return this.asDouble(doubleDisplayFormat, doubleDisplayFormat);
    }

    public DoubleField asDouble(DoubleFormat doubleDisplayFormat, DoubleFormat doubleExportFormat) {

        DoubleField field = new DoubleField(builder.getObjectType(), fieldName, columName, isNullable(true),
                isAuditable(true), doubleDisplayFormat, doubleExportFormat, (Double) getDefaultValue(), builder.getAttrCount());
        this.builder.addAttribute(field);
        setUniqueFlag(field);

        return field;
    }


    /**
     * A default must be a Float given through setDefaultValue(Object). setDefaultValue(1.5f)
     * widens to the double overload and stores a Double, which then fails the (Float) cast.
     */
    public FloatField asFloat() {
        FloatField field = new FloatField(this.builder.getObjectType(), fieldName, columName, isNullable(true),
                isAuditable(true), (Float) getDefaultValue(), builder.getAttrCount());
        this.builder.addAttribute(field);
        setUniqueFlag(field);
        return field;
    }

    /**
     * A Boolean default can only come through setDefaultValue(Object).
     */
    public BooleanField asBoolean() {
        BooleanField field = new BooleanField(this.builder.getObjectType(), fieldName, columName, isNullable(true),
                isAuditable(true), (Boolean) getDefaultValue(), builder.getAttrCount());
        this.builder.addAttribute(field);
        setUniqueFlag(field);
        return field;
    }

    /**
     * Maximum length is fixed at 40 here; use asString(int) for another length.
     */
    public StringField asString() {
        StringField field = new StringField(this.builder.getObjectType(), fieldName, columName, isNullable(true),
                isAuditable(true), 40, (String) getDefaultValue(), builder.getAttrCount());
        this.builder.addAttribute(field);
        setUniqueFlag(field);
        return field;
    }

    public StringField asString(int maxlength) {
        StringField field = new StringField(this.builder.getObjectType(), fieldName, columName, isNullable(true),
                isAuditable(true), maxlength, (String) getDefaultValue(), builder.getAttrCount());
        this.builder.addAttribute(field);
        setUniqueFlag(field);
        return field;
    }

    /**
     * Passes both bounds to StringField; no check here that minlength is at most maxlength.
     */
    public StringField asString(int minlength, int maxlength) {
        StringField field = new StringField(this.builder.getObjectType(), fieldName, columName, isNullable(true),
                isAuditable(true), minlength, maxlength, (String) getDefaultValue(), builder.getAttrCount());
        this.builder.addAttribute(field);
        setUniqueFlag(field);
        return field;
    }

    /**
     * Uses the StringField constructor that takes no length and a trailing true flag.
     */
    public StringField asText() {
        StringField field = new StringField(this.builder.getObjectType(), fieldName, columName, isNullable(true),
                isAuditable(true), (String) getDefaultValue(), builder.getAttrCount(), true);
        this.builder.addAttribute(field);
        setUniqueFlag(field);
        return field;
    }

    /**
     * Builds a text field, then tags it with XML_KEY, so it is added and tagged for uniqueness
     * just like asText.
     */
    public StringField asXml() {
        StringField field = this.asText();
        field.registerAdditionalData(FieldUtils.XML_KEY, Boolean.TRUE);

        return field;
    }

    /**
     * The date variants differ only in constructor flags: asDateTime sets the first boolean,
     * asMonthDate the second, and the creation and modification methods set the last two.
     */
    public DateField asDate() {
        DateField field = new DateField(this.builder.getObjectType(), fieldName, columName, isNullable(true),
                isAuditable(true), false, false, (Date) getDefaultValue(), builder.getAttrCount(), false, false);
        this.builder.addAttribute(field);
        setUniqueFlag(field);
        return field;
    }

    public DateField asMonthDate() {
        DateField field = new DateField(this.builder.getObjectType(), fieldName, columName, isNullable(true),
                isAuditable(true), false, true, (Date) getDefaultValue(), builder.getAttrCount(), false, false);
        this.builder.addAttribute(field);
        setUniqueFlag(field);
        return field;
    }

    public DateField asDateTime() {
        DateField field = new DateField(this.builder.getObjectType(), fieldName, columName, isNullable(true),
                isAuditable(true), true, false, (Date) getDefaultValue(), builder.getAttrCount(), false, false);
        this.builder.addAttribute(field);
        setUniqueFlag(field);
        return field;
    }

    /**
     * Auditing falls back to false for the three creation and modification variants, but
     * setAuditable(true) still overrides it.
     */
    public DateField asCreationDate() {
        DateField field = new DateField(this.builder.getObjectType(), fieldName, columName, isNullable(true),
                isAuditable(false), true, false, (Date) getDefaultValue(), builder.getAttrCount(), true, false);
        this.builder.addAttribute(field);
        setUniqueFlag(field);
        return field;
    }

    public DateField asModificationDate() {
        DateField field = new DateField(this.builder.getObjectType(), fieldName, columName, isNullable(true),
                isAuditable(false), true, false, (Date) getDefaultValue(), builder.getAttrCount(), false, true);
        this.builder.addAttribute(field);
        setUniqueFlag(field);
        return field;
    }

    public DateField asCreationAndModificationDate() {
        DateField field = new DateField(this.builder.getObjectType(), fieldName, columName, isNullable(true),
                isAuditable(false), true, false, (Date) getDefaultValue(), builder.getAttrCount(), true, true);
        this.builder.addAttribute(field);
        setUniqueFlag(field);
        return field;
    }

    /**
     * The (T) cast is unchecked because of erasure, so a default of the wrong type is not caught
     * here.
     */
    public <T> BlobField<T> asBlob(Class<T> clazz) {
        BlobField<T> field = new BlobField<T>(this.builder.getObjectType(), fieldName, columName, isNullable(true),
                isAuditable(true), (T) getDefaultValue(), this.builder.getAttrCount(), clazz);
        this.builder.addAttribute(field);
        setUniqueFlag(field);
        return field;
    }
    /*=========================================================================*/
    // UNIQUEKEY
    /*=========================================================================*/

    public FieldFactory setAsUnique(boolean caseSensitive) {
        // Also forces nullAllowed to false, but a later setNullAllowed(true) wins, because
        // isNullable only reads the last value set.
        this.caseSensitive = caseSensitive;
        this.isUnique = true;
        this.nullAllowed = false;
        return this;
    }

    /**
     * Strict uniqueness by default.
     */
    public FieldFactory setAsUnique() {
        return setAsUnique(true);
    }

    /**
     * Called at the end of every asXxx method, after addAttribute, so a failure here leaves the
     * field already added.
     */
    private void setUniqueFlag(Field field) {
        if (isUnique) {
            checkCaseSensitiveUnicity(field);
            field.registerAdditionalData(FieldUtils.UNIQUE_KEY,
                    caseSensitive ? Unicity.STRICT_UNICITY : Unicity.UNSENSITIVE_CASE_UNICITY);
        }
    }

    /**
     * Only case-insensitive uniqueness is limited to StringField; for example,
     * setAsUnique(false).asInteger() throws IllegalStateException.
     */
    private void checkCaseSensitiveUnicity(Field field) {
        if (!caseSensitive && !(field instanceof StringField)) {
            throw new IllegalStateException("Unsensitive Case Unicity is only applied on StringField.");
        }
    }

    /*=========================================================================*/
    // STRATEGIES PAR DEFAUT
    /*=========================================================================*/

    private boolean isNullable(boolean defaultValue) {
        // The parameter is the per-kind fallback: true for value fields and false for links.
        return nullAllowed == null ? defaultValue : nullAllowed;
    }

    /**
     * Null means unset; the fallback is true for most kinds and false for the creation and
     * modification dates.
     */
    private boolean isAuditable(boolean defaultValue) {
        return auditable == null ? defaultValue : auditable;
    }

    /**
     * Unset and not nullable gives -1; unset after setNullAllowed(true) gives null;
     * setDefaultValue(3) gives 3, and a non-Integer default fails the cast.
     */
    private Integer getLinkDefaultValue() {
        if (defaultValue == UNSET_DEFAULT_VALUE) {
            return isNullable(false) ? null : Integer.valueOf(-1);
        } else {
            return (Integer) defaultValue;
        }
    }

    /**
     * Turns the sentinel into null for value fields, so an unset default and an explicit null
     * behave the same there.
     */
    private Object getDefaultValue() {
        return defaultValue == UNSET_DEFAULT_VALUE ? null : defaultValue;
    }


    /**
     * Gets the foreign-key name from the checker in the same way as asLink(ObjectType).
     */
    public LongLinkField asLongLink(ObjectType targetType) {
        String fkName = FkCheckerSingleton.getCurrentChecker().getUniqueFkName(builder.getObjectType(), targetType);
        return this.asLongLink(targetType, fkName);
    }

    /**
     * Like asSoftLink but with a Long default: no foreign-key check and no post-init callback.
     */
    public LongLinkField asSoftLongLink(ObjectType targetType) {
        final LongLinkField longLinkField = new LongLinkField(this.builder.getObjectType(), fieldName, columName, targetType,
                isNullable(false), isAuditable(true), getLongLinkDefaultValue(), true, builder.getAttrCount());
        builder.addAttribute(longLinkField);

        setUniqueFlag(longLinkField);
        return longLinkField;
    }

    /**
     * Stored as the UNIQUE_KEY additional data of a field; asSoftStringLink only checks that some
     * value is present.
     */
    public static enum Unicity {
        STRICT_UNICITY, UNSENSITIVE_CASE_UNICITY;
    }
}
