/*
 * Static helpers for the proxy screens build query constraints, load instrument rows with a fixed
 * column set, and test how instruments relate through proxy records. The constraints select
 * enabled instruments not yet matured at a date, instruments held in a portfolio on a date, or
 * instruments with undecomposed, elementary performance effects and no proxy.
 * loadSourceAttrInstruments picks among these and appends the undecomposed set when asked. All
 * instrument queries go through loadAttrInstruments. The predicates test either the source side or
 * the proxy side of proxy records.
 */
package com.brabetor.client.datamgt.instrument.proxy;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.checks.ReportMessage;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.InstrProxyType;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttxPerfEffectsType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TSysInstrTypeType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;
import static com.brabetor.core.sql.constraints.Constraints.in;
import static com.brabetor.core.sql.constraints.Constraints.isNotNull;
import static com.brabetor.core.sql.constraints.Constraints.isNull;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;
import static com.brabetor.core.sql.constraints.Constraints.or;

class ProxyUtils {


    /**
     * Matches enabled instruments that mature strictly after the date or have no maturity date.
     */
    static Constraint getAttrInstrumentConstraint(Date validityDate) {
        return
                and(ATTRInstrumentType.getInstrumentEnabledConstraint(),
                        getAttrInstrumentMaturityDateConstraint(validityDate));
    }

    /**
     * Joins the instrument to its instrument type and keeps the bond system types.
     */
    static Constraint getBondAttrInstrumentConstraint() {
        return
                and(
                        equal(ATTRInstrumentType.INSTR_TYPE_ID, TInstrumentTypeType.ID),
                        in(TInstrumentTypeType.SYS_INSTR_TYPE_ID, TSysInstrTypeType.getBondIds())
                );
    }

    /**
     * An instrument maturing exactly on the selected date fails greaterThan and is excluded.
     */
    private static Constraint getAttrInstrumentMaturityDateConstraint(Date selectedDate) {
        return or(
                greaterThan(ATTRInstrumentType.MATURITY_DATE, selectedDate),
                isNull(ATTRInstrumentType.MATURITY_DATE)
        );
    }

    /**
     * Joins holdings to instruments by id, and keeps only that portfolio's holdings on exactly
     * this date, for enabled instruments.
     */
    private static Constraint getAttrInstrumentFromPortfolioConstraint(ManagedObject selectedPtf, Date selectedDate) {
        return
                and(
                        equal(ATTRHoldingType.PORTFOLIO_ID, selectedPtf.get(PortfolioType.ID)),
                        equal(ATTRHoldingType.DATE, selectedDate),
                        equal(ATTRHoldingType.INSTR_ID, ATTRInstrumentType.ID),
                        ATTRInstrumentType.getInstrumentEnabledConstraint()
                );
    }

    private static Constraint getConstraintForUndecomposedInstr(Date beginDate, Date endDate) {
        // A null begin date takes the end date; both date bounds below are exclusive.
        if (beginDate == null) {
            beginDate = endDate;
        }
        // Effect rows are tied to the instrument by both id and release number, so effects from
        // another release of the instrument do not match.
        Constraint instrConstraint =
                and(
                        //Condition on instrument Id and Release Number
                        isNotNull(AttxPerfEffectsType.INSTRUMENT_ID),
                        equal(AttxPerfEffectsType.INSTRUMENT_ID, ATTRInstrumentType.ID),
                        equal(AttxPerfEffectsType.ATINS_RELEASE_NUMBER, ATTRInstrumentType.RELEASE_NUMBER)
                );
        return and(instrConstraint,
                greaterThan(AttxPerfEffectsType.CALCUL_DATE, beginDate),
                lesserThan(AttxPerfEffectsType.CALCUL_DATE, endDate),
                //All those undecomposed instruments are elementary
                equal(AttxPerfEffectsType.IS_ELEMENTARY, true),
                //With a portfUndecomposedEffect
                isNotNull(AttxPerfEffectsType.PORTF_UNDECOMPOSED_EFFECT),
                //No proxy
                isNull(AttxPerfEffectsType.PROXY_ID)
        );
    }

    private static Constraint getConstraintForUndecomposedInstr(ManagedObject selectedPtf, Date beginDate, Date endDate) {
        // Without a portfolio the effects of every portfolio count; otherwise they are narrowed to
        // the selected one.
        if (selectedPtf == null) {
            return getConstraintForUndecomposedInstr(beginDate, endDate);
        }
        return and(getConstraintForUndecomposedInstr(beginDate, endDate),
                equal(AttxPerfEffectsType.PORTFOLIO_ID, selectedPtf.get(PortfolioType.ID)));
    }

    static MoStringifier getAttrInstrumentIdStringifier() {
        // Renders the instrument ID as a plain decimal string, for example 42 as "42".
        return (mo, moSet) -> "" + mo.get(ATTRInstrumentType.ID).intValue();
    }


    /**
     * True when the instrument is the source of at least one proxy in the list.
     */
    static boolean hasProxy(ManagedObject attrInstrMo, List<ManagedObject> allProxies) {
        for (ManagedObject proxyMo : allProxies) {
            if (proxyMo.get(InstrProxyType.INSTR_SOURCE_ID).equals(attrInstrMo.get(ATTRInstrumentType.ID))) {
                return true;
            }
        }
        return false;
    }

