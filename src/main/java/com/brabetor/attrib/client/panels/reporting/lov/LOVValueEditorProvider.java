/*
 * Provides the table cell editor and display text for a report parameter value that may be bound
 * to a list of values (LOV). getEditor asks the Functor whether an LOV applies. Without one it
 * builds a typed editor from a data-type id. With one it builds a single- or multi-selection LOV
 * editor, first filtering the choices by a parent LOV's value when the prompt has a parent.
 * updateValue stores the value both as text in valueField and as Base64 Java serialization in
 * serializedValueField, then clears dependent child LOV values when the value changed. The inner
 * stringifier turns stored values back into cell text or HTML tooltips, and the latest editor is
 * kept in thisMoCellEditor for getEditorValue, editionStopped and getCurrentEditor.
 */
package com.brabetor.attrib.client.panels.reporting.lov;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Stringifier;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.base64.Base64;
import com.brabetor.core.util.stringifier.AbstractLocalisedStringifier;
import com.brabetor.core.util.stringifier.BooleanStringifier;
import com.brabetor.core.util.stringifier.DateStringifier;
import com.brabetor.core.util.stringifier.DoubleStringifier;
import com.brabetor.core.util.stringifier.FloatStringifier;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.editor.AbstractCellEditorProvider;
import com.brabetor.gui.mo.table.editor.MoCellEditor;
import com.brabetor.interfaces.tech.operations.lov.LovTmpObjectType;
import com.brabetor.interfaces.tech.operations.lov.utils.LovPrompt;
import com.brabetor.metamodel.misc.JavaDataTypeType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.typology.internaltypology.TYesNoType;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.JComponent;

public abstract class LOVValueEditorProvider extends AbstractCellEditorProvider {

    /**
     * Context-specific callbacks supplied by subclasses: they find the LOV object for the edited
     * row, report the parameter's JavaDataTypeType id, give the initial value, say whether
     * multi-selection applies, return the value objects bound to an LOV id, and adjust the LOV's
     * internal object set before a multi-selection editor uses it.
     */
    protected interface Functor {
        ManagedObject getLovMo(ReadOnlyMoSet moSet);

        ManagedObject getLovMo(ManagedObject mo, LinkField listOfValueField, ReadOnlyMoSet moSet);

        int getType(ReadOnlyMoSet moSet);

        int getType(ReadOnlyMoSet moSet, ManagedObject mo);

        Object getInitialeValue();

        boolean isMultiValueEditorAvailable(ReadOnlyMoSet moSet);

        MoList getValueMos(ReadOnlyMoSet moSet, Integer lovId);

        boolean isMultiValueEditorAvailable(ManagedObject mo, ReadOnlyMoSet moSet);

        MoSet updateInternalMoSet(MoSet internalMoSet);
    }

    /**
     * Class names that readBASE64 lets ObjectInputStream resolve; isSerializedValueClass also
     * accepts arrays of these and arrays of primitives, and any other class in the stream makes
     * decoding fail.
     */
    private static final Set<String> SERIALIZED_VALUE_CLASSES = new HashSet<String>(Arrays.asList(
            "java.lang.String", "java.lang.Number", "java.lang.Integer", "java.lang.Long", "java.lang.Short",
            "java.lang.Double", "java.lang.Float", "java.lang.Boolean", "java.util.Date", "java.sql.Date"));

    private final LinkField listOfValueField;
    private final StringField serializedValueField;
    private final Field valueField;
    private final Functor functor;
    private final LOVHelper lovHelper;
    private final HashSet<LovPrompt> lovPrompts;
    private final MoSelectionHandler selectionHandler;
    private final Locale locale;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Editor created by the latest createLovEditor or getTypedEditor call; null until then, and
     * left unchanged when getEditor returns null because the parent LOV has no value.
     */
    private MoCellEditor thisMoCellEditor;

    protected LOVValueEditorProvider(LinkField listOfValueField, StringField serializedValueField, Field valueField,
                                     Functor functor, HashSet<LovPrompt> lovPrompts, LOVHelper lovHelper,
                                     MoSelectionHandler selectionHandler, Locale locale,
                                     MoDescriptionHandler descriptionHandler) {
        super();
        this.listOfValueField = listOfValueField;
        this.serializedValueField = serializedValueField;
        this.valueField = valueField;
        this.functor = functor;
        this.lovPrompts = lovPrompts;
        this.lovHelper = lovHelper;
        this.locale = locale;
        this.descriptionHandler = descriptionHandler;
        this.selectionHandler = selectionHandler;
    }

