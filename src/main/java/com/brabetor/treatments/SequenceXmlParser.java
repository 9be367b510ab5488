/*
 * Builds a Sequence object tree from XML using a SaxStackParser, where each node object handles
 * one element's children and returns the node that will handle that child's content. At the root,
 * only a `sequence` element is handled and everything else is ignored. Inside a sequence,
 * `parallel` opens a parallel group, a nested `sequence` becomes a sub-sequence added to the
 * enclosing builder, and any other element name is looked up as a treatment type whose attributes
 * become the fields of a managed object. The root Sequence is handed out through a one-element
 * array that the anonymous root node writes into, and external entity resolution is switched off
 * before parsing starts.
 */
package com.brabetor.treatments;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.utils.BlobFieldUtils;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.utils.StringToFieldValueConverterVisitor;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.treatments.repository.SequenceTreatmentType;

import java.io.Reader;
import java.io.Serializable;

import org.apache.xerces.parsers.SAXParser;
import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SaxStackParser;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.saxstack.parser.XmlParsingException;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * XML de format : <sequence> <sequence/> <treatment/> <parallel <treatment/>
 * <treatment/> ... <treatment/> </parallel> <sequence> .... </sequence> ....
 * </sequence>
 */
public class SequenceXmlParser {

    /**
     * Element and attribute names shared with SequenceXmlWriter, so that written XML can be parsed
     * back with the same names.
     */
    static final String SEQUENCE = "sequence";
    static final String PARALLEL = "parallel";
    static final String TYPE = "type";
    private final Reader reader;
    private final ObjectTypesRepository treatmentsTypeRepository;

    /**
     * Single entry point: a new parser instance is created for each call, so the reader and
     * repository are never shared between parses.
     */
    public static Sequence parse(final Reader reader, final ObjectTypesRepository treatmentsTypeRepository)
            throws XmlParsingException {
        final SequenceXmlParser sequenceXmlParser = new SequenceXmlParser(reader, treatmentsTypeRepository);
        return sequenceXmlParser.parse();
    }

    private SequenceXmlParser(final Reader reader, final ObjectTypesRepository treatmentsTypeRepository) {
        this.reader = reader;
        this.treatmentsTypeRepository = treatmentsTypeRepository;
    }

    private Sequence parse() {
        // A one-element array lets the anonymous node class assign the result, since it can only
        // capture effectively final locals.
        final Sequence[] sequence = new Sequence[] { null };
        final SAXParser saxParser = new SAXParser();
        // Must run before SaxStackParser.parse, because the features only affect parsing that has
        // not started yet.
        disableExternalEntities(saxParser);
        SaxStackParser.parse(saxParser, new DefaultXmlNode() {
            public XmlNode getSubNode(final String childName, final Attributes xmlAttrs) {

                // Only the root element reaches this method; a root with any other name gives a
                // silent node, so parse returns null.
                if (SEQUENCE.equals(childName)) {
                    final String name = xmlAttrs.getValue("name");
                    // récupérer le paramétre de la séquence

                    final String level = xmlAttrs.getValue("level");
                    // Both flags come from the same level value and at most one of them can be
                    // true, so the if/else below applies at most one mode.
                    final boolean allowsWarning = allowsWarning(level);
                    final boolean allowsError = allowsError(level);
                    // Uses the `type` attribute to decide which kind of parent managed object to
                    // build (see getParentMo).
                    final ManagedObject parentMo = getParentMo(xmlAttrs, treatmentsTypeRepository);
                    final Long taskExecId = IntegerUtils.getLong(xmlAttrs.getValue("taskExecId"));
                    final Integer processExecId = null;
                    SequencialTreatments sequencialTreatments = SequenceBuilder.init(name, parentMo, taskExecId);
                    if (allowsWarning) {
                        sequencialTreatments.allowsWarning();
                    } else if (allowsError) {
                        sequencialTreatments.allowsError();
                    }
                    // The content node keeps the builder, and the parser visits child elements
                    // only after this method returns, so children are added through the builder
                    // after get has already been called.
                    final SequenceContentNode sequenceContentNode = new SequenceContentNode(sequencialTreatments,
                            treatmentsTypeRepository);
                    // Sub-sequence nodes below call get with the same null exec id.
                    sequence[0] = sequencialTreatments.get(processExecId);
                    // renseignement des autres attributs facultatifs (false
                    // si
                    // inc.)
                    readOptionalAttributes(xmlAttrs, sequence[0]);
                    return sequenceContentNode;
                } else {
                    // Swallows the whole subtree of any non-sequence root element.
                    return SilentXmlNode.INSTANCE;
                }
            }
        }, reader);
        // Still null here if no `sequence` root element was met.
        return sequence[0];
    }

