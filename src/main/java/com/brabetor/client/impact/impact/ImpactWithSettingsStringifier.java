/*
 * Renders an impact-result object as one display line, prefixed with the portfolio configuration
 * it applies to. The three inner stringifiers are fetched once in the constructor and reused on
 * every toString call. Each call resolves the configuration against the moSet it is given and
 * places the two dates between localized labels.
 */
package com.brabetor.client.impact.impact;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.interfaces.impact.types.ImpactResultType;
import com.brabetor.metamodel.typology.TPortfConfigType;

public class ImpactWithSettingsStringifier implements MoStringifier {

    private final MoStringifier configStringifier;
    private final MoStringifier calculDateStringifier;
    private final MoStringifier modifDateStringifier;

    public ImpactWithSettingsStringifier(MoDescriptionHandler descriptionHandler) {
        configStringifier = descriptionHandler.getStringifier(TPortfConfigType.INSTANCE);
        calculDateStringifier = descriptionHandler.getStringifier(ImpactResultType.CALCUL_DATE);
        modifDateStringifier = descriptionHandler.getStringifier(ImpactResultType.MODIFICATION_DATE);
    }

    @Override
    public String toString(ManagedObject impactResultMo, ReadOnlyMoSet moSet) {
        String setting = "";
        // The prefix is built only when the setting type id equals 1; for any other value, setting
        // stays empty.
        if (IntegerUtils.equals(impactResultMo.get(ImpactResultType.SETTING_TYPE_ID), 1)) {
            Integer configId = impactResultMo.get(ImpactResultType.SETTING_ID);
            // A config id of -1 gives the localized all-configurations label with no lookup. The
            // constant is on the left, so a null id just fails the test.
            if (Integer.valueOf(-1).equals(configId)) {
                setting = ATRResource.getString("ResultImpactDialog.allConfigs") + " - ";
            } else {
                Key portConfigKey = KeyBuilder.createSingle(TPortfConfigType.INSTANCE, configId);
                // If the config is not in the moSet, the prefix stays empty instead of failing.
                if (moSet.contains(portConfigKey)) {
                    ManagedObject configMo = moSet.getMo(portConfigKey);
                    setting = configStringifier.toString(configMo, moSet) + " - ";
                }
            }
        }
        String date = calculDateStringifier.toString(impactResultMo, moSet);
        String modifDate = modifDateStringifier.toString(impactResultMo, moSet);
        // For a known config the result reads "config - [ modification label, modifDate - last
        // result label, date ]", with the modification date placed before the calculation date.
        return setting
                + "[ "
                + ATRResource.getString("ResultImpactDialog.modificationDate")
                + " "
                + modifDate
                + " - "
                + ATRResource.getString("ResultImpactDialog.lastResultDate")
                + " "
                + date
                + " ]";
    }

}
