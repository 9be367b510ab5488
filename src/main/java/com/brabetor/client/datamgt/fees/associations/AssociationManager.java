/*
 * Builds and edits fee association objects (AssocType) that tie a fee, with a begin date and fee
 * category, to a portfolio share, all held in one shared MoSet. createAssocMos turns the stored
 * FeeAssoc rows of one category into association objects and rebuilds two in-memory indexes: the
 * (fee, share, portfolio) triples that have an association, and the sorted begin dates of each
 * (share, portfolio) pair. addAssociation, addAssociations, deleteAssociation and
 * deleteAssociationsAfter then change the MoSet, keep those indexes in step and report what
 * happened through a MessageHandler. The indexes are only meaningful after createAssocMos has run,
 * and hasAssocMos and the three-argument getEndDate read nothing else.
 */
package com.brabetor.client.datamgt.fees.associations;

import com.brabetor.client.utils.datalocking.PortfolioDataLockingManager;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.checks.MessageHandler;
import com.brabetor.core.mo.comparators.MoFieldsComparatorBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.LesserThanFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.KeyTriple;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.fee.FeeAssocType;
import com.brabetor.metamodel.fee.FeeVersionType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Utilitaire de création des associations. Pour une part, et une commission donnés: — la commission
 * est associée à partir de la première date de construction de la clause paramétrage ou de sa
 * précédente date de fin dans le tableau d'association. jusqu'à ce qu'une autre ligne soit renseignée
 * ou que ce ne soit plus la commission applicable.
 */
public class AssociationManager {

    /**
     * Every lookup, creation and deletion of associations goes through this set, so the indexes
     * below describe its contents only while all edits pass through this class.
     */
    private final MoSet moSet;

    /**
     * Read only to name the other fee in the later-association warning; an id missing from the map
     * is shown as "[Id=n]".
     */
    private final Map<Integer, String> feeVersionNameById;

    /**
     * A triple leaves this set only in deleteAssociation, and only once no association with that
     * fee, share and portfolio remains in the MoSet.
     */
    private final Set<KeyTriple<Integer, Integer, Integer>> hasAssoc = new HashSet<>(); // (feeId, shareId, portfId)
    /**
     * Holds only non-empty sets: an empty set is removed, so a missing key means that pair has no
     * known begin dates.
     */
    private final Map<KeyPair<Integer, Integer>, SortedSet<Date>> assocDatesByShareIdPortfId = new HashMap<>(); // (shareId, portfId)[date]

    public AssociationManager(MoSet moSet, Map<Integer, String> feeVersionNameById) {
        this.moSet = moSet;
        this.feeVersionNameById = feeVersionNameById;
    }

    /**
     * Uses category -1, the same value given to the fee-less source rows.
     */
    public List<ManagedObject> createAssocMos(List<ManagedObject> shareMos, boolean createSourceAssocMos, Set<Integer> shareIdsLoadedByFilter) {
        return createAssocMos(shareMos, createSourceAssocMos, shareIdsLoadedByFilter, Integer.valueOf(-1));
    }

