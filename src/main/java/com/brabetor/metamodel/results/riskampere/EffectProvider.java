/*
 * Reads attribution effects off a risk result ManagedObject for three effect kinds, REA, REP and
 * mixed. Each kind is described by a FieldEffectContainer that names the DoubleFields to read. The
 * getters of EffectProvider only delegate to the matching container, which picks a field by row
 * type and covariance flag and then reads it. A contribution getter exists only for REA and REP.
 */
package com.brabetor.metamodel.results.riskampere;

import static com.brabetor.metamodel.results.AttrskAmpereType.ATINS_ID;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;

class EffectProvider {

    private final FieldEffectContainer reaEffectField;
    private final FieldEffectContainer repEffectField;
    private final FieldEffectContainer mixedEffectField;

    EffectProvider(FieldEffectContainer reaEffectField, FieldEffectContainer repEffectField, FieldEffectContainer mixedEffectField) {
        this.reaEffectField = reaEffectField;
        this.repEffectField = repEffectField;
        this.mixedEffectField = mixedEffectField;
    }

    Double getREAEffect(ManagedObject attrskAmpereResultMo, boolean showCovariance) {
        return reaEffectField.getEffect(attrskAmpereResultMo, showCovariance);
    }

    Double getREPEffect(ManagedObject attrskAmpereResultMo, boolean showCovariance) {
        return repEffectField.getEffect(attrskAmpereResultMo, showCovariance);
    }

    Double getMixedEffect(ManagedObject attrskAmpereResultMo, boolean showCovariance) {
        return mixedEffectField.getEffect(attrskAmpereResultMo, showCovariance);
    }

    Double getREAContrib(ManagedObject attrskAmpereResultMo) {
        return reaEffectField.getContrib(attrskAmpereResultMo);
    }

    Double getREPContrib(ManagedObject attrskAmpereResultMo) {
        return repEffectField.getContrib(attrskAmpereResultMo);
    }

    /**
     * Holds the line, diagonal and optional contribution fields for one effect kind. The
     * two-argument constructor leaves the contribution field null, so getContrib then returns
     * null.
     */
    static class FieldEffectContainer {
        final DoubleField lineEffectField;
        final DoubleField diagEffectField;
        final DoubleField contribEffectField;

        FieldEffectContainer(DoubleField lineEffectField, DoubleField diagEffectField) {
            this(lineEffectField, diagEffectField, null);
        }

        FieldEffectContainer(DoubleField lineEffectField, DoubleField diagEffectField, DoubleField contribEffectField) {
            this.lineEffectField = lineEffectField;
            this.diagEffectField = diagEffectField;
            this.contribEffectField = contribEffectField;
        }

        /**
         * A bucket row, or any row when covariance is off, reads lineEffectField, and only an
         * instrument row with covariance on reads diagEffectField. For example, ATINS_ID 42 with
         * showCovariance true picks the diagonal field, while a null ATINS_ID picks the line field
         * whatever the flag.
         */
        public Double getEffect(ManagedObject attrskAmpereResultMo, boolean showCovariance) {
            if (isBucket(attrskAmpereResultMo) || !showCovariance) {
                return getEffect(attrskAmpereResultMo, lineEffectField);
            }
            return getEffect(attrskAmpereResultMo, diagEffectField);
        }

        public Double getContrib(ManagedObject attrskAmpereResultMo) {
            return getEffect(attrskAmpereResultMo, contribEffectField);
        }

        /**
         * A missing field yields null without touching the object.
         */
        private Double getEffect(ManagedObject attrskAmpereResultMo, DoubleField effectField) {
            if (effectField == null) {
                return null;
            }
            return attrskAmpereResultMo.get(effectField);
        }

        /**
         * A row counts as a bucket exactly when its ATINS_ID value is null.
         */
        private boolean isBucket(ManagedObject attrskAmpereResultMo) {
            return attrskAmpereResultMo.get(ATINS_ID) == null;
        }
    }
}