    /**
     * Returns null while no editor has been created yet.
     */
    public Object getEditorValue() {
        if (thisMoCellEditor != null) {
            return thisMoCellEditor.getValue();
        }
        return null;
    }

    public void editionStopped(Component editor) {
        if (thisMoCellEditor != null) {
            thisMoCellEditor.editionStopped();
        }
    }

    public MoStringifier getValueStringifier(MoDescriptionHandler descriptionHandler) {
        return new LOVCompatibleStringifier(false, functor);
    }

    public MoStringifier getSpecificToolTipStringifier(MoDescriptionHandler descriptionHandler) {
        return new LOVCompatibleStringifier(true, functor);
    }

    /**
     * The previous value is read before setValue overwrites it, so the comparison below can tell
     * whether dependent child LOVs need clearing.
     */
    public void updateValue(MoSet moSet, ManagedObject currentMo, Object newValue) {
        Object previsouValue = currentMo.get(this.valueField);
        setValue(moSet, currentMo, newValue, this.valueField, this.serializedValueField);
        // Only a changed value resets child prompts; writing the same value again keeps their
        // selections.
        if (!Utils.equals(previsouValue, newValue)) {
            resetSubLovMos(moSet);
        }
    }

    /**
     * Writes the converted value into valueField and, if a serialized field is configured, the
     * Base64 serialized form of the raw value there too; a null newValue clears both, since
     * getValue and writeBASE64 each return null for null.
     */
    private static void setValue(MoSet moSet, ManagedObject currentMo, final Object newValue, final Field valueField,
                                 final StringField serializedValueField) {
        moSet.update(currentMo.getKey(), valueField, getValue(newValue, valueField));

        if (serializedValueField != null) {
            moSet.update(currentMo.getKey(), serializedValueField, writeBASE64((Serializable) newValue));
        }
    }

    /**
     * Converts an editor value to what valueField stores: null stays null, blob fields keep the
     * raw object (for example a String[] multi-selection), a String[] for any other field gives
     * null, and other values become text chosen by their class's JavaDataTypeType id, e.g. Integer
     * 42 becomes "42" and a Date goes through DateUtils.format.
     */
    private static Object getValue(Object newValue, Field valueField) {
        if (newValue == null) {
            return null;
        }
        if (valueField instanceof BlobField) {
            return newValue;
        }

        if (newValue instanceof String[]) {
            return null;
        }
        ToStringVisitor toStringVisitor = new ToStringVisitor(newValue);
        JavaDataTypeType.visit(
                JavaDataTypeType.getJavaDataTypeId(newValue.getClass().getName()), toStringVisitor);
        return toStringVisitor.getStringValue();
    }

    /**
     * Renders the wrapped value as text for the visited data type; stringValue stays null if no
     * visit method runs.
     */
    private static class ToStringVisitor implements JavaDataTypeType.Visitor {
        String stringValue;
        private final Object value;

        private ToStringVisitor(Object value) {
            this.value = value;
        }

        String getStringValue() {
            return stringValue;
        }

        public void visitInteger() {
            this.stringValue = this.value.toString();
        }

        public void visitLong() {
            this.stringValue = this.value.toString();
        }

        public void visitString() {
            this.stringValue = (String) this.value;
        }

        public void visitBoolean() {
            this.stringValue = this.value.toString();
        }

        public void visitDouble() {
            this.stringValue = this.value.toString();
        }

        public void visitFloat() {
            this.stringValue = this.value.toString();
        }

        public void visitShort() {
            this.stringValue = this.value.toString();
        }

        public void visitDate() {
            this.stringValue = DateUtils.format((Date) this.value);
        }
    }

