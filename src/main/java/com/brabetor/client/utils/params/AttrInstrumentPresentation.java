/*
 * Chooses how instrument attribute objects become display text, following the user's
 * INSTRUMENT_PRESENTATION preference, which InstrumentPresentation.getPresentation reads from the
 * given object set. The factory maps that stored number to one of three stringifiers. Each
 * stringifier reads NAME and CODE from the object and returns an empty string for a null object.
 */
package com.brabetor.client.utils.params;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;

public class AttrInstrumentPresentation {
    @SuppressWarnings({"WeakerAccess"})
    public static final class TechUserPreference {
        // These values mirror InstrumentPresentation.TechUserPreference, because the number
        // compared in the switch below comes from that class.
        public static final int PRESENTATION_CODE = 1;
        public static final int PRESENTATION_LIBELLE = 2;
        public static final int PRESENTATION_CODE_LIBELLE = 3;
    }

    public static MoStringifier createAttrInstrumentMoStringifier(ReadOnlyMoSet moSet) {
        switch (InstrumentPresentation.getPresentation(moSet)) {
            case TechUserPreference.PRESENTATION_CODE:
                return new AttrInstrumentCodeStringifier();
            case TechUserPreference.PRESENTATION_LIBELLE:
                return new AttrInstrumentNameStringifier();
            case TechUserPreference.PRESENTATION_CODE_LIBELLE:
                return new AttrInstrumentNameAndCodeStringifier();
        }
        // Any other stored number, such as 7, falls back to name display, which is also the
        // default when no preference exists.
        return new AttrInstrumentNameStringifier();
    }

    private static class AttrInstrumentNameAndCodeStringifier implements MoStringifier {
        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            if (mo == null)
                return "";
            return mo.get(ATTRInstrumentType.NAME) + " - " + mo.get(ATTRInstrumentType.CODE);
        }
    }

    private static class AttrInstrumentNameStringifier implements MoStringifier {
        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            if (mo == null)
                return "";
            return mo.get(ATTRInstrumentType.NAME);
        }
    }

    private static class AttrInstrumentCodeStringifier implements MoStringifier {
        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            if (mo == null)
                return "";
            final String code = mo.get(ATTRInstrumentType.CODE);
            final String name = mo.get(ATTRInstrumentType.NAME);
            // With no code the name is shown in parentheses, so a null code and the name Gold give
            // (Gold).
            return code == null ? "(" + name + ")" : code;
        }
    }
}
