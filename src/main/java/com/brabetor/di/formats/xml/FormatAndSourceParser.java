/*
 * Turns a source-definition XML string into a FormatAndSource by streaming it through a SAX stack
 * parser, where each handler returns the node that handles the children of the element it has just
 * seen. SourceXmlNode reacts to the source element and to the CSV, SQL, XML and Rimes source tags,
 * which it feeds to the source type visitor. It also handles the format element, which creates the
 * FormatBuilder and hands its children to FormatNode, FieldParamNode and RuleNode. FormatNode and
 * SourceXmlNode share one MaxPosCollector that records the highest plain column position. Only
 * after the whole document is read does parse add source-specific rules and build the result.
 */
package com.brabetor.di.formats.xml;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.RimesDataProviderService;
import com.brabetor.di.engine.extractor.SourceTypeVisitorImpl;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.formats.FormatBuilder;
import com.brabetor.di.formats.FormatParameters;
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
import com.brabetor.di.metamodel.format.XmlPathType;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.sources.SourceTypeVisitor;
import com.brabetor.di.sources.factories.SourceInfoVisitor;
import com.brabetor.di.sources.factories.csv.FileInfo;
import com.brabetor.di.sources.factories.rimes.RimesContext;
import com.brabetor.di.sources.factories.rimes.RimesLocatorFromFile;
import com.brabetor.di.sources.factories.rimes.RimesSettingsParser;
import com.brabetor.di.sources.factories.rimes.RimesSourceInfo;
import com.brabetor.di.sources.factories.sql.SQLInfo;
import com.brabetor.di.sources.factories.xml.XmlInfo;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.di.DIExecutionMode;
import com.brabetor.metamodel.di.audit.DIFeedAssocType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;

import java.io.StringReader;

import org.apache.xerces.parsers.SAXParser;
import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.ExceptionHolder;
import org.saxstack.parser.SaxStackParser;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Package-private, with parse as its only non-private entry point; XmlSourceParser.parse delegates
 * here.
 */
final class FormatAndSourceParser {

	/**
	 * The visitor and the node built here serve twice. During parsing they collect the sources and
	 * the format, and afterwards they supply the sources, acknowledger, execution mode and maximum
	 * column position to the result.
	 */
	public static FormatAndSource parse(String xmlData, final Dictionary dictionary, final FollowupHandler followupHandler, final DIMessageHandler messageHandler,
			RimesDataProviderService rimesDataProviderService, Db db) {

		SourceTypeVisitorImpl sourceTypeVisitor = new SourceTypeVisitorImpl(followupHandler, messageHandler, rimesDataProviderService);

		SourceXmlNode sourceXmlNode = new SourceXmlNode(db, messageHandler, dictionary, sourceTypeVisitor);

		// Parsing runs to completion before anything below, so formatBuilder and the maximum
		// column position reflect the whole document.
		SaxStackParser.parse(createSecureParser(), sourceXmlNode, new StringReader(xmlData));

		final FormatBuilder formatBuilder = sourceXmlNode.getFormatBuilder();

		// A document without a format element leaves the builder null, so null is returned instead
		// of a FormatAndSource.
		if (formatBuilder == null) {
			return null;
		}
		// Adds a feed-association rule chosen by the kind of source the visitor collected:
		// byPass.creation for file, SQL and XML sources, and automatic.creation for Rimes sources.
		sourceTypeVisitor.visitSourceInfo(new SourceInfoVisitor() {

			@Override
			public void visit(FileInfo fileInfo) {
				RuleKey ruleKey = new RuleKey(DIFeedAssocType.INSTANCE, "byPass.creation");
				formatBuilder.addRule(ruleKey);
				// completeTransposition runs here, after every column and transposition of the
				// format has been added; XML sources get no transposition info.
				fileInfo.setTranspositionInfo(formatBuilder.completeTransposition());

			}

			@Override
			public void visit(SQLInfo sqlInfo) {
				RuleKey ruleKey = new RuleKey(DIFeedAssocType.INSTANCE, "byPass.creation");
				formatBuilder.addRule(ruleKey);
				sqlInfo.setTranspositionInfo(formatBuilder.completeTransposition());
			}

			@Override
			public void visit(XmlInfo xmlInfo) {
				RuleKey ruleKey = new RuleKey(DIFeedAssocType.INSTANCE, "byPass.creation");
				formatBuilder.addRule(ruleKey);
			}

			@Override
			public void visit(RimesSourceInfo rimesSourceInfo) {
				// FEED_NAME goes one past the highest plain column position. With plain columns at
				// 1, 2 and 5 it lands at 6, and with none it lands at 1. Positions of transposed
				// columns are not counted.
				formatBuilder.addColumn("FEED_NAME", sourceXmlNode.getMaxPos() + 1, null, null, null);
				RuleKey ruleKey = new RuleKey(DIFeedAssocType.INSTANCE, "automatic.creation");
				formatBuilder.addRule(ruleKey);

			}

		});

		// formatId is not set here and stays null in the returned object.
		return new FormatAndSource(formatBuilder.create(), sourceTypeVisitor.getSources(), sourceTypeVisitor.getAknowledger(), sourceXmlNode.getDiExecutionMode());
	}