    /**
     * Both indexes are cleared first, so after this call they describe only the rows loaded here.
     * Each share gets one association per FeeAssoc row of its id in the given category, and
     * optionally one fee-less source row.
     */
    public List<ManagedObject> createAssocMos(
        List<ManagedObject> shareMos,
        boolean createSourceAssocMos,
        Set<Integer> shareIdsLoadedByFilter,
        Integer feeCategoryId) {
        assocDatesByShareIdPortfId.clear();
        hasAssoc.clear();

        // Built once, so each share costs a map lookup instead of a scan of every FeeAssoc row.
        MultiValuesHashMap<Integer, ManagedObject> feeAssocMosCache = indexFeeAssocMosByShareId(feeCategoryId);

        List<ManagedObject> assocMos = new ArrayList<>();
        for (ManagedObject shareMo : shareMos) {
            Integer shareId = shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
            Integer portfId = shareMo.get(PortfolioShareClassType.PORTF_ID);

            SortedSet<Date> dates = new TreeSet<>();
            // May find nothing; createAssociation then leaves PORTFOLIO_TYPE unset.
            ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
            // match FeeAssoc with portfolio share id
            List<ManagedObject> feeAssocMos = feeAssocMosCache.get(shareId);
            for (ManagedObject feeAssocMo : feeAssocMos) {
                Integer feeId = feeAssocMo.get(FeeAssocType.FEE_ID);
                Date beginDate = feeAssocMo.get(FeeAssocType.BEGIN_DATE);
                ManagedObject assocMo = createAssociation(shareMo, portfMo, feeId, feeCategoryId, beginDate);
                hasAssoc.add(new KeyTriple<Integer, Integer, Integer>(feeId, shareId, portfId));
                // The TreeSet keeps the dates ascending and folds equal dates: two fees beginning
                // on the same day leave one entry.
                dates.add(beginDate);
                assocMos.add(assocMo);
            }
            // Only non-empty sets are stored, which keeps the rule that deleteAssociation relies
            // on.
            if (!dates.isEmpty()) {
                assocDatesByShareIdPortfId.put(new KeyPair<Integer, Integer>(shareId, portfId), dates);
            }
            // The && skips contains when createSourceAssocMos is false, so shareIdsLoadedByFilter
            // may then be null. The source row has no fee and no begin date and category -1, the
            // key shape that logAssociationMoved rebuilds.
            if (createSourceAssocMos && shareIdsLoadedByFilter.contains(shareId)) {
                assocMos.add(createAssociation(shareMo, portfMo, null, Integer.valueOf(-1), null));
            }
        }
        return assocMos;
    }

    /**
     * Answers from the in-memory set only, so it is only as current as the last createAssocMos
     * plus later edits made here.
     */
    boolean hasAssocMos(Integer feeId, Integer shareId, Integer portfId) {
        return hasAssoc.contains(new KeyTriple<Integer, Integer, Integer>(feeId, shareId, portfId));
    }

    /**
     * Drops the begin date from the pair's date set, deletes the object from the MoSet, then
     * clears the triple if it was the last association of that fee for the share and portfolio.
     */
    public void deleteAssociation(ManagedObject assocMo) {
        Integer shareId = assocMo.get(AssocType.SHARE_ID);
        Integer portfId = assocMo.get(AssocType.PORTFOLIO_ID);
        Integer feeId = assocMo.get(AssocType.FEE_ID);

        KeyPair<Integer, Integer> keyPair = new KeyPair<Integer, Integer>(shareId, portfId);
        SortedSet<Date> dates = assocDatesByShareIdPortfId.get(keyPair);
        if (dates != null) {
            dates.remove(assocMo.get(AssocType.BEGIN_DATE));
            if (dates.isEmpty()) {
                assocDatesByShareIdPortfId.remove(keyPair);
            }
        }
        // The delete must come before the query below, or the object being removed would still be
        // counted and the triple would never be cleared.
        moSet.delete(assocMo.getKey());
        // Another association of the same fee at a different begin date keeps the triple in
        // hasAssoc.
        if (moSet.getAll(AssocType.INSTANCE, new AndFilter(new MoFilter[] {
                new MoFieldFilter(AssocType.FEE_ID, feeId),
                new MoFieldFilter(AssocType.SHARE_ID, shareId),
                new MoFieldFilter(AssocType.PORTFOLIO_ID, portfId)})).isEmpty()) {
            hasAssoc.remove(new KeyTriple<Integer, Integer, Integer>(feeId, shareId, portfId));
        }
    }

    /**
     * For each source row, adds the association and then warns about any later association of
     * another fee on the same share and portfolio.
     */
    void addAssociations(List<ManagedObject> sourceAssocMos, Integer feeId, Date beginDate, MessageHandler messageHandler,int feeCategoryId) {
        for (ManagedObject sourceAssocMo : sourceAssocMos) {
            addAssociation(sourceAssocMo, feeId, beginDate, messageHandler, feeCategoryId);
            checkOtherFeeAssociations(sourceAssocMo, feeId, beginDate, messageHandler);
        }
    }

    /**
     * Removes, for each source row's share and portfolio, every association of a different fee
     * that begins strictly after beginDate; rows with a null fee id, such as the source rows, are
     * never matched.
     */
    void deleteAssociationsAfter(List<ManagedObject> sourceAssocMos, Integer feeId, Date beginDate) {
        for (ManagedObject sourceAssocMo : sourceAssocMos) {
            List<ManagedObject> otherAssocMos = getOtherAssocMos(sourceAssocMo, feeId, beginDate);
            for (ManagedObject otherAssocMo : otherAssocMos) {
                deleteAssociation(otherAssocMo);
            }
        }
    }

