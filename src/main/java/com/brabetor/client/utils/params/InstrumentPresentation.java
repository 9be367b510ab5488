/*
 * Turns instruments into display text according to the user's INSTRUMENT_PRESENTATION preference:
 * 1 for code, 2 for name, 3 for name and code. The number is read either from the cached
 * preferences of a client context or from a given object set. Both readers fall back to name
 * display when the preference is missing or is not a number. The number then picks a stringifier
 * for lists and combos, or getFormattedName uses it to format one instrument directly;
 * AttrInstrumentPresentation reuses the object-set reader.
 */
package com.brabetor.client.utils.params;

import com.brabetor.client.access.BOneContext;
import com.brabetor.client.access.Cache;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.tech.TechUserPreferenceType;

public class InstrumentPresentation {
    @SuppressWarnings({"WeakerAccess"})
    public static final class TechUserPreference {
        // The int codes are package-private, and the string forms below carry the same numbers as
        // text, the form in which TECH_UPRE_VALUE holds them.
        static final int PRESENTATION_CODE = 1;
        static final int PRESENTATION_LIBELLE = 2;
        static final int PRESENTATION_CODE_LIBELLE = 3;

        public static final String STR_PRESENTATION_CODE = "1";
        public static final String STR_PRESENTATION_LIBELLE = "2";
        public static final String STR_PRESENTATION_CODE_LIBELLE = "3";
    }

    public static String getFormattedName(final ManagedObject atins, int presentation) {
        if (atins == null) {
            return null;
        }

        // A null instrument gives null here, whereas the stringifiers below return an empty
        // string.
        return getFormattedName(presentation, atins.get(InstrumentType.INTERNAL_CODE), atins.get(InstrumentType.NAME));
    }

    private static String getFormattedName(int presentation, String code, String name) {
        switch (presentation) {
            case TechUserPreference.PRESENTATION_CODE:
                // When the code is missing the name is shown in parentheses, so a null code and
                // the name Gold give (Gold).
                return code == null ? "(" + name + ")" : code;
            case TechUserPreference.PRESENTATION_LIBELLE:
                return name;
            case TechUserPreference.PRESENTATION_CODE_LIBELLE:
                return name + " - " + code;
            // Numbers outside 1 to 3 give null here, while createInstrumentMoStringifier falls
            // back to name display for them.
            default:
                return null;
        }
    }

    /**
     * Returns the stored number as parsed, without checking that it is 1, 2 or 3, so a stored 5
     * comes back as 5.
     */
    public static int getPresentation(final BOneContext context) {
        final Cache cache = context.getCache();
        final MoList preferenceMos = cache.getMoFromCache(new ObjectType[]{TechUserPreferenceType.INSTANCE}, false);
        // No cached preference list, or an empty one, means name display.
        if (preferenceMos == null || preferenceMos.isEmpty()) {
            return TechUserPreference.PRESENTATION_LIBELLE;
        }

        try {
            final MoList filter = preferenceMos.filter(TechUserPreferenceType.TECH_UPRE_NAME, "INSTRUMENT_PRESENTATION");
            final ManagedObject prefPresentationMo = filter.getFirstOrNull();
            return prefPresentationMo == null
                    ? TechUserPreference.PRESENTATION_LIBELLE
                    : Integer.parseInt(prefPresentationMo.get(TechUserPreferenceType.TECH_UPRE_VALUE));
        } catch (NumberFormatException e) {
            // A null value also makes Integer.parseInt throw NumberFormatException, so it lands
            // here and gives name display as well.
            return TechUserPreference.PRESENTATION_LIBELLE;
        }
    }

    public static MoStringifier createInstrumentMoStringifier(ReadOnlyMoSet moSet) {
        switch (getPresentation(moSet)) {
            case TechUserPreference.PRESENTATION_CODE:
                return new InstrumentCodeStringifier();
            case TechUserPreference.PRESENTATION_LIBELLE:
                return new InstrumentNameStringifier();
            case TechUserPreference.PRESENTATION_CODE_LIBELLE:
                return new InstrumentNameAndCodeStringifier();
        }
        // Reached for any number other than 1, 2 or 3 returned by getPresentation.
        return new InstrumentNameStringifier();
    }


    /**
     * Takes the first INSTRUMENT_PRESENTATION user preference in the set; a missing one, or a
     * non-numeric or null value, means name presentation.
     */
    static int getPresentation(ReadOnlyMoSet moSet) {
        MoList userPrefMos = moSet.getAll(TechUserPreferenceType.INSTANCE)
                .filter(TechUserPreferenceType.TECH_UPRE_NAME, "INSTRUMENT_PRESENTATION");
        if (userPrefMos.isNotEmpty()) {
            final ManagedObject userPrefMo = userPrefMos.get(0);
            final String value = userPrefMo.get(TechUserPreferenceType.TECH_UPRE_VALUE);

            try {
                return Integer.valueOf(value);
            } catch (NumberFormatException e) {
                return TechUserPreference.PRESENTATION_LIBELLE;
            }

        } else {
            return TechUserPreference.PRESENTATION_LIBELLE;
        }

    }

    private static class InstrumentNameAndCodeStringifier implements MoStringifier {
        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            if (mo == null)
                return "";
            // The name comes first and INTERNAL_CODE second, as in getFormattedName, so Gold and
            // G1 give Gold - G1.
            return mo.get(InstrumentType.NAME) + " - " + mo.get(InstrumentType.INTERNAL_CODE);
        }
    }

    private static class InstrumentNameStringifier implements MoStringifier {
        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            if (mo == null)
                return "";
            return mo.get(InstrumentType.NAME);
        }
    }

    private static class InstrumentCodeStringifier implements MoStringifier {
        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            if (mo == null)
                return "";
            final String code = mo.get(InstrumentType.INTERNAL_CODE);
            final String name = mo.get(InstrumentType.NAME);
            return code == null ? "(" + name + ")" : code;
        }
    }
}
