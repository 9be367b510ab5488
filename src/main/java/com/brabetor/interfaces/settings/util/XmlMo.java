/*
 * Converts one ManagedObject of a fixed object type to and from a single XML element. Most fields
 * become attributes, while XML-typed string fields become child elements whose inner markup is
 * copied as is. Export builds the string directly in toXml. Import passes the text through the
 * converter, SAX-parses it with the nested XmlParser, which fills a ManagedObjectBuilder, and then
 * calls complete. Link fields are written as the target's code value and read back by looking the
 * target up again. Per-field serializers replace the default conversion, and ignored fields are
 * skipped on export and filled by value providers on import.
 */
package com.brabetor.interfaces.settings.util;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.FieldUtils;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.FieldValueToStringConverterVisitor;
import com.brabetor.core.mo.utils.StringToFieldValueConverterVisitor;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.xml.XmlCopy;
import com.brabetor.interfaces.settings.model.SettingListener;
import com.brabetor.setting.SettingFinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import org.apache.commons.lang.StringEscapeUtils;
import org.intellij.lang.annotations.Language;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;

public class XmlMo {
    /**
     * Marker for an absent value in both directions, so a stored text that is exactly "null" comes
     * back as null on import.
     */
    private static final String NULL_STRING = "null";

    public interface FieldSerializer<T> {
        /**
         * Writes the null marker itself, so toXML implementations are only called with a non-null
         * value.
         */
        default String toXMLWithNullableValue(@Nullable T id, SettingFinder settingFinder,
                                              ManagedObject mo) {
            if (id == null) {
                return NULL_STRING;
            }
            return toXML(id, settingFinder, mo);
        };

        /**
         * The object may be null, as the annotation allows.
         */
        String toXML(T value, SettingFinder settingFinder, @Nullable ManagedObject mo);

        /**
         * xmlAttrs holds every attribute of the element, so a serializer can read sibling
         * attributes to decode its own value.
         */
        T fromXML(String xml, SettingFinder settingFinder, Attributes xmlAttrs);
    }

    public interface IntegerFieldSerializer extends FieldSerializer<Integer> {}

    /**
     * On import it is applied once to the whole XML text, and on export to the content of each XML
     * field separately.
     */
    public interface XmlFieldConverter {

        /**
         * Identity converter, used until withXmlConverter replaces it.
         */
        XmlFieldConverter NULL = new XmlFieldConverter() {

            @Override
            public String applyExport(String xml, SettingFinder settingFinder) {
                return xml;
            }

            @Override
            public String applyImport(String xml, SettingFinder settingFinder) {
                return xml;
            }
        };

        String applyExport(String xml, SettingFinder settingFinder);

        String applyImport(String xml, SettingFinder settingFinder);
    }

    /**
     * On import, each provider runs last in complete and overwrites any value parsed for that
     * field.
     */
    private final Map<Field, BiFunction<ManagedObject, SettingFinder, ?>> ignoredFields = new HashMap<>();

    /**
     * The parser gets this same map instance, so serializers registered here are the ones used by
     * later fromXml calls.
     */
    private final Map<Field, FieldSerializer> serializerByField = new HashMap<>();

    private final ObjectType objectType;
    private final String xmlTagName;

    private XmlFieldConverter xmlConverter = XmlFieldConverter.NULL;

    public XmlMo(ObjectType objectType, String xmlTagName) {
        this.objectType = objectType;
        this.xmlTagName = xmlTagName;
    }

    /**
     * Uses the object type's own name as the element name.
     */
    public static XmlMo init(ObjectType objectType) {
        return new XmlMo(objectType, objectType.getName());
    }

    public XmlMo ignore(Field field) {
        // When imported, the field gets its declared default value.
        return ignore(field, (managedObject, settingFinder) -> field.getDefaultValue());
    }

    /**
     * Registering the same field again replaces its earlier provider.
     */
    public <T> XmlMo ignore(Field<T> field, BiFunction<ManagedObject, SettingFinder, T> valueProvider) {
        ignoredFields.put(field, valueProvider);
        return this;
    }

    Set<Field> getIgnoredField() {
        return ignoredFields.keySet();
    }

    /**
     * A registered serializer takes precedence: ignoreField checks it first, so the field is
     * exported even if it is a key or ignored.
     */
    public <T> XmlMo withFieldSerializer(Field<T> field,
            FieldSerializer<T> integerFieldSerializer) {
        serializerByField.put(field, integerFieldSerializer);
        return this;
    }

    public XmlMo withXmlConverter(XmlFieldConverter xmlConverter) {
        this.xmlConverter = xmlConverter;
        return this;
    }