	// Parser with external entities and external DTD loading disabled
	private static SAXParser createSecureParser() {
		SAXParser parser = new SAXParser();
		try {
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// setFeature throws a SAXException subtype when a feature is not recognized or not
			// supported. That exception is rethrown unchecked, so no parser is returned with those
			// features left enabled.
			throw new IllegalStateException(e);
		}
		return parser;
	}

	/**
	 * Handles elements outside the format. It returns itself for the source element, for CSV and
	 * SQL tags and for unknown elements, so their children are examined by the same rules at any
	 * depth.
	 */
	private static class SourceXmlNode extends DefaultXmlNode {

		/**
		 * Stays null when no source element is read.
		 */
		private DIExecutionMode diExecutionMode;

		/**
		 * Null until a format element is read; a later format element replaces it.
		 */
		private FormatBuilder formatBuilder;

		/**
		 * Created lazily on the first Rimes element and shared by every Rimes source in the
		 * document.
		 */
		private RimesContext rimesContext;

		private final Db db;
		private final DIMessageHandler messageHandler;
		private final Dictionary dictionary;
		private final SourceTypeVisitor sourceTypeVisitor;
		private final MaxPosCollector maxPosCollector;

		private SourceXmlNode(Db db, DIMessageHandler messageHandler, Dictionary dictionary, SourceTypeVisitor sourceTypeVisitor) {
			this.db = db;
			this.messageHandler = messageHandler;
			this.dictionary = dictionary;
			this.sourceTypeVisitor = sourceTypeVisitor;
			this.maxPosCollector = new MaxPosCollector();
		}

