/*
 * Turns an expert-filter XML document into calls on an ExpertFilterBuilder, through a chain of SAX
 * stack nodes that mirrors the nesting filter, or, and, criteria. Each and element opens one OR
 * branch on the builder, every criteria element inside it adds one ANDed condition, and the branch
 * is closed when the and element completes. A criterion is dispatched on its objectType and
 * entityType attributes to one of four paths (external code, free indicator, user characteristic,
 * plain field). Every path first picks a data accessor, then lets an OperationVisitor read the
 * operation and operands from the attributes. The builder is filled as a side effect and is shared
 * by all nodes of one parse.
 */
package com.brabetor.externalperf.filters.xml;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.functionaltools.util.xmlFilter.EntityTypeProviderImpl;
import com.brabetor.functionaltools.util.xmlFilter.OperandsByOperation;
import com.brabetor.functionaltools.util.xmlFilter.OperationVisitor;
import com.brabetor.functionaltools.util.xmlFilter.XmlFilter;
import com.brabetor.functionaltools.util.xmlFilter.accessor.EntityMoProvider;
import com.brabetor.functionaltools.util.xmlFilter.accessor.EntityTypeProvider;
import com.brabetor.functionaltools.util.xmlFilter.accessor.StandardCharacDataDoubleAccessor;
import com.brabetor.functionaltools.util.xmlFilter.accessor.StandardCharacDataStringAccessor;
import com.brabetor.functionaltools.util.xmlFilter.accessor.StandardDataAccessorVisitor;
import com.brabetor.functionaltools.util.xmlFilter.accessor.TypogenDataAccessorVisitor;
import com.brabetor.functionaltools.util.xmlFilter.accessor.UserDefinedCharacDataIntegerAccessor;
import com.brabetor.functionaltools.util.xmlFilter.accessor.XmlDataAccessor;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.benchmark.BenchmarkTypogenType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.instrument.InstrExternalCodeType;
import com.brabetor.metamodel.instrument.InstrFreeIndicatorsType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.PortfolioTypogenType;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.io.Reader;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.xerces.parsers.SAXParser;
import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SaxStackParser;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser of the experts filters in the XML format.
 */
public class XmlExpertFilterParser {
	/**
	 * Each constant pairs a field-name prefix with the integer id field of a typology type; the
	 * code field comes from the same type.
	 */
	public enum XmlFieldPrefix {
    INDIC("indic:", TIndicatorTypeType.ID),
    EXT_CODE("extcode:", TExternalCodeTypeType.ID),
    TYPOGEN("typo:", TTypogenTypeType.ID);

		private final String prefix;
		private final IntegerField fieldId;
		private final StringField codeField;

		private XmlFieldPrefix(String prefix, IntegerField fieldId) {
			this.prefix = prefix;
			this.fieldId = fieldId;
			// Derived once per constant from the object type that owns the id field, so it always
			// belongs to the same type as getObjectType().
			codeField = fieldId.getObjectType().getCodeField();
		}

		public String getPrefix() {
			return prefix;
		}

		public IntegerField getFieldId() {
			return fieldId;
		}

		public StringField getCodeField() {
			return codeField;
		}

		/**
		 * Concatenates the prefix with the MO's id value, so an INDIC MO whose id is 12 gives
		 * "indic:12".
		 */
		public String getFieldName(ManagedObject externalMo) {
			return prefix + externalMo.get((Field) fieldId);
		}

		public ObjectType getObjectType() {
			return fieldId.getObjectType();
		}

	}

	/**
	 * Separates the parts inside field and operand names, as in "extcode:5" or "indic:12:3".
	 */
	public static final String TECHNICAL_SEPARATOR = ":";
	/**
	 * Separates the ids in the sourceId attribute.
	 */
	public static final String LIST_SEPARATOR = ",";

	/**
	 * Used when the constantOperand attribute is absent, so a criterion compares against literal
	 * values unless told otherwise.
	 */
	private static final boolean DEFAULT_CONSTANT_OPERAND = true;

