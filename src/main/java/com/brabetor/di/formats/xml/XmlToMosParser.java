/*
 * Turns an XML format description into a flat list of managed objects by walking it with a stack
 * of SAX node handlers, each of which returns the handler for its child element. FormatXmlNode
 * collects source settings, xPaths and feeds. When the "format" element arrives, it emits the
 * format object and the collected xPath and feed objects, then hands control to MappingFormatNode
 * for columns, parameters, rules and processes. Every handler appends to the one MoList owned by
 * FormatXmlNode, so the output follows document order. parseToMos runs the parse and then lets a
 * SourceChecker accept or reject the whole result.
 */
package com.brabetor.di.formats.xml;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.formats.FormatParametersBuilder;
import com.brabetor.di.metamodel.format.FeedAssocType;
import com.brabetor.di.metamodel.format.SourceAdditionnalProcessType;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.di.metamodel.format.SourceMappingType;
import com.brabetor.di.metamodel.format.SourceParametersType;
import com.brabetor.di.metamodel.format.SourceRuleParameterType;
import com.brabetor.di.metamodel.format.SourceRulesType;
import com.brabetor.di.metamodel.format.SourceTranscoParamType;
import com.brabetor.di.metamodel.format.SourceTranspositionValueType;
import com.brabetor.di.metamodel.format.TSourceTypeType;
import com.brabetor.di.metamodel.format.XmlPathType;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.sources.factories.csv.FileInfo;
import com.brabetor.di.sources.factories.rimes.RimesContext;
import com.brabetor.di.sources.factories.rimes.RimesSettingsLocator;
import com.brabetor.di.sources.factories.rimes.RimesSettingsParser;
import com.brabetor.di.sources.factories.rimes.RimesSourceInfo;
import com.brabetor.di.sources.factories.sql.SQLInfo;
import com.brabetor.di.sources.factories.xml.XmlInfo;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.di.DIExecutionMode;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.xerces.parsers.SAXParser;
import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.ExceptionHolder;
import org.saxstack.parser.SaxStackParser;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

final class XmlToMosParser {

	/**
	 * The SourceChecker sees the complete list after parsing; if it rejects it, nothing is
	 * returned, not even the objects that were valid, so callers get either everything or an empty
	 * list.
	 */
	public static MoList parseToMos(String xmlData, SourceChecker sourceChecker, Dictionary dictionary, MoSet moSetForTreatmentDefMos, RimesSettingsLocator rimesSettingsLocator) {
		FormatXmlNode formatXmlNode = new FormatXmlNode(dictionary, moSetForTreatmentDefMos, rimesSettingsLocator);
		SaxStackParser.parse(createSaxParser(), formatXmlNode, new StringReader(xmlData));
		if (!sourceChecker.check(formatXmlNode.getMos())) {
			return MoList.empty();
		} else {
			return formatXmlNode.getMos();
		}
	}

	/**
	 * A new Xerces parser is built on every call, so no parser state is shared between parses.
	 */
	private static SAXParser createSaxParser() {
		SAXParser parser = new SAXParser();
		try {
			// These three features stop Xerces from fetching external general entities, external
			// parameter entities and external DTDs, so only the text passed in as xmlData is read.
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// setFeature throws SAXException for an unrecognised or unsupported feature; this is
			// wrapped as an unchecked IllegalStateException, so parseToMos declares no checked
			// exception.
			throw new IllegalStateException(e);
		}
		return parser;
	}

	/**
	 * Handles the children of one "format" element, turning column, parameters, rule and process
	 * elements into mapping objects tagged with that format's name.
	 */
	private static class MappingFormatNode extends DefaultXmlNode {

		private final String formatName;
		/**
		 * The MoList owned by FormatXmlNode, shared so that every nested handler appends to the
		 * same result.
		 */
		private final List<ManagedObject> mos;
		private final Dictionary.Stream stream;
		/**
		 * Treatment definitions used to fill in a process's code from its id, or its id from its
		 * code.
		 */
		private final MoSet moSetForTreatmentDefMos;

