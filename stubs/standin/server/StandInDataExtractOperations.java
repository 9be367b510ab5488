/*
 * Stand-in of the application server (the client's host, which is not part of this code): the
 * MoService.run operations of data extract.
 */
package standin.server;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.util.DateUtils;
import com.brabetor.interfaces.dataextract.model.DataType;
import com.brabetor.interfaces.dataextract.model.filters.OperandType;
import com.brabetor.interfaces.dataextract.model.filters.Operator;
import com.brabetor.interfaces.dataextract.model.filters.impl.AvailableFilterTypesImpl;
import com.brabetor.interfaces.dataextract.model.filters.impl.FilterTypeImpl;
import com.brabetor.interfaces.dataextract.model.filters.impl.OperandTypeImpl;
import com.brabetor.interfaces.dataextract.model.format.DEGfxCorrelationType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatSelectedFieldType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatterSettingsType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxPromptType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxPromptValueType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxSubQueryType;
import com.brabetor.interfaces.dataextract.model.format.FormatterParameters;
import com.brabetor.interfaces.dataextract.model.run.ExtractFileType;
import com.brabetor.interfaces.dataextract.model.universes.DEFieldType;
import com.brabetor.interfaces.dataextract.model.universes.DESectionType;
import com.brabetor.interfaces.dataextract.model.universes.DETemplateModelType;
import com.brabetor.interfaces.dataextract.model.universes.DEUniverseType;
import com.brabetor.interfaces.dataextract.model.universes.FieldFlavor;
import com.brabetor.interfaces.dataextract.operations.DEPreviewExtractOpContext;
import com.brabetor.interfaces.dataextract.operations.DEReadFormatOpContext;
import com.brabetor.interfaces.dataextract.operations.DEReadUniversesOpContext;
import com.brabetor.interfaces.dataextract.operations.DERunAndGetFileOpContext;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.dataextract.DETemplateType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.saxstack.utils.XmlUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The universes are the data shipped with the data extract model ({@link #UNIVERSES}): each names
 * the object type of the metamodel whose fields it offers, in one section named by the type; a
 * field's unique name is the metamodel field's name. A format is the XML the client writes for it
 * (DataExtractUtils.transformToXml), stored in DE_FORMAT; it is read back into the client's format
 * objects, and run as one core.sql query on the universe's type: its fields, their filters (static
 * values, prompts or other fields), its order and the maximum number of rows. Formulas are not
 * evaluated (no value).
 */
public class StandInDataExtractOperations {

	/** The universes: unique name = name of the object type that the universe offers. */
	static final String UNIVERSES = "/com/brabetor/interfaces/dataextract/model/universes/universes.properties";

	/** The operands of the filters the stand-in offers, by the number of operands of the operator. */
	private static final String VALUE = "value";
	private static final String FROM = "from";
	private static final String TO = "to";

	public static void register(Map<OperationConstants, StandInOperation> operations) {
		operations.put(OperationConstants.READ_UNIVERSES, StandInDataExtractOperations::readUniverses);
		operations.put(OperationConstants.READ_DE_FORMAT, StandInDataExtractOperations::readFormat);
		operations.put(OperationConstants.DUMP_UNIVERSE, (arguments, userId) -> SerializationUtils.serializeInByteArray(dump()));
		operations.put(OperationConstants.DATA_EXTRACT_PREVIEW, StandInDataExtractOperations::preview);
		operations.put(OperationConstants.DATA_EXTRACT_RUN_AND_GET_FILE, StandInDataExtractOperations::runAndGetFile);
	}

	// Universes

	private static final class Universe {
		final int id;
		final String uniqueName;
		final ObjectType objectType;
		final Map<Field, Integer> fieldIds = new LinkedHashMap<>();

		Universe(int id, String uniqueName, ObjectType objectType) {
			this.id = id;
			this.uniqueName = uniqueName;
			this.objectType = objectType;
		}
	}

	/** The universes sorted by unique name, numbered from 1; their fields numbered on from 1. */
	@SuppressWarnings("unchecked")
	private static List<Universe> universes() throws IOException {
		Properties properties = new Properties();
		try (InputStream in = StandInDataExtractOperations.class.getResourceAsStream(UNIVERSES)) {
			if (in != null) {
				properties.load(in);
			}
		}
		List<Universe> universes = new ArrayList<>();
		int fieldId = 0;
		for (String uniqueName : new TreeSet<>(properties.stringPropertyNames())) {
			Universe universe = new Universe(universes.size() + 1, uniqueName, BrabetorTypesRepository.get().getObjectType(properties.getProperty(uniqueName).trim()));
			for (Field field : universe.objectType.getFields()) {
				if (dataType(field) != null) {
					universe.fieldIds.put(field, ++fieldId);
				}
			}
			universes.add(universe);
		}
		return universes;
	}

	private static Universe universe(String uniqueName) throws IOException {
		for (Universe universe : universes()) {
			if (universe.uniqueName.equals(uniqueName)) {
				return universe;
			}
		}
		throw new IOException("No data extract universe " + uniqueName);
	}

	private static DataType dataType(Field field) {
		if (field instanceof IntegerField || field instanceof LinkField || field instanceof LongField) {
			return DataType.INTEGER;
		} else if (field instanceof DoubleField) {
			return DataType.DOUBLE;
		} else if (field instanceof DateField) {
			return DataType.DATE;
		} else if (field instanceof BooleanField) {
			return DataType.BOOLEAN;
		} else if (field instanceof StringField) {
			return DataType.STRING;
		}
		return null;
	}

	private static ManagedObject universeMo(Universe universe, boolean loaded) {
		return ManagedObjectBuilder.initWithDefaultValues(DEUniverseType.INSTANCE).set(DEUniverseType.ID, universe.id).set(DEUniverseType.UNIQUE_NAME, universe.uniqueName)
				.set(DEUniverseType.EN, universe.uniqueName).set(DEUniverseType.FR, universe.uniqueName).set(DEUniverseType.LOADED, loaded).getMo();
	}

	private static ManagedObject sectionMo(Universe universe) {
		return ManagedObjectBuilder.initWithDefaultValues(DESectionType.INSTANCE).set(DESectionType.ID, universe.id).set(DESectionType.UNIQUE_NAME, universe.objectType.getName())
				.set(DESectionType.EN, universe.objectType.getName()).set(DESectionType.FR, universe.objectType.getName())
				.set(DESectionType.UNIVERSE_ID, universe.id).set(DESectionType.IS_MANDATORY, false).set(DESectionType.IS_PARENT_MANDATORY, false)
				.set(DESectionType.IS_VISIBLE, true).getMo();
	}

	private static MoList fieldMos(Universe universe) {
		MoList fieldMos = new MoList();
		for (Map.Entry<Field, Integer> entry : universe.fieldIds.entrySet()) {
			Field field = entry.getKey();
			fieldMos.add(ManagedObjectBuilder.initWithDefaultValues(DEFieldType.INSTANCE).set(DEFieldType.ID, entry.getValue()).set(DEFieldType.UNIQUE_NAME, field.getName())
					.set(DEFieldType.EN, field.getName()).set(DEFieldType.FR, field.getName()).set(DEFieldType.UNIVERSE_ID, universe.id)
					.set(DEFieldType.SECTION_ID, universe.id).set(DEFieldType.ATTACHED_TO_SECTION_ID, universe.id).set(DEFieldType.IS_VISIBLE, true).set(DEFieldType.TYPE_ID, dataType(field))
					.set(DEFieldType.FLAVOR, FieldFlavor.CLASSIC).set(DEFieldType.IS_MANDATORY, false)
					.set(DEFieldType.SOURCE_DESCRIPTION, universe.objectType.getTableName() + "." + field.getColumnName()).getMo());
		}
		return fieldMos;
	}

	/**
	 * The filters for each data type: the comparisons, the null tests, text patterns and lists for
	 * texts, truth tests for booleans.
	 */
	private static AvailableFilterTypesImpl filterTypes() {
		AvailableFilterTypesImpl filterTypes = new AvailableFilterTypesImpl();
		for (DataType dataType : DataType.values()) {
			List<Operator> operators = new ArrayList<>();
			if (dataType == DataType.BOOLEAN) {
				operators.addAll(Arrays.asList(Operator.IS_TRUE, Operator.IS_FALSE));
			} else {
				operators.addAll(Arrays.asList(Operator.EQUAL, Operator.NOT_EQUAL));
				if (dataType == DataType.STRING) {
					operators.addAll(Arrays.asList(Operator.LIKE, Operator.NOT_LIKE, Operator.IN, Operator.NOT_IN));
				} else {
					operators.addAll(Arrays.asList(Operator.STRICTLY_LESSER_THAN, Operator.LESSER_THAN, Operator.STRICTLY_GREATER_THAN,
							Operator.GREATER_THAN, Operator.BETWEEN));
				}
			}
			operators.addAll(Arrays.asList(Operator.IS_NULL, Operator.IS_NOT_NULL));
			for (Operator operator : operators) {
				List<OperandType> operands = new ArrayList<>();
				if (operator == Operator.BETWEEN) {
					operands.add(new OperandTypeImpl(FROM, dataType));
					operands.add(new OperandTypeImpl(TO, dataType));
				} else if (operator != Operator.IS_TRUE && operator != Operator.IS_FALSE && operator != Operator.IS_NULL && operator != Operator.IS_NOT_NULL) {
					operands.add(new OperandTypeImpl(VALUE, operator == Operator.IN || operator == Operator.NOT_IN ? DataType.STRING : dataType));
				}
				filterTypes.addFilters(dataType, new FilterTypeImpl(operator, dataType, operands));
			}
		}
		return filterTypes;
	}

	/**
	 * The filters, then: all universes (not loaded), or one universe's sections and fields, or
	 * everything loaded; then the template models (none).
	 */
	private static byte[] readUniverses(byte[] arguments, int userId) throws Exception {
		DEReadUniversesOpContext.Argument args = new DEReadUniversesOpContext.Argument(arguments);
		List<Universe> universes = universes();
		MoList universeMos = new MoList();
		MoList sectionMos = new MoList();
		MoList fieldMos = new MoList();
		for (Universe universe : universes) {
			if (args.getUniverseName() == null) {
				universeMos.add(universeMo(universe, args.isFullLoad()));
			}
			if (args.isFullLoad() && (args.getUniverseName() == null || universe.uniqueName.equals(args.getUniverseName()))) {
				sectionMos.add(sectionMo(universe));
				fieldMos.addAll(fieldMos(universe));
			}
		}
		return SerializationUtils.serializeInByteArray(out -> {
			out.writeObject(filterTypes());
			MoSerializer.serialize(out, DEUniverseType.INSTANCE, universeMos, true);
			MoSerializer.serialize(out, DESectionType.INSTANCE, sectionMos, true);
			MoSerializer.serialize(out, DEFieldType.INSTANCE, fieldMos, true);
			MoSerializer.serialize(out, DETemplateModelType.INSTANCE, new MoList(), false);
		});
	}

	/** By universe, its fields: unique name, data type and source column. */
	private static TreeMap<String, String> dump() throws IOException {
		TreeMap<String, String> dump = new TreeMap<>();
		for (Universe universe : universes()) {
			StringBuilder text = new StringBuilder(universe.uniqueName).append(" (").append(universe.objectType.getName()).append(")\n");
			for (Field field : universe.fieldIds.keySet()) {
				text.append('\t').append(field.getName()).append('\t').append(dataType(field)).append('\t')
						.append(universe.objectType.getTableName()).append('.').append(field.getColumnName()).append('\n');
			}
			dump.put(universe.uniqueName, text.toString());
		}
		return dump;
	}

	// Formats

	/** A format read from its XML, in the client's format objects by type. */
	private static final class Format {
		final MoList formats = new MoList();
		final MoList settings = new MoList();
		final MoList prompts = new MoList();
		final MoList promptValues = new MoList();
		final MoList fields = new MoList();
		final MoList subQueries = new MoList();
		final MoList correlations = new MoList();
		Universe universe;
		String code;
	}

	private static String storedXml(int formatId) throws Exception {
		try (Db db = DbFactory.getDb()) {
			ManagedObject formatMo = db.getQueryBuilder(DETemplateType.INSTANCE, Constraints.equal(DETemplateType.ID, formatId)).selectAll()
					.getQuery().executeAsMoList().getFirstOrNull();
			if (formatMo == null) {
				throw new IOException("No data extract format " + formatId);
			}
			return formatMo.get(DETemplateType.XML);
		}
	}

	private static byte[] readFormat(byte[] arguments, int userId) throws Exception {
		DEReadFormatOpContext.Argument args = new DEReadFormatOpContext.Argument(arguments);
		Format format = parse(args.getFormatId(), args.getXmlFormat() != null ? args.getXmlFormat() : storedXml(args.getFormatId()));
		return SerializationUtils.serializeInByteArray(out -> {
			MoSerializer.serialize(out, DEGfxFormatType.INSTANCE, format.formats, true);
			MoSerializer.serialize(out, DEGfxFormatterSettingsType.INSTANCE, format.settings, true);
			MoSerializer.serialize(out, DEGfxPromptType.INSTANCE, format.prompts, true);
			MoSerializer.serialize(out, DEGfxPromptValueType.INSTANCE, format.promptValues, true);
			MoSerializer.serialize(out, DEGfxFormatSelectedFieldType.INSTANCE, format.fields, true);
			MoSerializer.serialize(out, DEGfxSubQueryType.INSTANCE, format.subQueries, true);
			MoSerializer.serialize(out, DEGfxCorrelationType.INSTANCE, format.correlations, false);
		});
	}

	private static List<Element> children(Element element, String name) {
		List<Element> children = new ArrayList<>();
		if (element != null) {
			NodeList nodes = element.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				if (nodes.item(i) instanceof Element && (name == null || name.equals(nodes.item(i).getNodeName()))) {
					children.add((Element) nodes.item(i));
				}
			}
		}
		return children;
	}

	private static Element child(Element element, String name) {
		List<Element> children = children(element, name);
		return children.isEmpty() ? null : children.get(0);
	}

	/** The attribute's value; null when the element has no such attribute. */
	private static String attribute(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	private static Integer integer(Element element, String name) {
		String value = attribute(element, name);
		return value == null || value.isEmpty() ? null : Integer.valueOf(value);
	}

	/** The root element of the XML text, read without its document type. */
	private static Element root(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(new DefaultHandler());
		return builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	/**
	 * Reads the format's XML as DataExtractUtils.transformToXml writes it.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Format parse(int formatId, String xml) throws Exception {
		Element root = root(xml);
		Format format = new Format();
		format.universe = universe(attribute(root, "universe"));
		format.code = attribute(root, "code");
		Integer defaultSettingId = setting(format, child(root, "formatter"));
		Integer timeout = integer(root, "timeout");
		format.formats.add(ManagedObjectBuilder.initWithDefaultValues(DEGfxFormatType.INSTANCE).set(DEGfxFormatType.ID, formatId)
				.set(DEGfxFormatType.TIMEOUT, timeout == null ? DEGfxFormatType.TIMEOUT.getDefaultValue() : timeout)
				.set(DEGfxFormatType.LOCK_NOTE, attribute(root, "lockNote")).set(DEGfxFormatType.IS_LOCKED, Boolean.valueOf(attribute(root, "isLocked")))
				.set(DEGfxFormatType.UNIVERSE_UNIQUE_NAME, format.universe.uniqueName).set(DEGfxFormatType.DEFAULT_SETTING_ID, defaultSettingId).getMo());
		for (Element prompt : children(child(root, "prompts"), "prompt")) {
			int id = format.prompts.size() + 1;
			DataType type = DataType.valueOf(attribute(prompt, "type"));
			boolean multiValues = Boolean.parseBoolean(attribute(prompt, "isMultiValues"));
			Object defaultValue = promptDefault(prompt, type, multiValues);
			format.prompts.add(ManagedObjectBuilder.initWithDefaultValues(DEGfxPromptType.INSTANCE).set(DEGfxPromptType.ID, id).set(DEGfxPromptType.FORMAT_ID, formatId)
					.set(DEGfxPromptType.NAME, attribute(prompt, "name")).set(DEGfxPromptType.DEFAULT_VALUE, defaultValue).set(DEGfxPromptType.TYPE_ID, type)
					.set(DEGfxPromptType.PROMPT_TYPE_ID, integer(prompt, "promptTypeId")).set(DEGfxPromptType.LIST_OF_VALUE_ID, integer(prompt, "listOfValueId"))
					.set(DEGfxPromptType.LIST_OF_VALUE_CODE, attribute(prompt, "listOfValueCode")).set(DEGfxPromptType.ORDER, id)
					.set(DEGfxPromptType.IS_MULTI_VALUES, multiValues).getMo());
			format.promptValues.add(ManagedObjectBuilder.initWithDefaultValues(DEGfxPromptValueType.INSTANCE).set(DEGfxPromptValueType.ID, id)
					.set(DEGfxPromptValueType.NAME, attribute(prompt, "name")).set(DEGfxPromptValueType.PROMPT_TYPE_ID, integer(prompt, "promptTypeId"))
					.set(DEGfxPromptValueType.TYPE_ID, type).set(DEGfxPromptValueType.LIST_OF_VALUE_ID, integer(prompt, "listOfValueId"))
					.set(DEGfxPromptValueType.LIST_OF_VALUE_CODE, attribute(prompt, "listOfValueCode")).set(DEGfxPromptValueType.VALUE, defaultValue)
					.set(DEGfxPromptValueType.ORDER, id).set(DEGfxPromptValueType.IS_MULTI_VALUES, multiValues).getMo());
		}
		Map<String, Element> orderBy = new LinkedHashMap<>();
		for (Element field : children(child(root, "orderBy"), "field")) {
			orderBy.put(attribute(field, "uniqueName"), field);
		}
		List<String> orderByNames = new ArrayList<>(orderBy.keySet());
		for (Element field : children(child(root, "fields"), null)) {
			String uniqueName = attribute(field, "uniqueName");
			boolean formula = "computed".equals(field.getNodeName());
			Field universeField = formula ? null : universeField(format.universe, uniqueName);
			Element filter = child(child(field, "filter"), null);
			Element order = orderBy.get(uniqueName);
			format.fields.add(ManagedObjectBuilder.initWithDefaultValues(DEGfxFormatSelectedFieldType.INSTANCE).set(DEGfxFormatSelectedFieldType.ID, format.fields.size() + 1)
					.set(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME, uniqueName).set(DEGfxFormatSelectedFieldType.FORMAT_ID, formatId)
					.set(DEGfxFormatSelectedFieldType.ORDER, format.fields.size() + 1)
					.set(DEGfxFormatSelectedFieldType.IS_HIDDEN, !Boolean.parseBoolean(attribute(field, "isExported")))
					.set(DEGfxFormatSelectedFieldType.COLUMN_NAME, emptyAsNull(attribute(field, "header")))
					.set(DEGfxFormatSelectedFieldType.VARIABLE_NAME, emptyAsNull(attribute(field, "variable")))
					.set(DEGfxFormatSelectedFieldType.ORDER_BY_INDEX, order == null ? -1 : orderByNames.indexOf(uniqueName))
					.set(DEGfxFormatSelectedFieldType.ORDER_BY_ASC, order != null && Boolean.parseBoolean(attribute(order, "asc")))
					.set(DEGfxFormatSelectedFieldType.FILTER, filter == null ? null : filterXml(filter))
					.set(DEGfxFormatSelectedFieldType.SECTION_UNIQUE_NAME, formula ? null : format.universe.objectType.getName())
					.set(DEGfxFormatSelectedFieldType.IS_USER_FORMULA, formula)
					.set(DEGfxFormatSelectedFieldType.IS_GROUP_BY, Boolean.parseBoolean(attribute(field, "isGroupBy")))
					.set(DEGfxFormatSelectedFieldType.USER_FORMULA, attribute(field, "formula"))
					.set(DEGfxFormatSelectedFieldType.TYPE_ID, formula ? DataType.getFromName(attribute(field, "type")) : dataType(universeField))
					.set(DEGfxFormatSelectedFieldType.SETTING_ID, setting(format, child(field, "formatter")))
					.set(DEGfxFormatSelectedFieldType.GROUP_BY_FUNCTION, integer(field, "groupByFunction"))
					.set(DEGfxFormatSelectedFieldType.IS_DISTINCT, Boolean.parseBoolean(attribute(field, "isDistinct")))
					.set(DEGfxFormatSelectedFieldType.AGGREGATED_FIELD_VARIABLE_NAME, attribute(field, "aggregatedFieldVariableName")).getMo());
		}
		for (Element subQuery : children(child(root, "subQueries"), "subQuery")) {
			int id = format.subQueries.size() + 1;
			format.subQueries.add(ManagedObjectBuilder.initWithDefaultValues(DEGfxSubQueryType.INSTANCE).set(DEGfxSubQueryType.ID, id)
					.set(DEGfxSubQueryType.MAIN_QUERY_FIELD_UNIQUE_NAME, attribute(subQuery, "mainQueryFieldUniqueName"))
					.set(DEGfxSubQueryType.LINKED_QUERY_FIELD_UNIQUE_NAME, attribute(subQuery, "linkedQueryFieldUniqueName"))
					.set(DEGfxSubQueryType.MAIN_QUERY_FIELD_DATA_TYPE, DataType.getFromName(attribute(subQuery, "mainQueryFieldType")))
					.set(DEGfxSubQueryType.SUB_QUERY_FORMAT_CODE, attribute(subQuery, "subQueryFormatCode"))
					.set(DEGfxSubQueryType.OPERATOR, Operator.getFromTag(attribute(subQuery, "operator")).getId())
					.set(DEGfxSubQueryType.ORDER, integer(subQuery, "order")).set(DEGfxSubQueryType.NAME, attribute(subQuery, "name"))
					.set(DEGfxSubQueryType.FORMAT_ID, formatId).getMo());
			for (Element correlation : children(child(subQuery, "correlations"), "correlation")) {
				format.correlations.add(ManagedObjectBuilder.initWithDefaultValues(DEGfxCorrelationType.INSTANCE).set(DEGfxCorrelationType.ID, format.correlations.size() + 1)
						.set(DEGfxCorrelationType.SUB_QUERY_ID, id)
						.set(DEGfxCorrelationType.MAIN_FIELD_UNIQUE_NAME, attribute(correlation, "mainFieldUniqueName"))
						.set(DEGfxCorrelationType.SUB_FIELD_UNIQUE_NAME, attribute(correlation, "subFieldUniqueName"))
						.set(DEGfxCorrelationType.OPERATOR, Operator.getFromTag(attribute(correlation, "operator")).getId()).getMo());
			}
		}
		return format;
	}

	private static String emptyAsNull(String value) {
		return value == null || value.isEmpty() ? null : value;
	}

	private static Field universeField(Universe universe, String uniqueName) throws IOException {
		for (Field field : universe.fieldIds.keySet()) {
			if (field.getName().equals(uniqueName)) {
				return field;
			}
		}
		throw new IOException("No field " + uniqueName + " in the data extract universe " + universe.uniqueName);
	}

	/** The filter element written back as the client's filter editor writes it. */
	private static String filterXml(Element filter) {
		StringBuilder xml = new StringBuilder("<").append(filter.getNodeName());
		for (int i = 0; i < filter.getAttributes().getLength(); i++) {
			Node attribute = filter.getAttributes().item(i);
			xml.append(' ').append(attribute.getNodeName()).append("=\"").append(XmlUtils.convertEntities(attribute.getNodeValue())).append('"');
		}
		return xml.append("/>").toString();
	}

	private static Object promptDefault(Element prompt, DataType type, boolean multiValues) {
		if (type == DataType.STRING && multiValues) {
			List<String> values = new ArrayList<>();
			for (int i = 1; prompt.hasAttribute("defaultValue" + i); i++) {
				values.add(prompt.getAttribute("defaultValue" + i));
			}
			return values.isEmpty() ? null : values.toArray(new String[0]);
		}
		return value(attribute(prompt, "defaultValue"), type);
	}

	private static Serializable value(String text, DataType type) {
		if (text == null) {
			return null;
		}
		switch (type) {
			case DATE:
				return DateUtils.parse(text);
			case INTEGER:
				return Integer.valueOf(text);
			case DOUBLE:
				return Double.valueOf(text);
			case BOOLEAN:
				return Boolean.valueOf(text);
			default:
				return text;
		}
	}

	/** The formatter settings of the element (a new settings row), or null without one. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Integer setting(Format format, Element formatter) {
		if (formatter == null) {
			return null;
		}
		int id = format.settings.size() + 1;
		format.settings.add(ManagedObjectBuilder.initWithDefaultValues(DEGfxFormatterSettingsType.INSTANCE).set(DEGfxFormatterSettingsType.ID, id)
				.set(DEGfxFormatterSettingsType.DATE_PATTERN, attribute(formatter, "dateFormat"))
				.set(DEGfxFormatterSettingsType.DATE_TIME_PATTERN, attribute(formatter, "dateTimeFormat"))
				.set(DEGfxFormatterSettingsType.DECIMAL_PATTERN, attribute(formatter, "decimalPattern"))
				.set(DEGfxFormatterSettingsType.PERCENT_PATTERN, attribute(formatter, "percentPattern"))
				.set(DEGfxFormatterSettingsType.NULL_PATTERN, constant(FormatterParameters.NullPattern.class, attribute(formatter, "nullPattern")))
				.set(DEGfxFormatterSettingsType.BOOLEAN_PATTERN, constant(FormatterParameters.BooleanPattern.class, attribute(formatter, "booleanPattern")))
				.set(DEGfxFormatterSettingsType.USE_PERCENT, constant(FormatterParameters.Percent.class, attribute(formatter, "usePercent")))
				.set(DEGfxFormatterSettingsType.GROUPING_SEP, constant(FormatterParameters.Grouping.class, attribute(formatter, "groupingSeparator")))
				.set(DEGfxFormatterSettingsType.DECIMAL_SEP, constant(FormatterParameters.Decimal.class, attribute(formatter, "decimalSeparator"))).getMo());
		return id;
	}

	private static <E extends Enum<E>> E constant(Class<E> enumType, String name) {
		return name == null ? null : Enum.valueOf(enumType, name);
	}

	// Extraction

	/** The result of running a format: headers, rows and data types of its exported columns. */
	private static final class Extract {
		final List<String> headers = new ArrayList<>();
		final List<DataType> dataTypes = new ArrayList<>();
		final List<Object[]> rows = new ArrayList<>();
	}

	/**
	 * One query on the universe's type: the filters of the fields (operands read as static values,
	 * as prompt names, whose value is the one given or the prompt's default, or as field names), the
	 * format's order, at most maxRows rows.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Extract extract(Format format, Map<String, Serializable> promptValues, Integer maxRows) throws Exception {
		Map<String, Object> prompts = new LinkedHashMap<>();
		for (ManagedObject promptMo : format.prompts) {
			prompts.put(promptMo.get(DEGfxPromptType.NAME), promptMo.get(DEGfxPromptType.DEFAULT_VALUE));
		}
		if (promptValues != null) {
			prompts.putAll(promptValues);
		}
		Extract extract = new Extract();
		List<Field> columns = new ArrayList<>();
		List<Constraint> filters = new ArrayList<>();
		List<ManagedObject> fieldMos = new ArrayList<>(format.fields);
		fieldMos.sort((one, other) -> Integer.compare(one.get(DEGfxFormatSelectedFieldType.ORDER), other.get(DEGfxFormatSelectedFieldType.ORDER)));
		Map<Integer, ManagedObject> ordered = new TreeMap<>();
		for (ManagedObject fieldMo : fieldMos) {
			boolean formula = Boolean.TRUE.equals(fieldMo.get(DEGfxFormatSelectedFieldType.IS_USER_FORMULA));
			Field field = formula ? null : universeField(format.universe, fieldMo.get(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME));
			if (!Boolean.TRUE.equals(fieldMo.get(DEGfxFormatSelectedFieldType.IS_HIDDEN))) {
				String header = fieldMo.get(DEGfxFormatSelectedFieldType.COLUMN_NAME);
				extract.headers.add(header != null ? header : (String) fieldMo.get(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME));
				extract.dataTypes.add(fieldMo.get(DEGfxFormatSelectedFieldType.TYPE_ID));
				columns.add(field);
			}
			String filter = fieldMo.get(DEGfxFormatSelectedFieldType.FILTER);
			if (field != null && filter != null) {
				filters.add(filter(format, field, fieldMo.get(DEGfxFormatSelectedFieldType.TYPE_ID), filter, prompts));
			}
			Integer orderByIndex = fieldMo.get(DEGfxFormatSelectedFieldType.ORDER_BY_INDEX);
			if (field != null && orderByIndex != null && orderByIndex >= 0) {
				ordered.put(orderByIndex, fieldMo);
			}
		}
		try (Db db = DbFactory.getDb()) {
			QueryBuilder queryBuilder = db.getQueryBuilder(format.universe.objectType, Constraints.and(filters));
			for (Field column : columns) {
				if (column != null) {
					queryBuilder.select(column);
				}
			}
			for (ManagedObject fieldMo : ordered.values()) {
				Field field = universeField(format.universe, fieldMo.get(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME));
				if (Boolean.TRUE.equals(fieldMo.get(DEGfxFormatSelectedFieldType.ORDER_BY_ASC))) {
					queryBuilder.orderBy(field);
				} else {
					queryBuilder.orderByDesc(field);
				}
			}
			if (maxRows != null && maxRows > 0) {
				queryBuilder.setMaxRowCount(maxRows);
			}
			for (ManagedObject mo : queryBuilder.getQuery().executeAsMoList()) {
				Object[] row = new Object[columns.size()];
				for (int i = 0; i < row.length; i++) {
					row[i] = columns.get(i) == null ? null : mo.get(columns.get(i));
				}
				extract.rows.add(row);
			}
		}
		return extract;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Constraint filter(Format format, Field<Object> field, DataType dataType, String filterXml, Map<String, Object> prompts) throws Exception {
		Element filter = root(filterXml);
		Operator operator = Operator.getFromTag(filter.getNodeName());
		Object value = operand(format, filter, VALUE, operator == Operator.IN || operator == Operator.NOT_IN ? DataType.STRING : dataType, prompts);
		if (value instanceof Field) {
			return compare(operator, (Field<Serializable>) (Field) field, (Field<Serializable>) value);
		}
		switch (operator) {
			case NOT_EQUAL:
				return Constraints.<Object>notEqual(field, value);
			case STRICTLY_LESSER_THAN:
				return Constraints.<Object>strictlyLesserThan(field, value);
			case LESSER_THAN:
				return Constraints.<Object>lesserThan(field, value);
			case STRICTLY_GREATER_THAN:
				return Constraints.<Object>strictlyGreaterThan(field, value);
			case GREATER_THAN:
				return Constraints.<Object>greaterThan(field, value);
			case BETWEEN:
				Object from = operand(format, filter, FROM, dataType, prompts);
				Object to = operand(format, filter, TO, dataType, prompts);
				return Constraints.and(from instanceof Field ? compare(Operator.GREATER_THAN, (Field<Serializable>) (Field) field, (Field<Serializable>) from)
								: Constraints.<Object>greaterThan(field, from),
						to instanceof Field ? compare(Operator.LESSER_THAN, (Field<Serializable>) (Field) field, (Field<Serializable>) to)
								: Constraints.<Object>lesserThan(field, to));
			case IS_TRUE:
				return Constraints.equal((Field) field, (Object) Boolean.TRUE);
			case IS_FALSE:
				return Constraints.equal((Field) field, (Object) Boolean.FALSE);
			case IS_NULL:
				return Constraints.isNull(field);
			case IS_NOT_NULL:
				return Constraints.isNotNull(field);
			case IN:
				return Constraints.in(field, values(value, dataType));
			case NOT_IN:
				return Constraints.notIn(field, values(value, dataType));
			case LIKE:
				return Constraints.like((StringField) (Field) field, (String) value);
			case NOT_LIKE:
				return Constraints.notLike((StringField) (Field) field, (String) value);
			default:
				return Constraints.equal((Field) field, value);
		}
	}

	/** A field compared with another field of the universe. */
	private static <T extends Serializable> Constraint compare(Operator operator, Field<T> field, Field<T> other) {
		switch (operator) {
			case NOT_EQUAL:
				return Constraints.notEqual(field, other);
			case STRICTLY_LESSER_THAN:
				return Constraints.strictlyLesserThan(field, other);
			case LESSER_THAN:
				return Constraints.lesserThan(field, other);
			case STRICTLY_GREATER_THAN:
				return Constraints.strictlyGreaterThan(field, other);
			case GREATER_THAN:
				return Constraints.greaterThan(field, other);
			default:
				return Constraints.equal(field, other);
		}
	}

	/** The operand: a field of the universe, a prompt's value, or the static value. */
	private static Object operand(Format format, Element filter, String name, DataType dataType, Map<String, Object> prompts) throws IOException {
		String text = attribute(filter, name);
		if (prompts.containsKey(text)) {
			return prompts.get(text);
		}
		for (Field field : format.universe.fieldIds.keySet()) {
			if (field.getName().equals(text)) {
				return field;
			}
		}
		return value(text, dataType);
	}

	/** The values of a list: a multi-valued prompt's, or the comma-separated texts. */
	private static List<Object> values(Object value, DataType dataType) {
		List<Object> values = new ArrayList<>();
		for (String text : value instanceof String[] ? (String[]) value : String.valueOf(value).split(",")) {
			values.add(value(text.trim(), dataType));
		}
		return values;
	}

	private static byte[] preview(byte[] arguments, int userId) throws Exception {
		DEPreviewExtractOpContext.Argument args = new DEPreviewExtractOpContext.Argument(arguments);
		Extract extract = extract(parse(0, args.getFormatXml()), args.getPromptsValuesByName(), args.getMaxRows());
		return SerializationUtils.serializeInByteArray(out -> {
			out.writeObject(extract.headers.toArray(new String[0]));
			out.writeObject(extract.rows.toArray(new Object[0][]));
			out.writeObject(extract.dataTypes.toArray(new DataType[0]));
			out.writeObject(new ArrayList<Message>());
		});
	}

	/**
	 * The stored format run, in a zip document holding one file of the type asked for: CSV with the
	 * separator asked for, an Excel workbook, or XML.
	 */
	private static byte[] runAndGetFile(byte[] arguments, int userId) throws Exception {
		DERunAndGetFileOpContext.Argument args = new DERunAndGetFileOpContext.Argument(arguments);
		Format format = parse(args.getFormatId(), storedXml(args.getFormatId()));
		Extract extract = extract(format, args.getPromptsValuesByName(), args.getMaxRows());
		ExtractFileType fileType = args.getExtractFileType() == null ? ExtractFileType.CSV : args.getExtractFileType();
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry(format.code + "." + fileType.getExtension()));
			out.write(file(extract, fileType, args.getColumnSeparatorType() == null ? ';' : args.getColumnSeparatorType().getCharacter()));
			out.closeEntry();
		}
		return SerializationUtils.serializeInByteArray(out -> {
			out.writeObject(new ArrayList<Message>());
			out.writeObject(new DERunAndGetFileOpContext.ZipDocument(zip.toByteArray()));
		});
	}

	private static String text(Object value) {
		return value == null ? "" : value instanceof java.util.Date ? DateUtils.format((java.util.Date) value) : String.valueOf(value);
	}

	private static byte[] file(Extract extract, ExtractFileType fileType, char separator) throws IOException {
		List<Object[]> lines = new ArrayList<>();
		lines.add(extract.headers.toArray());
		lines.addAll(extract.rows);
		if (fileType == ExtractFileType.EXCEL) {
			try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
				Sheet sheet = workbook.createSheet();
				for (int i = 0; i < lines.size(); i++) {
					Row row = sheet.createRow(i);
					for (int j = 0; j < lines.get(i).length; j++) {
						Object value = lines.get(i)[j];
						if (value instanceof Number) {
							row.createCell(j).setCellValue(((Number) value).doubleValue());
						} else {
							row.createCell(j).setCellValue(text(value));
						}
					}
				}
				workbook.write(out);
				return out.toByteArray();
			}
		}
		StringBuilder file = new StringBuilder();
		if (fileType == ExtractFileType.XML) {
			file.append("<rows>\n");
			for (Object[] row : extract.rows) {
				file.append("\t<row>");
				for (int j = 0; j < row.length; j++) {
					file.append("<column name=\"").append(XmlUtils.convertEntities(extract.headers.get(j))).append("\">")
							.append(XmlUtils.convertEntities(text(row[j]))).append("</column>");
				}
				file.append("</row>\n");
			}
			file.append("</rows>\n");
		} else {
			for (Object[] line : lines) {
				for (int j = 0; j < line.length; j++) {
					file.append(j == 0 ? "" : String.valueOf(separator)).append(text(line[j]));
				}
				file.append('\n');
			}
		}
		return file.toString().getBytes(StandardCharsets.UTF_8);
	}
}