	// must be the same value as TTypogenCharacteristicType.TypogenCharacteristic.MO_DEFAULT
	public static final int TYPO_CHARAC_DEFAULT_VALUE = TTypogenCharacteristicType.TypogenCharacteristic.MO_DEFAULT.getId();
	public static final String FILTER = "filter";
	public static final String TMP_OBJECT_TYPE_NAME = "typogenTmpType";
	/**
	 * When an objectType attribute equals this value, the criterion becomes a free-indicator
	 * criterion instead of a field lookup.
	 */
	public static final String INDICATOR_TMP_TYPE = "indicatorTmpType";
	public static final String QUOTE_TMP_TYPE = "Quote";
	public static final String KEY_RATES_TMP_TYPE = "KeyRates";
	/**
	 * When an objectType attribute equals this value, the criterion becomes an external-code
	 * criterion.
	 */
	public static final String EXTERNAL_CODE_TMP_TYPE = "externalCodeTmpType";

	// filter tag must be inserted in the expert filter xml, if we wish to have the or tag in this xml.
	private static final String EMPTY_FILTER_TAG = "<" + FILTER + "></" + FILTER + ">";

	static final String CRITERIA = "criteria";
	static final String ATTR_OBJECT_TYPE = "objectType";
	static final String ATTR_ENTITY_TYPE = "entityType";
	public static final String ATTR_FIELD = "field";
	public static final String ATTR_CONSTANT_OPERAND = "constantOperand";
	/**
	 * Names the object type on which a non-constant operand field is looked up.
	 */
	public static final String ATTR_TMP_TYPE = "operandObjectType";
  public static final String ATTR_SOURCE = "sourceId";

	/**
	 * Second form treated as empty by isDefined: a filter holding an or element with no branches.
	 */
	private static final String EMPTY_FILTER_TAG_WITH_OR = "<" + FILTER + ">" + "<" + "or" + "></" + "or" + ">" + "</" + FILTER + ">";

	/**
	 * Builds a fresh parser per call and returns nothing; the result is whatever the builder has
	 * received when SAX parsing ends.
	 */
	public static void parse(Reader xmldata, ExpertFilterBuilder expertFilterBuilder) {
        SAXParser saxParser = new SAXParser();
        // external entities and DTDs are never resolved
        try {
            saxParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // An unsupported feature is turned into an unchecked exception, so callers see no
            // checked SAXException from configuration.
            throw new IllegalStateException(e);
        }
        // The root node only recognises the filter element; the whole tree below is reached
        // through it.
        SaxStackParser.parse(saxParser, new ExpertXmlNode(expertFilterBuilder), xmldata);
	}

	/**
	 * Compares exact text, so an empty filter written with whitespace or attributes still counts
	 * as defined.
	 */
	public static boolean isDefined(String xmlExpertFilter) {
		return StringUtils.isNotEmpty(xmlExpertFilter) && !StringUtils.equals(xmlExpertFilter, EMPTY_FILTER_TAG)
        && !StringUtils.equals(xmlExpertFilter, EMPTY_FILTER_TAG_WITH_OR);
	}

	/**
	 * Root handler: only filter children lead further; any other element gets SilentXmlNode, which
	 * holds no builder, so nothing from it reaches the builder.
	 */
	private static class ExpertXmlNode extends DefaultXmlNode {
		private final ExpertFilterBuilder expertFilterBuilder;

		private ExpertXmlNode(ExpertFilterBuilder expertFilterBuilder) {
			this.expertFilterBuilder = expertFilterBuilder;
		}