    // empêche la résolution des entités et DTD externes
    private static void disableExternalEntities(final SAXParser saxParser) {
        // Turns off external general entities, external parameter entities and loading of external
        // DTDs by the non-validating parser.
        try {
            saxParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // A SAXException here means the parser does not recognise a feature, which is treated
            // as a setup error, not as bad input.
            throw new IllegalStateException(e);
        }
    }

    private static void readOptionalAttributes(final Attributes xmlAttrs, final Sequence sequence) {
        String isFinished = xmlAttrs.getValue("isFinished");
        // Only the exact lowercase string "true" marks the sequence finished; a missing attribute,
        // "TRUE" or "1" all leave it unfinished.
        boolean finished = "true".equals(isFinished);
        if (finished) {
            sequence.finished();
        }

        final String entityId = xmlAttrs.getValue("entityId");
        final String entityTypeId = xmlAttrs.getValue("entityTypeId");
        // The entity is set only when both ids are present; if only one is given, both are
        // ignored.
        if (StringUtils.isNotEmpty(entityId) && StringUtils.isNotEmpty(entityTypeId)) {
            sequence.setEntity(IntegerUtils.getInteger(entityId), IntegerUtils.getInteger(entityTypeId));
        }

    }

    /**
     * With no `type` attribute, the parent is a SequenceTreatmentType object carrying only the
     * exec id, read from the attribute named after that type's exec id field. Otherwise the type
     * name is resolved through the repository.
     */
    private static ManagedObject getParentMo(final Attributes xmlAttrs, final ObjectTypesRepository treatmentsTypeRepository) {
        final String parentName = xmlAttrs.getValue(TYPE);
        if (StringUtils.isEmptyString(parentName)) {
            String execId = xmlAttrs.getValue(SequenceTreatmentType.INSTANCE.getExecIdField().getName());
            return ManagedObjectBuilder.init(SequenceTreatmentType.INSTANCE)
                    .set(SequenceTreatmentType.INSTANCE.getExecIdField(), IntegerUtils.getLong(execId)).getMo();
        } else {
            return createTreatmentMo(treatmentsTypeRepository, parentName, xmlAttrs);
        }
    }

    /**
     * Resolves the object type by name, then copies the matching XML attributes into a new managed
     * object of that type. An InvalidDataException from the lookup or from the build makes it
     * return null, which callers treat as "no treatment".
     */
    private static ManagedObject createTreatmentMo(final ObjectTypesRepository treatmentsTypeRepository,
            final String parentName, final Attributes xmlAttrs) {
        try {
            ObjectType treatmentType = treatmentsTypeRepository.getObjectType(parentName);
            TreatmentFactoryImpl treatmentFactory = new TreatmentFactoryImpl(treatmentType);
            if (treatmentFactory == null) {
                return null;
            }
            return treatmentFactory.createTreatmentMo(xmlAttrs);
        } catch (InvalidDataException e) {
            return null;
        }
    }

    /**
     * Holds one resolved treatment type and converts an element's attribute list into a managed
     * object of that type.
     */
    private static class TreatmentFactoryImpl {
        private final ObjectType treatmentType;

        private TreatmentFactoryImpl(final ObjectType treatmentType) {
            this.treatmentType = treatmentType;
        }

        public String getTreatmentName() {
            return treatmentType.getName();
        }

        public ManagedObject createTreatmentMo(final Attributes xmlAttributes) throws XmlParsingException {
            return parse(xmlAttributes, treatmentType);
        }

