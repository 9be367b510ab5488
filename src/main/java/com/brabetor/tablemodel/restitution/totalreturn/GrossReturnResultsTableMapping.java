package com.brabetor.tablemodel.restitution.totalreturn;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.util.IntegerUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Classe qui contient le mapping entre chaque champ de résultat "Performance brute" et l'indicateur qu'il représente.<br>
 * Contient aussi le mapping entre chaque champ de coût et son indicateur.
 */
public class GrossReturnResultsTableMapping {
    // NAV
    private static final Map<Field, Integer> indicatorNavIdByField = new HashMap<Field, Integer>();
    // Dietz
    private static final Map<Field, Integer> indicatorDietzIdByField = new HashMap<Field, Integer>();
    // fees amount
    private static final Map<Field, Integer> indicatorFeesAmountIdByField = new HashMap<Field, Integer>();

    static {
        // Each slot from 1 to 10 maps its NAV, Dietz and fees field to the same indicator id,
        // running from 116 for slot 1 up to 125 for slot 10. The three reverse lookups rely on
        // each id appearing at most once in each map; a duplicate id would make the returned field
        // depend on HashMap iteration order.
        indicatorNavIdByField.put(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_1, 116);
        indicatorDietzIdByField.put(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_DIETZ_1, 116);
        indicatorFeesAmountIdByField.put(TotalReturnResultsTableType.FREE_FEES_AMOUNT_1, 116);

        indicatorNavIdByField.put(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_2, 117);
        indicatorDietzIdByField.put(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_DIETZ_2, 117);
        indicatorFeesAmountIdByField.put(TotalReturnResultsTableType.FREE_FEES_AMOUNT_2, 117);

        indicatorNavIdByField.put(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_3, 118);
        indicatorDietzIdByField.put(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_DIETZ_3, 118);
        indicatorFeesAmountIdByField.put(TotalReturnResultsTableType.FREE_FEES_AMOUNT_3, 118);

        indicatorNavIdByField.put(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_4, 119);
        indicatorDietzIdByField.put(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_DIETZ_4, 119);
        indicatorFeesAmountIdByField.put(TotalReturnResultsTableType.FREE_FEES_AMOUNT_4, 119);

        indicatorNavIdByField.put(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_5, 120);
        indicatorDietzIdByField.put(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_DIETZ_5, 120);
        indicatorFeesAmountIdByField.put(TotalReturnResultsTableType.FREE_FEES_AMOUNT_5, 120);

        indicatorNavIdByField.put(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_6, 121);
        indicatorDietzIdByField.put(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_DIETZ_6, 121);
        indicatorFeesAmountIdByField.put(TotalReturnResultsTableType.FREE_FEES_AMOUNT_6, 121);

        indicatorNavIdByField.put(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_7, 122);
        indicatorDietzIdByField.put(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_DIETZ_7, 122);
        indicatorFeesAmountIdByField.put(TotalReturnResultsTableType.FREE_FEES_AMOUNT_7, 122);

        indicatorNavIdByField.put(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_8, 123);
        indicatorDietzIdByField.put(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_DIETZ_8, 123);
        indicatorFeesAmountIdByField.put(TotalReturnResultsTableType.FREE_FEES_AMOUNT_8, 123);

        indicatorNavIdByField.put(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_9, 124);
        indicatorDietzIdByField.put(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_DIETZ_9, 124);
        indicatorFeesAmountIdByField.put(TotalReturnResultsTableType.FREE_FEES_AMOUNT_9, 124);

        indicatorNavIdByField.put(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_10, 125);
        indicatorDietzIdByField.put(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_DIETZ_10, 125);
        indicatorFeesAmountIdByField.put(TotalReturnResultsTableType.FREE_FEES_AMOUNT_10, 125);
    }

    /**
     * Renvoie l'identifiant de l'indicateur associé au champ "performance brute" passé en paramètre, selon la méthode de calcul NAV.
     */
    static Integer getIndicatorIdFromGrossReturn(Field grossReturnField) {
        // Returns null for any field that is not one of the ten NAV fields. The header stringifier
        // relies on this to fall through to the Dietz map.
        return indicatorNavIdByField.get(grossReturnField);
    }

    /**
     * Renvoie l'identifiant de l'indicateur associé au champ "performance brute" passé en paramètre, selon la méthode de calcul
     * Dietz.
     */
    static Integer getIndicatorIdFromDietzGrossReturn(Field grossReturnField) {
        // Returns null for any field that is not one of the ten Dietz fields.
        return indicatorDietzIdByField.get(grossReturnField);
    }

    /**
     * Renvoie l'identifiant de l'indicateur associé au champ de coût passé en paramètre.
     */
    static Integer getIndicatorIdFromFeesAmount(Field feesAmountField) {
        // Returns null for any field that is not a fees field.
        return indicatorFeesAmountIdByField.get(feesAmountField);
    }

    /**
     * Renvoie le champ de résultat de la méthode de calcul NAV associé à l'indicateur dont l'identifiant est passé en paramètre.
     * Si l'indicateur n'a pas été identifié, retourne <code>null</code>.
     */
    public static Field getGrossReturnField(Integer indicatorId) {
        return getTableResultFieldFromIndicatorId(indicatorId, indicatorNavIdByField);
    }

    /**
     * Renvoie le champ de résultat de la méthode de calcul Dietz associé à l'indicateur dont l'identifiant est passé en paramètre.
     * Si l'indicateur n'a pas été identifié, retourne <code>null</code>.
     */
    public static Field getDietzGrossReturnField(Integer indicatorId) {
        return getTableResultFieldFromIndicatorId(indicatorId, indicatorDietzIdByField);
    }

    /**
     * Renvoie le champ de résultat de coût associé à l'indicateur dont l'identifiant est passé en paramètre.<br>
     * Si l'indicateur n'a pas été identifié, retourne <code>null</code>.
     */
    public static Field getFeesAmountField(Integer indicatorId) {
        return getTableResultFieldFromIndicatorId(indicatorId, indicatorFeesAmountIdByField);
    }

    /**
     * This is a linear reverse search over at most ten entries. It returns the first field whose
     * id is equal according to IntegerUtils.equals, so uniqueness of ids within the map is what
     * makes the result deterministic. When no entry matches, it returns null.
     */
    private static Field getTableResultFieldFromIndicatorId(Integer indicatorId, Map<Field, Integer> indicatorIdByField) {
        for (Map.Entry<Field, Integer> entry : indicatorIdByField.entrySet()) {
            Integer indicId = entry.getValue();
            // The Integer values are compared with IntegerUtils.equals instead of ==, which would
            // compare boxed object identity.
            if (IntegerUtils.equals(indicatorId, indicId)) {
                return entry.getKey();
            }
        }
        return null;
    }
}
