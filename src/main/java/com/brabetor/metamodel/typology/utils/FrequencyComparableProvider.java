/*
 * Builds sort keys for frequency objects. Depending on the period flag, the object's id is passed
 * to one of two visitors that turn the kind into a rough length in days, with the day and month
 * counts as the fallback for unrecognised ids. The key pairs that number with the external name,
 * so equal lengths sort by name. Both visitors are fields reused on every call, so each call sets
 * the counts before visiting.
 */
package com.brabetor.metamodel.typology.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.typology.TFrequencyType;

/**
 * Comparateur natif de TFREQUENCYTYPE.
 **/
public class FrequencyComparableProvider implements MoComparableProvider {

    /** le comparator de period visitor. **/
    private final PeriodVisitorComparator periodVisitorComparator = new PeriodVisitorComparator();

    /** le comparator de frequency visitor. **/
    private final FrequencyVisitorComparator frequencyVisitorComparator = new FrequencyVisitorComparator();

    @Override
    public Comparable get(ManagedObject frequencyMo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
        // A null object gets the key (0, ""), which sorts before every key with a positive length.
        if (frequencyMo == null) {
            return new ValueComparable(0, "");
        }
        int value;
        // Only Boolean.TRUE picks the period visitor; false or a missing flag uses the frequency
        // visitor.
        if (Boolean.TRUE.equals(frequencyMo.get(TFrequencyType.IS_PERIOD))) {
            // The counts must be set before the visit, because visitUnknown reads them and would
            // otherwise see those of the previous object; for example, an unrecognised id with 2
            // months gives 60.
            periodVisitorComparator
                    .setDayCount(frequencyMo.get(TFrequencyType.DAYS_NUMBER));
            periodVisitorComparator
                    .setMonthCount(frequencyMo.get(TFrequencyType.MONTHS_NUMBER));
            TFrequencyType.visit(
                    frequencyMo.get(TFrequencyType.ID),
                    periodVisitorComparator);

            value = periodVisitorComparator.getValue();
        } else {
            frequencyVisitorComparator.setDayCount(frequencyMo.get(TFrequencyType.DAYS_NUMBER));
            frequencyVisitorComparator.setMonthCount(frequencyMo.get(TFrequencyType.MONTHS_NUMBER));
            TFrequencyType.visit(
                    frequencyMo.get(TFrequencyType.ID),
                    frequencyVisitorComparator);
            value = frequencyVisitorComparator.getValue();
        }

        return new ValueComparable(value, frequencyMo.get(TFrequencyType.EXT_NAME));
    }

    /**
     * Classe de comparaison.
     **/
    private static class ValueComparable implements Comparable {

        /** Le nom de la frequence. **/
        private final String name;

        /** la valeur associee a l'id de la frequence. **/
        private final Integer value;

        /**
         * Constructeur.
         *
         * @param value la values
         * @param name  le nom
         */
        public ValueComparable(int value, String name) {
            this.value = value;
            this.name = name;
        }

        @Override
        public int compareTo(Object o) {
            ValueComparable cmp = (ValueComparable) o;
            if (Utils.equals(value, cmp.value)) {
                return Utils.compare(name, cmp.name);
            }
            return Utils.compare(value, cmp.value);
        }

    }
}
