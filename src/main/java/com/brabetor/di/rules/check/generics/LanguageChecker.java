/*
 * Checks that the language code on the current input line is one of the ISO codes in the language
 * table. The code is read from the stream's LANGUAGE_CODE field, not from the record. The set of
 * known codes is loaded when first needed and kept for the checker's lifetime.
 */
package com.brabetor.di.rules.check.generics;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.typology.TLanguageType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LanguageChecker implements CheckRule.SimpleMoChecker {

    /**
     * Cache of known ISO language codes, filled from the database whenever it is empty.
     */
    private final Set<String> supportedLanguages = new HashSet<>();

    @Override
    public FunctionalError check(ManagedObject mo, RulesManager.RulesContext rulesContext) {
        Db db = rulesContext.getDb();
        FormatedDataValueProvider currentDISLine = rulesContext.getCurrentDISLine();
        FollowupHandler followupHandler = rulesContext.getFollowupHandler();

        Dictionary.StreamField streamField = currentDISLine.getStream().getField("LANGUAGE_CODE");
        String language = (String) currentDISLine.getValue(streamField.getFormattedDataField());
        // A missing code fails with FATAL but, unlike an unknown code, posts no message.
        if (language == null) {
            return FunctionalError.FATAL;
        }

        // If the table returns no codes, the set stays empty and the query runs again on each
        // call.
        if (supportedLanguages.isEmpty()) {
            supportedLanguages.addAll(getAllLanguages(db));
        }

        if (!supportedLanguages.contains(language)) {
            // The message is attached to the stream field's name and quotes the rejected code.
            followupHandler.addMessage(streamField.getName(), Message.error("msg.di.invalidLanguage").set("LANG", language), null);
            return FunctionalError.FATAL;
        }

        return FunctionalError.NONE;
    }

    private Collection<String> getAllLanguages(Db db) {
        MoList languageMos = db.getQueryBuilder(TLanguageType.INSTANCE).select(TLanguageType.ID_ISO_CODE).getQuery().executeAsMoList();
        return languageMos.getValues(TLanguageType.ID_ISO_CODE);
    }
}
