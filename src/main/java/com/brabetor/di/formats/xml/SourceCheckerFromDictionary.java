/*
 * Checks the managed objects of a source definition against the stream dictionary and edits the
 * caller's list in place. It needs exactly one format object whose stream exists; otherwise it
 * returns false and reports an unknown stream as an error. It then removes, reporting each, the
 * mapping and parameter objects whose field the stream lacks and the rule objects the stream does
 * not offer. Finally it appends the stream's default-enabled, non-optional rules that the format
 * does not list.
 */
package com.brabetor.di.formats.xml;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.di.metamodel.format.SourceMappingType;
import com.brabetor.di.metamodel.format.SourceParametersType;
import com.brabetor.di.metamodel.format.SourceRulesType;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.metamodel.BrabetorTypesRepository;

import java.util.List;

public class SourceCheckerFromDictionary implements SourceChecker {

	private final Dictionary dictionary;
	private final DIMessageHandler messageHandler;

	public SourceCheckerFromDictionary(Dictionary dictionary, DIMessageHandler messageHandler) {
		this.dictionary = dictionary;
		this.messageHandler = messageHandler;
	}

	@Override
	public boolean check(List<ManagedObject> mos) {
		List<ManagedObject> formatMos = MoUtils.filter(mos, SourceFormatType.INSTANCE);
		// Having no format object, or several, fails without any message.
		if (formatMos.size() != 1) {
			return false;
		}
		ManagedObject formatMo = formatMos.get(0);
		String streamName = (String) formatMo.get((Field) SourceFormatType.STREAM);
		String formatName = (String) formatMo.get((Field) SourceFormatType.FORMAT_NAME);
		Dictionary.Stream stream = dictionary.getStream(streamName);
		if (stream == null) {
			messageHandler.addMessage(streamName, Message.error("msg.di.formatError.streamDoesNotExist").set("STREAM", streamName));
			return false;
		}
		checkFieldName(mos, streamName, stream, SourceMappingType.INSTANCE, SourceMappingType.FIELD);
		checkFieldName(mos, streamName, stream, SourceParametersType.INSTANCE, SourceParametersType.FIELD);
		checkRules(mos, streamName, formatName, stream);
		// Objects removed by the checks above still leave the result true; only the messages
		// report them.
		return true;
	}

	private void checkFieldName(List<ManagedObject> mos, String streamName, Dictionary.Stream stream, ObjectType objectType, StringField field) {
		List<ManagedObject> filteredMos = MoUtils.filter(mos, objectType);
		for (ManagedObject mo : filteredMos) {
			String fieldName = (String) mo.get((Field) field);
			if (stream.getField(fieldName) == null) {
				messageHandler.addMessage(streamName, Message.error("msg.di.formatError.fieldDoesNotExist").set("FIELD", fieldName));
				// Removal edits the caller's list, so later checks and the caller no longer see
				// this object.
				mos.remove(mo);
			}
		}

	}

	private void checkRules(List<ManagedObject> mos, String streamName, String formatName, Dictionary.Stream stream) {
		List<ManagedObject> rules = MoUtils.filter(mos, SourceRulesType.INSTANCE);
		for (ManagedObject ruleMo : rules) {
			String ruleName = (String) ruleMo.get((Field) SourceRulesType.RULE_NAME);
			String tableName = (String) ruleMo.get((Field) SourceRulesType.TABLE_NAME);
			// Rules are keyed by object type and rule name, as in FormatAndSourceParser, so the
			// table name is mapped to its object type first.
			ObjectType objectTypeFromTable = BrabetorTypesRepository.get().getObjectTypeFromTable(tableName);
			if (!stream.getRulesSettings().containsAvailableRule(new RuleKey(objectTypeFromTable, ruleName))) {
				messageHandler.addMessage(streamName, Message.error("msg.di.formatError.ruleDoesNotExist").set("RULE", ruleName));
				mos.remove(ruleMo);
			}
		}

		List<RuleKey> defaultEnabledRules = stream.getRulesSettings().getDefaultEnabledRules();
		for (RuleKey defaultEnabledRule : defaultEnabledRules) {
			// A rule object is built from the format name and from the rule name and table name of
			// each default-enabled rule. It is appended when it is not among the format's rule
			// objects collected before removal and the stream does not mark it optional.
			Key key = KeyBuilder.init(SourceRulesType.INSTANCE).set((Field) SourceRulesType.FORMAT_NAME, formatName).set((Field) SourceRulesType.RULE_NAME, defaultEnabledRule.getRuleName())
					.set((Field) SourceRulesType.TABLE_NAME, defaultEnabledRule.getDrimObjectType().getTableName()).getKey();
			ManagedObject defaultEnabledRuleMo = ManagedObjectBuilder.init(SourceRulesType.INSTANCE, key).getMo();
			if (!rules.contains(defaultEnabledRuleMo) && !stream.getRulesSettings().isRuleOptionnal(defaultEnabledRule)) {
				mos.add(defaultEnabledRuleMo);
			}
		}
	}
}
