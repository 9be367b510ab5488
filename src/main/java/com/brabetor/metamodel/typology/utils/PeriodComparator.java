package com.brabetor.metamodel.typology.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Permet de comparer deux ids de période.
 **/
public class PeriodComparator implements Comparator<Integer> {

    /** le visiteur de periode. **/
    private final PeriodVisitorComparator periodVisitor;

    /** Le nombre de jours. **/
    private final Map<Integer, Integer> dayCountByFrequencyId = new HashMap<Integer, Integer>();

    /** Le nombre de mois. **/
    private final Map<Integer, Integer> monthCountByFrequencyId = new HashMap<Integer, Integer>();

    /** Si la comparaison est ascendante. **/
    private final boolean isAscending;

    /**
     * Constructeur.
     *
     * @param isAscending   ordre ascendant
     * @param frequencyMos la liste des frequences du referentiel
     */
    public PeriodComparator(boolean isAscending, List<ManagedObject> frequencyMos) {
        this.isAscending = isAscending;
        this.periodVisitor = new PeriodVisitorComparator();
        loadFrequencies(frequencyMos);
    }

    /**
     * Charge les frequences mos.
     *
     * @param frequencyMos les objets de la typologie des frequences
     */
    private void loadFrequencies(List<ManagedObject> frequencyMos) {
        // Only IS_PERIOD entries are loaded, so any other id gets null counts when visited.
        for (ManagedObject frequencyMo : frequencyMos) {
            if (Boolean.TRUE.equals(frequencyMo.get(TFrequencyType.IS_PERIOD))) {
                dayCountByFrequencyId.put(frequencyMo.get(TFrequencyType.ID),
                        frequencyMo.get(TFrequencyType.DAYS_NUMBER));
                monthCountByFrequencyId.put(frequencyMo.get(TFrequencyType.ID),
                        frequencyMo.get(TFrequencyType.MONTHS_NUMBER));
            }
        }
    }

    @Override
    public int compare(final Integer periodId1, final Integer periodId2) {
        int valuePeriod1 = getValueComparable(periodId1);
        int valuePeriod2 = getValueComparable(periodId2);
        int resultComparaison = Integer.valueOf(valuePeriod1).compareTo(Integer.valueOf(valuePeriod2));
        // Negating the result flips the order. The values never reach Integer.MIN_VALUE, so
        // negation cannot overflow.
        return isAscending ? resultComparaison : -resultComparaison;
    }

    /**
     * Retourne la valeur comparable de la period en fonction du type de la période.
     * @param periodId : ID de la période de la quelle on veut la valeur comparable.
     * @return la valeur comparable de la période lié à l'ID.
     */
    private int getValueComparable(Integer periodId) {
        if (periodId == null) {
            // Null ids sort last when ascending and first when descending.
            return Integer.MAX_VALUE;
        }
        // The counts are set before every visit because the visitor is reused.
        periodVisitor.setDayCount(dayCountByFrequencyId.get(periodId));
        periodVisitor.setMonthCount(monthCountByFrequencyId.get(periodId));
        TFrequencyType.visit(periodId, periodVisitor);
        return periodVisitor.getValue();
    }
}
