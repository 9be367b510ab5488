/*
 * Validates, for each incoming managed object, that the calc setting it links to has the setting
 * type configured for the rule. It looks the calc setting up in the database and also accepts
 * setting type 0. The constructor reads the linked column and the expected type from the rule
 * parameters, then maps the stream's main key fields to the formatted-data fields that feed them
 * through transcoding operations. That map is used only when a check fails, to describe the
 * offending DIS line in the error message as sorted column-value pairs.
 */
package com.brabetor.di.rules.check.portfolio;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.operation.CopyFromTranscodedValue;
import com.brabetor.di.operation.DistantTableTranscoOperation;
import com.brabetor.di.operation.FieldOperation;
import com.brabetor.di.operation.SelfTableTranscoOperation;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.portfolio.CalcSettingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * <p>Cette règle contrôle la cohérence du code calc setting employé dans le DIS en fonction du code calc setting existant en base.
 * </p>
 * <p>Le code setting type doit correspondre au code calc setting type spécifié dans la description.</p>
 */
public class SettingTypeChecker implements CheckRule.SimpleMoChecker {

    /**
     * Dictionary stream whose main type and field operations supply the key fields used for the
     * entity label.
     */
    private final Dictionary.Stream stream;
    private final RuleKey ruleKey;
    /**
     * Link column on the rule's object type, named by the calcSettingField parameter, that holds
     * the calc setting id to verify.
     */
    private final LinkField calcSettingField;
    /**
     * Setting type id parsed from the calcSettingType parameter; a line passes when the looked-up
     * type equals it or is 0.
     */
    private final Integer expectedCalcSettingTypeId;
    // champ de donnée formatée par champ clé, utilisé pour identifier l'entité dans les messages
    private final Map<Field, Field> formatedDataFieldByKeyField = new HashMap<>();

    public SettingTypeChecker(Dictionary.Stream stream, RuleKey ruleKey, Rule.RuleParameter[] parameters) {
        this.stream = stream;
        this.ruleKey = ruleKey;
        String calcSettingColumnName = RulesRepository.getParamValue("calcSettingField", parameters);
        ObjectType objectType = ruleKey.getDrimObjectType();
        this.calcSettingField = (LinkField) objectType.getFieldForColumn(calcSettingColumnName);
        this.expectedCalcSettingTypeId = IntegerUtils
                .getInteger(RulesRepository.getParamValue("calcSettingType", parameters));

        // Must run after stream is assigned, because the key-field lookup reads it.
        fillFormatedDataFieldByKeyField();
    }

    @Override
    public FunctionalError check(ManagedObject entityMo, RulesManager.RulesContext rulesContext) {
        FunctionalError resultAcceptLine;

        Integer calcSettingId = entityMo.get(calcSettingField);
        // A null link is accepted outright only when the column allows null; otherwise the
        // column's default value is checked in its place.
        if (calcSettingField.isNullAllowed() && calcSettingId == null) {
            resultAcceptLine = FunctionalError.NONE;
        } else {
            if (calcSettingId == null)
                calcSettingId = calcSettingField.getDefaultValue();
            // Loads only the setting type of the calc setting with that id and expects exactly one
            // row.
            ManagedObject calcSettingMo = rulesContext.getDb()
                    .getQueryBuilder(CalcSettingType.INSTANCE, Constraints.equal(CalcSettingType.ID, calcSettingId))
                    .select(CalcSettingType.SETTING_TYPE)
                    .getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
            Integer settingTypeId = calcSettingMo.get(CalcSettingType.SETTING_TYPE);
            if (isValidSettingType(settingTypeId)) {
                resultAcceptLine = FunctionalError.NONE;
            } else {
                // The message carries both the raw ids and message keys built from them: for
                // expected 3 and actual 5, the keys are msg.di.setting.type.3 and
                // msg.di.setting.type.5.
                Message message = Message.error("msg.di.check.setting.type")
                        .set("RULE_NAME", ruleKey.getRuleName())
                        .set("ENTITY", getEntity(rulesContext.getCurrentDISLine()))
                        .set("FIELD", calcSettingField.getColumnName())
                        .set("EXPECTED_VALUE",
                                Message.error("msg.di.setting.type." + expectedCalcSettingTypeId))
                        .set("EXPECTED_VALUE_ID", expectedCalcSettingTypeId)
                        .set("ACTUAL_VALUE", Message.error("msg.di.setting.type." + settingTypeId))
                        .set("ACTUAL_VALUE_ID", settingTypeId);
                rulesContext.getFollowupHandler().addMessage(calcSettingField.getColumnName(), message, null);
                // A mismatch rejects the line as fatal after the message is attached to the calc
                // setting column.
                resultAcceptLine = FunctionalError.FATAL;
            }
        }

        return resultAcceptLine;
    }