    /**
     * Parse and complete must run in this order, because the XML-field values and the
     * ignored-field values are only set during complete.
     */
    public ManagedObject fromXml(@Language("XML") String xml, SettingFinder settingFinder,
            SettingListener settingListener) {

        XmlParser xmlNode = new XmlParser(this, settingFinder, serializerByField,
                settingListener);

        String convertedXml = xmlConverter.applyImport(xml, settingFinder);

        SettingSaxStackParser.parse(convertedXml, xmlNode);
        xmlNode.complete();
        return xmlNode.getManagedObject();
    }

    @Language("XML")
    public String toXml(ManagedObject mo, SettingFinder settingFinder) {
        StringBuilder builder = new StringBuilder();
        builder.append("<").append(xmlTagName);

        // Only a single non-link key field is left out of the attributes: a type keyed by one
        // integer id omits it, while a type with two key fields, or a link key, writes all of
        // them.
        List<Field> keyFields = mo.getObjectType().getKeyFields();
        if (keyFields.size() != 1 || keyFields.get(0) instanceof LinkField) {
            keyFields = Collections.emptyList();
        }

        List<StringField> localXmlFields = new ArrayList<>();

        for (Field field : mo.getObjectType().getFields()) {
            if (ignoreField(keyFields, field)) {
                continue;
            }
            // XML fields are collected here and written after all attributes as child elements.
            if (FieldUtils.isXmlField(field)) {
                localXmlFields.add((StringField) field);
                continue;
            }
            // Values are wrapped in single quotes, and link and string values pass through
            // escapeXml, which also escapes apostrophes.
            builder.append(' ').append(field.getName()).append("='").append(
                    toXmlValue(mo, field, settingFinder, serializerByField)).append('\'');
        }

        String subTags = printXmlFields(mo, settingFinder, localXmlFields);

        // With no non-null XML field, the element is self-closing.
        if (!subTags.isEmpty()) {
            builder.append(">").append(subTags).append("</").append(xmlTagName).append('>');
        } else {
            builder.append("/>");
        }

        return builder.toString();
    }

    /**
     * True for the excluded key field and for ignored fields, unless the field has its own
     * serializer.
     */
    private boolean ignoreField(List<Field> keyFields, Field field) {
        if (serializerByField.containsKey(field)) {
            return false;
        }
        return keyFields.contains(field) || ignoredFields.containsKey(field);
    }

    private String printXmlFields(ManagedObject mo, SettingFinder settingFinder,
            List<StringField> localXmlFields) {
        StringBuilder subTags = new StringBuilder();
        for (StringField localXmlField : localXmlFields) {
            // A null XML field produces no child, so on import its entry stays null and the field
            // is left unset.
            if (mo.get(localXmlField) != null) {
                subTags.append("<").append(localXmlField.getName()).append('>').append(
                        xmlConverter.applyExport(mo.get(localXmlField), settingFinder)).append(
                        "</").append(localXmlField.getName()).append('>');
            }
        }
        return subTags.toString();
    }

    /**
     * Serializers run before the null check, so they decide how null is written through
     * toXMLWithNullableValue.
     */
    private static String toXmlValue(ManagedObject mo, Field field, SettingFinder settingFinder,
            Map<Field, FieldSerializer> serializerByField) {

        Object value = mo.get(field);
        if (serializerByField.containsKey(field)) {
            FieldSerializer fieldSerializer = serializerByField.get(field);
            return fieldSerializer.toXMLWithNullableValue(value, settingFinder, mo);
        }
        if (value == null) {
            return NULL_STRING;
        }

        FieldValueToStringConverterVisitor visitor = new FieldValueToStringConverterVisitor(
                value) {
            @Override
            public void visitLink(LinkField field) {

                // A link stores the target's integer id, and this block replaces it with the
                // target's code. For example, id 12 becomes the code of the row whose id is 12.
                Integer id = (Integer) value;

                Field targetCodeField = getTargetCodeField(field);

                ObjectType targetObjectType = targetCodeField.getObjectType();

                Field<Integer> targetIdField = SettingFieldUtils.getIdField(targetObjectType);


                ManagedObject targetMo = findTargetMo(targetCodeField,
                        () -> targetObjectType.getInitialMos().findMo(targetIdField, id),
                        () -> settingFinder
                                .find(targetObjectType, targetIdField, id)
                                .getFirstOrNull()
                ).orElseThrow(() -> throwNotFound(field, mo));

                convertedValue = StringEscapeUtils.escapeXml(StringUtils.toString(targetMo.get(targetCodeField)));
            }

            @Override
            public void visitString(StringField field) {
                convertedValue = StringEscapeUtils.escapeXml(mo.get(field));
            }
        };
        // An InvalidCodeException passes through unchanged. Any other exception is wrapped with a
        // "Type.field" name so the failing field can be found.
        try {
            field.visitField(visitor);
        } catch (InvalidCodeException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidCodeException(field.getObjectType().getName() + "." + field.getName(), e);
        }

        return visitor.getValue();
    }

