/*
 * Collects the settings of one format for one dictionary stream and assembles them into a
 * FormatImpl when create is called. The add methods look up the stream and field by name and
 * silently skip unknown ones, filling shared maps of columns, field parameters, activated rules
 * and additional processes, while each returns the builder for chaining. Order matters:
 * setParameters should come before addFieldParameters, whose default-value parser is built from
 * the parameters held at that moment, and addExternalTranscoParam only has an effect after
 * addFieldParameters for the same field. completeTransposition adds its columns to the same column
 * map that create hands to the format.
 */
package com.brabetor.di.formats;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.transfos.Expression;
import com.brabetor.di.engine.transfos.ExpressionFactory;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.di.parsers.Parser;
import com.brabetor.di.parsers.ParserFactory;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.sources.factories.transposed.TranspositionInfo;

import java.util.HashMap;
import java.util.Map;

public class FormatBuilder
{
    private final String formatName;
    private final String streamName;
    private final Dictionary dictionary;
    private final DIMessageHandler messageHandler;
    /**
     * Holds one column per stream field; a second addColumn for the same field replaces the first.
     */
    private final Map<Dictionary.StreamField, FieldColumn> mappingByField = new HashMap<Dictionary.StreamField, FieldColumn>();
    /**
     * Holds one parameter set per field; addExternalTranscoParam casts the stored value back to
     * FieldParam.
     */
    private final Map<Dictionary.StreamField, ParametersProvider.FieldFormatParameters> paramsByField =
        new HashMap<Dictionary.StreamField, ParametersProvider.FieldFormatParameters>();
    private final TranspositionInfo transpositionInfo = new TranspositionInfo();
    /**
     * Maps each activated rule to its parameters; a key can be present with no parameters at all.
     */
    private final MultiValuesHashMap<RuleKey, Rule.RuleParameter> activatedRules =
        new MultiValuesHashMap<RuleKey, Rule.RuleParameter>();
    /**
     * Read by addFieldParameters when it builds the parser for a default value, so its value at
     * that call is the one that counts.
     */
    private FormatParameters parameters;
    private final Map<String, Format.AdditionnalProcess> additionnalProcessByName = new HashMap<String, Format.AdditionnalProcess>();
    private String expertFilter;
    private boolean allowEmptySource;

    private FormatBuilder(
        final String formatName, final String streamName, final Dictionary dictionary, final DIMessageHandler messageHandler)
    {
        this.formatName = formatName;
        this.streamName = streamName;
        this.dictionary = dictionary;
        this.messageHandler = messageHandler;
    }

    /**
     * The constructor is private, so a builder is only obtained through this method.
     */
    public static FormatBuilder init(
        final String formatName, final String streamName, final Dictionary dictionary, final DIMessageHandler messageHandler)
    {
        return new FormatBuilder(formatName, streamName, dictionary, messageHandler);
    }

    /**
     * An unknown stream or field makes the call do nothing.
     */
    public FormatBuilder addColumn(
        final String field, final int position, final String filter, final String extractionFormula,
        final String headerValue
        )
    {
        final Dictionary.Stream stream = dictionary.getStream(streamName);
        if (stream == null) return this;

        final Dictionary.StreamField streamField = stream.getField(field);
        if (streamField == null) return this;

        mappingByField.put(
            streamField,
            new FieldColumn(position, filter, extractionFormula, stream, messageHandler, headerValue)
            );

        return this;
    }

    public FormatBuilder setExpertFilter(String expertFilter)
    {
        this.expertFilter = expertFilter;

        return this;
    }