    /**
     * Reads only the date index. With dates D1 < D2 < D3 and a beginDate between D1 and D2, the
     * loop returns D2; with beginDate at or after D3 it returns null. A pair with a single date
     * also gives null, even when that date lies after beginDate.
     */
    Date getEndDate(Integer shareId, Date beginDate, Integer portfId) {
        SortedSet<Date> dates = assocDatesByShareIdPortfId.get(new KeyPair<Integer, Integer>(shareId, portfId));
        if (dates == null || dates.isEmpty() || (dates.size() == 1)) {
            return null;
        }
        for (Date date : dates) {
            if (DateUtils.isBefore(beginDate, date)) {
                return date;
            }
        }
        return null;
    }

    /**
     * Returns the begin date of the next association after the given date for the share, portfolio and fee category,
     * or null if there is none.
     */
    public Date getEndDate(Integer shareId, Date beginDate, Integer portfId, Integer feeCategoryfId) {
        // Unlike the three-argument form, this queries the MoSet and ignores the fee id, so the
        // next association of any fee in the category ends the current one; sorting by begin date
        // ascending makes the first row the nearest.
        MoList resultList = moSet.getAll(
                AssocType.INSTANCE,
                new AndFilter(new MoFilter[] {
                        new MoFieldFilter(AssocType.SHARE_ID, shareId),
                        new MoFieldFilter(AssocType.PORTFOLIO_ID, portfId),
                        new MoFieldFilter(AssocType.FEE_CATEGORY_ID, feeCategoryfId),
                        mo -> DateUtils.isStrictlyGreaterThan(mo.get(AssocType.BEGIN_DATE), beginDate)})).sort(MoSorter.initWithComparator(MoFieldsComparatorBuilder.init().compareFields(AssocType.BEGIN_DATE).get()));
        ManagedObject nextFeeMo = resultList.getFirstOrNull();
        if (nextFeeMo == null) {
            return null;
        }
        return nextFeeMo.get(AssocType.BEGIN_DATE);
    }

    /**
     * Supprime toutes les versions sauf la dernière version de frais, et ce pour chaque frais.
     */
    public void resetOnlyLastFeeVersions() {
        // One pass keeps, per fee id, the version with the latest FEE_DATE; a version replaces the
        // kept one only when DateUtils.isAfter holds.
        List<ManagedObject> allFeeVersionMos = moSet.getAll(FeeVersionType.INSTANCE);
        Map<Integer, ManagedObject> lastFeeVersionMoByFeeId = new HashMap<>();
        for (ManagedObject feeVersionMo : allFeeVersionMos) {
            Integer feeId = feeVersionMo.get(FeeVersionType.FEE_ID);
            ManagedObject lastFeeVersionMo = lastFeeVersionMoByFeeId.get(feeId);
            if (lastFeeVersionMo == null) {
                lastFeeVersionMoByFeeId.put(feeId, feeVersionMo);
            } else if (DateUtils.isAfter(feeVersionMo.get(FeeVersionType.FEE_DATE), lastFeeVersionMo.get(FeeVersionType.FEE_DATE))) {
                lastFeeVersionMoByFeeId.put(feeId, feeVersionMo);
            }
        }
        // The MoSet is reset for FeeVersionType to just the kept versions, one per fee.
        moSet.reset(new ObjectType[] { FeeVersionType.INSTANCE }, lastFeeVersionMoByFeeId.values());
    }

