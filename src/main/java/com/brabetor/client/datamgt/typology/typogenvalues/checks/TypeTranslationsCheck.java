/*
 * Warns about missing translations of typogen types: for each type checked, every configured
 * language without a translation row gives one warning. process hands off to
 * checkTypeTranslations. That method compares the base class's language list with the ISO codes on
 * the type's translation mos. The language list is read on first use and kept across calls until
 * reset clears it, so a run over many types loads it once.
 */
package com.brabetor.client.datamgt.typology.typogenvalues.checks;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Generate warning message to let know if the translations of free typologies is OK.
 * 
 */
public class TypeTranslationsCheck extends AbstractTranslationsCheck {

    /**
     * Null means the languages are not loaded yet; it is filled lazily on the first check.
     */
    private List<String> availableLanguages = null;

    /**
     * Constructor.
     */
    public TypeTranslationsCheck() {
        super(TTypogenTypeType.INSTANCE);
    }

    @Override
    public void process(ManagedObject typeMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, 
            QueryBuilderFactory queryBuilderFactory, MoReport report) {

        checkTypeTranslations(typeMo, moSet, report);
    }

    @Override
    public void reset() {
        // Clearing the cache makes the next run reload the languages, so changes to the mo set are
        // seen.
        availableLanguages = null;

        super.reset();
    }

    private void checkTypeTranslations(ManagedObject typeMo, ReadOnlyMoSet moSet, 
            MoReport report) {
        // cache available languages
        if (availableLanguages == null) {
            availableLanguages = getAvailableLanguages(moSet);
        }
        // Example: with languages [en, fr] and one translation row in en, the loop below reports
        // only fr.
        List<String> translatedLanguages = getTranslatedLanguages(typeMo, moSet);
        for (String availableLanguage : availableLanguages) {
            // Only presence matters, so a language translated twice counts the same as once.
            if (!translatedLanguages.contains(availableLanguage)) {
                // The warning goes on the type's key with no field, marking the type as a whole.
                report.addMessage(typeMo.getKey(), null, 
                        Message.warning("msg.freeTypologies.missingTranslationForType") //$NON-NLS-1$
                        .set("ISO_LANG", availableLanguage) //$NON-NLS-1$
                        .set("TYPE", typeMo.get(TTypogenTypeType.EXT_NAME)) //$NON-NLS-1$
                        .set("TYPEID", typeMo.get(TTypogenTypeType.ID)));  //$NON-NLS-1$
            }
        }
    }

    /**
     * Find the languages for which the typology has been saved in t_typogen_type_lg.
     * 
     * @param typeMo the typogen type
     * @param moSet the current set of mos
     * @return the list of translated languages
     */
    private List<String> getTranslatedLanguages(ManagedObject typeMo, ReadOnlyMoSet moSet) {
        // A null type is treated as having no translations.
        if (typeMo == null) {
            return Collections.emptyList();
        }
        // Translation rows are matched on their ID field equal to the type's ID.
        final MoList typeLgMos = moSet.find(TTypogenTypeLgType.INSTANCE, TTypogenTypeLgType.ID,
                typeMo.get(TTypogenTypeType.ID));
        final List<String> usedLanguages = new ArrayList<>();
        for (ManagedObject typeLgMo : typeLgMos) {
            usedLanguages.add(typeLgMo.get(TTypogenTypeLgType.LANGUAGE_ISO_CODE));
        }
        return usedLanguages;
    }

}
