/*
 * Copies a typology value's display name from the current input line onto a typology value
 * operation, or onto its per-language variant. The constructor reads the rule parameters into a
 * list of label field names, each paired with a code field name and a type id. For each label
 * field with a non-empty value, processMoOperation reads the transcoded id from the paired code
 * field. It writes the label into the operation only when both that id and the configured type id
 * match the object being loaded. No extra load operations are returned, so the only effect is the
 * in-place set on the operation.
 */
package com.brabetor.di.rules.modification;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Class to complement TypogenValue table with typogen label name
 */
public class TypogenValueNameModificationRuleFunctor implements ModificationMoOperationRule.ModificationRuleFunctor {

    /**
     * Parameter key whose per-field entries name the label fields; each entry's value is the name
     * of the stream field holding the matching code.
     */
    private static final String TYPOGEN_VALUE_CODE_FIELD_PARAMETER = "typogenValueCodeField";
    /**
     * Parameter key giving, for each label field, the type id that the object must carry before
     * its name is written.
     */
    private static final String TYPOGEN_TYPE_ID_PARAMETER = "typogenTypeId";

    /**
     * Label field names in parameter order; processMoOperation walks them in this order, so when
     * two labels match the same object the later one wins.
     */
    private final List<String> labelFieldNames;
    private final Map<String, String> codeFieldByLabelField;
    private final Map<String, Integer> typogenTypeIdByLabelField;

    /**
     * Builds both maps keyed by label field name, so every name in labelFieldNames has a code
     * field and a type id entry.
     */
    TypogenValueNameModificationRuleFunctor(Rule.RuleParameter[] parameters) {
        this.codeFieldByLabelField = new HashMap<>();
        this.typogenTypeIdByLabelField = new HashMap<>();
        this.labelFieldNames = RulesRepository.getParamFields(TYPOGEN_VALUE_CODE_FIELD_PARAMETER, parameters);
        for (String labelFieldName : labelFieldNames) {
            codeFieldByLabelField.put(labelFieldName, RulesRepository.getParamValue(TYPOGEN_VALUE_CODE_FIELD_PARAMETER, labelFieldName, parameters));
            typogenTypeIdByLabelField.put(labelFieldName, IntegerUtils.getInteger(RulesRepository.getParamValue(TYPOGEN_TYPE_ID_PARAMETER, labelFieldName, parameters)));
        }
    }

    @Override
    public ModificationMoOperationRule.LoadOperationProvider processMoOperation(MoOperation moOperation, RulesManager.RulesContext rulesContext) {
        // Only value and value-language operations are changed; any other object type passes
        // through untouched and still gets the NULL provider.
        if (moOperation.getObjectType().equals(TTypogenValueType.INSTANCE) || moOperation.getObjectType().equals(TTypogenValueLgType.INSTANCE)) {
            for (String labelFieldName : labelFieldNames) {
                FormatedDataValueProvider currentDISLine = rulesContext.getCurrentDISLine();
                Dictionary.Stream stream = currentDISLine.getStream();
                Dictionary.StreamField typogenValueNameStreamField = stream.getField(labelFieldName);
                Field typogenValueNameField = typogenValueNameStreamField.getFormattedDataField();
                // The label is read from the formatted (not transcoded) data, and is cast to
                // String.
                String typogenValueName = (String) currentDISLine.getValue(typogenValueNameField);

                // An empty or missing label leaves the object's current name in place rather than
                // blanking it.
                if (!StringUtils.isEmpty(typogenValueName)) {
                    String typogenValueCodeFieldName = codeFieldByLabelField.get(labelFieldName);

                    Dictionary.StreamField typogenValueCodeStreamField = stream.getField(typogenValueCodeFieldName);
                    // The code field's transcoded value is the numeric id of the typology value,
                    // which is compared below with the object's id.
                    IntegerField typogenValueIdField = typogenValueCodeStreamField.getTranscodedField();
                    Integer typogenValueId = (Integer) currentDISLine.getValue(typogenValueIdField);
                    Integer typogenTypeId = typogenTypeIdByLabelField.get(labelFieldName);

                    if (moOperation.getObjectType().equals(TTypogenValueType.INSTANCE)) {
                        ManagedObject typogenValueMo = moOperation.get();

                        // Both the value id and the type id must match; a line whose code resolves
                        // to another value or another type leaves this object unchanged.
                        if (IntegerUtils.equals(typogenValueMo.get(TTypogenValueType.ID), typogenValueId) &&
                                IntegerUtils.equals(typogenValueMo.get(TTypogenValueType.TYPOGEN_TYPE_ID), typogenTypeId)) {
                            moOperation.set(TTypogenValueType.EXT_NAME, typogenValueName);
                        }
                    } else {
                        ManagedObject typogenValueLgMo = moOperation.get();

                        // The language row is matched on TYPOGEN_VALUE_ID, its link to the parent
                        // value, and its name goes into NAME rather than EXT_NAME.
                        if (IntegerUtils.equals(typogenValueLgMo.get(TTypogenValueLgType.TYPOGEN_VALUE_ID), typogenValueId) &&
                                IntegerUtils.equals(typogenValueLgMo.get(TTypogenValueLgType.TYPOGEN_TYPE_ID), typogenTypeId)) {
                            moOperation.set(TTypogenValueLgType.NAME, typogenValueName);
                        }
                    }
                }
            }
        }

        // Returned on every path, including non-matching object types, because this rule adds no
        // rows of its own.
        return ModificationMoOperationRule.LoadOperationProvider.NULL;
    }

    /**
     * Nothing to release, since the functor holds only maps built in the constructor.
     */
    @Override
    public void close(FollowupHandler followupHandler, Db db) {
        // Nothing to do
    }
}