    /**
     * Checks the begin date against the locking date of each portfolio.
     * @return true if the date is ok, false if it is not after the lockingDate for a Portfolio.
     */
    public boolean checkClosedPeriodDate(List<ManagedObject> sourceAssocMos,
                                           Date beginDate,
                                           MessageHandler messageHandler,
                                           MoAccess moAccess) {
        // Keyed by portfolio id, so when several source rows share a portfolio the last row's key
        // wins and only that row receives the error.
        Map<Integer, Key> portfInErrorIdByAssocKey = new HashMap<>();
        for (ManagedObject sourceAssocMo : sourceAssocMos) {
            Integer portfId = sourceAssocMo.get(AssocType.PORTFOLIO_ID);
            PortfolioDataLockingManager portfolioDataLockingManager = new PortfolioDataLockingManager(moAccess);
            // A portfolio with no locking date is skipped and never blocks the date.
            Date ptfLockingDate = portfolioDataLockingManager.getLockingDate(portfId);
            if (ptfLockingDate == null) {
                continue;
            }
            // A begin date equal to the locking date fails: it must lie strictly after it.
            if (!beginDate.after(ptfLockingDate)) {
                portfInErrorIdByAssocKey.put(portfId, sourceAssocMo.getKey());
            }
        }
        if (!portfInErrorIdByAssocKey.isEmpty()){
            // One query loads the name and locking date of every failing portfolio, only to fill
            // in the error messages.
            MoList prtfInErrorMos = moAccess.startQuery(PortfolioType.INSTANCE,
                    Constraints.in(PortfolioType.ID,portfInErrorIdByAssocKey.keySet()))
                    .select(PortfolioType.ID)
                    .select(PortfolioType.NAME)
                    .select(PortfolioType.LOCKING_DATE)
                    .execute();
            for (ManagedObject prtfInErrorMo : prtfInErrorMos) {
                Integer ptfInErrorId = prtfInErrorMo.get(PortfolioType.ID);
                messageHandler.addMessage(portfInErrorIdByAssocKey.get(ptfInErrorId), Message.error("msg.feeAssoc.begin.date.before.locking.date")
                        .set("BEGIN_DATE", DateUtils.format(beginDate))
                        .set("PTF_NAME", prtfInErrorMo.get(PortfolioType.NAME))
                        .set("PTF_ID", ptfInErrorId)
                        .set("LOCKING_DATE", DateUtils.format(prtfInErrorMo.get(PortfolioType.LOCKING_DATE))));
            }
            // Returns false whenever any portfolio failed, whatever the query returned.
            return false;
        }
        // No error
        return true;
    }

    /**
     * Records a newly created association in both indexes, as createAssocMos does for loaded rows;
     * computeIfAbsent creates the date set on the first date of a pair.
     */
    private void addAssocMo(ManagedObject assocMo, Integer feeId) {
        Integer shareId = assocMo.get(AssocType.SHARE_ID);
        Integer portfId = assocMo.get(AssocType.PORTFOLIO_ID);
        // update set of loaded (Fee, Portfolio Share) couples
        hasAssoc.add(new KeyTriple<Integer, Integer, Integer>(feeId, shareId, portfId));
        // update list of loaded dates for (Portfolio Share) couples
        KeyPair<Integer, Integer> keyPair = new KeyPair<Integer, Integer>(shareId, portfId);
        SortedSet<Date> dates = assocDatesByShareIdPortfId.computeIfAbsent(keyPair, k -> new TreeSet<>());
        dates.add(assocMo.get(AssocType.BEGIN_DATE));
    }

    /**
     * Only FeeAssoc rows of the given category are indexed; the short createAssocMos overload asks
     * for category -1.
     */
    private MultiValuesHashMap<Integer, ManagedObject> indexFeeAssocMosByShareId(Integer feeCategoryId) {
        MultiValuesHashMap<Integer, ManagedObject> feeAssocMosCache = new MultiValuesHashMap<Integer, ManagedObject>();
        MoList allFeeAssocMos = moSet.getAll(FeeAssocType.INSTANCE,new MoFieldFilter(FeeAssocType.FEE_CATEGORY_ID,feeCategoryId));
        for (ManagedObject feeAssocMo : allFeeAssocMos) {
            Integer shareId = feeAssocMo.get(FeeAssocType.PORTF_SHARE_ID);
            feeAssocMosCache.add(shareId, feeAssocMo);
        }
        return feeAssocMosCache;
    }

