/*
 * Assembles the client-side managed-object set for the instrument characteristics panels and keeps
 * its instrument-specific part current. getMoSet builds the lookup part from initial typology
 * objects, cached typologies, one batch of reference queries, language-filtered translations and
 * favourite external codes. reloadInstrumentDataMos gets the instrument id plus any underlying id
 * from getInstrumentIds, runs one query batch in getInstrumentDataMos and resets the shared set
 * for every type in OBJECT_TYPES. resetInstrumentEvents refreshes only typology values and events,
 * and updateEvent writes edited attribute values into event rows of that same set, creating a row
 * when it is absent.
 */
package com.brabetor.client.datamgt.instrument.management.characteristics;

import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.params.ExternalCodesRequest;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentCommentType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.misc.TAttrStatutType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.source.InstrEventValueFieldVisitor;
import com.brabetor.metamodel.source.InstrumentEventType;
import com.brabetor.metamodel.tech.TechModuleLangType;
import com.brabetor.metamodel.typology.TCountryLgType;
import com.brabetor.metamodel.typology.TCountryType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TEmbeddedOptionLgType;
import com.brabetor.metamodel.typology.TEmbeddedOptionType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TExternalCodeTypeLgType;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;
import com.brabetor.metamodel.typology.TFixedIncomeCategoryLgType;
import com.brabetor.metamodel.typology.TFixedIncomeCategoryType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TInflationLinkModelLgType;
import com.brabetor.metamodel.typology.TInflationLinkModelType;
import com.brabetor.metamodel.typology.TInstrumentTypeLgType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TInterestRateTypeLgType;
import com.brabetor.metamodel.typology.TInterestRateTypeType;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.metamodel.typology.TMarketLocationLgType;
import com.brabetor.metamodel.typology.TMarketLocationType;
import com.brabetor.metamodel.typology.TOptionTypeLgType;
import com.brabetor.metamodel.typology.TOptionTypeType;
import com.brabetor.metamodel.typology.TQuoteTypeLgType;
import com.brabetor.metamodel.typology.TQuoteTypeType;
import com.brabetor.metamodel.typology.TSysInstrTypeLgType;
import com.brabetor.metamodel.typology.TSysInstrTypeType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.TDataProviderTypeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Builds and reloads the set of managed objects that the instrument characteristics panels work
 * on.
 */
public class InstrumentMoSetUtils {

    /**
     * These are the object types replaced as a whole by reloadInstrumentDataMos. The list must
     * match the queries in getInstrumentDataMos, or stale objects of a missing type stay in the
     * set.
     */
    private static final List<ObjectType> OBJECT_TYPES = Arrays.asList(ATTRInstrumentType.INSTANCE, ATTRInstrRefType.INSTANCE, InstrumentType.INSTANCE,
            InstrumentEventType.INSTANCE, ATTRInstrumentCommentType.INSTANCE, AttrInstrumentTypogenType.INSTANCE, PortfolioShareClassType.INSTANCE,
            PortfolioType.INSTANCE);

