/*
 * Warns about missing translations of typogen values, one warning per configured language with no
 * translation. Unlike the type check, it does not list translation rows. For each language it
 * builds the key a translation would have and tests whether the mo set holds it. Languages are
 * cached on first use and cleared by reset, as in the type check.
 */
package com.brabetor.client.datamgt.typology.typogenvalues.checks;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.util.Date;
import java.util.List;

/**
 * Generate warning message to let know if the translations of free typologies is OK.
 * 
 */
public class ValueTranslationsCheck extends AbstractTranslationsCheck {

    /**
     * Null means the languages are not loaded yet; it is filled lazily on the first check.
     */
    private List<String> availableLanguages = null;

    /**
     * Constructor.
     */
    public ValueTranslationsCheck() {
        super(TTypogenValueType.INSTANCE);
    }

    @Override
    public void process(ManagedObject valueMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, 
            QueryBuilderFactory queryBuilderFactory, MoReport report) {
        checkValueTranslations(valueMo, moSet, report);
    }

    @Override
    public void reset() {
        // Clearing the cache makes the next run reload the languages from its mo set.
        availableLanguages = null;

        super.reset();
    }

    private void checkValueTranslations(ManagedObject valueMo, ReadOnlyMoSet moSet, MoReport report) {
        // cache available languages
        if (availableLanguages == null) {
            availableLanguages = getAvailableLanguages(moSet);
        }
        for (String availableLanguage : availableLanguages) {
            // The key combines type id, value id and language; for value 7 of type 3 with
            // languages en and fr, keys (3, 7, en) and (3, 7, fr) are probed.
            Key key = KeyBuilder.init(TTypogenValueLgType.INSTANCE)
                    .set(TTypogenValueLgType.TYPOGEN_TYPE_ID, 
                            valueMo.get(TTypogenValueType.TYPOGEN_TYPE_ID))
                    .set(TTypogenValueLgType.TYPOGEN_VALUE_ID, 
                            valueMo.get(TTypogenValueType.ID))
                    .set(TTypogenValueLgType.LANGUAGE_ISO_CODE, 
                            availableLanguage).getKey();
            if (!moSet.contains(key)) {
                // The owning type is looked up only when a translation is missing, to put its name
                // in the message.
                final ManagedObject typeMo = moSet.find(TTypogenTypeType.INSTANCE, 
                        TTypogenTypeType.ID, valueMo.get(TTypogenValueType.TYPOGEN_TYPE_ID)).getFirstOrNull();
                // The warning goes on the value's key with no field and names both the type and
                // the value with their ids.
                report.addMessage(valueMo.getKey(), null, 
                        Message.warning("msg.freeTypologies.missingTranslationForTypeValue")
                        .set("ISO_LANG", availableLanguage) //$NON-NLS-1$
                        .set("TYPE", typeMo.get(TTypogenTypeType.EXT_NAME))  //$NON-NLS-1$
                        .set("TYPEID", valueMo.get(TTypogenValueType.TYPOGEN_TYPE_ID))  //$NON-NLS-1$
                        .set("VALUE", valueMo.get(TTypogenValueType.EXT_NAME))  //$NON-NLS-1$
                        .set("VALUEID", valueMo.get(TTypogenValueType.ID)));  //$NON-NLS-1$
            }
        }
    }

}