    /**
     * Builds a detached object that is not put into the MoSet; portfolio and share ids come from
     * the share, and portfMo only supplies the portfolio type.
     */
    private ManagedObject createAssociation(ManagedObject shareMo, ManagedObject portfMo, Integer feeId, Integer feeCategoryId, Date beginDate) {
        ManagedObjectBuilder builder = ManagedObjectBuilder.init(AssocType.INSTANCE)
            .set(AssocType.BEGIN_DATE, beginDate)
            .set(AssocType.FEE_ID, feeId)
            .set(AssocType.FEE_CATEGORY_ID, feeCategoryId)
            .set(AssocType.PORTFOLIO_ID, shareMo.get(PortfolioShareClassType.PORTF_ID))
            .set(AssocType.SHARE_ID, shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID));
        if (portfMo != null) {
            builder.set(AssocType.PORTFOLIO_TYPE, portfMo.get(PortfolioType.PORTFOLIO_TYPE));
        }
        return builder.getMo();
    }

    /**
     * Steps run in this order: reject a duplicate of the preceding association, delete later rows
     * of the same fee, create the new row, index it, then log. With fee A at D1 and nothing else,
     * adding A at D2 is rejected, while adding B at D2 succeeds.
     */
    public void addAssociation(ManagedObject sourceAssocMo, Integer feeId, Date beginDate, MessageHandler messageHandler, int feeCategoryId) {
        Integer portfId = sourceAssocMo.get(AssocType.PORTFOLIO_ID);
        Integer shareId = sourceAssocMo.get(AssocType.SHARE_ID);

        // If the newly inserted fee association will be identical to
        // the previous fee association, block the insert.
        ManagedObject lastAssocMo = hasExistingAssocsBefore(beginDate, portfId, shareId, feeId, feeCategoryId);
        // An exact key match is returned first and always carries the same fee, so re-adding an
        // identical row is always rejected.
        if (lastAssocMo != null && Utils.equals(feeId, lastAssocMo.get(AssocType.FEE_ID))) {
            messageHandler.addMessage(lastAssocMo.getKey(), Message.error("msg.feeAssocAlreadyExists"));
            return;
        }

        // If there are rows of the same fee after that date, delete them
        boolean deleted = deleteExistingAssocsAfter(beginDate, portfId, shareId, feeId, messageHandler, feeCategoryId);

        Key assocKey = KeyBuilder.init(AssocType.INSTANCE)
            .set(AssocType.SHARE_ID, shareId)
            .set(AssocType.BEGIN_DATE, beginDate)
            .set(AssocType.FEE_CATEGORY_ID, feeCategoryId)
            .set(AssocType.FEE_ID, feeId).getKey();
        // The key holds share, begin date, category and fee; portfolio id and type are set
        // afterwards as plain fields.
        ManagedObject assocMo = moSet.create(assocKey);
        moSet.update(assocKey, AssocType.PORTFOLIO_ID, portfId);
        moSet.update(assocKey, AssocType.PORTFOLIO_TYPE, sourceAssocMo.get(AssocType.PORTFOLIO_TYPE));

        addAssocMo(assocMo, feeId);

        if (!deleted) {
            logAssociationCreated(sourceAssocMo.getKey(), beginDate, messageHandler);
        }
    }

    /**
     * Deletes the associations of the same fee that begin strictly after the given date.
     * @return true if at least one association was deleted
     */
    private boolean deleteExistingAssocsAfter(Date beginDate, Integer portfId, Integer shareId, Integer feeId, MessageHandler messageHandler, Object feeCategoryId) {
        // Each matching row gets a moved message pointing at the new begin date before it is
        // deleted.
        List<ManagedObject> afterAssocMos = moSet.getAll(AssocType.INSTANCE, new AndFilter(new MoFilter[] {
           new IsNotNullFilter(AssocType.BEGIN_DATE),
           new StrictlyGreaterThanFilter(AssocType.BEGIN_DATE, beginDate),
           new MoFieldFilter(AssocType.PORTFOLIO_ID, portfId),
           new MoFieldFilter(AssocType.SHARE_ID, shareId),
           new MoFieldFilter(AssocType.FEE_ID, feeId),
           new MoFieldFilter(AssocType.FEE_CATEGORY_ID, feeCategoryId)}));
        for (ManagedObject afterAssocMo : afterAssocMos) {
            logAssociationMoved(afterAssocMo, afterAssocMo.get(AssocType.BEGIN_DATE), beginDate, messageHandler);
            deleteAssociation(afterAssocMo);
        }
        return !afterAssocMos.isEmpty();
    }

    /**
     * Returns the association with exactly this key if it exists; otherwise the one with the
     * latest begin date passing LesserThanFilter against beginDate, for the same portfolio, share
     * and category but any fee, or null if there is none. Sorting ascending makes the last element
     * the latest.
     */
    private ManagedObject hasExistingAssocsBefore(Date beginDate, Integer portfId, Integer shareId, Integer feeId, int feeCategoryId) {
        Key assocKey =
            KeyBuilder.init(AssocType.INSTANCE)
                .set(AssocType.SHARE_ID, shareId)
                .set(AssocType.BEGIN_DATE, beginDate)
                .set(AssocType.FEE_CATEGORY_ID, feeCategoryId)
                .set(AssocType.FEE_ID, feeId)
                .getKey();
        ManagedObject assocMo = moSet.findMo(assocKey);

        if(assocMo != null){
            return assocMo;
        }
        MoList beforeAssocMos = moSet.getAll(AssocType.INSTANCE, new AndFilter(new MoFilter[] {
           new IsNotNullFilter(AssocType.BEGIN_DATE),
           new LesserThanFilter(AssocType.BEGIN_DATE, beginDate),
           new MoFieldFilter(AssocType.PORTFOLIO_ID, portfId),
           new MoFieldFilter(AssocType.SHARE_ID, shareId),
           new MoFieldFilter(AssocType.FEE_CATEGORY_ID, feeCategoryId)}));

        if (beforeAssocMos.isEmpty()) {
            return null;
        }

        final Field lastDateField = AssocType.BEGIN_DATE;
        MoList sortedBeforeAssocMos = beforeAssocMos.sort(MoSorter.initWithField(lastDateField));
        return sortedBeforeAssocMos.getLastOrNull();
    }

    /**
     * Adds one warning to the source row for each later association of another fee, so it still
     * exists but is reported.
     */
    private void checkOtherFeeAssociations(ManagedObject sourceAssocMo, Integer feeId, Date beginDate, MessageHandler messageHandler) {
        List<ManagedObject> otherAssocMos = getOtherAssocMos(sourceAssocMo, feeId, beginDate);
        for (ManagedObject otherAssocMo : otherAssocMos) {
            Integer otherFeeId = otherAssocMo.get(AssocType.FEE_ID);
            messageHandler.addMessage(
                sourceAssocMo.getKey(),
                Message.warning("msg.otherAssociationsExistAfter")
                    .set("BEGIN_DATE", beginDate)
                    .set("FEE_NAME", feeVersionNameById.getOrDefault(otherFeeId, "[Id=" + otherFeeId + "]")));
        }
    }

    /**
     * No category filter here, so associations of other fee categories on the same share and
     * portfolio also match.
     */
    private List<ManagedObject> getOtherAssocMos(ManagedObject sourceAssocMo, Integer feeId, Date beginDate) {
        return moSet.getAll(AssocType.INSTANCE,
                new AndFilter(new MoFilter[] {
                        new IsNotNullFilter(AssocType.FEE_ID),
                        new NotFilter(new MoFieldFilter(AssocType.FEE_ID, feeId)),
                        new IsNotNullFilter(AssocType.BEGIN_DATE),
                        new StrictlyGreaterThanFilter(AssocType.BEGIN_DATE, beginDate),
                        new MoFieldFilter(AssocType.PORTFOLIO_ID, sourceAssocMo.get(AssocType.PORTFOLIO_ID)),
                        new MoFieldFilter(AssocType.SHARE_ID, sourceAssocMo.get(AssocType.SHARE_ID))}));
    }

    private void logAssociationCreated(Key assocKey, Date beginDate, MessageHandler messageHandler) {
        messageHandler.addMessage(assocKey, Message.info("msg.feeAssocCreatedFrom").set("BEGIN_DATE", beginDate));
    }

    /**
     * The message goes to the share's source row key (null fee and date, category -1), the shape
     * createAssocMos builds, rather than to the deleted row; the portfolio is not part of that
     * key.
     */
    private void logAssociationMoved(ManagedObject assocMo, Date oldBeginDate, Date beginDate, MessageHandler messageHandler) {
        Key sourceKey =
            KeyBuilder.init(AssocType.INSTANCE)
                .set(AssocType.BEGIN_DATE, null)
                .set(AssocType.FEE_ID, null)
                .set(AssocType.FEE_CATEGORY_ID, Integer.valueOf(-1))
                .set(AssocType.SHARE_ID, assocMo.get(AssocType.SHARE_ID))
                .getKey();
        messageHandler.addMessage(sourceKey, Message.info("msg.feeAssocMovedFromTo").set("OLD_BEGIN_DATE", oldBeginDate).set("BEGIN_DATE", beginDate));
    }

}