    /**
     * Expects the stream to exist in the dictionary, because its rule settings are read without a
     * null check.
     */
    public Format create()
    {
        final Dictionary.Stream stream = dictionary.getStream(streamName);

        // Stays null when no expert filter text was given.
        ExpertFilter filter = null;
        if (!StringUtils.isEmptyString(expertFilter))
        {
            filter = ExpertFilterFactory.create(expertFilter, stream, messageHandler);
        }

        // Every rule that is not optional is activated with its default parameters unless it was
        // already added explicitly.
        final RuleKey[] keys = stream.getRulesSettings().getAvailableRules();
        for (RuleKey key : keys)
        {
            boolean optionnal = stream.getRulesSettings().isRuleOptionnal(key);
            // A rule already present through addRule or addRuleParameter gets none of its
            // defaults; for example, setting one user parameter on a mandatory rule means that
            // rule's other default parameters are not added.
            if (!optionnal && !activatedRules.containsKey(key))
            {
                // Registers the key even when the settings give it no parameters, so the rule is
                // still activated.
                activatedRules.add(key);
                Rule.RuleParameter[] ruleParameters = stream.getRulesSettings().getParameters(key);
                for (Rule.RuleParameter ruleParameter : ruleParameters)
                {
                    activatedRules.add(key, ruleParameter);
                }
            }
        }

        return new FormatImpl(
            formatName, streamName, dictionary, mappingByField, paramsByField, activatedRules, parameters,
            additionnalProcessByName, filter, allowEmptySource
            );
    }

    public void setParameters(final FormatParameters parameters)
    {
        this.parameters = parameters;
    }

    public void setAllowEmptySource(boolean allowEmptySource)
    {
        this.allowEmptySource = allowEmptySource;
    }

    public FormatBuilder addFieldParameters(
        final String field, final String defaultValue, final String formula, final String externalTransco,
        final String overwrite, final String codeFormula
        )
    {
        final Dictionary.Stream stream = dictionary.getStream(streamName);
        if (stream == null) return this;

        final Dictionary.StreamField streamField = stream.getField(field);
        if (streamField == null) return this;

        // A default value that fails to parse is reported to the message handler and left null
        // instead of aborting the build.
        Object typedDefaultValue = null;
        if (!StringUtils.isEmptyString(defaultValue))
        {
            // The parser is chosen by the field's formatted data field, so the default value is
            // typed like the field itself.
            final ParserFactory parserFactory =
                Parser.PARSER.getAdditionalData(streamField.getFormattedDataField());
            final Parser parser = parserFactory.create(parameters);
            try
            {
                typedDefaultValue = parser.parse(defaultValue);
            }
            catch (MessageException e)
            {
                messageHandler.addMessage(field, e.getFunctionalMessage());
            }
            catch (Parser.InvalidValueException e)
            {
                messageHandler.addMessage(
                    field, Message.error("msg.di.formatWrongDefaultValueFormat")
                    .set("VALUE", defaultValue)
                    .set("PATTERN", e.getExpectedFormat())
                    );
            }
        }

        Expression expression = null;
        SourceFormula theFormula = null;
        if (!StringUtils.isEmptyString(formula))
        {
            // Source formulas are kept as they are; any other formula is compiled as an expression
            // against the stream.
            if (SourceFormula.isSourceformula(formula))
            {
                theFormula = new SourceFormula(formula);
            }
            else
            {
                expression = ExpressionFactory.compileExpression(formula, streamField, stream, messageHandler);
            }
        }

        Expression codeFormulaExpression = null;
        // The code formula is always compiled as an expression, unlike formula, which may be kept
        // as a source formula.
        if (!StringUtils.isEmptyString(codeFormula))
        {
            codeFormulaExpression =
                ExpressionFactory.compileExpression(codeFormula, streamField, stream, messageHandler);
        }

        // A second call for the same field replaces the earlier parameters, including any external
        // transco parameters already added to them.
        paramsByField.put(
            streamField,
            new FieldParam(
                stream, streamField.getFormattedDataField(), typedDefaultValue, expression, theFormula, externalTransco,
                overwrite, codeFormulaExpression
                )
            );

        return this;
    }

    /**
     * Rules missing from the stream's available rules are ignored, as is an unknown stream.
     */
    public FormatBuilder addRule(final RuleKey rule)
    {
        final Dictionary.Stream stream = dictionary.getStream(streamName);
        if (stream == null) return this;

        if (!stream.getRulesSettings().containsAvailableRule(rule)) return this;

        activatedRules.add(rule);

        return this;
    }

