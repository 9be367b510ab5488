/*
 * Loads instrument references (ATTRInstrRef) with their instruments (ATTRInstrument) through the
 * Db query builders, and updates an instrument's cash flow flag. selectInstrRef and
 * selectInstruments fix the columns read for each type. getInstrRef fetches one reference and then
 * its instruments with a second query, while findInstrRefByName gathers matching rows and hands
 * them to toInstrRefObject, which loads the instruments of all those ids in one query and attaches
 * them by id. The flag update writes to both InstrumentType and ATTRInstrumentType rows and then
 * commits on the DAO's Db session.
 */
package com.brabetor.dao;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.model.attr.ATTRInstrRef;
import com.brabetor.model.attr.ATTRInstrument;
import com.brabetor.model.attr.ATTRInstrumentPK;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/***
 * Set  of DAO methods related to ATTRInstrRef objects
 */
public class InstrumentDAO extends AbstractDAO {

    final private static Log log = LogFactory.getLog(InstrumentDAO.class);

    public InstrumentDAO(Db db) {
        super(db);
    }

    /**
     * Get an instrument reference
     *
     * @param id the instrument id
     * @return the instrument reference with its instruments, or null if not found
     */
    public ATTRInstrRef getInstrRef(Integer id) {
        log.debug("getInstrRef " + id);
        // Only the first row for the id is kept; when none is found the result is null and the
        // instrument query is never run.
        return selectInstrRef(Constraints.equal(ATTRInstrRefType.ID, id), db).getQuery().
                        executeAsMoList().stream().map(ATTRInstrRef::of).findFirst()
        .map(attrInstrRef ->
        {
            // Instruments are matched on the same id as the reference, so one reference can carry
            // several instrument rows; with no matching rows the set is empty rather than null.
            attrInstrRef.setInstrumentSet(selectInstruments(Constraints.equal(ATTRInstrumentType.ID, id), db).getQuery().
                    executeAsMoList().stream().map
                            (ATTRInstrument::of).collect(Collectors.toSet()));
            return attrInstrRef;
        }
        ).orElse(null);
    }

    /**
     * Only the columns listed here are read for each reference; getInstrRef and findInstrRefByName
     * both build their reference queries from it.
     */
    public static QueryBuilder selectInstrRef(Constraint constraint, Db db) {
        return db.getQueryBuilder(ATTRInstrRefType.INSTANCE, constraint)
                .select(ATTRInstrRefType.ID)
                .select(ATTRInstrRefType.NAME)
                .select(ATTRInstrRefType.CODE)
                .select(ATTRInstrRefType.OTC_PORTF_ID)
                .select(ATTRInstrRefType.AT_STATUT_ID)
                .select(ATTRInstrRefType.CREATION_DATE)
                .select(ATTRInstrRefType.MODIF_DATE)
                .select(ATTRInstrRefType.INTEGR_DATE)
                .select(ATTRInstrRefType.CREATION_USER_ID)
                .select(ATTRInstrRefType.MODIF_USER_ID);
    }

    /**
     * Column list used by getInstrRef and toInstrRefObject; columns left out here are not read
     * from the database.
     */
    private static QueryBuilder selectInstruments(Constraint constraint, Db db) {
        return db.getQueryBuilder(ATTRInstrumentType.INSTANCE, constraint)
                .select(ATTRInstrumentType.ID)
                .select(ATTRInstrumentType.RELEASE_NUMBER)
                .select(ATTRInstrumentType.CODE)
                .select(ATTRInstrumentType.NAME)
                .select(ATTRInstrumentType.MATURITY_DATE)
                .select(ATTRInstrumentType.FACE_VALUE)
                .select(ATTRInstrumentType.CURRENCY_ID)
                .select(ATTRInstrumentType.INSTR_TYPE_ID)
                .select(ATTRInstrumentType.INSTR_CATEGORY_TYPE_ID)
                .select(ATTRInstrumentType.COUNTRY_ID)
                .select(ATTRInstrumentType.UNDER_INSTR)
                .select(ATTRInstrumentType.HEAD_STOCK_ID)
                .select(ATTRInstrumentType.UNDER_TYPE)
                .select(ATTRInstrumentType.MARKET_ID)
                .select(ATTRInstrumentType.ISSUE_DATE)
                .select(ATTRInstrumentType.CASH_FLOW_FLAG)
                .select(ATTRInstrumentType.FIRST_EFFECT_DATE)
                .select(ATTRInstrumentType.FACE_VALUE_CUR_ID)
                .select(ATTRInstrumentType.QUOTE_TYPE_ID)
                .select(ATTRInstrumentType.THIRD_PARTY_ID)
                .select(ATTRInstrumentType.STRIKE_PRICE)
                .select(ATTRInstrumentType.OPTION_TYPE)
                .select(ATTRInstrumentType.MARGIN)
                .select(ATTRInstrumentType.SETTLEMENT_DATE)
                .select(ATTRInstrumentType.INDEX_ID)
                .select(ATTRInstrumentType.FIRST_INTEREST_DATE)
                .select(ATTRInstrumentType.BOND_ISSUE_GUAR)
                .select(ATTRInstrumentType.BOND_TYPE_ID)
                .select(ATTRInstrumentType.GUARANTOR_T_ID)
                .select(ATTRInstrumentType.LOWER_PART_BASIS)
                .select(ATTRInstrumentType.RATE_ADD_FACTOR)
                .select(ATTRInstrumentType.RATE_MAX)
                .select(ATTRInstrumentType.RATE_MIN)
                .select(ATTRInstrumentType.UPPER_PART_BASIS)
                .select(ATTRInstrumentType.RATE_TYPE_ID)
                .select(ATTRInstrumentType.REDEMPTION_TYPE_ID)
                .select(ATTRInstrumentType.SWAP_LEG_REF)
                .select(ATTRInstrumentType.INFLATION_LINK_MODEL)
                .select(ATTRInstrumentType.FIXED_INCOME_CATEGORY_ID)
                .select(ATTRInstrumentType.EMBEDDED_OPTION_ID)
                .select(ATTRInstrumentType.BENCH_ID)
                .select(ATTRInstrumentType.VINTAGE_YEAR)
                .select(ATTRInstrumentType.EFFECT_DATE)
                .select(ATTRInstrumentType.END_VALID_DATE)
                .select(ATTRInstrumentType.CREATION_DATE)
                .select(ATTRInstrumentType.CREATION_USER_ID)
                .select(ATTRInstrumentType.MODIF_DATE)
                .select(ATTRInstrumentType.MODIF_USER_ID)
                .select(ATTRInstrumentType.AT_STATUT_ID);
    }