        /**
         * Creates the builder for the type, fills it from the attributes, then returns the built
         * object.
         */
        private ManagedObject parse(final Attributes xmlAttrs, final ObjectType objectType) {
            final ManagedObjectBuilder builder = ManagedObjectBuilder.init(objectType);
            parse(xmlAttrs, builder);
            return builder.getMo();
        }

        private void parse(final Attributes xmlAttrs, final ManagedObjectBuilder builder) {

            final ObjectType objectType = builder.getObjectType();

            // Walks every attribute by index. Attributes that name no field of the type, such as
            // name or level on most types, are skipped.
            for (int i = 0; i < xmlAttrs.getLength(); i++) {
                String name = xmlAttrs.getLocalName(i);
                String value = xmlAttrs.getValue(i);
                if (objectType.hasField(name)) {
                    Field attribut = objectType.getField(name);
                    // Fields holding serialized objects take the attribute text as a serialized
                    // form and store the deserialized value as is.
                    if (BlobFieldUtils.isBlobFieldOnSerializable(attribut)) {
                        Serializable deserialize = BlobFieldUtils.deserialize(value);
                        builder.set(attribut, deserialize);
                    } else {
                        // Any other field type converts the string through a visitor that picks
                        // the conversion from the field's concrete type.
                        StringToFieldValueConverterVisitor visitor = new StringToFieldValueConverterVisitor(value);
                        attribut.safeVisitField(visitor);
                        builder.set(attribut, visitor.getConvertedValue());
                    }
                }
            }

        }
    }

    /**
     * Returns the constant of the blob field's enum class whose toString equals the value. It
     * returns null if the value class is not an enum or no constant matches; for example, "A"
     * against an enum with constants A and B gives A.
     */
    private static Enum parseEnumValue(final String value, final BlobField blobField) {
        if (!blobField.getValueClass().isEnum()) {
            return null;
        }
        Class<? extends Enum> enumClass = blobField.getValueClass();
        @SuppressWarnings("unchecked")
        Enum[] enumConstants = enumClass.getEnumConstants();
        for (Enum enumConstant : enumConstants) {
            if (StringUtils.equals(value, enumConstant.toString())) {
                return enumConstant;
            }
        }
        return null;
    }

    /**
     * Handles the children of a `sequence` element, adding each one, in document order, to the
     * builder of that sequence.
     */
    private static class SequenceContentNode extends DefaultXmlNode {

        private final SequencialTreatments sequenceBuilder;
        private final ObjectTypesRepository treatmentsTypeRepository;

        public SequenceContentNode(final SequencialTreatments sequenceBuilder,
                final ObjectTypesRepository treatmentsTypeRepository) {
            this.sequenceBuilder = sequenceBuilder;
            this.treatmentsTypeRepository = treatmentsTypeRepository;
        }

        public XmlNode getSubNode(final String childName, final Attributes xmlAttrs) {
            // A `parallel` child opens a parallel group from this builder. Its own children are
            // then handled by ParallelXmlNode.
            if (PARALLEL.equals(childName)) {
                final ParallelTreatments parallelTreatments = sequenceBuilder.inParallel();
                return new ParallelXmlNode(parallelTreatments, treatmentsTypeRepository);
            } else if (SEQUENCE.equals(childName)) {
                final String name = xmlAttrs.getValue("name");

                final String level = xmlAttrs.getValue("level");
                final boolean allowsWarning = allowsWarning(level);
                final boolean allowsError = allowsError(level);
                final Long taskExecId = IntegerUtils.getLong(xmlAttrs.getValue("taskExecId"));
                final Integer processExecId = null;
                final ManagedObject parentMo = getParentMo(xmlAttrs, treatmentsTypeRepository);
                SequencialTreatments sequencialTreatments = SequenceBuilder.init(name, parentMo, taskExecId);
                if (allowsWarning) {
                    sequencialTreatments.allowsWarning();
                } else if (allowsError) {
                    sequencialTreatments.allowsError();
                }

                final SequenceContentNode sequenceContentNode = new SequenceContentNode(sequencialTreatments,
                        treatmentsTypeRepository);

                Sequence sequence = sequencialTreatments.get(processExecId);
                sequenceBuilder.addTreatment(sequence);

                // récupération des attributs optionels
                readOptionalAttributes(xmlAttrs, sequence);

                return sequenceContentNode;
            } else {
                // Any other element name is taken as a treatment type name. Returning this node
                // means elements nested inside a treatment element are handled as if they sat
                // directly in the enclosing sequence.
                addTreatment(childName, xmlAttrs);
                return this;
            }
        }

