/*
 * Loads into one MoSet everything needed to edit the portfolio classification overrides of a
 * single instrument. buildMoSet starts from the typology object types linked to the instrument
 * type and takes them from the cache. It then adds the results of one batch of queries and finally
 * puts the audit rows from getAuditMos into the set. getAuditMos is also visible on its own, so
 * audit rows for the same instrument can be fetched again with the same constraints.
 */
package com.brabetor.client.datamgt.instrument.management.exception;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.LinkedTypesProvider;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.TAttrStatutType;
import com.brabetor.metamodel.param.PortfolioLotCompoType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.PtfClassificationOverrideType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.util.List;

/**
 * Holds only static helpers and has no state, so both methods depend only on the MoAccess and
 * instrument id passed in.
 */
class InstrumentExceptionUtils {

    /**
     * The selected instrument id narrows only three things: the override query, the instrument
     * query and the audit rows. Parameters, typology descriptions, generic typology types,
     * portfolios and lots are loaded in full or with fixed filters.
     */
    static MoSet buildMoSet(MoAccess moAccess, Integer selectedInstrId) {
        // Walks the type repository from the instrument type to collect the linked typology types.
        // The next statement serves these from the cache instead of querying them.
        ObjectType[] typoTypes = LinkedTypesProvider
                .initialise(ATTRInstrumentType.INSTANCE)
                .process(BrabetorTypesRepository.get())
                .getTypoTypes();

        // All queries go through one runQueries call, and their results are merged with the cached
        // objects under the caller's locale. Typology descriptions are kept only when one of these
        // holds: either instrument column name is set, or the description's generic typology type
        // has the INSTRUMENT or AGGREGATED_PTF_CATEGORY entity type. Portfolios exclude the
        // ALL_PORTFOLIOS_ID entry and GIPS composites, and only name, code and type are read. The
        // instrument row is returned only when its status is ENABLED, so a disabled instrument
        // yields no instrument object.
        MoSet moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(typoTypes))
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(ATTRParamType.INSTANCE).selectAll(),
                        moAccess.startQuery(TypologyDescriptionType.INSTANCE,
                                Constraints.or(
                                        Constraints.isNotNull(TypologyDescriptionType.ATTR_INSTRUMENT_COLUMN_NAME),
                                        Constraints.isNotNull(TypologyDescriptionType.INSTRUMENT_COLUMN_NAME),
                                        Constraints.and(
                                                Constraints.isNotNull(TypologyDescriptionType.TYPOGEN_TYPE_ID),
                                                Constraints.equal(TypologyDescriptionType.TYPOGEN_TYPE_ID, TTypogenTypeType.ID),
                                                Constraints.equal(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT)
                                        ),
                                        Constraints.and(
                                                Constraints.equal(TypologyDescriptionType.TYPOGEN_TYPE_ID, TTypogenTypeType.ID),
                                                Constraints.equal(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.AGGREGATED_PTF_CATEGORY)
                                        ))).selectAll(),
                        moAccess.startQuery(TTypogenTypeType.INSTANCE).selectAll(),
                        moAccess.startQuery(TTypogenTypeLgType.INSTANCE).selectAll(),
                        moAccess.startQuery(PortfolioType.INSTANCE,
                                Constraints.and(
                                        Constraints.notEqual(PortfolioType.ID, PortfolioType.ALL_PORTFOLIOS_ID),
                                        Constraints.notEqual(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE)))
                                .select(PortfolioType.NAME)
                                .select(PortfolioType.CODE)
                                .select(PortfolioType.PORTFOLIO_TYPE),
                        moAccess.startQuery(PtfClassificationOverrideType.INSTANCE,
                                Constraints.equal(PtfClassificationOverrideType.INSTR_ID, selectedInstrId)
                        ).selectAll(),
                        moAccess.startQuery(PortfolioLotType.INSTANCE).select(PortfolioLotType.NAME),
                        moAccess.startQuery(PortfolioLotCompoType.INSTANCE).selectAll(),
                        moAccess.startQuery(ATTRInstrumentType.INSTANCE,
                                Constraints.and(Constraints.in(ATTRInstrumentType.ID, new Object[]{selectedInstrId}),
                                        Constraints.equal(ATTRInstrumentType.AT_STATUT_ID, TAttrStatutType.ENABLED)))
                                .selectAll()
                ))
                .getMoSet();

        // Audit rows are loaded in a separate query and then reset into the set under AuditType
        // only, which leaves the other loaded types as they are.
        moSet.reset(new ObjectType[]{AuditType.INSTANCE}, getAuditMos(moAccess, selectedInstrId));
        // The same set carries typology, portfolio, override and audit objects, so callers can use
        // it as the whole editing context.
        return moSet;
    }

    /**
     * Matches audits with the CLASSIFICATION_OVERRIDE entity type whose entity id equals the id of
     * an override that belongs to the selected instrument. The equality with
     * PtfClassificationOverrideType.ID is what ties each audit row to an override row.
     */
    static List<ManagedObject> getAuditMos(MoAccess moAccess, Integer selectedInstrId) {
        return moAccess.runQueries(moAccess.startQuery(AuditType.INSTANCE,
                Constraints.and(
                        Constraints.equal(AuditType.ENTITY_TYPE_ID, TEntityTypeType.CLASSIFICATION_OVERRIDE),
                        Constraints.equal(AuditType.ENTITY_ID, PtfClassificationOverrideType.ID),
                        Constraints.equal(PtfClassificationOverrideType.INSTR_ID, selectedInstrId)))
                .selectAll());
    }
}