    /**
     * Processes are keyed by name, so adding a process under an existing name replaces it.
     */
    public void addProcess(
        final String processName, final Integer processId, final String processCode, final boolean stopOnError,
        final String builtinProcessId
        )
    {
        additionnalProcessByName.put(processName, new Format.AdditionnalProcess(processId, processCode, stopOnError, builtinProcessId));
    }

    /**
     * A stored parameter also marks its rule as activated, which keeps create from adding that
     * rule's defaults.
     */
    public void addRuleParameter(
        final RuleKey ruleKey, final String name, String value, final String field
        )
    {
        // Parameters the stream settings do not allow users to change are dropped silently.
        if (!isUserModifEnabled(ruleKey, name)) return;

        // The value is stored as given, without parsing or checking it against the field.
        activatedRules.add(ruleKey, new Rule.RuleParameter(name, value, field));
    }

    /**
     * Returns false for an unknown stream, so every parameter is then dropped.
     */
    private boolean isUserModifEnabled(final RuleKey ruleKey, final String name)
    {
        final Dictionary.Stream stream = dictionary.getStream(streamName);
        if (stream == null) return false;

        return stream.getRulesSettings().isUserModifEnabled(ruleKey, name);
    }

    public FormatBuilder addExternalTranscoParam(
        final String targetField, final String paramField, final Integer order
        )
    {
        final Dictionary.Stream stream = dictionary.getStream(streamName);
        if (stream == null) return this;

        final Dictionary.StreamField streamField = stream.getField(targetField);
        if (streamField == null) return this;

        // Only fields already given through addFieldParameters can take external transco
        // parameters; otherwise the call does nothing.
        final FieldParam param = (FieldParam) paramsByField.get(streamField);
        if (param != null)
        {
            param.addExternalTranscoParam(paramField, order);
        }

        return this;
    }

    /**
     * Positions and field names are kept in the transposition info until completeTransposition
     * adds the stream's input and output fields.
     */
    public FormatBuilder addTransposition(final int pos, final String fieldName)
    {
        transpositionInfo.addTransposition(pos, fieldName);

        return this;
    }

    public FormatBuilder addTranspositionValue(
        final int pos, final String fieldName, final String value, final String headerValue
        )
    {
        transpositionInfo.addTranspositionInputValue(pos, fieldName, value, headerValue);

        return this;
    }

    /**
     * Each call adds columns again from the same starting positions, replacing the earlier columns
     * of those fields.
     */
    public TranspositionInfo completeTransposition()
    {
        final Dictionary.Stream stream = dictionary.getStream(streamName);
        final Dictionary.Transposition transposition = stream.getTransposition();
        // Returns null when the stream defines no transposition; the stream itself is assumed to
        // exist.
        if (transposition == null) return null;

        // Input fields get positions from 1000000 and output fields from 2000000, keeping them
        // apart from each other and from ordinary column positions.
        int transpositionPosition = 1000000;
        for (Dictionary.StreamField inputField : transposition.getInputFields())
        {
            // With two input fields, they get positions 1000000 and 1000001, and each position is
            // recorded under the field's name as well as used for its column.
            transpositionInfo.setFieldFakePosition(inputField.getName(), transpositionPosition);
            // These columns have no filter, extraction formula or header value, so they take their
            // values only from the transposition.
            mappingByField.put(
                inputField,
                new FieldColumn(transpositionPosition++, null, null, stream, messageHandler, null)
                );
        }

        transpositionPosition = 2000000;
        // With three output fields, they get positions 2000000, 2000001 and 2000002.
        for (Dictionary.StreamField output : transposition.getOutputFields())
        {
            transpositionInfo.setFieldFakePosition(output.getName(), transpositionPosition);
            mappingByField.put(
                output,
                new FieldColumn(transpositionPosition++, null, null, stream, messageHandler, null)
                );
        }

        // The input size is the number of input fields in the stream's transposition, two in the
        // example above.
        transpositionInfo.setInputSize(transposition.getInputFields().size());
        return transpositionInfo;
    }
}
