package com.brabetor.client.datamgt.portfolio.versioning;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.gips.GipsHistoricalDefinition;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.repository.DrimHandler;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

/**
 * Utils class used in version edition tables. This class is used when versionned objects have Typologies
 * (table freeTypo) defined in the drim, to retrieve the values in the good table and display them.
 */
public class FreeTypoVersionUtils {

    /**
     * Creates stringifier for gips characteristic
     *
     * @param typoValueId typo value id
     * @return stringifier
     */
    public static MoStringifier createGipsCharacFreeTypoStringifier(final Integer typoValueId,
                                                                    final Integer typoGenTypeId) {
        // The typology value is fixed when the stringifier is created; the delta row passed to
        // toString is not read.
        return new MoStringifier() {
            @Override
            public String toString(final ManagedObject gipsDeltaMo, final ReadOnlyMoSet moSet) {
                return getStringifiedTypoGenValue(moSet, typoValueId, typoGenTypeId);
            }
        };
    }

    /**
     * Retrieve the TypoValue labels to display the cells...
     *
     * @param moSet       current moset.
     * @param typoValueId typologie value ID
     * @return label
     */
    public static String getStringifiedTypoGenValue(final ReadOnlyMoSet moSet, final Integer typoValueId,
                                                    final Integer typoGenTypeId) {
        // The key combines the typology type id and the value id, so labels resolve only within
        // the given typology type.
        final Key typogenValueKey = KeyBuilder.init(TTypogenValueType.INSTANCE).set(TTypogenValueType.ID, typoValueId)
                .set(TTypogenValueType.TYPOGEN_TYPE_ID, typoGenTypeId).getKey();
        final ManagedObject typogenValueMo = moSet.findMo(typogenValueKey);
        // The stringifier for TTypogenValueType receives whatever findMo returned, including when
        // no value matched.
        return TypeStringifiers.getStringifier(TTypogenValueType.INSTANCE).toString(typogenValueMo, moSet);
    }


    /**
     * Gets label for characteristic.
     *
     * @param versionnableField       versionnableField.
     * @param characId                characId.
     * @param typoGenTypeId           typoGenTypeId.
     * @param descriptionHandler      descriptionHandler.
     * @param moSet                   viewMoSet.
     * @return the related label for given field.
     */
    public static String getCharacteristicLabel(final Field versionnableField, final Integer characId,
                                          final Integer typoGenTypeId, final MoDescriptionHandler descriptionHandler,
                                          final MoSet moSet) {
        final DrimHandler drimHandler = new DrimHandler(moSet, descriptionHandler, PortfolioType.INSTANCE);
        // For unlimited characteristics the label is the name of the typology type itself; other
        // characteristics use the free label from the drim for the field.
        if (GipsHistoricalDefinition.isIllimitedCharac(characId)) {
            final ManagedObject typogenMo = moSet
                    .findMo(KeyBuilder.createSingle(TTypogenTypeType.INSTANCE, typoGenTypeId));
            return TypeStringifiers.getStringifier(TTypogenTypeType.INSTANCE).toString(typogenMo, moSet);
        } else {
            return drimHandler.getFreeLabel(versionnableField);
        }
    }
}
