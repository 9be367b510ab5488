/*
 * Supplies the icon and font for each managed object in the user-defined characteristics tree,
 * choosing by the kind of object: entity type, typogen class or typogen type. getIcon tests these
 * kinds in turn through FreeTypoUtils. A typogen type then passes through a fixed order of entity
 * type tests and ends in getTypogenTypeIcon, which picks an icon by characteristic type and falls
 * back to an icon chosen by the caller. The mo set held from construction is only read by the free
 * typology test. Entity type nodes get a bold font; every other font and every text colour is
 * returned as null.
 */
package com.brabetor.client.datamgt.typology.typogenvalues;

import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

/**
 * Renderer of icons and fonts for the user defined characteristics tree.
 *
 */
class UserDefineCharacRenderer implements JMoTreeBuilder.ItemRenderer {

    /**
     * The mo set currently being used.
     */
    private final MoSet moSet;

    /**
     * @param moSet the mo set being used.
     */
    UserDefineCharacRenderer(MoSet moSet) {
        // Kept so that FreeTypoUtils.isFreeTypo can look up objects related to a typogen type
        // while icons are chosen.
        this.moSet = moSet;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public ImageIcon getIcon(ManagedObject mo, boolean selected, boolean expanded, boolean leaf) {
        // The kinds are tested in this order and the first match decides the icon.
        if (FreeTypoUtils.isEntityTypeMo(mo)) {
            final Integer entityTypeId = mo.get(TEntityTypeType.ID);
            // UNDEFINED is the unassigned entity type
            if (Utils.equals(TEntityTypeType.UNDEFINED, entityTypeId)) {
                return ClassificationIcons.UNASSIGNED_GROUP_ICON;
            }
            // Any other entity type takes the icon the repository holds for its id.
            return IconRepository.findIcon(entityTypeId);

        } else if (FreeTypoUtils.isTypogenClassMo(mo)) {
            // Class nodes follow the tree's expanded state, switching between the opened and
            // closed group icons.
            if (expanded) {
                return ClassificationIcons.UD_GROUP_OPENED_ICON;
            } else {
                return ClassificationIcons.UD_GROUP_CLOSED_ICON;
            }

        } else if (FreeTypoUtils.isTypogenMo(mo)) {
            final int entityTypeId = mo.get(TTypogenTypeType.ENTITY_TYPE_ID);
            // Entity type AGGREGATED_PTF_CATEGORY takes the shared category icon before any free indicator or free
            // typology test is made.
            if (TEntityTypeType.AGGREGATED_PTF_CATEGORY == entityTypeId) {
                return ClassificationIcons.SHARED_CATEGORY_ICON;

            } else if (TEntityTypeType.INSTRUMENT == entityTypeId
                    && TTypogenTypeType.isFreeIndicator(mo)) {
                // Instrument free indicators are caught here before the free typology test, so an
                // instrument type that is both shows the indicator icon.
                return ClassificationIcons.FREE_INDICATOR_ICON;

            } else if ((TEntityTypeType.INSTRUMENT == entityTypeId
                    || TEntityTypeType.PORTFOLIO == entityTypeId)
                    && FreeTypoUtils.isFreeTypo(mo, moSet)) {
                // A free instrument or portfolio typology with, say, a date characteristic shows
                // the date icon; without a specific icon it shows the free typology icon.
                return getTypogenTypeIcon(mo, ClassificationIcons.FREE_TYPOLOGY_ICON);

            } else {
                // Non-free typologies and other entity types reach here; for example a non-free
                // portfolio text typology still gets the text icon, and a currency one gets the
                // gray icon.
                return getTypogenTypeIcon(mo, ClassificationIcons.TYPOLOGY_GRAY_ICON);
            }

        } else {
            // Objects of no recognised kind get no icon.
            return null;
        }
    }

    /**
     * Objective : get the icon for a typogen type.
     * 
     * @param mo The mo on which we seek icon
     * @param defaultIcon Default icon, for some categories
     * @return The icon
     */
    private ImageIcon getTypogenTypeIcon(ManagedObject mo, ImageIcon defaultIcon) {
        // The characteristic type is resolved from the id stored on the mo.
        final TTypogenCharacteristicType.TypogenCharacteristic charac =
                TTypogenCharacteristicType.TypogenCharacteristic.fromId(
                mo.get(TTypogenTypeType.CHARAC_TYPE_ID));
        switch (charac) {
        case MO_INTEGER:
            return ClassificationIcons.USER_DEFINED_TYPO_INTEGER;
        case MO_BOOLEAN:
            return ClassificationIcons.USER_DEFINED_TYPO_BOOLEAN;
        case MO_DOUBLE:
            return ClassificationIcons.USER_DEFINED_TYPO_NUMBER;
        case MO_STRING:
            return ClassificationIcons.USER_DEFINED_TYPO_TEXT;
        case MO_DATE:
            return ClassificationIcons.USER_DEFINED_TYPO_DATE;
        case MO_T_PERCENT:
            return ClassificationIcons.USER_DEFINED_TYPO_PERCENT;
        case MO_T_BP:
            return ClassificationIcons.USER_DEFINED_TYPO_BP;
        // Country, currency, frequency and default characteristics have no icon of their own, so
        // the caller's fallback is used.
        case MO_DEFAULT:
        case MO_T_COUNTRY:
        case MO_T_CURRENCY:
        case MO_T_FREQUENCY:
        default:
            return defaultIcon;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Font getFont(Font defaultFont, ManagedObject mo, boolean selected, boolean expanded, boolean leaf) {
        if (FreeTypoUtils.isEntityTypeMo(mo)) {
            // Deriving from the tree's default font keeps its family and size and changes only the
            // style.
            return defaultFont.deriveFont(Font.BOLD);
        } else {
            return null;
        }
    }

    @Override
    public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        // No text colour is chosen for any node.
        return null;
    }

}