		private MappingFormatNode(String formatName, List<ManagedObject> mos, Dictionary.Stream stream, MoSet moSetForTreatmentDefMos) {
			this.formatName = formatName;
			this.mos = mos;
			this.stream = stream;
			this.moSetForTreatmentDefMos = moSetForTreatmentDefMos;
        }

		@Override
		public XmlNode getSubNode(String childName, final Attributes xmlAttrs) throws ExceptionHolder {
			if ("column".equals(childName)) {
				ManagedObjectBuilder builder = ManagedObjectBuilder.init(SourceMappingType.INSTANCE);
				String field = xmlAttrs.getValue(SourceMappingType.FIELD.getName());
				// Integer.parseInt throws NumberFormatException when the position attribute is
				// absent (null) or not numeric, which aborts the parse.
				final int position = Integer.parseInt(xmlAttrs.getValue(SourceMappingType.POSITION.getName()));
				String filter = xmlAttrs.getValue(SourceMappingType.FILTER.getName());
				String extractionFormula = xmlAttrs.getValue(SourceMappingType.EXTRACTION_FORMULA.getName());
				String transposition = xmlAttrs.getValue(SourceMappingType.TRANSPOSITION.getName());
				String headerName = xmlAttrs.getValue(SourceMappingType.HEADER_BASED_NAME.getName());
				builder.set(SourceMappingType.FORMAT_NAME, formatName);
				builder.set(SourceMappingType.FIELD, field);
				builder.set(SourceMappingType.POSITION, position);
				builder.set(SourceMappingType.TRANSPOSITION, transposition);
				// Empty filter, extraction formula and header name are stored as null so that
				// absent and blank attributes look the same; transposition is stored exactly as
				// read.
				builder.set(SourceMappingType.FILTER, (StringUtils.isEmptyString(filter) ? null : filter));
				builder.set(SourceMappingType.EXTRACTION_FORMULA, (StringUtils.isEmptyString(extractionFormula) ? null : extractionFormula));
				builder.set(SourceMappingType.HEADER_BASED_NAME, (StringUtils.isEmptyString(headerName) ? null : headerName));
				mos.add(builder.getMo());
				// Only a column with a non-empty transposition gets a handler for its children;
				// otherwise it falls through to the silent node at the end and any
				// transpositionValue children are ignored.
				if (StringUtils.isNotEmpty(transposition)) {
					return new DefaultXmlNode() {
						@Override
						public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
							if ("transpositionValue".equals(childName)) {
								String field = xmlAttrs.getValue(SourceTranspositionValueType.FIELD.getName());
								String value = xmlAttrs.getValue(SourceTranspositionValueType.VALUE.getName());
								ManagedObjectBuilder transpoValueBuilder = ManagedObjectBuilder.init(SourceTranspositionValueType.INSTANCE)
										.set(SourceTranspositionValueType.FORMAT_NAME, MappingFormatNode.this.formatName)
										.set(SourceTranspositionValueType.FIELD, field)
										.set(SourceTranspositionValueType.POSITION, position)
										.set(SourceTranspositionValueType.VALUE, value);
								MappingFormatNode.this.mos.add(transpoValueBuilder.getMo());
							}
							return SilentXmlNode.INSTANCE;
						}
					};
				}
			} else if ("parameters".equals(childName)) {
				ManagedObjectBuilder builder = ManagedObjectBuilder.init(SourceParametersType.INSTANCE);
				String field = xmlAttrs.getValue(SourceParametersType.FIELD.getName());
				String value = xmlAttrs.getValue(SourceParametersType.DEFAULT_VALUE.getName());
				String formula = xmlAttrs.getValue(SourceParametersType.FORMULA.getName());
				String transco = xmlAttrs.getValue(SourceParametersType.TRANSCO.getName());
				String codeFormula = xmlAttrs.getValue(SourceParametersType.CODE_FORMULA.getName());
				String overwrite = xmlAttrs.getValue(SourceParametersType.OVER_WRITE.getName());
				// The hidden flag is reduced to a primitive boolean here, and the result is stored
				// as is.
				boolean hidden = BooleanUtils.getBooleanValue(xmlAttrs.getValue(SourceParametersType.IS_HIDDEN.getName()));
				builder.set(SourceParametersType.FORMAT_NAME, formatName);
				builder.set(SourceParametersType.FIELD, field);
				builder.set(SourceParametersType.DEFAULT_VALUE, value);
				builder.set(SourceParametersType.FORMULA, formula);
				builder.set(SourceParametersType.TRANSCO, transco);
				builder.set(SourceParametersType.CODE_FORMULA, codeFormula);
				// The overwrite attribute is parsed with 1 passed as the fallback value.
				builder.set(SourceParametersType.OVER_WRITE, IntegerUtils.get(overwrite, 1));
				builder.set(SourceParametersType.IS_HIDDEN, hidden);
				mos.add(builder.getMo());

				// Any transcoParam children of this parameter are attached to it through its
				// field, which becomes their target field.
				return new MappingTranscoParamNode(formatName, field, mos);

			} else if ("rule".equals(childName)) {
				ManagedObjectBuilder builder = ManagedObjectBuilder.init(SourceRulesType.INSTANCE);
				builder.set(SourceRulesType.FORMAT_NAME, formatName);
				String rule = xmlAttrs.getValue(SourceRulesType.RULE_NAME.getName());
				builder.set(SourceRulesType.RULE_NAME, rule);
				String table = xmlAttrs.getValue(SourceRulesType.TABLE_NAME.getName());
				builder.set(SourceRulesType.TABLE_NAME, table);
				String booleanValue = xmlAttrs.getValue(SourceRulesType.IS_ACTIVATED.getName());
				Boolean isActivated = BooleanUtils.getBoolean(booleanValue);
				// A null result from getBoolean counts as activated, so only an explicit false
				// deactivates the rule.
				builder.set(SourceRulesType.IS_ACTIVATED, (isActivated == null || isActivated.booleanValue()));
				mos.add(builder.getMo());
				// The rule's name and table are passed down so that each nested parameter object
				// carries the key of the rule it belongs to.
				return new MappingRuleNode(formatName, rule, table, mos, stream);
			} else if ("process".equals(childName)) {
				ManagedObjectBuilder builder = ManagedObjectBuilder.init(SourceAdditionnalProcessType.INSTANCE);
				builder.set(SourceAdditionnalProcessType.FORMAT_NAME, formatName);
				String processName = xmlAttrs.getValue(SourceAdditionnalProcessType.PROCESS_NAME.getName());
				Integer processId = IntegerUtils.getInteger(xmlAttrs.getValue(SourceAdditionnalProcessType.PROCESS_ID.getName()));
				String processCode = xmlAttrs.getValue(SourceAdditionnalProcessType.PROCESS_CODE.getName());
				String builtinProcessId = xmlAttrs.getValue(SourceAdditionnalProcessType.BUILTIN.getName());
				// When the process code is empty, the code is taken from the treatment definition
				// whose single key is the process id. Otherwise the id is taken from the first
				// treatment with that code. If no treatment matches, the attribute values are kept
				// unchanged.
				if (StringUtils.isEmptyString(processCode)) {
					ManagedObject treatmentMo = moSetForTreatmentDefMos.findMo(KeyBuilder.createSingle(TreatmentDefinitionType.INSTANCE, processId));
					if (treatmentMo != null) {
						processCode = treatmentMo.get(TreatmentDefinitionType.CODE);
					}
				} else {
					ManagedObject treatmentMo = moSetForTreatmentDefMos.find(TreatmentDefinitionType.INSTANCE, TreatmentDefinitionType.CODE, processCode).getFirstOrNull();
					if (treatmentMo != null) {
						processId = treatmentMo.get(TreatmentDefinitionType.ID);
					}
				}
				String stopOnError = xmlAttrs.getValue(SourceAdditionnalProcessType.STOP_ON_ERROR.getName());
				builder.set(SourceAdditionnalProcessType.PROCESS_NAME, processName);
				builder.set(SourceAdditionnalProcessType.PROCESS_ID, processId);
				builder.set(SourceAdditionnalProcessType.PROCESS_CODE, processCode);
				builder.set(SourceAdditionnalProcessType.BUILTIN, builtinProcessId);
				// Boolean.valueOf gives true only for the text "true" in any case; an absent
				// attribute (null) or any other text gives false.
				builder.set(SourceAdditionnalProcessType.STOP_ON_ERROR, Boolean.valueOf(stopOnError));
				mos.add(builder.getMo());
			}
			// Unknown elements, columns without transposition and process elements all end here,
			// so no handler in this class sees their children.
			return SilentXmlNode.INSTANCE;
		}
	}

	/**
	 * Turns each transcoParam child of a parameters element into an object that links one input
	 * field, at a given order, to the parameter's field.
	 */
	private static class MappingTranscoParamNode extends DefaultXmlNode {

		private final String formatName;
		private final String targetField;
		private final List<ManagedObject> mos;

		private MappingTranscoParamNode(String formatName, String field, List<ManagedObject> mos) {
			this.formatName = formatName;
			this.targetField = field;
			this.mos = mos;
		}

		@Override
		public XmlNode getSubNode(String childName, Attributes xmlAttrs) throws ExceptionHolder {
			if ("transcoParam".equals(childName)) {
				// Integer.valueOf throws NumberFormatException when the order attribute is missing
				// or not numeric.
				Integer order = Integer.valueOf(xmlAttrs.getValue(SourceTranscoParamType.ORDER.getName()));
				String paramField = xmlAttrs.getValue(SourceTranscoParamType.INPUT_FIELD.getName());

				ManagedObject mo = ManagedObjectBuilder.init(SourceTranscoParamType.INSTANCE)
						.set(SourceTranscoParamType.FORMAT_NAME, formatName)
						.set(SourceTranscoParamType.ORDER, order)
						.set(SourceTranscoParamType.TARGET_FIELD, targetField)
						.set(SourceTranscoParamType.INPUT_FIELD, paramField)
						.getMo();
				mos.add(mo);
				return SilentXmlNode.INSTANCE;
			} else {
				return SilentXmlNode.INSTANCE;
			}
		}
	}

	/**
	 * Turns the parameter children of a rule element into rule parameter objects, keeping only
	 * those the stream's rules settings mark as user-modifiable.
	 */
	private static class MappingRuleNode extends DefaultXmlNode {

		private final String formatName;
		private final String rule;
		private final String table;
		private final List<ManagedObject> mos;
		private final Dictionary.Stream stream;
		
		private MappingRuleNode(String formatName, String rule, String table,
								List<ManagedObject> mos, Dictionary.Stream stream) {
			this.formatName = formatName;
			this.rule = rule;
			this.table = table;
			this.mos = mos;
			this.stream = stream;
		}

		@Override
		public XmlNode getSubNode(String childName, Attributes xmlAttrs) throws ExceptionHolder {
			if ("parameter".equals(childName)) {
				String name = xmlAttrs.getValue(SourceRuleParameterType.PARAM_NAME.getName());
				String value = xmlAttrs.getValue(SourceRuleParameterType.PARAM_VALUE.getName());
				String field = xmlAttrs.getValue(SourceRuleParameterType.PARAM_TARGETED_FIELD.getName());

				ManagedObject mo = ManagedObjectBuilder.init(SourceRuleParameterType.INSTANCE)
						.set(SourceRuleParameterType.FORMAT_NAME, formatName)
						.set(SourceRuleParameterType.RULE_NAME, rule)
						.set(SourceRuleParameterType.TABLE_NAME, table)
						.set(SourceRuleParameterType.PARAM_NAME, name)
						.set(SourceRuleParameterType.PARAM_VALUE, value)
						.set(SourceRuleParameterType.PARAM_TARGETED_FIELD, field)
						.getMo();

				// The rule key combines the object type mapped from the table name with the rule
				// name, and the check is made per parameter name, so a rule may keep some of its
				// parameters and drop others. The object is built before the check and simply
				// discarded when the check fails.
				if(stream != null && stream.getRulesSettings().isUserModifEnabled(new RuleKey(BrabetorTypesRepository.get().getObjectTypeFromTable(table), rule), name) ) {
					mos.add(mo);
				}
				return SilentXmlNode.INSTANCE;
			} else {
				return SilentXmlNode.INSTANCE;
			}
		}
	}

	/**
	 * Root handler. It accumulates source settings in one builder and collects xPaths and feeds in
	 * lists, then flushes all of them when the "format" element is reached.
	 */
	private static class FormatXmlNode extends DefaultXmlNode {

		/**
		 * A single builder for the whole document, so every source-type element writes into the
		 * same format object. A later csv, sql, xml or rimes element overwrites SOURCE_TYPE set by
		 * an earlier one.
		 */
		private final ManagedObjectBuilder formatTypeBuilder;
		/**
		 * Filled from xPath children of the xml element and only turned into objects when "format"
		 * is handled, so xPaths that come after the format element are never emitted.
		 */
		private final List<XmlInfo.XPath> xPaths = new ArrayList<>();
		/**
		 * Feed names from rimes feed children, subject to the same ordering rule as xPaths.
		 */
		private final List<String> feeds = new ArrayList<>();
		private final MoList mos = new MoList();
		private final Dictionary dictionary;
		private final MoSet moSetForTreatmentDefMos;
		private final RimesSettingsLocator rimesSettingsLocator;
		/**
		 * Parsed lazily on the first rimes element and reused for any later one within this parse.
		 */
		private RimesContext rimesContext = null;

		private FormatXmlNode(Dictionary dictionary,
							  MoSet moSetForTreatmentDefMos,
							  RimesSettingsLocator rimesSettingsLocator) {
			this.rimesSettingsLocator = rimesSettingsLocator;
			this.formatTypeBuilder = ManagedObjectBuilder.init(SourceFormatType.INSTANCE);
			this.dictionary = dictionary;
			this.moSetForTreatmentDefMos = moSetForTreatmentDefMos;
		}

		MoList getMos() {
			return mos;
		}

		@Override
		public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
			if ("source".equals(childName)) {
				String value = xmlAttrs.getValue(SourceFormatType.EXECUTION_MODE.getName());
				DIExecutionMode executionMode = DIExecutionMode.safeValueOf(value);
				formatTypeBuilder.set(SourceFormatType.EXECUTION_MODE, executionMode);
				formatTypeBuilder.set(SourceFormatType.DESCRIPTION,
						xmlAttrs.getValue(SourceFormatType.DESCRIPTION.getName()));
				// Returning this lets the source element's children, such as the csv, sql, xml,
				// rimes or format elements, be handled by this same node.
				return this;
			} else if (XmlSourceTags.CSV.equals(childName)) {
				FileInfo csvInfo = XmlSourceTags.createCSVInfo(xmlAttrs);
				formatTypeBuilder.set(SourceFormatType.SOURCE_TYPE, TSourceTypeType.CSV);
				formatTypeBuilder.set(SourceFormatType.ENCODING, csvInfo.getEncoding());
				formatTypeBuilder.set(SourceFormatType.HEADER_COUNT, csvInfo.getHeaderRowsNb());
				formatTypeBuilder.set(SourceFormatType.FOOTER_COUNT, csvInfo.getFooterRowsNb());
				// The separator and quote characters are stored as one-character strings through
				// String.valueOf.
				formatTypeBuilder.set(SourceFormatType.SEPARATOR, String.valueOf(csvInfo.getSeparator()));
				formatTypeBuilder.set(SourceFormatType.STRING_SEPARATOR, String.valueOf(csvInfo.getQuote()));
				formatTypeBuilder.set(SourceFormatType.DIRECTORY, csvInfo.getPath());
				formatTypeBuilder.set(SourceFormatType.NAMING_CONVENTION, csvInfo.getNamingConvention());
				formatTypeBuilder.set(SourceFormatType.COLUMNS_SIZES, csvInfo.getColumnSizes());
				formatTypeBuilder.set(SourceFormatType.IS_HEADER_BASED, csvInfo.isHeaderBased());
				formatTypeBuilder.set(SourceFormatType.HEADER_REFERENCES_LINE, csvInfo.getHeaderLine());
				return this;
			} else if (XmlSourceTags.SQL.equals(childName)) {
				formatTypeBuilder.set(SourceFormatType.SOURCE_TYPE, TSourceTypeType.SQL);
				SQLInfo sqlInfo = XmlSourceTags.createSQLInfo(xmlAttrs);
				formatTypeBuilder.set(SourceFormatType.SQL_URL, sqlInfo.getUrl());
				formatTypeBuilder.set(SourceFormatType.USER_NAME, sqlInfo.getUsername());
				formatTypeBuilder.set(SourceFormatType.PASSWORD, sqlInfo.getPassword());
				formatTypeBuilder.set(SourceFormatType.SQL_QUERY, sqlInfo.getQuery());
				formatTypeBuilder.set(SourceFormatType.SQL_SUB_QUERY, sqlInfo.getSubQuery());
				formatTypeBuilder.set(SourceFormatType.EXTERNAL_DATASOURCE, sqlInfo.getExternalDataSourceId());
				return this;
			} else if (XmlSourceTags.XML.equals(childName)) {
				formatTypeBuilder.set(SourceFormatType.SOURCE_TYPE, TSourceTypeType.XML);
				XmlInfo xmlInfo = XmlSourceTags.createXMLInfo(xmlAttrs);
				formatTypeBuilder.set(SourceFormatType.DIRECTORY, xmlInfo.getPath());
				formatTypeBuilder.set(SourceFormatType.NAMING_CONVENTION, xmlInfo.getNamingConvention());
				formatTypeBuilder.set(SourceFormatType.XML_LINE_TAG, xmlInfo.getLineTag());
				return new DefaultXmlNode() {
					@Override
					public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
						if ("xPath".equals(childName)) {
							// Integer.parseInt fails on a missing or non-numeric position, ending
							// the parse with a NumberFormatException.
							int position = Integer.parseInt(xmlAttrs.getValue(XmlPathType.POSITION.getName()));
							String xPath = xmlAttrs.getValue(XmlPathType.XPATH.getName());
							FormatXmlNode.this.xPaths.add(new XmlInfo.XPath(position, xPath));
						}
						return SilentXmlNode.INSTANCE;
					}
				};
			} else if (XmlSourceTags.RIMES.equals(childName)) {
				if (rimesContext == null) {
					rimesContext = RimesSettingsParser.parse(rimesSettingsLocator);
				}
				formatTypeBuilder.set(SourceFormatType.SOURCE_TYPE, TSourceTypeType.RIMES);
				RimesSourceInfo rimesSourceInfo = XmlSourceTags.createRimesSourceInfo(xmlAttrs);
				String feedFamily = rimesSourceInfo.getFeedFamily();
				formatTypeBuilder.set(SourceFormatType.FEED_FAMILY, feedFamily);
				formatTypeBuilder.set(SourceFormatType.AUTO_VALIDATE_FEED, rimesSourceInfo.isAutoValidateFeed());
				formatTypeBuilder.set(SourceFormatType.RIMES_ALL_ENUM_TYPE, rimesSourceInfo.getAllType().toString());
				return new DefaultXmlNode() {
					@Override
					public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
						// Feed children are recorded only when the all-type is NONE. For any other
						// all-type the feed list stays empty and no FeedAssocType objects are
						// produced.
						if (rimesSourceInfo.getAllType() == RimesSourceInfo.AllType.NONE) {
							if ("feed".equals(childName)) {
								String feed = xmlAttrs.getValue(FeedAssocType.FEED_NAME.getName());
								FormatXmlNode.this.feeds.add(feed);
							}
						}
						return SilentXmlNode.INSTANCE;
					}
				};
			} else if ("format".equals(childName)) {
				String formatName = xmlAttrs.getValue(SourceFormatType.FORMAT_NAME.getName());
				formatTypeBuilder.set(SourceFormatType.FORMAT_NAME, formatName);
				String streamName = xmlAttrs.getValue(SourceFormatType.STREAM.getName());
				formatTypeBuilder.set(SourceFormatType.STREAM, streamName);
				formatTypeBuilder.set(SourceFormatType.FIRST_OPTIONAL_COLUMN_POSITION,
						xmlAttrs.getValue(SourceFormatType.FIRST_OPTIONAL_COLUMN_POSITION.getName()));
				Dictionary.Stream stream = dictionary.getStream(streamName);
				// IS_SIMPLIFIED_STREAM is set only when the dictionary knows the stream; for an
				// unknown stream the field is left untouched.
				if (stream != null) {
					formatTypeBuilder.set(SourceFormatType.IS_SIMPLIFIED_STREAM,
							stream.getBlocksSettings().allowsParallelRuns());
				}
				String filter = xmlAttrs.getValue(SourceFormatType.EXPERT_FILTER.getName());
				formatTypeBuilder.set(SourceFormatType.EXPERT_FILTER, filter);
				String allowEmptySource = xmlAttrs.getValue(SourceFormatType.ALLOW_EMPTY_SOURCE.getName());
				formatTypeBuilder.set(SourceFormatType.ALLOW_EMPTY_SOURCE,
						BooleanUtils.getBooleanValue(allowEmptySource));
				// Remaining format attributes are copied into the builder before getMo, so they
				// become part of the format object added on the next line.
				FormatParametersBuilder.createSourceFormatMo(xmlAttrs, formatTypeBuilder);
				// The format object is added first, so in the result it comes before its xPath,
				// feed and mapping objects.
				mos.add(formatTypeBuilder.getMo());
				// Sorting uses XmlInfo.XPath's natural order, and the loop below then renumbers
				// the xPaths, so ids and positions are always 0, 1, 2 and so on, whatever
				// positions the XML gave. For example, xPaths read at positions 5 and 9 become ID
				// 0/POSITION 0 and ID 1/POSITION 1.
				Collections.sort(xPaths);
				int xPathId = 0;
				for (XmlInfo.XPath xPath : xPaths) {
					ManagedObject xPathMo = ManagedObjectBuilder.init(XmlPathType.INSTANCE)
							.set(XmlPathType.ID, xPathId)
							.set(XmlPathType.POSITION, xPathId++)
							.set(XmlPathType.FORMAT_NAME, formatName)
							.set(XmlPathType.XPATH, xPath.getxPath())
							.getMo();
					mos.add(xPathMo);
				}
				for (String feed : feeds) {
					ManagedObject feedMo = ManagedObjectBuilder.init(FeedAssocType.INSTANCE)
							.set(FeedAssocType.FEED_NAME, feed)
							.set(FeedAssocType.FORMAT_NAME, formatName)
							.getMo();
					mos.add(feedMo);
				}
				// The same stream lookup is repeated here instead of reusing the local; a null
				// stream is passed through, so MappingRuleNode drops the parameters of every
				// "rule" child, as there are no rules settings to read.
				return new MappingFormatNode(formatName, mos, dictionary.getStream(streamName), moSetForTreatmentDefMos);
			} else {
				// Unrecognised elements return this rather than a silent node, so their children
				// are still searched for source, format and source-type elements.
				return this;
			}
		}

	}

}