    /**
     * Three outcomes: a typed editor when no LOV applies, null when the LOV has a parent whose
     * value is empty, or an LOV editor otherwise.
     */
    public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler,
                              MoDescriptionHandler descriptionHandler) {
        ManagedObject lovMo = functor.getLovMo(moSet);
        if (lovMo == null) {
            int type = functor.getType(moSet);
            Object initialeValue = functor.getInitialeValue();
            return getTypedEditor(isolatedSelectionHandler, type, initialeValue);
        }
        if (hasParentLov(lovMo)) {
            String parentLovValue = getParentLovValue(lovMo, moSet);
            if (StringUtils.isEmptyString(parentLovValue)) {
                return null;
            }
            // Refreshes the child LOV's choices for the selected parent value before the editor is
            // built, so the editor lists entries matching that parent value.
            this.lovHelper.updateSubLovsMoSet(lovMo, parentLovValue);
        }

        return createLovEditor(lovMo, functor.isMultiValueEditorAvailable(moSet));
    }

    /**
     * True only when the LOV's CODE matches a known prompt name, that prompt has a parent prompt,
     * and the parent carries an LOV object.
     */
    private boolean hasParentLov(ManagedObject lovMo) {
        final String name = lovMo.get(RepListOfValueType.CODE);
        LovPrompt currentLovPrompt = getLovPrompt(name);
        if (currentLovPrompt == null) {
            return false;
        }
        final LovPrompt parentLovPrompt = currentLovPrompt.getParentLovPrompt();
        if (parentLovPrompt == null) {
            return false;
        }
        ManagedObject parentLovMo = parentLovPrompt.getLovMo();
        return parentLovMo != null;
    }

    /**
     * Call only after hasParentLov returned true for the same lovMo, so the prompt, parent prompt
     * and parent LOV object are all present. Returns the text value of the first value object
     * bound to the parent LOV's ID, or null when there is none.
     */
    private String getParentLovValue(ManagedObject lovMo, MoSet moSet) {
        final String name = lovMo.get(RepListOfValueType.CODE);
        LovPrompt currentLovPrompt = getLovPrompt(name);
        final LovPrompt parentLovPrompt = currentLovPrompt.getParentLovPrompt();
        ManagedObject parentLovMo = parentLovPrompt.getLovMo();
        Integer parentLovId = parentLovMo.get(RepListOfValueType.ID);
        ManagedObject parentValueMo = functor.getValueMos(moSet, parentLovId).getFirstOrNull();
        if (parentValueMo == null) {
            return null;
        }
        return (String) parentValueMo.get(this.valueField);
    }

    /**
     * Decodes Base64 text into bytes and reads one Java object from them; resolveClass refuses any
     * class outside the allowed set with InvalidClassException. Any exception, including bad
     * Base64 or a refused class, yields an error Message carrying the cause instead of the value,
     * so callers must check the returned type.
     */
    public static Serializable readBASE64(final String base64EncodedMessage) {
        try {
            byte[] bytes = Base64.decode(base64EncodedMessage);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            ObjectInputStream inputStream = new ObjectInputStream(byteArrayInputStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isSerializedValueClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected serialized class");
                    }
                    return super.resolveClass(desc);
                }
            };
            Serializable serializable = (Serializable) inputStream.readObject();
            inputStream.close();
            return serializable;
        } catch (Exception e) {
            return Message.error("msg.unexpectedError").set("CAUSE", e.getLocalizedMessage());
        }
    }

    /**
     * Accepts allowed class names and array descriptors: leading '[' characters are stripped, a
     * single remaining character means a primitive array, and the L...; wrapper is removed. For
     * example "[Ljava.lang.String;" becomes "java.lang.String" and is accepted, "[[I" becomes "I"
     * and is accepted, while "java.util.ArrayList" is refused.
     */
    private static boolean isSerializedValueClass(String className) {
        String name = className;
        if (name.startsWith("[")) {
            while (name.startsWith("[")) {
                name = name.substring(1);
            }
            if (name.length() == 1) {
                return true;
            }
            if (name.startsWith("L") && name.endsWith(";")) {
                name = name.substring(1, name.length() - 1);
            }
        }
        return SERIALIZED_VALUE_CLASSES.contains(name);
    }

    protected JComponent getCurrentEditor() {
        if (this.thisMoCellEditor != null) {
            return thisMoCellEditor.getCurrentEditor();
        }
        return null;
    }

    /**
     * Linear scan returning the first prompt whose name equals the given LOV code, or null when
     * none matches.
     */
    private LovPrompt getLovPrompt(String name) {
        for (LovPrompt lovPrompt : this.lovPrompts) {
            if (lovPrompt.getPromptName().equals(name)) {
                return lovPrompt;
            }
        }
        return null;
    }

    /**
     * Renders the stored parameter value of a row; tooltipMode selects an HTML list of display
     * values for multi-selections instead of a short summary.
     */
    private class LOVCompatibleStringifier implements MoStringifier {
        private final boolean tooltipMode;
        private final Functor functor;

        private LOVCompatibleStringifier(boolean tooltipMode, Functor functor) {
            this.tooltipMode = tooltipMode;
            this.functor = functor;
        }

        /**
         * Cases are tried in order: a single-valued LOV uses the LOV's own stringifier, and a
         * multi-valued LOV reads a String[] from a blob value field, else decodes the serialized
         * field. No LOV, or a decoded value that is not a String[], falls back to typed
         * formatting.
         */
        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            ManagedObject lovMo = this.functor.getLovMo(mo, listOfValueField, moSet);
            if (lovMo != null) {
                if (!this.functor.isMultiValueEditorAvailable(mo, moSet)) {
                    MoStringifier lovStringifier = lovHelper.getStringifier(lovMo, valueField);
                    return lovStringifier.toString(mo, moSet);
                }
                if (valueField instanceof BlobField) {
                    Object objectValues = mo.get(valueField);
                    if (objectValues instanceof String[]) {
                        return stringifyMultiValues(lovMo, (String[]) objectValues);
                    }
                }
                // Without a serialized field or stored serialized value, a multi-valued cell shows
                // empty text rather than falling back to typed formatting.
                if (serializedValueField == null) {
                    return "";
                }
                if (mo.get(serializedValueField) == null) {
                    return "";
                }
                Serializable serializable = readBASE64(mo.get(serializedValueField));
                if (serializable instanceof String[]) {
                    return stringifyMultiValues(lovMo, (String[]) serializable);
                }
            }
            return stringifyValue(mo, moSet);
        }

        /**
         * Parses the stored text into a typed object through a throwaway field of the parameter's
         * type, then formats it with a matching stringifier; e.g. type Double with stored "3.5" is
         * parsed to a Double and printed by DoubleStringifier in the set's current locale.
         */
        private String stringifyValue(ManagedObject mo, ReadOnlyMoSet moSet) {
            ParamTypeFieldBuilder paramTypeVisitor = new ParamTypeFieldBuilder();
            final int type = this.functor.getType(moSet, mo);
            JavaDataTypeType.visit(type, paramTypeVisitor);
            final Field temporaryTypedField = paramTypeVisitor.getField();
            Object objectValue = mo.get(valueField);
            Object typedValue = getTypedValue(temporaryTypedField, objectValue);
            JavaTypeStringifierVisitor visitor = new JavaTypeStringifierVisitor(typedValue, moSet);
            JavaDataTypeType.visit(type, visitor);
            return visitor.format();
        }

        /**
         * Short summary: empty for no values, the single value's display text (or "???" if it is
         * not in the LOV's internal set), the "all" label when the count equals the LOV's row
         * count, or the multiple-selection label with a count, e.g. 3 of 5 rows gives the label
         * plus "(3)".
         */
        private String stringifyMultiValues(ManagedObject lovMo, String[] values) {
            if (values == null || values.length == 0) {
                return "";
            }
            if (this.tooltipMode) {
                return getMultiValuesToolTip(lovMo, values);
            }
            MoSet internalMoSet = lovHelper.getInternalMoSet(lovMo);
            if (values.length == 1) {
                ManagedObject tmpLovMo =
                        internalMoSet.find(LovTmpObjectType.INSTANCE, LovTmpObjectType.VALUE_COLUMN, values[0])
                                .getFirstOrNull();
                if (tmpLovMo == null) {
                    return "???";
                }
                return TypeStringifiers.getStringifier(LovTmpObjectType.INSTANCE).toString(tmpLovMo, internalMoSet);
            }
            final MoList all = internalMoSet.getAll(LovTmpObjectType.INSTANCE);
            if (all.size() == values.length) {
                return GUIResource.getGuiString("combo.multipleSelection.all");
            }
            return GUIResource.getGuiString("combo.multipleSelection") + "(" + values.length + ")";
        }

        /**
         * Builds an HTML table with one row per selected key, showing the display value lovHelper
         * resolves for it; Swing renders tooltip text starting with <html> as HTML.
         */
        private String getMultiValuesToolTip(ManagedObject lovMo, String[] values) {
            StringBuilder buffer = new StringBuilder("");
            buffer.append("<html><body><table>");

            for (String keyValue : values) {
                String displayValue = lovHelper.getDisplayValue(keyValue, lovMo);
                buffer.append("<tr><td>");
                buffer.append(displayValue);
                buffer.append("</td></tr>");
            }
            buffer.append("</table></body></html>");

            return buffer.toString();
        }
    }

    @SuppressWarnings("ResultOfObjectAllocationIgnored")
    private static class ParamTypeFieldBuilder implements JavaDataTypeType.Visitor {
        private final ObjectTypeBuilder builder;
        private Field field;
        private final String name = "param";

        @SuppressWarnings("ResultOfObjectAllocationIgnored")
        private ParamTypeFieldBuilder() {
            builder = new ObjectTypeBuilder(name);
            builder.addKey(FieldFactory.init(builder, "id", "ID").asInteger());
        }

        public Field getField() {
            return field;
        }

        public void visitInteger() {
            field = FieldFactory.init(this.builder, name, this.name).setNullAllowed(true).asInteger();
        }

        public void visitLong() {
            field = FieldFactory.init(this.builder, name, this.name).setNullAllowed(true).asLong();
        }

        public void visitString() {
            field = FieldFactory.init(this.builder, name, this.name).setNullAllowed(true).asString(255);
        }

        public void visitBoolean() {
            // Booleans are modelled as a non-null link to the yes/no typology rather than a
            // primitive field.
            field = FieldFactory.init(this.builder, name, this.name).setNullAllowed(false).asLink(TYesNoType.INSTANCE);
        }

        public void visitDouble() {
            field = FieldFactory.init(this.builder, name, this.name).setNullAllowed(true).asDouble();
        }

        public void visitFloat() {
            field = FieldFactory.init(this.builder, name, this.name).setNullAllowed(true).asFloat();
        }

        public void visitShort() {
            // unsupported yet
        }

        public void visitDate() {
            field = FieldFactory.init(this.builder, name, this.name).setNullAllowed(true).asDate();
        }
    }

    /**
     * Chooses a stringifier for the visited data type; format must be called only after a visit,
     * because only the visit methods set stringifier.
     */
    private static class JavaTypeStringifierVisitor implements JavaDataTypeType.Visitor {
        private final Object typedValue;
        private final ReadOnlyMoSet moSet;
        private Stringifier stringifier;

        private JavaTypeStringifierVisitor(Object typedValue, ReadOnlyMoSet moSet) {
            this.typedValue = typedValue;
            this.moSet = moSet;
        }

        /**
         * Null values print as empty text; localisable stringifiers are switched to the set's
         * current locale before formatting.
         */
        public String format() {
            if (typedValue == null) {
                return "";
            }
            if (AbstractLocalisedStringifier.class.isInstance(stringifier)) {
                ((AbstractLocalisedStringifier) stringifier).localise(moSet.getCurrentLocale());
            }
            return stringifier.toString(typedValue);
        }

        public void visitInteger() {
            stringifier = Stringifier.TO_STRING;
        }

        public void visitLong() {
            stringifier = Stringifier.TO_STRING;
        }

        public void visitString() {
            stringifier = Stringifier.TO_STRING;
        }

        public void visitBoolean() {
            stringifier = new BooleanStringifier();
        }

        /**
         * DoubleStringifier and FloatStringifier are built from a field, so a temporary type with
         * one field is created on each visit.
         */
        public void visitDouble() {
            ObjectTypeBuilder tmp = ObjectTypeBuilder.init("tmp");
            final DoubleField doubleField = FieldFactory.init(tmp, "TMP", "TMP").asDouble();
            stringifier = new DoubleStringifier(doubleField);
        }

        public void visitFloat() {
            ObjectTypeBuilder tmp = ObjectTypeBuilder.init("tmp");
            final FloatField doubleField = FieldFactory.init(tmp, "TMP", "TMP").asFloat();
            stringifier = new FloatStringifier(doubleField);
        }

        public void visitShort() {
            stringifier = Stringifier.TO_STRING;
        }

        public void visitDate() {
            stringifier = new DateStringifier();
        }
    }

    /**
     * Only non-empty strings are parsed through the field's destringifier visitor; null, empty
     * strings and already typed objects are returned unchanged.
     */
    private static Object getTypedValue(Field field, Object value) {
        if (value instanceof String && StringUtils.isNotEmpty((String) value)) {
            DestringifierFieldVisitor destringifierFieldVisitor = new DestringifierFieldVisitor();
            destringifierFieldVisitor.setString((String) value);
            field.safeVisitField(destringifierFieldVisitor);
            return destringifierFieldVisitor.getObject();
        }
        return value;
    }

    /**
     * A java.util.Date is rewritten as a java.sql.Date with the same millisecond time; other
     * values pass through unchanged.
     */
    private static Object fixDates(final Serializable serializable) {
        Object o = serializable;
        if (serializable instanceof Date) {
            o = new java.sql.Date(((Date) serializable).getTime());
        }
        return o;
    }

    /**
     * Returns null for null input and empty text when serialization fails, so a failed write
     * stores an empty serialized value.
     */
    private static String writeBASE64(final Serializable o) {
        if (o == null) {
            return null;
        }
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(fixDates(o));
            objectOutputStream.close();
            return Base64.encodeBytes(byteArrayOutputStream.toByteArray());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Clears child values only when this row is bound to an LOV; the current prompt is found by
     * the LOV's CODE.
     */
    private void resetSubLovMos(MoSet moSet) {
        ManagedObject lovMo = this.functor.getLovMo(moSet);
        if (lovMo == null) {
            return;
        }
        final String name = lovMo.get(RepListOfValueType.CODE);
        LovPrompt currentLovPrompt = getLovPrompt(name);
        resetSubLovMos(currentLovPrompt, this.lovPrompts, this.functor, moSet, this.valueField, this.serializedValueField);
    }

    /**
     * Depth-first: each child's own descendants are cleared before the child itself. For each
     * child prompt the LOV whose CODE equals the prompt name is found, and its first bound value
     * object gets null in both value fields; children without an LOV or a value object are
     * skipped.
     */
    private static void resetSubLovMos(final LovPrompt currentLovPrompt, HashSet<LovPrompt> lovPrompts, Functor functor,
                                       MoSet moSet, Field valueField, StringField serializedValueField) {
        List<LovPrompt> children = LovPrompt.getChildren(lovPrompts, currentLovPrompt);
        for (LovPrompt child : children) {
            String promptName = child.getPromptName();
            resetSubLovMos(child, lovPrompts, functor, moSet, valueField, serializedValueField);
            ManagedObject lovMo =
                    moSet.find(RepListOfValueType.INSTANCE, RepListOfValueType.CODE, promptName).getFirstOrNull();
            if (lovMo == null) {
                continue;
            }
            Integer lovId = lovMo.get(RepListOfValueType.ID);
            ManagedObject paramLinkMo = functor.getValueMos(moSet, lovId).getFirstOrNull();
            if (paramLinkMo == null) {
                continue;
            }
            setValue(moSet, paramLinkMo, null, valueField, serializedValueField);
        }
    }

    /**
     * Multi-selection uses a list editor over the LOV's internal set as adjusted by the functor;
     * single selection uses LOVEditor, passing the initial value only when it is a String. The
     * provider registers itself as focus listener on the returned component.
     */
    private Component createLovEditor(final ManagedObject lovMo, final boolean isMultiValueEditorAvailable) {
        if (isMultiValueEditorAvailable) {
            MoSet internalMoSet = functor.updateInternalMoSet(lovHelper.getInternalMoSet(lovMo));
            thisMoCellEditor = new MoLovListCellEditor(selectionHandler, descriptionHandler, internalMoSet);
        } else {
            Object initialeValue = functor.getInitialeValue();
            if (initialeValue instanceof String) {
                thisMoCellEditor = new LOVEditor(lovMo, lovHelper, this, (String) initialeValue);
            } else {
                thisMoCellEditor = new LOVEditor(lovMo, lovHelper, this);
            }
        }
        JComponent editor = thisMoCellEditor.getEditor();
        editor.addFocusListener(this);
        return editor;
    }

    /**
     * Builds an editor for a free typed value, parsing the initial value through a temporary field
     * of the given type; any exception during this yields null, meaning no editor is shown.
     */
    private Component getTypedEditor(final MoSelectionHandler selectionHandler, final int type,
                                     final Object initialValue) {

        try {
            ParamTypeFieldBuilder paramTypeVisitor = new ParamTypeFieldBuilder();
            JavaDataTypeType.visit(type, paramTypeVisitor);
            final Field temporaryTypedField = paramTypeVisitor.getField();
            Object typedValue = getTypedValue(temporaryTypedField, initialValue);
            thisMoCellEditor =
                    new ParamTypedEditor(temporaryTypedField, typedValue, this, this, selectionHandler, this.locale,
                            descriptionHandler, false);
            return thisMoCellEditor.getEditor();
        } catch (Exception ignored) {
            return null;
        }
    }
}
