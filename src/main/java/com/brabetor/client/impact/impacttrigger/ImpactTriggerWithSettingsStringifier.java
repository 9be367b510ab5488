/*
 * Builds a one-line label for an impact trigger result row: an optional trigger prefix, then an
 * optional setting prefix, then the modification and last-result dates in brackets. The
 * constructor takes the configuration and date stringifiers from the description handler and
 * creates a private visitor that picks the prefix from the trigger type. toString runs each of
 * them on the same row and joins the pieces with localized labels.
 */
package com.brabetor.client.impact.impacttrigger;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.interfaces.impact.types.ImpactTriggerResultType;
import com.brabetor.metamodel.impact.TTriggerType;
import com.brabetor.metamodel.typology.TPortfConfigType;

public class ImpactTriggerWithSettingsStringifier implements MoStringifier {

    /**
     * Renders the portfolio configuration row found in the set; it is used only when the row's
     * setting type is 1 and its setting id isn't -1.
     */
    private final MoStringifier configStringifier;
    private final MoStringifier calculDateStringifier;
    private final MoStringifier modifDateStringifier;
    private final MoStringifier triggerStringifier;

    public ImpactTriggerWithSettingsStringifier(MoDescriptionHandler descriptionHandler) {
        configStringifier = descriptionHandler.getStringifier(TPortfConfigType.INSTANCE);
        calculDateStringifier = descriptionHandler.getStringifier(ImpactTriggerResultType.CALCUL_DATE);
        modifDateStringifier = descriptionHandler.getStringifier(ImpactTriggerResultType.MODIFICATION_BEGIN_DATE);

        // A single visitor instance serves every row, so its prefix field carries over from one
        // call to the next.
        triggerStringifier = new TriggerStringifier();
    }

    @Override
    public String toString(ManagedObject impactResultMo, ReadOnlyMoSet moSet) {
        // Stays empty for any setting type other than 1, and also when the configuration key isn't
        // in the given set, so the label then goes straight from the trigger prefix to the
        // bracket.
        String setting = "";
        // Setting type 1: the setting id refers to a portfolio configuration (-1 meaning all of them)
        if (IntegerUtils.equals(impactResultMo.get(ImpactTriggerResultType.SETTING_TYPE_ID),
                        Integer.valueOf(1))) {
            Integer configId = impactResultMo.get(ImpactTriggerResultType.SETTING_ID);
            if (Integer.valueOf(-1).equals(configId)) {
                setting = ATRResource.getString("ResultImpactDialog.allConfigs") + " - ";
            } else {
                Key portConfigKey = KeyBuilder.createSingle(TPortfConfigType.INSTANCE, configId);
                if (moSet.contains(portConfigKey)) {
                    ManagedObject configMo = moSet.getMo(portConfigKey);
                    setting = configStringifier.toString(configMo, moSet) + " - ";
                }
            }
        }

        String impact = triggerStringifier.toString(impactResultMo, moSet);
        String date = calculDateStringifier.toString(impactResultMo, moSet);
        String modifDate = modifDateStringifier.toString(impactResultMo, moSet);
        // The prefix and the setting already end with a space or " - ", so no separator is added
        // here; e.g. a GIPS row whose configuration renders as C gives "GIPS C - [ <modification
        // label> d1 - <last result label> d2 ]".
        return impact + setting + "[ " + ATRResource.getString("ResultImpactDialog.modificationDate") + " " + modifDate + " - " +
            ATRResource.getString("ResultImpactDialog.lastResultDate") + " " + date + " ]";
    }

    /**
     * Maps the row's trigger type to a prefix through the trigger-type visitor: only the GIPS and
     * LOM portfolio return types give a non-empty prefix, and each of those ends with a space.
     */
    private static class TriggerStringifier implements MoStringifier, TTriggerType.TriggerVisitor {
        /**
         * Written by whichever visit method runs and read back by toString; each visit method
         * assigns it, so a prefix from an earlier row doesn't stay in place for the next.
         */
        private String impactStringified = "";

        public String toString(ManagedObject impactResultMo, ReadOnlyMoSet moSet) {
            Integer resultTypeId = impactResultMo.get(ImpactTriggerResultType.TRIGGER_TYPE);
            TTriggerType.visit(resultTypeId, this);
            return impactStringified;
        }

        public void visitValuation() {
            impactStringified = "";
        }

        public void visitTotalReturnStatistics() {
            impactStringified = "";
        }

        public void visitBackfill() {
            impactStringified = "";
        }

        public void visitBToA() {
            impactStringified = "";
        }

        public void visitGipsPtfReturns() {
            impactStringified = getSeparatedString("GIPS");
        }

        public void visitCompositeResult() {
            impactStringified = "";
        }

        public void visitAum() {
            impactStringified = "";
        }

        public void visitLomPtfReturns() {
            impactStringified = getSeparatedString("LOM");
        }

        public void visitAdjustment() {
            impactStringified = "";
        }

        public void visitAumLoaded() {
            impactStringified = "";
        }

        public void visitCompositeAum() {
            impactStringified = "";
        }

        public void visitCompositeIrrResult() {
            impactStringified = "";
        }

        /**
         * Adds the trailing space that separates the prefix from the setting or the bracket.
         */
        private static String getSeparatedString(String string) {
            return string + " ";
        }
    }
}
