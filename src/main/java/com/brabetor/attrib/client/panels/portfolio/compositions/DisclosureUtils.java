/*
 * Static helpers for the disclosure texts attached to portfolio compositions, all working on a
 * shared MoSet. loadDisclosureFor pulls a composite's portfolio languages, its in and out
 * disclosures and their per-language texts from MoAccess into the set. After that,
 * isDisclosureValid can check that the text in the parent portfolio's default language is filled.
 * createDisclosureMo and createDisclosureLgKey build a disclosure object and the key of one of its
 * language rows, and isReasonInMandatory reads a single parameter that says whether an entry
 * reason is required.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions;

import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.gips.DisclosureLgType;
import com.brabetor.metamodel.gips.DisclosureType;
import com.brabetor.metamodel.gips.TDisclosureTypeType;
import com.brabetor.metamodel.gips.TReasonTypeType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;

import java.awt.Component;
import java.io.Serializable;

public class DisclosureUtils implements Serializable
{
    
    /**
     * True only when the parameter object keyed by the composite reason-in mode name exists and
     * its value is exactly the string "1"; a missing parameter or any other value, such as "0" or
     * "true", gives false.
     */
    public static boolean isReasonInMandatory(MoSet moSet)
    {
        boolean reasonInMandatory = false;
        ManagedObject reasonInModeParamMo = moSet.findMo(KeyBuilder.createSingle(ATTRParamType.INSTANCE,
                ATTRParamType.MO_COMPOSITE_REASON_IN_MODE.getParamName()));
        if (reasonInModeParamMo != null
                && StringUtils.equals("1", reasonInModeParamMo.get(ATTRParamType.ATTR_VALUE)))
        {
            reasonInMandatory = true;
        }
        return reasonInMandatory;
    }

    /**
     * Checks that the disclosure has non-empty text in the default language of parentPtfId, and
     * shows errorMessage as an error dialog over parent when it does not; the same boolean is
     * returned whether or not the dialog was shown.
     */
    public static boolean isDisclosureValid(Integer disclosureId, Integer parentPtfId,
                                            String errorMessage, MoSet moSet, Component parent)
    {
        // The first PortfolioLanguage row flagged as default for the parent portfolio; its ISO
        // code selects the DisclosureLg row looked up next.
        ManagedObject portfolioDefaultLanguageMo = moSet.getAll(
                PortfolioLanguageType.INSTANCE)
                .filter(new AndFilter(
                        new MoFieldFilter(PortfolioLanguageType.IS_DEFAULT, Boolean.TRUE),
                        new MoFieldFilter(PortfolioLanguageType.PORTF_ID, parentPtfId)))
                .get(0);
        MoList defaultLgMos = moSet.getAll(DisclosureLgType.INSTANCE,
                new AndFilter(new MoFieldFilter(DisclosureLgType.DISCLOSURE_ID, disclosureId),
                        new MoFieldFilter(DisclosureLgType.LANGUAGE_ISO_CODE,
                                portfolioDefaultLanguageMo.get(PortfolioLanguageType.LANGUAGE_ISO_CODE))));
        // Needs both a matching language row and non-empty DISCLOSURE text, so a row that exists
        // but has empty text still counts as not filled.
        boolean defaultLgDisclosureIsFilled = defaultLgMos.isNotEmpty()
                && StringUtils.isNotEmpty(
                        defaultLgMos.get(0).get(DisclosureLgType.DISCLOSURE));
        if (!defaultLgDisclosureIsFilled)
        {
            MessageDialog.showMessageDialog(parent, Message.error(errorMessage));
        }
        return defaultLgDisclosureIsFilled;
    }
    
    /**
     * Merges database rows for the composite into what the set already holds. Each block reads the
     * current objects of one type, appends the query results and resets that type with the
     * combined list, so objects already in the set stay there. The types are loaded in the order
     * languages, disclosures, then disclosure texts.
     */
    public static void loadDisclosureFor(Integer compositeId, MoSet mainMoSet, MoAccess moAccess)
    {
        // PORTFOLIOLANGUAGE DATA
        MoList allPortfLgMos = mainMoSet.getAll(PortfolioLanguageType.INSTANCE);
        allPortfLgMos.addAll(moAccess
                .startQuery(PortfolioLanguageType.INSTANCE,
                        Constraints.equal(PortfolioLanguageType.PORTF_ID, compositeId))
                .selectAll()
                .execute());
        mainMoSet.reset(PortfolioLanguageType.INSTANCE, allPortfLgMos);

        // DISCLOSURE DATA
        MoList allDisclosureMos = mainMoSet.getAll(DisclosureType.INSTANCE);
        // Disclosures whose ID equals the DISCLOSURE_IN of a composition whose parent portfolio is
        // compositeId; the next query does the same for DISCLOSURE_OUT, so both entry and exit
        // reasons end up in the set.
        allDisclosureMos.addAll(moAccess
                .startQuery(DisclosureType.INSTANCE,
                        Constraints.and(
                                Constraints.equal(DisclosureType.ID,
                                        PortfolioHierarchyCompositionType.DISCLOSURE_IN),
                                Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID,
                                        compositeId)))
                .selectAll()
                .execute());
        allDisclosureMos.addAll(
                moAccess
                        .startQuery(DisclosureType.INSTANCE,
                                Constraints.and(
                                        Constraints.equal(DisclosureType.ID,
                                                PortfolioHierarchyCompositionType.DISCLOSURE_OUT),
                                        Constraints.equal(
                                                PortfolioHierarchyCompositionType.PARENT_PTF_ID,
                                                compositeId)))
                        .selectAll()
                        .execute());
        mainMoSet.reset(DisclosureType.INSTANCE, allDisclosureMos);

        // DISCLOSURELG DATA
        MoList allDisclosureLgMos = mainMoSet.getAll(DisclosureLgType.INSTANCE);
        // Same two-query load for the per-language texts, matched on DISCLOSURE_ID instead of ID.
        allDisclosureLgMos.addAll(moAccess
                .startQuery(DisclosureLgType.INSTANCE,
                        Constraints.and(
                                Constraints.equal(DisclosureLgType.DISCLOSURE_ID,
                                        PortfolioHierarchyCompositionType.DISCLOSURE_IN),
                                Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID,
                                        compositeId)))
                .selectAll()
                .execute());
        allDisclosureLgMos.addAll(
                moAccess.startQuery(DisclosureLgType.INSTANCE,
                        Constraints.and(
                                Constraints.equal(DisclosureLgType.DISCLOSURE_ID,
                                        PortfolioHierarchyCompositionType.DISCLOSURE_OUT),
                                Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID,
                                        compositeId)))
                        .selectAll()
                        .execute());
        mainMoSet.reset(DisclosureLgType.INSTANCE, allDisclosureLgMos);
    }
    
    /**
     * Creates a disclosure under disclosureId in the set and sets its type to the reason-out
     * default, unless reasonTypeMo equals the reason-in type object, in which case the reason-in
     * default is used.
     */
    public static ManagedObject createDisclosureMo(Integer disclosureId, ManagedObject reasonTypeMo, MoSet moSet)
    {
        Key disclosureKey = KeyBuilder.createSingle(DisclosureType.INSTANCE, disclosureId);
        ManagedObject disclosureMo = moSet.create(disclosureKey);
        Integer defaultType = TDisclosureTypeType.MO_DEFAULT_REASON_OUT.getId();
        if (TReasonTypeType.MO_REASON_IN.equals(reasonTypeMo))
        {
            defaultType = TDisclosureTypeType.MO_DEFAULT_REASON_IN.getId();
        }
        // The type is written through moSet.update with the key rather than set directly on the
        // returned object.
        moSet.update(disclosureKey, DisclosureType.DISCLOSURE_TYPE_ID, defaultType);
        return disclosureMo;
    }

    /**
     * Key of a DisclosureLg row, made of the disclosure ID and a language ISO code;
     * NodeMosProvider.getReason builds keys of the same shape to look texts up.
     */
    public static Key createDisclosureLgKey(Integer disclosureId, String isoCode)
    {
        return KeyBuilder.init(DisclosureLgType.INSTANCE)
                .set(DisclosureLgType.DISCLOSURE_ID, disclosureId)
                .set(DisclosureLgType.LANGUAGE_ISO_CODE, isoCode)
                .getKey();
    }
}