    static List<ManagedObject> getAllProxies(Integer instrSrcId, ManagedObject candidateInstrMo, ReadOnlyMoSet moSet) {
        // A null candidate gives null rather than an empty list, so callers must check the result.
        if (candidateInstrMo == null) {
            return null;
        }
        final Integer candidateInstrId = candidateInstrMo.get(ATTRInstrumentType.ID);
        return moSet.getAll(InstrProxyType.INSTANCE, proxyMo -> instrSrcId.equals(proxyMo.get(InstrProxyType.INSTR_SOURCE_ID)) && candidateInstrId.equals(proxyMo.get(InstrProxyType.INSTR_PROXY_ID)));
    }

    /**
     * True when the instrument appears as the proxy side of any record; the record's proxy id is
     * on the left of equals.
     */
    static boolean isProxy(ManagedObject attrInstrMo, List<ManagedObject> proxies) {
        Integer attrInstrId = attrInstrMo.get(ATTRInstrumentType.ID);
        for (ManagedObject proxyMo : proxies) {
            if (proxyMo.get(InstrProxyType.INSTR_PROXY_ID).equals(attrInstrId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as isProxy, but the candidate id is on the left of equals, so a record with no
     * proxy id simply fails to match.
     */
    static boolean isCurrentInstrumentProxy(ManagedObject proxyCandidate, List<ManagedObject> currentInstrumentProxies) {
        Integer candidateId = proxyCandidate.get(ATTRInstrumentType.ID);
        for (ManagedObject proxyMo : currentInstrumentProxies) {
            if (candidateId.equals(proxyMo.get(InstrProxyType.INSTR_PROXY_ID))) {
                return true;
            }
        }
        return false;
    }

    static boolean isAlreadyUsedInFixedIncomeAttribution(ManagedObject proxy, MoAccess moAccess) {
        // Only the ID column is selected, because only whether any effect row references this
        // proxy instrument matters.
        List<ManagedObject> attxEffects = moAccess.runQueries(moAccess.startQuery(AttxPerfEffectsType.INSTANCE,
                equal(AttxPerfEffectsType.PROXY_ID, proxy.get(InstrProxyType.INSTR_PROXY_ID)))
                .select(AttxPerfEffectsType.ID));
        return !attxEffects.isEmpty();
    }

    /**
     * Keeps the first object for each key; the order of the result is that of the HashMap, not the
     * input.
     */
    static List<ManagedObject> unique(List<ManagedObject> mos) {
        Map<Key, ManagedObject> filteredMos = new HashMap<>();
        for (ManagedObject mo : mos) {
            if (!filteredMos.containsKey(mo.getKey())) {
                filteredMos.put(mo.getKey(), mo);
            }
        }
        return new ArrayList<>(filteredMos.values());
    }

    static List<ManagedObject> loadSourceAttrInstruments(MoAccess moAccess, Date selectedDate, ManagedObject selectedPtf, boolean withUndecomposedInstr, Date beginDate, boolean onlyProxies) {
        Constraint constraint;
        // The date-based constraint is used without a portfolio, and the holdings-based one with a
        // portfolio.
        if (selectedPtf == null) {
            constraint = getAttrInstrumentConstraint(selectedDate);
        } else {
            constraint = getAttrInstrumentFromPortfolioConstraint(selectedPtf, selectedDate);
        }
        if (onlyProxies) {
            // This requires that the instrument is the source of some proxy record.
            constraint = and(equal(InstrProxyType.INSTR_SOURCE_ID, ATTRInstrumentType.ID), constraint);
        }
        List<ManagedObject> sourceInstrs = loadAttrInstruments(
                moAccess,
                constraint
        );
        if (withUndecomposedInstr) {
            List<ManagedObject> undecomposed
                    = loadAttrInstruments(
                    moAccess,
                    getConstraintForUndecomposedInstr(selectedPtf, beginDate, selectedDate)
            );
            // Undecomposed instruments are appended without removing duplicates, so the same
            // instrument can appear twice; unique can drop such repeats.
            sourceInstrs.addAll(undecomposed);
        }
        return sourceInstrs;
    }

    /**
     * Only ERROR-level messages count; warnings and lower levels return false.
     */
    static boolean hasError(List<ReportMessage> messages) {
        for (ReportMessage message : messages) {
            if (Message.ERROR.equals(message.getMessage().getLevel())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only ID, code, maturity date, name and currency are loaded; other fields of these
     * instruments are not read.
     */
    static List<ManagedObject> loadAttrInstruments(MoAccess moAccess, Constraint constraint) {
        return moAccess.runQueries(
                moAccess.startQuery(ATTRInstrumentType.INSTANCE, constraint)
                        .select(ATTRInstrumentType.ID)
                        .select(ATTRInstrumentType.CODE)
                        .select(ATTRInstrumentType.MATURITY_DATE)
                        .select(ATTRInstrumentType.NAME)
                        .select(ATTRInstrumentType.CURRENCY_ID)
        );
    }

    /**
     * Loads only the ID of the instrument reference rows whose ID is in the given set.
     */
    static List<ManagedObject> loadAttrInstrRef(MoAccess moAccess, Set<Integer> instrIds) {
        return moAccess.runQueries(
                moAccess.startQuery(ATTRInstrRefType.INSTANCE, in(ATTRInstrRefType.ID, instrIds)).select(ATTRInstrRefType.ID)
        );
    }

}