        /**
         * Treatments whose managed object could not be built (unknown type or invalid data) are
         * dropped without error.
         */
        private void addTreatment(final String childName, final Attributes xmlAttrs) {
            ManagedObject treatmentMo = createTreatmentMo(treatmentsTypeRepository, childName, xmlAttrs);
            if (treatmentMo != null) {
                final Long taskExecId = IntegerUtils.getLong(xmlAttrs.getValue("taskExecId"));
                sequenceBuilder.addTreatment(treatmentMo, taskExecId);
            }
        }

        /**
         * Handles the children of a `parallel` element. A nested `sequence` becomes a
         * sub-sequence; every other name, including `parallel`, goes through addTreatment as a
         * treatment type name.
         */
        private static class ParallelXmlNode extends DefaultXmlNode {

            private final ParallelTreatments sequenceBuilder;
            private final ObjectTypesRepository treatmentsTypeRepository;

            public ParallelXmlNode(final ParallelTreatments parallelTreatments,
                    final ObjectTypesRepository treatmentsTypeRepository) {
                this.sequenceBuilder = parallelTreatments;
                this.treatmentsTypeRepository = treatmentsTypeRepository;
            }

            /**
             * Builds the sub-sequence the same way as SequenceContentNode does, but adds it to the
             * parallel group instead of a sequence.
             */
            public XmlNode getSubNode(final String childName, final Attributes xmlAttrs) {
                if (SEQUENCE.equals(childName)) {
                    final String name = xmlAttrs.getValue("name");

                    final String level = xmlAttrs.getValue("level");
                    final boolean allowsWarning = allowsWarning(level);
                    final boolean allowsError = allowsError(level);
                    final Long taskExecId = IntegerUtils.getLong(xmlAttrs.getValue("taskExecId"));
                    final Integer processExecId = null;
                    final ManagedObject parentMo = getParentMo(xmlAttrs, treatmentsTypeRepository);
                    SequencialTreatments sequencialTreatments = SequenceBuilder.init(name, parentMo, taskExecId);
                    if (allowsWarning) {
                        sequencialTreatments.allowsWarning();
                    } else if (allowsError) {
                        sequencialTreatments.allowsError();
                    }
                    final SequenceContentNode sequenceContentNode = new SequenceContentNode(sequencialTreatments,
                            treatmentsTypeRepository);

                    Sequence sequence = sequencialTreatments.get(processExecId);
                    sequenceBuilder.addTreatment(sequence);

                    // récupération des attributs optionels
                    readOptionalAttributes(xmlAttrs, sequence);
                    return sequenceContentNode;
                } else {
                    addTreatment(childName, xmlAttrs);
                    return this;
                }
            }

            private void addTreatment(final String childName, final Attributes xmlAttrs) {
                ManagedObject treatmentMo = createTreatmentMo(treatmentsTypeRepository, childName, xmlAttrs);
                if (treatmentMo != null) {
                    final Long taskExecId = IntegerUtils.getLong(xmlAttrs.getValue("taskExecId"));
                    sequenceBuilder.addTreatment(treatmentMo, taskExecId);
                }
            }
        }

    }

    /**
     * True only when level parses to exactly 1. A missing attribute (null) or non-numeric text
     * throws NumberFormatException inside valueOf and gives false.
     */
    private static boolean allowsWarning(final String level) {
        try {
            Integer levelId = Integer.valueOf(level);
            // niveau 1 : warning accepté
            return Integer.valueOf(1).equals(levelId);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean allowsError(final String level) {
        try {
            Integer levelId = Integer.valueOf(level);
            // True only when level parses to exactly 11; for example, "11" gives true, while "1",
            // "011x" or null give false.
            return Integer.valueOf(11).equals(levelId);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