        /**
         * Children other than filter get the silent node.
         */
        public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
			if (FILTER.equals(childName)) {
				return new OrFilterXmlNode(expertFilterBuilder);
			}
			return SilentXmlNode.INSTANCE;
		}
	}

	private static class OrFilterXmlNode extends DefaultXmlNode {
		private final ExpertFilterBuilder expertFilterBuilder;

		private OrFilterXmlNode(ExpertFilterBuilder expertFilterBuilder) {
			this.expertFilterBuilder = expertFilterBuilder;
		}

        /**
         * Only or children lead on; other children of filter add nothing.
         */
        public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
			if ("or".equals(childName)) {
				return new AndFilterXmlNode(expertFilterBuilder);
			}
			return SilentXmlNode.INSTANCE;
		}

	}

	/**
	 * Handler for the or element, whose and children are the alternative branches.
	 */
	private static class AndFilterXmlNode extends DefaultXmlNode {
		private final ExpertFilterBuilder expertFilterBuilder;

		private AndFilterXmlNode(ExpertFilterBuilder expertFilterBuilder) {
			this.expertFilterBuilder = expertFilterBuilder;
		}

        public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
			if ("and".equals(childName)) {
				// Opened before any criteria of this branch are read, so they attach to it; e.g.
				// filter/or with two and elements yields two OR branches.
				expertFilterBuilder.createOrCondition();
				return new CriteriaFilterXmlNode(expertFilterBuilder);
			}
			return SilentXmlNode.INSTANCE;
		}

	}

	/**
	 * Handler for one and element; each criteria child adds one condition to the branch opened for
	 * it.
	 */
	private static class CriteriaFilterXmlNode extends DefaultXmlNode {

		private final ExpertFilterBuilder expertFilterBuilder;

		private CriteriaFilterXmlNode(ExpertFilterBuilder expertFilterBuilder) {
			this.expertFilterBuilder = expertFilterBuilder;
		}

        public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
			// A new provider is created for every child element, including ignored ones, and is
			// shared by the helpers for this criterion.
			EntityTypeProvider entityTypeProvider = new EntityTypeProviderImpl();
			if (CRITERIA.equals(childName)) {
				String objectTypeName = xmlAttrs.getValue(ATTR_OBJECT_TYPE);
				String fieldName = xmlAttrs.getValue(ATTR_FIELD);
				// A criterion without objectType or field stops the whole parse with
				// InvalidCodeException instead of being skipped.
				if (StringUtils.isEmptyString(objectTypeName) || StringUtils.isEmptyString(fieldName)) {
					throw new InvalidCodeException("Missing Expert XML attributes : object type or field");
				}
                String entityTypeName = xmlAttrs.getValue(ATTR_ENTITY_TYPE);
				String typoGenId = xmlAttrs.getValue("typogenTypeId");
                String sources = xmlAttrs.getValue(ATTR_SOURCE);
				// A missing constantOperand attribute means true.
				boolean constantOperand = BooleanUtils.getBooleanValue(xmlAttrs.getValue(ATTR_CONSTANT_OPERAND), DEFAULT_CONSTANT_OPERAND);

				// Order matters: the two temporary type names win over entityType and
				// typogenTypeId, and the plain field path is the fallback.
				if (EXTERNAL_CODE_TMP_TYPE.equals(objectTypeName)) {
					// The field must contain the separator; "extcode:5" passes "5" as the external
					// code type id.
					addExternalCodesCriteria(xmlAttrs, fieldName.split(TECHNICAL_SEPARATOR)[1], constantOperand);
				} else if (INDICATOR_TMP_TYPE.equals(objectTypeName)) {
					String objectTypeOperand = xmlAttrs.getValue(ATTR_TMP_TYPE);
					addInstrFreeCriteria(xmlAttrs, entityTypeProvider, fieldName.split(TECHNICAL_SEPARATOR)[1], sources, constantOperand, objectTypeOperand);
				} else if (!StringUtils.isEmptyString(entityTypeName) && !StringUtils.isEmptyString(typoGenId)) {
                    addUserCharacCriteria(xmlAttrs, entityTypeName, typoGenId, constantOperand, sources);
                } else {
                    String objectTypeOperand = xmlAttrs.getValue(ATTR_TMP_TYPE);
					addCriteria(xmlAttrs, entityTypeProvider, objectTypeName, fieldName, sources, constantOperand, objectTypeOperand);
				}
			}
			return SilentXmlNode.INSTANCE;
		}

		/**
		 * Resolves the field by name on the named object type and adds a plain or reference
		 * criterion for it.
		 */
		private void addCriteria(Attributes xmlAttrs, EntityTypeProvider entityTypeProvider, String objectTypeName, String fieldName, String sources,
                                 boolean constantOperand, String objectTypeOperand) {
			boolean isReference = false;
			// The two reference names are not repository types; they are mapped to the real
			// benchmark or composite index type and the criterion is flagged as a reference.
			if ("ReferenceBenchmarkType".equals(objectTypeName)) {
				objectTypeName = BenchmarkType.INSTANCE.getName();
				isReference = true;
			}
			if ("ReferenceCompositeIndexType".equals(objectTypeName)) {
				objectTypeName = CompositeIndexType.INSTANCE.getName();
				isReference = true;
			}
			Field field = entityTypeProvider.findField(fieldName, BrabetorTypesRepository.get().getObjectType(objectTypeName));
			// A field the provider cannot find is skipped silently; no condition is added and no
			// error is raised.
			if (field != null) {
				andCriteria(xmlAttrs, entityTypeProvider, sources, isReference, constantOperand, field, objectTypeOperand);
			}
		}

		/**
		 * Builds the filter for one resolved field and hands its operation and operands to the
		 * builder.
		 */
		private void andCriteria(Attributes xmlAttrs, EntityTypeProvider entityTypeProvider, String sources, boolean isReference, boolean constantOperand, Field field,
                                 String objectTypeOperand) {
			XmlFilter xmlFilter = buildXmlFilter(xmlAttrs, entityTypeProvider, field, constantOperand);
            if (xmlFilter != null) {
            	// Reference criteria go through their own builder call, which takes no
            	// constantOperand flag.
            	if (isReference) {
            		expertFilterBuilder.andReferenceCriteria(field, sources, xmlFilter.getOperandsByOperation());
                } else {
            		expertFilterBuilder.andSimpleCriteria(field, sources, constantOperand, xmlFilter.getOperandsByOperation());
            	}
            	// When the operand is not a literal, its first operand names another field; that
            	// field is registered only if operandObjectType was given.
            	if (!constantOperand && objectTypeOperand != null) {
            		initBuilderWithOperandIndicator(entityTypeProvider, objectTypeOperand, xmlFilter.getOperandsByOperation().getOperand()[0]);
            	}
            }
		}

		/**
		 * Free indicators are compared as doubles, using the VALUE field of
		 * InstrFreeIndicatorsType as the visited field.
		 */
		private void addInstrFreeCriteria(Attributes xmlAttrs, EntityTypeProvider entityTypeProvider, String value, String sources,
                                          boolean constantOperand, String objectTypeOperand) {
			XmlDataAccessor dataAccessor = new StandardCharacDataDoubleAccessor(null, EntityMoProvider.NULL, null, false);
			OperationVisitor operationVisitor = new OperationVisitor(xmlAttrs, dataAccessor);
            operationVisitor.setExpertFilterBuilder(expertFilterBuilder);
			InstrFreeIndicatorsType.VALUE.safeVisitField(operationVisitor);
			XmlFilter xmlFilter = operationVisitor.getFilter();
			// The part after the separator of the field attribute is the free characteristic field
			// id.
			Integer freeCharacFieldId = IntegerUtils.getInteger(value);
			if (xmlFilter != null) {
				OperandsByOperation operandsByOperation = xmlFilter.getOperandsByOperation();
                expertFilterBuilder.andInstrFreeCriteria(freeCharacFieldId, sources, expertFilterBuilder.getFieldsForType(InstrFreeIndicatorsType.INSTANCE),
                                                         operandsByOperation, constantOperand);
            	// Unlike the plain path, the operand field is registered here even when
            	// operandObjectType is absent.
            	if (!constantOperand) {
            		initBuilderWithOperandIndicator(entityTypeProvider, objectTypeOperand, operandsByOperation.getOperand()[0]);
            	}

            }
		}

		/**
		 * Reads a non-constant operand, which names a field, and tells the builder which field and
		 * source the comparison uses.
		 */
		private void initBuilderWithOperandIndicator(EntityTypeProvider entityTypeProvider, String objectTypeOperand, Object operand) {
			String operandFieldNameWithSource = (String)operand;
			// Indicator operands carry the form "indic:<fieldId>:<source>".
			if (operandFieldNameWithSource.contains("indic:")) {
				Integer fieldName, source = null;
				if (operandFieldNameWithSource.contains(":")) {
					String[] split = operandFieldNameWithSource.split(":");
					// For "indic:12:3" the field id is 12 and the source is 3; -1 is passed to
					// getInteger as the fallback for an unreadable source.
					source = IntegerUtils.getInteger(split[2], -1);
					fieldName = Integer.parseInt(split[1]);
				} else {
					fieldName = Integer.parseInt(operandFieldNameWithSource);
				}
				expertFilterBuilder.addOperandCriteria(fieldName, source);
			} else {
				// Other operands have the form "<fieldName>:<source>"; an operand with no
				// separator registers nothing.
				if (operandFieldNameWithSource.contains(":")) {
					String operandFieldName = (String)operand;
					Integer source = null;
					if (operandFieldName.contains(":")) {
						// For "myField:4" the source is 4 and the field name looked up on
						// operandObjectType is "myField".
						source = IntegerUtils.getInteger(operandFieldName.split(":")[1], -1);
						operandFieldName = operandFieldName.split(":")[0];
					}
					Field operandField = entityTypeProvider.findField(operandFieldName, BrabetorTypesRepository.get().getObjectType(objectTypeOperand));
					expertFilterBuilder.addOperandCriteria(objectTypeOperand, operandField, source);
				}
			}
		}

		/**
		 * External codes are compared as strings through the EXTERNAL_CODE field; the value is the
		 * external code type id.
		 */
		private void addExternalCodesCriteria(Attributes xmlAttrs, String value, boolean constantOperand) {
			XmlDataAccessor dataAccessor = new StandardCharacDataStringAccessor(null, EntityMoProvider.NULL, null, false);
			OperationVisitor operationVisitor = new OperationVisitor(xmlAttrs, dataAccessor);
            operationVisitor.setExpertFilterBuilder(expertFilterBuilder);
			InstrExternalCodeType.EXTERNAL_CODE.safeVisitField(operationVisitor);
			XmlFilter xmlFilter = operationVisitor.getFilter();
			if (xmlFilter != null) {
                // No operand field is registered on this path, even for a non-constant operand.
                expertFilterBuilder.andExternalCodesCriteria(IntegerUtils.getInteger(value), expertFilterBuilder.getFieldsForType(InstrExternalCodeType.INSTANCE),
                                                             constantOperand, xmlFilter.getOperandsByOperation());
            }
		}

		/**
		 * Chooses the typogen value field and entity type from entityType; an entity type not
		 * listed here adds no criterion.
		 */
		private void addUserCharacCriteria(Attributes xmlAttrs, String entityTypeName, String typoGenId, boolean constantOperand, String sources) {
			// Checked by name before the repository lookup; the criterion is added with a null
			// entity type.
			if ("ReferenceBenchmarkType".equals(entityTypeName)) {
				andUserCharacCriteria(xmlAttrs, typoGenId, BenchmarkTypogenType.TYPOGEN_VALUE_ID, null, null, constantOperand);
			} else {
				ObjectType objectType = BrabetorTypesRepository.get().getObjectType(entityTypeName);
				if (PortfolioType.INSTANCE.equals(objectType)) {
					andUserCharacCriteria(xmlAttrs, typoGenId, PortfolioTypogenType.TYPOGEN_VALUE_ID, null, PortfolioType.INSTANCE, constantOperand);
				} else if (BenchmarkType.INSTANCE.equals(objectType)) {
					andUserCharacCriteria(xmlAttrs, typoGenId, BenchmarkTypogenType.TYPOGEN_VALUE_ID, null, BenchmarkType.INSTANCE, constantOperand);
				} else if (GipsCompositeType.INSTANCE.equals(objectType)) {
					// GIPS composites reuse the portfolio typogen value field while passing their
					// own type for the field list.
					andUserCharacCriteria(xmlAttrs, typoGenId, PortfolioTypogenType.TYPOGEN_VALUE_ID, null, GipsCompositeType.INSTANCE, constantOperand);
				} else if (ATTRInstrumentType.INSTANCE.equals(objectType)) {
                    // For instruments the value field depends on the typogen characteristic; a
                    // missing typogenCharacId is given TYPO_CHARAC_DEFAULT_VALUE as its fallback.
                    String typoCharacTypeId = xmlAttrs.getValue("typogenCharacId");
                    TTypogenCharacteristicType.TypogenCharacteristic typogenCharacteristic = TTypogenCharacteristicType.TypogenCharacteristic.fromId(IntegerUtils.get(typoCharacTypeId, TYPO_CHARAC_DEFAULT_VALUE));
                    TTypogenCharacteristicType.FieldValue instrTypogenfieldValue = AttrInstrumentTypogenType.INSTANCE.getAdditionalData(TTypogenCharacteristicType.FieldValue.ID);
                    Field field = typogenCharacteristic.getField(instrTypogenfieldValue);
                    // Only the instrument path forwards sources; the other entity types pass null.
                    andUserCharacCriteria(xmlAttrs, typoGenId, field, sources, ATTRInstrumentType.INSTANCE, constantOperand);
                }
			}
		}

		private void andUserCharacCriteria(Attributes xmlAttrs, String typoGenId, Field typogenValueIdField, String sources, ObjectType type, boolean constantOperand) {
			// An unreadable typogenTypeId makes buildUserCharacFilter return null, which leads to
			// the source-only branch below.
			Integer typogenTypeId = IntegerUtils.getInteger(typoGenId);
            XmlFilter xmlFilter = buildUserCharacFilter(xmlAttrs, typogenTypeId, typogenValueIdField, constantOperand);
            if (xmlFilter != null) {
                expertFilterBuilder.andTypogenCriteria(typogenTypeId, sources, expertFilterBuilder.getFieldsForType(type), constantOperand, xmlFilter.getOperandsByOperation());
            } else {
                // When no filter was built, sources are split on commas; if that yields any
                // entries a criterion with a null operation and operand is still added, so the
                // source restriction applies on its own.
                List<Integer> sourceIds = Arrays.stream(sources.split(LIST_SEPARATOR)).map(IntegerUtils::getInteger).collect(Collectors.toList());
                // if we have filter on source
                if (!sourceIds.isEmpty()) {
                    expertFilterBuilder.andTypogenCriteria(typogenTypeId, sources, expertFilterBuilder.getFieldsForType(type), constantOperand, new OperandsByOperation<>(null, null));
                }
            }
		}

		/**
		 * Two passes over the same field: first to obtain an accessor, then to let
		 * OperationVisitor read the operation and operands from the attributes with it.
		 */
		private XmlFilter buildUserCharacFilter(Attributes xmlAttrs, Integer typogenTypeId, Field typogenValueIdField, boolean constantOperand) {
            if (typogenTypeId != null) {
                String typoCharacTypeId = xmlAttrs.getValue("typogenCharacId");
                XmlDataAccessor dataAccessor;
                // With a characteristic id the accessor is chosen by visiting the value field,
                // using the id or its fallback.
                if (!StringUtils.isEmptyString(typoCharacTypeId)) {
                    TypogenDataAccessorVisitor typogenDataAccessorVisitor = new TypogenDataAccessorVisitor(typogenTypeId, IntegerUtils.get(typoCharacTypeId, TYPO_CHARAC_DEFAULT_VALUE), constantOperand);
                    typogenValueIdField.safeVisitField(typogenDataAccessorVisitor);
                    dataAccessor = typogenDataAccessorVisitor.getAccessor();
                } else if (constantOperand) {
                    dataAccessor = new UserDefinedCharacDataIntegerAccessor(typogenTypeId, EntityMoProvider.NULL);
                } else {
                    dataAccessor = new StandardCharacDataStringAccessor(null, EntityMoProvider.NULL, null, false);
                }
                OperationVisitor operationVisitor = new OperationVisitor(xmlAttrs, dataAccessor);
                operationVisitor.setExpertFilterBuilder(expertFilterBuilder);
                // The same field is visited again so the operation is parsed with the accessor
                // chosen above.
                typogenValueIdField.safeVisitField(operationVisitor);
                return operationVisitor.getFilter();
            }
            return null;
		}

		/**
		 * Same two-pass pattern as buildUserCharacFilter: the field's own type selects the
		 * accessor, then the operation is parsed with it.
		 */
		private XmlFilter buildXmlFilter(Attributes xmlAttrs, EntityTypeProvider entityTypeProvider, Field field, boolean constantOperand) {
			StandardDataAccessorVisitor standardDataAccessorVisitor = new StandardDataAccessorVisitor(constantOperand, EntityMoProvider.NULL, entityTypeProvider);
			field.safeVisitField(standardDataAccessorVisitor);
			XmlDataAccessor dataAccessor = standardDataAccessorVisitor.getAccessor();
			OperationVisitor operationVisitor = new OperationVisitor(xmlAttrs, dataAccessor);
            operationVisitor.setExpertFilterBuilder(expertFilterBuilder);
			field.safeVisitField(operationVisitor);
			return operationVisitor.getFilter();
		}

        /**
         * Runs when the and element ends, closing the OR branch opened by createOrCondition so
         * later branches do not receive these criteria.
         */
        public void complete() {
            super.complete();
            expertFilterBuilder.leaveOr();
        }
    }

}
