/*
 * Renders a composite or portfolio object as text according to the user's composite
 * stringification preference. When no preference is stored, the default stringifier registered for
 * the object's own type is used. Otherwise the preference, that default, and a code and a name
 * stringifier are handed to StringifierType.getStringifier, and the text comes from whichever
 * stringifier it returns. The two factories differ only in where the portfolio code and name are
 * read: directly from the given object, or from the object reached through its composite ID link.
 */
package com.brabetor.client.components.composite;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.UserPreferencesManager;
import com.brabetor.gui.mo.combo.filterable.StringifierType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class CompositeCodeNameStringifier implements MoStringifier {
    /**
     * True when created by initWithComposite; code and name are then read from the linked target
     * object rather than from the object being rendered.
     */
    private final boolean isComposite;

    public static CompositeCodeNameStringifier initWithPortfolio() {
        return new CompositeCodeNameStringifier(false);
    }

    public static CompositeCodeNameStringifier initWithComposite() {
        return new CompositeCodeNameStringifier(true);
    }

    private CompositeCodeNameStringifier(boolean isComposite) {
        this.isComposite = isComposite;
    }

    @Override
    public String toString(ManagedObject entityMo, ReadOnlyMoSet moSet) {
        // Read before the null check, so the preference is looked up even for a null object, which
        // still yields an empty string.
        final StringifierType stringifierType = UserPreferencesManager.retrieveGipsCompositeStringification();
        if (entityMo == null) {
            return "";
        }
        final MoStringifier defaultStringifier = TypeStringifiers.getStringifier(entityMo.getObjectType());
        if (stringifierType == null) {
            return defaultStringifier.toString(entityMo, moSet);
        }
        final MoStringifier codeStringifier;
        final MoStringifier nameStringifier;
        // Both stringifiers are built anew on every call; none are kept in fields.
        if (isComposite) {
            codeStringifier = new LinkMoStringifier(PortfolioType.CODE);
            nameStringifier = new LinkMoStringifier(PortfolioType.NAME);
        } else {
            codeStringifier = new MoFieldStringifier((Field) PortfolioType.CODE);
            nameStringifier = new MoFieldStringifier((Field) PortfolioType.NAME);
        }
        final MoStringifier stringifier = StringifierType.getStringifier(stringifierType, defaultStringifier, codeStringifier, nameStringifier);
        return stringifier.toString(entityMo, moSet);
    }

    private static class LinkMoStringifier implements MoStringifier {
        private final StringField stringField;

        private LinkMoStringifier(StringField stringField) {
            this.stringField = stringField;
        }

        @Override
        public String toString(final ManagedObject compositeMo, final ReadOnlyMoSet moSet) {
            // Follows the link named by GipsCompositeType.ID from the composite to its target in
            // the same set; the configured field is then read from that target, not from the
            // composite itself.
            final ManagedObject targetMo = MoLinkUtils.findTargetMo(compositeMo, GipsCompositeType.ID, moSet);
            final MoFieldStringifier codeStringifier = new MoFieldStringifier((Field) stringField);
            return codeStringifier.toString(targetMo, moSet);
        }
    }
}
