/*
 * Builds sort keys for status objects. The status id is read from a given link field or, without
 * one, from the object's own id, then translated to a rank so statuses sort in a fixed order
 * rather than by id. The key holds both the rank and the id, and equal ranks fall back to
 * comparing ids.
 */
package com.brabetor.metamodel.typology.utils;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.typology.TStatusType;

/**
 * Comparateur natif de TSTATUSTYPE.
 * 
 */
public class StatusComparableProvider implements MoComparableProvider {

    /**
     * Null when built with no argument, in which case the status comes from TStatusType.ID.
     */
    private final LinkField statusField;

    /**
     * Constructeur.
     */
    public StatusComparableProvider() {
        statusField = null;
    }

    /**
     * Constructeur.
     * 
     * @param statusField the status field
     */
    public StatusComparableProvider(LinkField statusField) {
        this.statusField = statusField;
    }

    @Override
    public Comparable get(final ManagedObject mo, final ReadOnlyMoSet moSet, final MoDescriptionHandler handler) {
        Integer status = getStatusId(mo);
        int translatedValue = getTranslatedValue(status);
        return new ValueComparable(translatedValue, status);
    }

    private Integer getStatusId(ManagedObject mo) {
        if (statusField != null) {
            return mo.get(statusField);
        }
        return mo.get(TStatusType.ID);
    }

    /**
     * Calcule la valeur à comparer en fonction du status.
     *
     * @param status le status
     * @return la valeur à comparer
     */
    private int getTranslatedValue(Integer status) {
        // The ranks give the order: to be started 1, wait 2, run 3, execution success 4, warning
        // 5, execution error 6, deleted 7; any other id gets 0 and sorts first.
        switch (status) {
            case TStatusType.STATUS_X_TO_BE_STARTED:
                return 1;
            case TStatusType.STATUS_WARN:
                return 5;

            case TStatusType.STATUS_WAIT:
                return 2;

            case TStatusType.STATUS_RUN:
                return 3;

            case TStatusType.STATUS_DELETED:
                return 7;

            case TStatusType.STATUS_EXEC_SUCCESS:
                return 4;

            case TStatusType.STATUS_EXEC_ERROR:
                return 6;

            default:
                return 0;
        }
    }

    /**
     * Classe de comparaison.
     * 
     */
    private static class ValueComparable implements Comparable {

        /** Le status comparé. **/
        private final Integer id;

        /** la valeur associée au status. **/
        private final Integer value;

        /**
         * Constructeur.
         * 
         * @param value la values
         * @param id    le status
         */
        ValueComparable(int value, Integer id) {
            this.id = id;
            this.value = value;
        }

        @Override
        public int compareTo(Object o) {
            // The cast means comparing with any other kind of object throws ClassCastException.
            ValueComparable cmp = (ValueComparable) o;
            // Distinct ids share a rank only when both are unlisted and rank 0, so this tie-break
            // orders those by id.
            if (Utils.equals(value, cmp.value)) {
                return Utils.compare(id, cmp.id);
            }
            return Utils.compare(value, cmp.value);
        }

    }

}
