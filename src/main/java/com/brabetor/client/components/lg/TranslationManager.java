/*
 * Reads, checks, creates and deletes translation ("lg") records for one base object type held in a
 * MoSet. The constructor finds the companion lg type through TypeStringifiers and stores the id
 * fields of both types. createKey turns an ISO code and a base object into an lg key, which
 * hasTranslation, addTranslation and the two language-availability queries build on.
 * isTranslationOf compares a record against a base object on the same fields, so both methods must
 * change together. Selection reads and listeners go through the external selection handler for
 * objectType.
 */
package com.brabetor.client.components.lg;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.tech.TechModuleLangType;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;

import java.util.Locale;

class TranslationManager {

    /**
     * Field name looked up on both the base type and the lg type, so each of them must declare an
     * "id" field.
     */
    private static final String ID = "id";
    private final MoSet moSet;
    private final MoSelectionHandler externalSelectionHandler;
    private final Field<Integer> idField;
    private final Field<Integer> lgIdField;
    private final ObjectType objectType;
    private final ObjectType lgType;

    TranslationManager(MoSet moSet, MoSelectionHandler externalSelectionHandler, ObjectType objectType) {
        this.moSet = moSet;
        this.externalSelectionHandler = externalSelectionHandler;
        this.objectType = objectType;

        this.lgType = TypeStringifiers.getLgType(objectType);
        // The lg type drives every key built later, so a base type without one is rejected at
        // construction instead of failing on first use.
        if (this.lgType == null) {
            throw new InvalidCodeException("Object Type '" + objectType.getName()
                    + "' doesn't have a Lg Object Type or it is not declared");
        }

        this.idField = this.objectType.getField(ID);
        this.lgIdField = this.lgType.getField(ID);
    }

    Locale getLocale() {
        return moSet.getCurrentLocale();
    }

    void addListenerOnSelection(MoSingleSelectionListener listener) {
        externalSelectionHandler.addListener(getObjectType(), listener);
    }

    ManagedObject getSelectedMo() {
        return externalSelectionHandler.getLastSelectedMo(objectType);
    }

    Field<Integer> getIdField() {
        return idField;
    }

    Field<Integer> getLgIdField() {
        return lgIdField;
    }

    ObjectType getObjectType() {
        return objectType;
    }

    ObjectType getLgType() {
        return lgType;
    }

    StringField getLgIsoCodeField() {
        return TypeStringifiers.getLgIsoCodeField(getLgType());
    }

    StringField getLgNameField() {
        // The lg field paired with the base type's naming field; addTranslation writes the
        // translated text into it.
        return TypeStringifiers.getLgField(TypeStringifiers.getNamingField(getObjectType()));
    }

    /**
     * Builds the lg key from the lg type's ISO code field, the lg id field (set from the base
     * object's id), and every key field of the base type that has an lg counterpart. For example,
     * base object id 7 with ISO code "fr" and no such counterparts gives the key (fr, 7).
     */
    private Key createKey(String lgIsoCode, ManagedObject moToTranslate) {
        final KeyBuilder keyBuilder = KeyBuilder.init(lgType)
                .set(TypeStringifiers.getLgIsoCodeField(lgType), lgIsoCode)
                .set(TypeStringifiers.getLgIdField(lgType), moToTranslate.get(getIdField()));

        for (Field<?> addtionnalKeyField : getObjectType().getKeyFields()) {
            @SuppressWarnings("rawtypes")
            final Field additionalLgKeyField = TypeStringifiers.getAdditionalLgKeyField(addtionnalKeyField);
            // Key fields with no lg counterpart are left out of the key.
            if (additionalLgKeyField != null) {
                keyBuilder.set(additionalLgKeyField, moToTranslate.get(addtionnalKeyField));
            }
        }

        return keyBuilder.getKey();
    }

    /**
     * Matches on the id and the mapped extra key fields only, not on the ISO code, so a
     * translation in any language of the selected object returns true. A null argument on either
     * side returns false.
     */
    boolean isTranslationOf(ManagedObject lgMo, ManagedObject selectedMo) {
        if (selectedMo == null) {
            return false;
        }

        if (lgMo == null) {
            return false;
        }

        final Integer id = lgMo.get(getLgIdField());
        final Integer selectedId = selectedMo.get(getIdField());

        if (!Utils.equals(selectedId, id)) {
            return false;
        }

        for (Field<?> addtionnalKeyField : getObjectType().getKeyFields()) {
            @SuppressWarnings("rawtypes")
            final Field additionalLgKeyField = TypeStringifiers
                    .getAdditionalLgKeyField(addtionnalKeyField);

            // Skips the same unmapped key fields that createKey leaves out, so both methods agree
            // on which fields identify a translation.
            if (additionalLgKeyField == null) {
                continue;
            }
            final Object optionalFieldValue = lgMo.get(additionalLgKeyField);
            @SuppressWarnings("unchecked")
            final Object selectedOptionalFieldValue = selectedMo.get(addtionnalKeyField);
            if (!Utils.equals(selectedOptionalFieldValue, optionalFieldValue)) {
                return false;
            }
        }

        return true;
    }

    /**
     * True as soon as one TechModuleLangType language has no lg key for selectedMo; the check goes
     * through hasTranslation, one key per language.
     */
    boolean hasNotTranslatedLanguage(ManagedObject selectedMo) {
        return moSet.hasObjects(TechModuleLangType.INSTANCE,
                mo -> !hasTranslation(mo.get(TechModuleLangType.LANGUAGE_ISO_CODE), selectedMo));
    }

    boolean hasTranslation(String lgIsoCode, ManagedObject moToBeTranslated) {
        return moSet.contains(createKey(lgIsoCode, moToBeTranslated));
    }

    void deleteTranslation(ManagedObject... lgMos) {
        if (lgMos == null) {
            return;
        }

        for (ManagedObject lastSelectedMo : lgMos) {
            moSet.delete(lastSelectedMo.getKey());
        }
    }

    void addTranslation(String lgIsoCode, ManagedObject moToBeTranslated, String translation) {
        final Key key = createKey(lgIsoCode, moToBeTranslated);
        // The record is created first so that the update on the next line writes the text into an
        // existing record.
        moSet.create(key);
        moSet.update(key, getLgNameField(), translation);
    }

    MoSet getMoSetWithAvailableLanguage(ManagedObject moToBeTranslated) {
        // Fills a fresh MoSet in the current locale with the untranslated languages, plus every
        // TLanguageType and TLanguageLgType record alongside them.
        return MoSetBuilder.init(moSet.getCurrentLocale())
                .addAll(moSet.getAll(TechModuleLangType.INSTANCE,
                        mo -> !hasTranslation(mo.get(TechModuleLangType.LANGUAGE_ISO_CODE), moToBeTranslated)))
                .addAll(moSet.getAll(TLanguageType.INSTANCE))
                .addAll(moSet.getAll(TLanguageLgType.INSTANCE))
                .getMoSet();
    }

}