    /**
     * Builds a label such as 'A'='1'-'B'='2' from the current DIS line. Key fields are sorted by
     * name, each mapped formatted-data field is read, and empty values are left out. Any
     * exception, including a cast failure on a non-string value, ends the loop and keeps the pairs
     * gathered so far.
     */
    private String getEntity(FormatedDataValueProvider valueProvider) {
        StringBuilder entityCode = new StringBuilder("");
        try {
            Set<Field> fields = formatedDataFieldByKeyField.keySet();
            // Fields with the same name compare as equal here, so only one of them is kept.
            SortedSet<Field> sortedField = new TreeSet<>(
                    (o1, o2) -> StringUtils.compare(o1.getName(), o2.getName()));
            sortedField.addAll(fields);
            for (Field field : sortedField) {
                String value = (String) valueProvider.getValue(formatedDataFieldByKeyField.get(field));
                if (!StringUtils.isEmptyString(value)) {
                    String newEntityCode = "'" + field.getColumnName() + "'='" + value + "'";
                    entityCode.append(newEntityCode);
                    entityCode.append("-");
                }
            }
        } catch (Exception e) {
            // pas de valeur à utiliser pour le message
        }

        return deleteUnnecessaryCharac(entityCode.toString());
    }

    /**
     * Drops everything from the last dash onward, which removes the separator appended after the
     * final pair; text without a dash, such as an empty label, is returned unchanged.
     */
    private String deleteUnnecessaryCharac(String entityCode) {
        int i = entityCode.lastIndexOf("-");
        if (i < 0)
            return entityCode;
        return entityCode.substring(0, i);
    }

    /**
     * With a composite key, only link and integer fields are kept; a single key field, or none, is
     * returned as the key list itself.
     */
    private List<Field> getKeyFields() {
        ObjectType mainObjectType = stream.getMainDrimType();
        List<Field> keyFields = mainObjectType.getKeyFields();
        if (keyFields.size() > 1) {
            List<Field> multiplekeyFields = new ArrayList<>();
            // clé multiple : on ne garde que les champs de type lien ou entier
            for (Field keyField : keyFields)
                if (keyField instanceof LinkField || keyField instanceof IntegerField)
                    multiplekeyFields.add(keyField);
            return multiplekeyFields;
        } else {
            return keyFields;
        }
    }

    /**
     * For each key field, scans the stream fields until one has a transcoding operation targeting
     * it and records that stream field's formatted-data column. The first match wins. Key fields
     * with no match are absent from the map and never appear in the entity label.
     */
    private void fillFormatedDataFieldByKeyField() {
        for (Field newKeyField : getKeyFields()) {
            for (Dictionary.StreamField streamField : stream.getFields()) {
                // Once the key field is mapped, the remaining stream fields are not examined.
                if (formatedDataFieldByKeyField.containsKey(newKeyField))
                    break;
                for (FieldOperation fieldOperation : streamField.getOperations()) {
                    Field targetField = getTargetField(fieldOperation);
                    if (newKeyField.equals(targetField)) {
                        Field formatedDataField = streamField.getFormattedDataField();
                        formatedDataFieldByKeyField.put(newKeyField, formatedDataField);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Only copy-from-transcoded, distant-table and self-table transcoding operations count; any
     * other operation yields null, which matches no key field.
     */
    private Field getTargetField(FieldOperation fieldOperation) {
        return ((fieldOperation instanceof CopyFromTranscodedValue
                || fieldOperation instanceof DistantTableTranscoOperation
                || fieldOperation instanceof SelfTableTranscoOperation)
                        ? fieldOperation.getTargetedField()
                        : null);
    }

    /**
     * With an expected type of 3, a setting type of 3 or 0 passes and 5 fails.
     */
    private boolean isValidSettingType(Integer settingTypeId) {
        return expectedCalcSettingTypeId.equals(settingTypeId)
                // le code 0 est toujours accepté
                || IntegerUtils.equals(0, settingTypeId);
    }
}