    /**
     * The null marker is checked before the serializer, so serializers never receive "null".
     */
    private static Object fromXmlValue(String xmlValue, Field field, SettingFinder settingFinder,
            Map<Field, FieldSerializer> serializerByField, Attributes xmlAttrs) throws Exception {

        if (NULL_STRING.equals(xmlValue)) {
            return null;
        }

        if (serializerByField.containsKey(field)) {
            FieldSerializer fieldSerializer = serializerByField.get(field);
            return fieldSerializer.fromXML(xmlValue, settingFinder, xmlAttrs);
        }

        StringToFieldValueConverterVisitor visitor = new StringToFieldValueConverterVisitor(
                xmlValue) {
            @Override
            public void visitLink(LinkField field) {

                Field targetCodeField = getTargetCodeField(field);

                ObjectType targetObjectType = targetCodeField.getObjectType();

                // This is the reverse of export: the target is looked up by its code value and its
                // id is stored.
                ManagedObject targetMo = findTargetMo(targetCodeField,
                        () -> targetObjectType.getInitialMos().findMo(targetCodeField, xmlValue),
                        () -> settingFinder.findFirst(targetCodeField, xmlValue)
                ).orElseThrow(() -> new InvalidCodeException(""));

                convertedValue = targetMo.get(SettingFieldUtils.getIdField(targetObjectType));
            }

            @Override
            public void visitLongLink(LongLinkField field) {
                // A long link fails here; getSubNode catches this and reports the field as a bad
                // value.
                throw new UnsupportedOperationException();
            }
        };
        field.visitField(visitor);
        return visitor.getConvertedValue();
    }

    private ObjectType getObjectType() {
        return objectType;
    }

    /**
     * If the target is keyed by a link, the chain is followed. For example, A links to B, and B's
     * id is a link to C, so C's code field is used. Otherwise it uses the code field, or else a
     * functional key of exactly one field.
     */
    private static Field getTargetCodeField(LinkField field) {
        if (SettingFieldUtils.hasIdKey(field.getTargetType())) {
            Field targetIdField = MoLinkUtils.getTargetIdField(field);
            if (targetIdField instanceof LinkField) {
                return getTargetCodeField((LinkField) targetIdField);
            }
        }
        Field targetCodeField = SettingFieldUtils.getCodeField(field.getTargetType());
        if (targetCodeField == null) {
            Field[] functionalKey = FunctionalKeyUtils.getFunctionalKey(field.getTargetType());
            if (functionalKey == null || functionalKey.length != 1) {
                throw new InvalidCodeException("For '" + toString((Field) field) + "', no code field found in "
                        + field.getTargetType() + ".");
            }
            targetCodeField = functionalKey[0];
        }
        return targetCodeField;
    }

    /**
     * System typologies are resolved from the type's initial objects. Every other type goes
     * through the setting finder, and a null result becomes an empty Optional.
     */
    private static Optional<ManagedObject> findTargetMo(Field targetField,
            Supplier<ManagedObject> fromTypology, Supplier<ManagedObject> fromMoset) {
        ManagedObject targetMo;
        ObjectType targetObjectType = targetField.getObjectType();
        if (targetObjectType.isTypology() && targetObjectType.isSystem()) {
            targetMo = fromTypology.get();
        } else {
            targetMo = fromMoset.get();
        }
        return Optional.ofNullable(targetMo);
    }

    /**
     * Only builds the exception, and the caller throws it. The source keys are joined like "CODE
     * 'X', VERSION '2'", and "<n/a>" is used when the type has no key fields.
     */
    private static InvalidCodeException throwNotFound(LinkField linkField, ManagedObject sourceMo) {
        ObjectType sourceObjectType = linkField.getObjectType();
        ObjectType targetObjectType = linkField.getTargetType();
        Field<Integer> targetIdField = SettingFieldUtils.getIdField(targetObjectType);
        Integer targetId = sourceMo.get(linkField);

        Optional<String> sourceMoKeysAndValues =
                sourceObjectType.getKeyFields().stream()
                        .map(field -> field.getColumnName() + " '" + sourceMo.get(field)+ "'")
                        .reduce((s1, s2) -> s1 + ", " + s2);
        return new InvalidCodeException("Entity " + SettingFieldUtils.toString(targetObjectType)
                + " with " + targetIdField.getColumnName() + " '" + targetId
                + "' referenced by Entity " + SettingFieldUtils.toString(sourceObjectType)
                + " with " + sourceMoKeysAndValues.orElse("<n/a>")
                + " is not found in the DB. Please fix the data before relaunching the process.");
    }

