/*
 * Merges a list of plain ex-ante indicator objects and a list of what-if ones into unified result
 * objects, one per distinct combination of segment, user-defined group, instrument and calculation
 * date. Each list is first indexed by that combination as a ResultKey. The union of keys is then
 * walked, and for each key the matching plain and what-if objects (either may be absent) are
 * copied through RiskResultMapper into a newly keyed unified object. Ids are handed out
 * consecutively from the caller's start value.
 */
package com.brabetor.client.risk.exante.restitution;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.results.AttrskExanteIndicType;
import com.brabetor.metamodel.results.AttrskExanteIndicWhatIfType;
import com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteResultType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class RiskResultMoConverter {

    /**
     * Example: startId 100, plain keys {A, B} and what-if keys {B, C} give three objects with ids
     * 100 to 102. B's object holds both sets, A's has HAS_WHAT_IF false and C's has it true. Ids
     * follow HashSet iteration order, not input order, so which key gets which id is not fixed.
     * Two empty lists give an empty result.
     */
    static List<ManagedObject> mergeRiskResultsToUnifiedResultMos(int startId,
                                                                  List<ManagedObject> resultMos, List<ManagedObject> whatIfResultMos) {
        // The what-if call passes the same four columns from its own type, so keys built from both
        // lists compare equal.
        Map<ResultKey, ManagedObject> resultMoByResultKey = buildResultMosByResultsKey(resultMos,
                AttrskExanteIndicType.UD_SEGMENT_ID,
                AttrskExanteIndicType.USER_DEFINED_GROUP_ID,
                AttrskExanteIndicType.ATINS_ID,
                AttrskExanteIndicType.CALCUL_DATE);
        Map<ResultKey, ManagedObject> whatIfResultMoByResultKey = buildResultMosByResultsKey(whatIfResultMos,
                AttrskExanteIndicWhatIfType.UD_SEGMENT_ID,
                AttrskExanteIndicWhatIfType.USER_DEFINED_GROUP_ID,
                AttrskExanteIndicWhatIfType.ATINS_ID,
                AttrskExanteIndicWhatIfType.CALCUL_DATE);

        // The union makes a key found in only one list still produce a row.
        Set<ResultKey> allResultKeys = new HashSet<>();
        allResultKeys.addAll(resultMoByResultKey.keySet());
        allResultKeys.addAll(whatIfResultMoByResultKey.keySet());

        List<ManagedObject> unifiedRiskResultMos = new ArrayList<>();

        int id = startId;
        for (ResultKey allResultKey : allResultKeys) {
            ManagedObject resultMo = resultMoByResultKey.get(allResultKey);
            ManagedObject whatIfResultMo = whatIfResultMoByResultKey.get(allResultKey);

            ManagedObject unifiedRiskResultMo = convertRiskResultMoToUnifiedResultMo(id, resultMo, whatIfResultMo);
            unifiedRiskResultMos.add(unifiedRiskResultMo);

            id++;
        }

        return unifiedRiskResultMos;
    }

    /**
     * If two objects in one list share a key, the later one replaces the earlier, so only one
     * object per key reaches the merge.
     */
    private static Map<ResultKey, ManagedObject> buildResultMosByResultsKey(List<ManagedObject> resultMos,
                                                                            LinkField udSegmentField,
                                                                            LinkField udGroupField,
                                                                            LinkField instrField,
                                                                            DateField calculDateField) {
        Map<ResultKey, ManagedObject> resultMosByResultsKey = new HashMap<>();
        for (ManagedObject resultMo : resultMos) {
            Integer udGroupId = resultMo.get(udGroupField);
            Integer instrId = resultMo.get(instrField);
            Date calculDate = resultMo.get(calculDateField);
            Integer udSegmentId = resultMo.get(udSegmentField);
            resultMosByResultsKey.put(new ResultKey(udSegmentId, udGroupId, instrId, calculDate), resultMo);
        }
        return resultMosByResultsKey;
    }

    /**
     * At least one argument is non-null, since every key came from one of the two maps. Plain
     * values are copied first and what-if values second, so shared columns keep the what-if value
     * and HAS_WHAT_IF ends true whenever a what-if object exists.
     */
    private static ManagedObject convertRiskResultMoToUnifiedResultMo(int id, ManagedObject resultMo, ManagedObject whatIfResultMo) {
        Key key = KeyBuilder.createSingle(RiskExAnteResultType.INSTANCE, id);
        ManagedObjectBuilder riskExAnteResultBuilder = ManagedObjectBuilder.init(RiskExAnteResultType.INSTANCE, key);

        if (resultMo != null) {
            ObjectType resultObjectType = resultMo.getObjectType();
            // Key fields are skipped because the unified object gets its own key from id.
            List<Field> resultFields = resultObjectType.getFieldsWithoutKeyFields();
            for (Field resultField : resultFields) {
                Field riskExAnteResultField = RiskResultMapper.getFieldFromAttrField(resultField);
                riskExAnteResultBuilder.set(riskExAnteResultField, resultMo.get(resultField));
            }
            riskExAnteResultBuilder.set(RiskExAnteResultType.HAS_WHAT_IF, false);
        }

        if (whatIfResultMo != null) {
            ObjectType whatIfResultObjectType = whatIfResultMo.getObjectType();
            List<Field> whatIfResultFields = whatIfResultObjectType.getFieldsWithoutKeyFields();
            for (Field whatIfResultField : whatIfResultFields) {
                Field riskExAnteResultField = RiskResultMapper.getFieldFromWhatIfField(whatIfResultField);
                if (riskExAnteResultField != null) {
                    riskExAnteResultBuilder.set(riskExAnteResultField, whatIfResultMo.get(whatIfResultField));
                }
            }
            riskExAnteResultBuilder.set(RiskExAnteResultType.HAS_WHAT_IF, true);
        }

        return riskExAnteResultBuilder.getMo();
    }

    /**
     * Instrument and date may be null, and two nulls compare equal. Segment and group are
     * dereferenced directly in equals and hashCode, so every input object must carry both, or
     * putting its key into the map throws NullPointerException.
     */
    private static class ResultKey {
        private final Integer udSegmentId;
        private final Integer udGroupId;
        private final Integer instrId;
        private final Date calculDate;

        ResultKey(Integer udSegmentId, Integer udGroupId, Integer instrId, Date calculDate) {
            this.udSegmentId = udSegmentId;
            this.udGroupId = udGroupId;
            this.instrId = instrId;
            this.calculDate = calculDate;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ResultKey resultKey = (ResultKey) o;

            if (calculDate != null ? !calculDate.equals(resultKey.calculDate) : resultKey.calculDate != null)
                return false;
            if (instrId != null ? !instrId.equals(resultKey.instrId) : resultKey.instrId != null) return false;
            if (!udGroupId.equals(resultKey.udGroupId)) return false;
            return udSegmentId.equals(resultKey.udSegmentId);
        }

        @Override
        public int hashCode() {
            // Combines the four fields with the usual multiplier of 31; a null instrument or date
            // contributes 0.
            int result = udSegmentId.hashCode();
            result = 31 * result + udGroupId.hashCode();
            result = 31 * result + (instrId != null ? instrId.hashCode() : 0);
            result = 31 * result + (calculDate != null ? calculDate.hashCode() : 0);
            return result;
        }
    }
}