    /**
     * Find instrument references using a search string; currently always returns an empty list
     *
     * @param expr the search string
     * @return an empty list
     */
    public List<ATTRInstrRef> findInstrRef(String expr) {
        log.debug("lookupInstrRef " + expr);
        return Collections.emptyList();
    }

    /**
     * Find an instrument ref by name
     *
     * @param expr part of the name to look for
     * @param techEntityId technical entity of the OTC portfolios
     * @return a list of found references
     */
    public List<ATTRInstrRef> findInstrRefByName(String expr, int techEntityId) {
        log.debug("lookupInstrRef " + expr);
        //non-OTC references first, then OTC references of the technical entity's portfolios, 1000 rows at most
        MoList moList = selectInstrRef(
                Constraints.and(Constraints.isNull(ATTRInstrRefType.OTC_PORTF_ID), Constraints.like(ATTRInstrRefType.NAME, "%" + expr + "%")), db)
                .setMaxRowCount(1000)
                .orderBy(ATTRInstrRefType.NAME).getQuery()
                .executeAsMoList();
        // The second query runs only while there is room under the 1000-row cap: if 940 non-OTC
        // rows came back it is limited to 60, so the merged list never exceeds 1000. When the
        // first query already returns 1000, no OTC references are added and the list keeps the
        // database ordering.
        if (moList.size() < 1000) {
            // Compares OTC_PORTF_ID with PortfolioType.ID and filters on
            // PortfolioType.TECH_ENTITY_ID, keeping only OTC references whose portfolio belongs to
            // techEntityId.
            moList.addAll(selectInstrRef(
                    Constraints.and(Constraints.isNotNull(ATTRInstrRefType.OTC_PORTF_ID),
                            Constraints.like(ATTRInstrRefType.NAME, "%" + expr + "%"),
                            Constraints.equal(ATTRInstrRefType.OTC_PORTF_ID, PortfolioType.ID),
                            Constraints.equal(PortfolioType.TECH_ENTITY_ID, techEntityId)), db)
                    .setMaxRowCount(1000 - moList.size())
                    .orderBy(ATTRInstrRefType.NAME).getQuery()
                    .executeAsMoList());
            //try to have the same sorting for the 2 parts
            moList.sort(Comparator.comparing(managedObject -> managedObject.get(ATTRInstrRefType.NAME)));
        }
        // The stream from toInstrRefObject is parallel, but toList keeps its encounter order, so
        // the name ordering survives; the list it returns is unmodifiable.
        List<ATTRInstrRef> instrRefList = toInstrRefObject(moList, db).toList();


        log.debug(instrRefList.size() + " elements");
        return instrRefList;
    }

    static public Stream<ATTRInstrRef> toInstrRefObject(MoList moList, Db dbSession) {
        // Collecting the distinct reference ids lets a single instrument query cover every
        // reference instead of one query per row.
        Set<Integer> listOfIds = moList.getUniqueValues(ATTRInstrRefType.ID);
        // Instruments are grouped by their id, which is the id of the reference they belong to,
        // giving each reference its own set.
        final Map<Integer, Set<ATTRInstrument>> instrumentMap =
                selectInstruments(Constraints.inOptimized(ATTRInstrumentType.ID, listOfIds), dbSession).getQuery()
                        .executeAsMoList()
                        .parallelStream()
                        .map(ATTRInstrument::of)
                        .collect(Collectors.groupingBy(ATTRInstrument::getId, Collectors.toSet()));
        // The returned stream is parallel and lazy, so ATTRInstrRef objects are built only when
        // the caller consumes it. A reference with no instruments gets null from the map, not an
        // empty set as in getInstrRef.
        return moList.parallelStream().map(mo -> {
            ATTRInstrRef instrRef = ATTRInstrRef.of(mo);
            instrRef.setInstrumentSet(instrumentMap.get(instrRef.getId()));
            return instrRef;

        });
    }

    /**
     * Update the cash flow flag of an instrument
     *
     * @param instrKey the instrument key
     * @param flag the new flag value
     */
    public void updateInstrumentCashFlowFlag(ATTRInstrumentPK instrKey, Boolean flag) {
        log.debug("updateInstrumentCashFlowFlag " + instrKey);
        // The InstrumentType row is updated first, then the ATTRInstrumentType rows with the same
        // id; commit is called once, after both updates.
        db.getUpdateBuilder(InstrumentType.INSTANCE, Constraints.equal(InstrumentType.ID, instrKey.getId()))
                .update(InstrumentType.CASH_FLOW_FLAG, flag)
                .getUpdater()
                .update();
        db.getUpdateBuilder(ATTRInstrumentType.INSTANCE, Constraints.equal(ATTRInstrumentType.ID, instrKey.getId()))
                .update(ATTRInstrumentType.CASH_FLOW_FLAG, flag)
                .getUpdater()
                .update();
        db.commit();
    }
}
