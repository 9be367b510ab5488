/*
 * Builds a RulesManagerImpl from a format and a dictionary. For each rule key the format
 * activates, it takes the stream's default parameters and overrides them by name with format-level
 * values. It then asks RulesRepository for the rule instances and has each one register itself by
 * visiting the manager. A rule that the repository cannot create stops the build with a
 * MessageException naming the stream and the rule.
 */
package com.brabetor.di.rules;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.DILogger;
import com.brabetor.di.formats.Format;

import java.util.List;

public class RulesManagerFactory {

    public static RulesManager create(Format format, Dictionary dictionary, DILogger logger, ServicesRepository servicesRepository) {

        RuleKey[] activatedRules = format.getActivatedRules();

        Dictionary.Stream stream = dictionary.getStream(format.getStreamName());

        RulesManagerImpl rulesManager = new RulesManagerImpl(logger);

        for (RuleKey activatedRuleKey : activatedRules) {
            // Overrides are written straight into the array this call returns.
            Rule.RuleParameter[] parameters = stream.getRulesSettings().getParameters(activatedRuleKey);
            List formatParams = format.getRuleParameters(activatedRuleKey);
            // Format-level parameters override the dictionary defaults of the same name
            for (int j = 0; j < parameters.length; j++) {
                Rule.RuleParameter parameter = parameters[j];
                // Only names already in the dictionary array are replaced; a format parameter with
                // no dictionary counterpart is dropped. For example, dictionary [a, b] with format
                // [b, c] gives [a, format's b].
                Rule.RuleParameter formatParam = getFormatParam(parameter.getName(), formatParams);
                if (formatParam != null) {
                    parameters[j] = formatParam;
                }
            }
            Rule[] rules = RulesRepository.createRule(activatedRuleKey, parameters, dictionary, stream, rulesManager, servicesRepository);
            // A null result is reported as an unknown rule for this stream.
            if (rules == null)
                throw new MessageException(Message.warning("msg.di.dictionaryUnknownRule").set("STREAM", format.getStreamName()).set("RULE", activatedRuleKey.getRuleName()));
            for (Rule rule : rules) {
                rule.visitRule(rulesManager);
            }
        }

        return rulesManager;
    }

    private static Rule.RuleParameter getFormatParam(String paramName, List formatParams) {
        // Linear scan that returns the first match, so a name repeated in the format list resolves
        // to its earliest entry, and a null list throws NullPointerException.
        for (Object formatParam : formatParams) {
            Rule.RuleParameter ruleParameter = (Rule.RuleParameter) formatParam;
            if (ruleParameter.getName().equals(paramName))
                return ruleParameter;
        }
        return null;
    }

}