    private static String toString(Field field) {
        return field.getObjectType().getName() + "." + field;
    }

    /**
     * SAX node for the root: the element's attributes fill the builder, and its child elements are
     * captured for the XML fields.
     */
    private static class XmlParser extends DefaultXmlNode {
        private final XmlMo xmlMo;
        private final SettingFinder settingFinder;
        private final Map<Field, FieldSerializer> serializerByField;
        private final SettingListener messageHandler;

        /**
         * Maps an XML field name to a copy of its content, and the value stays null until a child
         * element for that field is seen.
         */
        private final Map<String, XmlCopy> xmlFields = new HashMap<>();

        /**
         * Created fresh on each getSubNode call, so values from any earlier element are discarded.
         */
        private ManagedObjectBuilder moBuilder;

        XmlParser(XmlMo xmlMo, SettingFinder settingFinder,
                Map<Field, FieldSerializer> serializerByField,
                SettingListener settingListener) {
            this.xmlMo = xmlMo;
            this.settingFinder = settingFinder;
            this.serializerByField = serializerByField;

            this.messageHandler = settingListener;
        }

        /**
         * Each attribute name is resolved to a field. Unknown names go to fieldIgnored, and
         * conversion failures go to badFieldValue, leaving the field unset while parsing continues
         * with the next attribute.
         */
        @Override
        public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
            ObjectType objectType = xmlMo.getObjectType();
            moBuilder = ManagedObjectBuilder.init(objectType);
            for (int i = 0; i < xmlAttrs.getLength(); i++) {
                String fieldName = xmlAttrs.getLocalName(i);
                String fieldValue = xmlAttrs.getValue(i);
                Field field;
                try {
                    field = SettingFieldUtils.getField(objectType, fieldName);
                } catch (Exception e) {
                    messageHandler.fieldIgnored(fieldName, fieldValue);
                    continue;
                }

                try {
                    Object typedValue = fromXmlValue(fieldValue, field, settingFinder,
                            serializerByField, xmlAttrs);
                    moBuilder.set(field, typedValue);
                } catch (Exception e) {
                    messageHandler.badFieldValue(field, fieldName, fieldValue, e);
                }
            }
            // Returns the node that handles the element's children.
            return getXmlField(objectType);
        }

        @Override
        public void complete() {
            super.complete();
            // Null entries are fields with no child element in the input and are left unset.
            for (Map.Entry<String, XmlCopy> entry : xmlFields.entrySet()) {
                if (entry.getValue() != null) {
                    String xml = entry.getValue().getXml();
                    // Turn whitespace placeholders back into character references
                    xml = xml.replaceAll("##_TABULATION_##", "&#9;");
                    xml = xml.replaceAll("##_SPACE_##", "&#32;");
                    xml = xml.replaceAll("##_END_OF_LINE_##", "&#xA;");

                    // The key is the field name, so getField resolves the field it was registered
                    // under.
                    moBuilder.set(xmlMo.getObjectType().getField(entry.getKey()), xml);
                }
            }

            // Runs after the XML fields, and each provider receives the partly built object, so it
            // can read the values parsed before it.
            xmlMo.ignoredFields.forEach((field, valueProvider) -> {
                moBuilder.set(field, valueProvider.apply(moBuilder.getMo(), settingFinder));
            });
        }

        ManagedObject getManagedObject() {
            return moBuilder.getMo();
        }

        /**
         * Registers every XML field with a null placeholder. If the type has none, a silent node
         * ignores all children.
         */
        XmlNode getXmlField(ObjectType objectType) {
            for (Field field : objectType.getFields()) {
                if (FieldUtils.isXmlField(field)) {
                    xmlFields.put(field.getName(), null);
                }
            }
            if (xmlFields.isEmpty()) {
                return SilentXmlNode.INSTANCE;
            }
            // Each child element's name is passed on as the field name for the content below it.
            return new DefaultXmlNode() {
                @Override
                public XmlNode getSubNode(String parentName, Attributes xmlAttrs) {
                    return createDefaultXmlNode(parentName);
                }
            };
        }

        @NotNull
        private DefaultXmlNode createDefaultXmlNode(String parentName) {
            // Copies the element inside a field's element. For example, in
            // <T><script><root/></script></T> the copy of <root/> is stored under "script", and a
            // later element under the same field replaces it.
            return new DefaultXmlNode() {
                @Override
                public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
                    XmlCopy subNodeContainingXmlFieldValue = new XmlCopy(childName, xmlAttrs);
                    xmlFields.put(parentName, subNodeContainingXmlFieldValue);
                    return subNodeContainingXmlFieldValue.getNode();
                }
            };
        }
    }
}