		@Override
		public XmlNode getSubNode(final String childName, final Attributes xmlAttrs) {
			if ("source".equals(childName)) {
				String value = xmlAttrs.getValue(SourceFormatType.EXECUTION_MODE.getName());
				diExecutionMode = DIExecutionMode.safeValueOf(value);
				// Returning this lets the source tags and the format element appear as children of
				// the source element.
				return this;
			} else if (XmlSourceTags.CSV.equals(childName)) {
				sourceTypeVisitor.visitCSV(XmlSourceTags.createCSVInfo(xmlAttrs));
				return this;
			} else if (XmlSourceTags.SQL.equals(childName)) {
				sourceTypeVisitor.visitSQL(XmlSourceTags.createSQLInfo(xmlAttrs));
				return this;
			} else if (XmlSourceTags.XML.equals(childName)) {
				final XmlInfo xmlInfo = XmlSourceTags.createXMLInfo(xmlAttrs);
				sourceTypeVisitor.visitXML(xmlInfo);
				return new DefaultXmlNode() {
					@Override
					public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
						if ("xPath".equals(childName)) {
							String value = xmlAttrs.getValue(XmlPathType.POSITION.getName());
							// Integer.parseInt throws NumberFormatException when the position
							// attribute is missing or not a number, and the exception propagates
							// out of getSubNode.
							int position = Integer.parseInt(value);
							String xPath = xmlAttrs.getValue(XmlPathType.XPATH.getName());
							xmlInfo.addXPath(position, xPath);
						}
						return SilentXmlNode.INSTANCE;
					}
				};
			} else if (XmlSourceTags.RIMES.equals(childName)) {
				if (rimesContext == null) {
					// The settings are located through RimesLocatorFromFile, not through a locator
					// supplied by the caller.
					rimesContext = RimesSettingsParser.parse(new RimesLocatorFromFile());
				}

				final RimesSourceInfo rimesSourceInfo = XmlSourceTags.createRimesSourceInfo(xmlAttrs);
				rimesSourceInfo.setRimesContext(rimesContext);

				sourceTypeVisitor.visitRimes(rimesSourceInfo);
				return new DefaultXmlNode() {
					@Override
					public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
						// Each feed child adds one feed name to this Rimes source; other children
						// are not recorded.
						if ("feed".equals(childName)) {
							String feedName = xmlAttrs.getValue(FeedAssocType.FEED_NAME.getName());
							rimesSourceInfo.addFeed(feedName);
						}
						return SilentXmlNode.INSTANCE;
					}
				};
			} else if ("format".equals(childName)) {
				// The builder is created from the format and stream names together with the
				// dictionary and message handler. It is then given the expert filter, the
				// empty-source flag and the parameters read from the same attributes.
				formatBuilder = FormatBuilder.init(xmlAttrs.getValue(SourceFormatType.FORMAT_NAME.getName()), xmlAttrs.getValue(SourceFormatType.STREAM.getName()), dictionary,
						messageHandler);
				formatBuilder.setExpertFilter(xmlAttrs.getValue(SourceFormatType.EXPERT_FILTER.getName()));
				formatBuilder.setAllowEmptySource(BooleanUtils.getBooleanValue(xmlAttrs.getValue(SourceFormatType.ALLOW_EMPTY_SOURCE.getName())));
				FormatParameters parameters = FormatParametersBuilder.create(xmlAttrs);
				formatBuilder.setParameters(parameters);
				// FormatNode gets the shared MaxPosCollector, so the column positions it records
				// are visible through getMaxPos.
				return new FormatNode(formatBuilder, db, maxPosCollector);
			} else {
				return this;
			}

		}

		FormatBuilder getFormatBuilder() {
			return formatBuilder;
		}

		int getMaxPos() {
			return maxPosCollector.getMaxPos();
		}

		DIExecutionMode getDiExecutionMode() {
			return diExecutionMode;
		}

	}

	/**
	 * Handles the column, parameters, rule and process children of the format element, reading
	 * each one's attributes into the builder.
	 */
	private static class FormatNode extends DefaultXmlNode {

		private final FormatBuilder formatBuilder;
		private final Db db;
		private final MaxPosCollector maxPos;

		private FormatNode(FormatBuilder formatBuilder, Db db, MaxPosCollector maxPos) {
			this.formatBuilder = formatBuilder;
			this.db = db;
			this.maxPos = maxPos;
		}

		@Override
		public XmlNode getSubNode(final String childName, final Attributes xmlAttrs) throws ExceptionHolder {
			if ("column".equals(childName)) {
				final String fieldName = xmlAttrs.getValue(SourceMappingType.FIELD.getName());
				final String transposition = xmlAttrs.getValue(SourceMappingType.TRANSPOSITION.getName());
				// The position attribute is required; parseInt throws NumberFormatException when
				// it is missing or not a number.
				final int pos = Integer.parseInt(xmlAttrs.getValue(SourceMappingType.POSITION.getName()));
				final String headerValue = xmlAttrs.getValue(SourceMappingType.HEADER_BASED_NAME.getName());
				// A column without a transposition is a plain column and updates the maximum
				// position. A column with a transposition registers one at that position, and each
				// of its transpositionValue children adds a field/value pair that reuses the
				// column's header value.
				if (StringUtils.isEmptyString(transposition)) {
					maxPos.setPos(pos);
					String filter = xmlAttrs.getValue(SourceMappingType.FILTER.getName());
					String extractionFormula = xmlAttrs.getValue(SourceMappingType.EXTRACTION_FORMULA.getName());
					formatBuilder.addColumn(fieldName, pos, filter, extractionFormula, headerValue);
					return SilentXmlNode.INSTANCE;
				} else {
					formatBuilder.addTransposition(pos, fieldName);
					return new DefaultXmlNode() {
						@Override
						public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
							if ("transpositionValue".equals(childName)) {
								String value = xmlAttrs.getValue(SourceTranspositionValueType.VALUE.getName());
								String field = xmlAttrs.getValue(SourceTranspositionValueType.FIELD.getName());
								formatBuilder.addTranspositionValue(pos, field, value, headerValue);
							}
							return SilentXmlNode.INSTANCE;
						}
					};
				}
			} else if ("parameters".equals(childName)) {
				String field = xmlAttrs.getValue(SourceParametersType.FIELD.getName());
				String value = xmlAttrs.getValue(SourceParametersType.DEFAULT_VALUE.getName());
				String formula = xmlAttrs.getValue(SourceParametersType.FORMULA.getName());
				String transco = xmlAttrs.getValue(SourceParametersType.TRANSCO.getName());
				String codeFormula = xmlAttrs.getValue(SourceParametersType.CODE_FORMULA.getName());
				String overwrite = xmlAttrs.getValue(SourceParametersType.OVER_WRITE.getName());
				formatBuilder.addFieldParameters(field, value, formula, transco, overwrite, codeFormula);
				return new FieldParamNode(formatBuilder, field);
			} else if ("rule".equals(childName)) {
				String ruleName = xmlAttrs.getValue(SourceRulesType.RULE_NAME.getName());
				String tableName = xmlAttrs.getValue(SourceRulesType.TABLE_NAME.getName());
				String isActivatedValue = xmlAttrs.getValue(SourceRulesType.IS_ACTIVATED.getName());
				// isActivated defaults to true when the attribute is absent. An inactive rule is
				// not added and falls through to SilentXmlNode, so its parameter children are not
				// recorded.
				boolean isActivated = true;
				if (isActivatedValue != null) {
					isActivated = BooleanUtils.getBooleanValue(isActivatedValue);
				}
				if (isActivated) {
					// The table name is mapped to its object type, which together with the rule
					// name forms the key that RuleNode uses for the rule's parameters.
					ObjectType objectTypeFromTable = BrabetorTypesRepository.get().getObjectTypeFromTable(tableName);
					RuleKey ruleKey = new RuleKey(objectTypeFromTable, ruleName);
					formatBuilder.addRule(ruleKey);
					return new RuleNode(formatBuilder, ruleKey);
				}
			} else if ("process".equals(childName)) {
				String processName = xmlAttrs.getValue(SourceAdditionnalProcessType.PROCESS_NAME.getName());
				Integer processId = IntegerUtils.getInteger(xmlAttrs.getValue(SourceAdditionnalProcessType.PROCESS_ID.getName()));
				String processCode = xmlAttrs.getValue(SourceAdditionnalProcessType.PROCESS_CODE.getName());
				// Only one of process id and code needs to be given. With an empty code, the code
				// is looked up from the treatment definition with that id. Otherwise the id is
				// looked up by code and, when a match is found, replaces the id attribute. When no
				// treatment matches, the values stay as given.
				if (StringUtils.isEmptyString(processCode)) {
					{
						ManagedObject treatmentMo = db.getQueryBuilder(TreatmentDefinitionType.INSTANCE, Constraints.equal((Field) TreatmentDefinitionType.ID, processId))
								.select((Field) TreatmentDefinitionType.CODE).getQuery().executeAsMoList().getFirstOrNull();
						if (treatmentMo != null) {
							processCode = (String) treatmentMo.get((Field) TreatmentDefinitionType.CODE);
						}
					}
				} else {
					{
						ManagedObject treatmentMo = db.getQueryBuilder(TreatmentDefinitionType.INSTANCE, Constraints.equal((Field) TreatmentDefinitionType.CODE, processCode))
								.select((Field) TreatmentDefinitionType.ID).getQuery().executeAsMoList().getFirstOrNull();
						if (treatmentMo != null) {
							processId = (Integer) treatmentMo.get((Field) TreatmentDefinitionType.ID);
						}
					}
				}
				String stopOnError = xmlAttrs.getValue(SourceAdditionnalProcessType.STOP_ON_ERROR.getName());
				String builtinProcessId = xmlAttrs.getValue(SourceAdditionnalProcessType.BUILTIN.getName());
				// Boolean.valueOf yields true only for "true" in any letter case; a missing
				// attribute means false.
				boolean isStopOnError = Boolean.valueOf(stopOnError);
				formatBuilder.addProcess(processName, processId, processCode, isStopOnError, builtinProcessId);
			}

			// Reached for inactive rules, processes and unknown elements.
			return SilentXmlNode.INSTANCE;
		}
	}

	/**
	 * Collects the transco parameters of one parameters element, keyed by the field that element
	 * targets.
	 */
	private static class FieldParamNode extends DefaultXmlNode {

		private final FormatBuilder formatBuilder;
		private final String targetField;

		private FieldParamNode(FormatBuilder formatBuilder, String field) {
			this.formatBuilder = formatBuilder;
			this.targetField = field;
		}

		@Override
		public XmlNode getSubNode(String childName, Attributes xmlAttrs) throws ExceptionHolder {
			if ("transcoParam".equals(childName)) {
				// Integer.valueOf throws NumberFormatException when the order attribute is missing
				// or not a number.
				Integer order = Integer.valueOf(xmlAttrs.getValue(SourceTranscoParamType.ORDER.getName()));
				String paramField = xmlAttrs.getValue(SourceTranscoParamType.INPUT_FIELD.getName());
				formatBuilder.addExternalTranscoParam(targetField, paramField, order);
				return SilentXmlNode.INSTANCE;
			}
			return SilentXmlNode.INSTANCE;
		}

	}

	/**
	 * Attaches each parameter child to the rule key this node was created with.
	 */
	private static class RuleNode extends DefaultXmlNode {

		private final FormatBuilder formatBuilder;
		private final RuleKey ruleKey;

		private RuleNode(FormatBuilder formatBuilder, RuleKey ruleKey) {
			this.formatBuilder = formatBuilder;
			this.ruleKey = ruleKey;
		}

		@Override
		public XmlNode getSubNode(String childName, Attributes xmlAttrs) throws ExceptionHolder {
			if ("parameter".equals(childName)) {
				String name = xmlAttrs.getValue(SourceRuleParameterType.PARAM_NAME.getName());
				String value = xmlAttrs.getValue(SourceRuleParameterType.PARAM_VALUE.getName());
				String field = xmlAttrs.getValue(SourceRuleParameterType.PARAM_TARGETED_FIELD.getName());
				formatBuilder.addRuleParameter(ruleKey, name, value, field);
				return SilentXmlNode.INSTANCE;
			}

			return SilentXmlNode.INSTANCE;
		}

	}

	/**
	 * Highest plain column position seen. It starts at 0, so with no columns, or only positions
	 * below 1, getMaxPos returns 0. For positions 3 then 1 it stays at 3.
	 */
	private static class MaxPosCollector {
		int maxPos = 0;

		void setPos(int pos) {
			this.maxPos = Math.max(this.maxPos, pos);
		}

		int getMaxPos() {
			return maxPos;
		}

	}
}