    /**
     * Gathers the lookup data the instrument panels need: cached typologies, queried reference
     * data, translated typology values and favourite external codes.
     */
    public static MoSet getMoSet(MoAccess moAccess) {
        // Cached typologies are read from the client cache without a query, while the runQueries
        // batch fetches the rest in one round trip. The third-party query selects ID and then all
        // fields, the benchmark query only name and code under BenchmarkConstraints, typogen types
        // and classes only for the instrument entity type, and frequencies only where IS_PERIOD is
        // false. TFrequencyLgType and TTypogenValueType come whole from the cache, but typogen
        // value translations are added separately by getTypogenValuesLg.
        return MoSetBuilder.init().addAll(TDataProviderTypeType.INSTANCE.getInitialMos())
                .addAll(moAccess.getFromCache(TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE, TValuationPointType.INSTANCE, TInstrumentTypeType.INSTANCE,
                        TInstrumentTypeLgType.INSTANCE, TQuoteTypeType.INSTANCE, TQuoteTypeLgType.INSTANCE, TMarketLocationType.INSTANCE,
                        TMarketLocationLgType.INSTANCE, TCountryType.INSTANCE, TCountryLgType.INSTANCE, TDataProviderType.INSTANCE, TLanguageType.INSTANCE, TLanguageLgType.INSTANCE,
                        TExternalCodeTypeType.INSTANCE, TExternalCodeTypeLgType.INSTANCE, TFixedIncomeCategoryType.INSTANCE, TFixedIncomeCategoryLgType.INSTANCE,
                        TFrequencyLgType.INSTANCE, TEmbeddedOptionType.INSTANCE, TEmbeddedOptionLgType.INSTANCE, TTypogenValueType.INSTANCE, TSysInstrTypeType.INSTANCE, TSysInstrTypeLgType.INSTANCE,
                        TOptionTypeType.INSTANCE, TOptionTypeLgType.INSTANCE, TInterestRateTypeType.INSTANCE, TInterestRateTypeLgType.INSTANCE, TInflationLinkModelType.INSTANCE,
                        TInflationLinkModelLgType.INSTANCE))
                .addAll(moAccess.runQueries(moAccess.startQuery(TechModuleLangType.INSTANCE).selectAll(),
                        moAccess.startQuery(ThirdPartyType.INSTANCE).select(ThirdPartyType.ID).selectAll(),
                        moAccess.startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.get())
                                .select(BenchmarkType.BENCH_NAME).select(BenchmarkType.BENCH_CODE),
                        moAccess.startQuery(TTypogenTypeType.INSTANCE, Constraints.equal(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT))
                                .selectAll(),
                        moAccess.startQuery(TTypogenTypeLgType.INSTANCE).selectAll(),
                        moAccess.startQuery(TTypogenClassType.INSTANCE, Constraints.equal(TTypogenClassType.ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT))
                                .selectAll(),
                        moAccess.startQuery(TFrequencyType.INSTANCE, Constraints.equal(TFrequencyType.IS_PERIOD, false))
                                .selectAll()))
                .addAll(getTypogenValuesLg(moAccess))
                .addAll(ExternalCodesRequest.getFavoriteExternalCodesParam(moAccess))
                .getMoSet();
    }

    /**
     * Returns the translated typology values only for a non-English locale. English and US give
     * the same language code "en", so both return an empty list.
     */
    private static Collection<? extends ManagedObject> getTypogenValuesLg(MoAccess moAccess) {
        // Only the language part of the locale is used, so fr_FR and fr_CA both give "fr" and load
        // the same translations.
        final String language = moAccess.getLocale().getLanguage();
        // Both checks compare against "en", so any English locale, en_GB included, takes the else
        // branch. For example, de_DE gives "de", which matches neither, so the German translations
        // are taken from the cache.
        if (!language.equals(Locale.ENGLISH.getLanguage()) && !language.equals(Locale.US.getLanguage())) {
            // Filters the cache by the locale's language code, so only translations for the user's
            // language are loaded.
            return moAccess.getFromCache(TTypogenValueLgType.INSTANCE, mo -> mo.get(TTypogenValueLgType.LANGUAGE_ISO_CODE).equals(language));
        } else {
            // The untranslated TTypogenValueType objects are still added from the cache in
            // getMoSet, so English users see the base values.
            return Collections.emptyList();
        }
    }

    /**
     * Replaces all objects of the types in OBJECT_TYPES with fresh data for this instrument.
     * Objects of those types belonging to any other instrument are dropped.
     */
    public static void reloadInstrumentDataMos(Integer instrumentId, MoPanelContext panelContext) {
        // The data is fetched before the set is touched, so if fetching throws, the reset below is
        // never reached and the set keeps its previous objects.
        List<ManagedObject> instrumentDataMos = getInstrumentDataMos(instrumentId, panelContext.getMoAccess());
        // The array is sized to the list, so toArray fills it directly, and every type in
        // OBJECT_TYPES is passed to the reset in one call.
        panelContext.getMoSet().reset(OBJECT_TYPES.toArray(new ObjectType[OBJECT_TYPES.size()]), instrumentDataMos);
    }

    /**
     * Returns empty if the instrument row is not found. If it is found but has no underlying, the
     * result also ends up empty.
     */
    private static Optional<Integer> getUnderLyingInstrumentId(Integer instrumentId, MoAccess moAccess) {
        // Only the underlying field is selected, which keeps this lookup narrow.
        final IntegerField underlyingInstrumentField = ATTRInstrumentType.UNDER_INSTR;
        // Unlike the attribute query in getInstrumentDataMos, this one has no enabled-status
        // constraint, so the underlying is read from the row whatever its status.
        Optional<ManagedObject> attrInstrument = Optional.ofNullable(moAccess.startQuery(ATTRInstrumentType.INSTANCE, Constraints.equal(ATTRInstrumentType.ID, instrumentId))
                .select(underlyingInstrumentField).execute().getFirstOrNull());
        // A null underlying field maps to an empty Optional, so no null id ever reaches the id
        // list.
        return attrInstrument.map(attrInstrumentMo -> attrInstrumentMo.get(underlyingInstrumentField));
    }

    /**
     * Runs all the queries in one batch. Attributes, references and instruments also cover the
     * underlying instrument, while the other queries use only the given id.
     */
    private static List<ManagedObject> getInstrumentDataMos(Integer instrumentId, MoAccess moAccess) {
        // For instrument 42 with underlying 7 this gives [42, 7], and without an underlying it
        // gives [42].
        final ArrayList<Integer> instrumentIds = getInstrumentIds(instrumentId, moAccess);
        // Attribute, reference and instrument rows use the IN list, so the underlying is loaded
        // too. The head-stock and offset queries join InstrumentType to the attribute row of
        // instrumentId through field equalities in the constraint. Comments and typogen rows match
        // the attribute row by id and release number under the enabled constraint, and portfolios
        // are joined through share classes of the instrument. Every type returned here is listed
        // in OBJECT_TYPES.
        return moAccess.runQueries(
                moAccess.startQuery(ATTRInstrumentType.INSTANCE, Constraints.and(Constraints.in(ATTRInstrumentType.ID, instrumentIds),
                        Constraints.equal(ATTRInstrumentType.AT_STATUT_ID, TAttrStatutType.ENABLED))).selectAll(),
                moAccess.startQuery(ATTRInstrRefType.INSTANCE, Constraints.in(ATTRInstrRefType.ID, instrumentIds)).selectAll(),
                moAccess.startQuery(InstrumentType.INSTANCE, Constraints.in(InstrumentType.ID, instrumentIds)).selectAll(),
                moAccess.startQuery(InstrumentType.INSTANCE, Constraints
                        .and(Constraints.equal(InstrumentType.ID, ATTRInstrumentType.HEAD_STOCK_ID), Constraints.equal(ATTRInstrumentType.ID, instrumentId)))
                        .selectAll(),
                moAccess.startQuery(InstrumentType.INSTANCE, Constraints
                        .and(Constraints.equal(InstrumentType.ID, ATTRInstrumentType.INSTRUMENT_OFFSET_ID), Constraints.equal(ATTRInstrumentType.ID, instrumentId)))
                        .selectAll(),
                moAccess.startQuery(ATTRInstrumentCommentType.INSTANCE, Constraints.and(Constraints.equal(ATTRInstrumentCommentType.ATINS_ID, ATTRInstrumentType.ID),
                        Constraints.equal(ATTRInstrumentCommentType.ATINS_RELEASE_NUMBER, ATTRInstrumentType.RELEASE_NUMBER),
                        Constraints.equal(ATTRInstrumentType.ID, instrumentId),
                        ATTRInstrumentType.getInstrumentEnabledConstraint()))
                        .selectAll(),
                moAccess.startQuery(AttrInstrumentTypogenType.INSTANCE, Constraints.and(Constraints.equal(AttrInstrumentTypogenType.ATINS_ID, ATTRInstrumentType.ID),
                        Constraints.equal(AttrInstrumentTypogenType.RELEASE_NUMBER, ATTRInstrumentType.RELEASE_NUMBER),
                        Constraints.equal(ATTRInstrumentType.ID, instrumentId),
                        ATTRInstrumentType.getInstrumentEnabledConstraint())).selectAll(),
                moAccess.startQuery(InstrumentEventType.INSTANCE, Constraints.equal(InstrumentEventType.INSTR_ID, instrumentId)).selectAll(),
                moAccess.startQuery(PortfolioShareClassType.INSTANCE, Constraints.equal(PortfolioShareClassType.INSTRUMENT_ID, instrumentId)).selectAll(),
                moAccess.startQuery(PortfolioType.INSTANCE,
                        Constraints.and(Constraints.equal(PortfolioType.ID, PortfolioShareClassType.PORTF_ID), Constraints.equal(PortfolioShareClassType.INSTRUMENT_ID, instrumentId)))
                        .selectAll());
    }

    /**
     * Despite the name, this also reloads the instrument typology values, using the same join as
     * the full reload.
     */
    public static void resetInstrumentEvents(MoSet moSet, Integer instrumentId, MoAccess moAccess) {
        // Repeats the typogen join from getInstrumentDataMos, matching typology rows to the
        // instrument's attribute row by id and release number under the enabled constraint; only
        // the given id is used, not the underlying.
        moSet.reset(AttrInstrumentTypogenType.INSTANCE,
                moAccess.startQuery(AttrInstrumentTypogenType.INSTANCE, Constraints.and(Constraints.equal(AttrInstrumentTypogenType.ATINS_ID, ATTRInstrumentType.ID),
                        Constraints.equal(AttrInstrumentTypogenType.RELEASE_NUMBER, ATTRInstrumentType.RELEASE_NUMBER),
                        Constraints.equal(ATTRInstrumentType.ID, instrumentId),
                        ATTRInstrumentType.getInstrumentEnabledConstraint())).selectAll().execute());
        // Unlike the full reload, each type here is queried and executed on its own rather than in
        // one runQueries batch, and no other type in the set is reset.
        moSet.reset(InstrumentEventType.INSTANCE, moAccess.startQuery(InstrumentEventType.INSTANCE, Constraints.equal(InstrumentEventType.INSTR_ID, instrumentId)).selectAll().execute());
    }

    /**
     * The method builds a new list on each call, so it never returns null.
     */
    @NotNull
    private static ArrayList<Integer> getInstrumentIds(Integer instrumentId, MoAccess moAccess) {
        // This is an extra query made before the main batch, since the IN lists need the
        // underlying id up front.
        Optional<Integer> maybeUnderlyingId = getUnderLyingInstrumentId(instrumentId, moAccess);
        ArrayList<Integer> instrumentIds = new ArrayList<>();
        // The given id is added even when no attribute row was found, so the batch still queries
        // it.
        instrumentIds.add(instrumentId);
        // At most one more id is added. If the underlying id equals the instrument id, it appears
        // twice, which the IN constraints accept.
        maybeUnderlyingId.ifPresent(instrumentIds::add);
        return instrumentIds;
    }


    /**
     * Copies a changed attribute value into the event row under eventKey. The visitor maps the
     * attribute field to the event field and value, so it must visit the field before the update.
     */
    static void updateEvent(Field attrInstrField, Object newValue, MoSet moSet, Key eventKey) {
        // The visitor gets the new value before it knows the field; the visit below fills in the
        // target event field and the converted value.
        InstrEventValueFieldVisitor visitor = InstrEventValueFieldVisitor.createToEventFieldVisitor(newValue);
        // The visitor's getters are read only after this visit, so it must come before the update.
        attrInstrField.safeVisitField(visitor);
        // Creates the event row the first time so the updates below have a target.
        if (!moSet.contains(eventKey)) {
            // The key is created once, so repeated edits to the same event update the existing row
            // instead of adding another.
            moSet.create(eventKey);
        }
        // The target field is whatever the visitor chose for attrInstrField, so one event row can
        // collect several attribute fields over successive calls.
        moSet.update(eventKey, visitor.getEventField(), visitor.getToEventFieldValue());
        // Stamps the modification time with the client clock on every update.
        moSet.update(eventKey, InstrumentEventType.MODIF_DATE, new Date());
    }
}
