/*
 * Converts transactions in both directions between the local TransactionType model and the ATTR
 * transaction or cash-transaction database types, with a TransactionFieldMapper choosing the
 * fields. ToLocalModel builds one new TransactionType object per database transaction. Each one
 * gets an id from a NextIdProvider, a category from a TransactionCategoryProvider and the mapped
 * ATTR values, and non-cash ones may also take values from a matching extended transaction.
 * ToDatabaseModel works in two phases: convertToAttrTransaction runs once per selected transaction
 * and records the linked ids it needs, then complete queries those links and returns one MoSet
 * with everything.
 */
package com.brabetor.tablemodel.data.transaction;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.portfolio.ATTRTransactionCashType;
import com.brabetor.metamodel.portfolio.ATTRTransactionType;
import com.brabetor.metamodel.typology.TTransactionTypeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class TransactionConverter {

    /**
     * Parses the textual linked-transaction reference, returning null for empty, non-numeric or
     * zero input, so "abc" and "0" give null and "42" gives 42; convertToAttrTransaction treats
     * null as nothing to load.
     */
    public static Integer convertLinkedTransactionId(String linkedTransactionId) {
        if (StringUtils.isEmptyString(linkedTransactionId)) {
            return null;
        }
        try {
            int id = Integer.parseInt(linkedTransactionId);
            return id == 0 ? null : id;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The result list and the side lists only grow, so repeated convert or add calls append to the
     * same lists, and the getters hand back those live lists.
     */
    public static class ToLocalModel {

        private final List<ManagedObject> convertedTransactionMos = new ArrayList<ManagedObject>();

        private final List<ManagedObject> attrInstrumentMos = new ArrayList<ManagedObject>();

        private final List<ManagedObject> attrInstrRefMos = new ArrayList<ManagedObject>();

        private final List<ManagedObject> extendedTransactionMos = new ArrayList<ManagedObject>();

        /**
         * Each converted transaction draws one id here, set before the mapped ATTR fields are
         * copied.
         */
        private final NextIdProvider transactionIdProvider;
        private final List<ManagedObject> attrInstrumentTypogenMos = new ArrayList<ManagedObject>();

        public ToLocalModel(NextIdProvider transactionIdProvider) {
            this.transactionIdProvider = transactionIdProvider;
        }

        /**
         * Per object, fields are written in this order: id, cash flag and category, extended
         * values, then mapped ATTR values, so a mapped ATTR value is set after any extended value
         * for the same field.
         */
        public void convertToTransactionMos(Collection<ManagedObject> attrTransactionMos,
                List<ManagedObject> extendedAttrTransactionMos,
                TransactionFieldMapper transactionFieldMapper,
                TransactionCategoryProvider transactionCategoryProvider) {
            for (ManagedObject oldTransactionMo : attrTransactionMos) {
                ManagedObjectBuilder transactionMoBuilder = ManagedObjectBuilder.init(TransactionType.INSTANCE);

                transactionMoBuilder.set(TransactionType.ID, transactionIdProvider.nextId());

                // The category is derived from the transaction type id, read through the cash or
                // non-cash ATTR field depending on the mapper.
                if (transactionFieldMapper.isCash()) {
                    transactionMoBuilder.set(TransactionType.IS_CASH, Boolean.TRUE).set(TransactionType.CATEGORY_TYPE_ID,
                            transactionCategoryProvider
                                    .getTransactionCategory(oldTransactionMo.get(ATTRTransactionCashType.TRANSACTION_TYPE_ID)));
                } else {
                    transactionMoBuilder.set(TransactionType.IS_CASH, Boolean.FALSE).set(TransactionType.CATEGORY_TYPE_ID,
                            transactionCategoryProvider.getTransactionCategory(oldTransactionMo.get(ATTRTransactionType.TRANSACTION_TYPE_ID)));
                    ObjectType extendedTransactionType = transactionFieldMapper.getExtendedTransaction();
                    // Extended values apply only to non-cash transactions, and only when the
                    // mapper names an extended type.
                    if (extendedTransactionType != null) {
                        // The extended type's id field is found by the ATTR id column name, so
                        // extended rows are matched on that shared column.
                        final Field extendedIdField = extendedTransactionType.getFieldForColumn(ATTRTransactionType.ID.getColumnName());
                        // Searches the extended list for the row whose id equals this
                        // transaction's ATTR id; with no match nothing extra is copied.
                        ManagedObject extendedTransactionMo = MoUtils.findMo(extendedAttrTransactionMos, new MoFilter() {

                            @Override
                            public boolean accept(ManagedObject extMo) {
                                return extMo.get(extendedIdField).equals(oldTransactionMo.get(ATTRTransactionType.ID));
                            }
                        });
                        if (extendedTransactionMo != null) {
                            for (Field extendedField : transactionFieldMapper.getMappedExtendedTransactionFields()) {
                                // we don't want to copy those fields...
                                if (extendedField instanceof DateField) {
                                    DateField dateField = (DateField) extendedField;
                                    if (dateField.isCreationDate() || dateField.isModificationDate()) {
                                        continue;
                                    }
                                }
                                // The local field is looked up by the extended field's name, so
                                // each mapped extended field needs a same-named field in
                                // TransactionType.
                                Field transactionField = TransactionType.INSTANCE.getField(extendedField.getName());
                                // skip the id field
                                if (TransactionType.ID.getName().equals(transactionField.getName())) {
                                    continue;
                                }
                                transactionMoBuilder.set(transactionField, extendedTransactionMo.get(extendedField));
                            }
                        }
                    }
                }

                Collection<Field> transactionFields = TransactionType.INSTANCE.getFields();
                for (Field transactionField : transactionFields) {
                    // A null result means the local field has no ATTR counterpart and keeps
                    // whatever was set earlier.
                    Field oldTransactionField = transactionFieldMapper.getAttrTransactionField(transactionField);

                    if (oldTransactionField != null) {
                        transactionMoBuilder.set(transactionField, oldTransactionMo.get(oldTransactionField));
                    }
                }

                ManagedObject mo = transactionMoBuilder.getMo();
                convertedTransactionMos.add(mo);
            }
        }

        public List<ManagedObject> getConvertedTransactionMos() {
            return convertedTransactionMos;
        }

        public List<ManagedObject> getExtendedTransactionMos() {
            return extendedTransactionMos;
        }

        public void addAttrInstrumentMos(List<ManagedObject> attrInstrumentMos) {
            this.attrInstrumentMos.addAll(attrInstrumentMos);
        }

        public void addAttrInstrRefMos(List<ManagedObject> attrInstrRefMos) {
            this.attrInstrRefMos.addAll(attrInstrRefMos);
        }

        public void addExtendedTransactionMos(List<ManagedObject> extendedTransactionMos) {
            this.extendedTransactionMos.addAll(extendedTransactionMos);
        }

        public List<ManagedObject> getAttrInstrRefMos() {
            return attrInstrRefMos;
        }

        public List<ManagedObject> getAttrInstrumentMos() {
            return attrInstrumentMos;
        }

        public List<ManagedObject> getAttrInstrumentTypogenMos() {
            return attrInstrumentTypogenMos;
        }

        public void addAttrInstrumentTypogenMos(List<ManagedObject> attrInstrumentTypogenMos) {
            this.attrInstrumentTypogenMos.addAll(attrInstrumentTypogenMos);
        }
    }

    /**
     * Accumulates converted ATTR objects in one MoSetBuilder plus two id sets:
     * transactionIdsToLoad for transactions that cash rows point at, and
     * linkedTransactionIdsToLoad for ids whose linking cash rows must be fetched; complete must
     * follow all conversions.
     */
    public static class ToDatabaseModel {

        private final MoSetBuilder moSetBuilder;
        private final Set<Integer> transactionIdsToLoad = new HashSet<Integer>();
        private final Set<Integer> linkedTransactionIdsToLoad = new HashSet<Integer>();

        public ToDatabaseModel(Locale locale) {
            this.moSetBuilder = MoSetBuilder.init(locale);
        }

        /**
         * Copies each mapped local field value into the matching field of a new object of the
         * mapper's ATTR type.
         */
        public void convertToAttrTransaction(ManagedObject selectedTransactionMo, TransactionFieldMapper transactionFieldMapper) {

            ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(transactionFieldMapper.getAttrObjectType());

            for (Field transactionField : transactionFieldMapper.getMappedFields()) {
                final Field attrTransactionField = transactionFieldMapper.getAttrTransactionField(transactionField);
                final Object transactionFieldValue = selectedTransactionMo.get(transactionField);
                managedObjectBuilder.set(attrTransactionField, transactionFieldValue);
            }

            ManagedObject convertedTransactionMo = managedObjectBuilder.getMo();
            moSetBuilder.add(convertedTransactionMo);

            // A cash row's LINKED_TRANSACTION text names another transaction, so that id is
            // queued; a non-cash row queues its own id so the cash rows linking to it can be
            // found.
            if (transactionFieldMapper.isCash()) {
                String linkedTransactionId = convertedTransactionMo.get(ATTRTransactionCashType.LINKED_TRANSACTION);
                Integer linkedId = convertLinkedTransactionId(linkedTransactionId);
                if (linkedId != null) {
                    transactionIdsToLoad.add(linkedId);
                }
            } else {
                linkedTransactionIdsToLoad.add(convertedTransactionMo.get(ATTRTransactionType.ID));
            }
        }

        /**
         * Trace: converting non-cash id 7 and a cash row linked to "9" leaves linked {7} and ids
         * {9}. After the merge, linked is {7, 9}, giving two cash queries, and since 9 is not
         * among the converted rows, an IN query for 9 runs too.
         */
        public MoSet complete(MoAccess moAccess) {

            List<MoQuery> queries = new ArrayList<MoQuery>();

            // Merging means cash rows that link to a referenced transaction are loaded as well.
            linkedTransactionIdsToLoad.addAll(transactionIdsToLoad);
            // One query per id, selecting portfolio, revaluation status and trade date of cash
            // rows whose LINKED_TRANSACTION text equals the id.
            for (Integer id : linkedTransactionIdsToLoad) {
                MoQuery query = moAccess.startQuery(ATTRTransactionCashType.INSTANCE, Constraints.equal(ATTRTransactionCashType.LINKED_TRANSACTION,
                        id.toString()))
                        .select(ATTRTransactionCashType.PORTFOLIO_ID)
                        .select(ATTRTransactionCashType.REVALUATION_STATUS_ID)
                        .select(ATTRTransactionCashType.TRADE_DATE);
                queries.add(query);
            }

            // Ids already present as converted rows are dropped so they are not fetched again;
            // this runs after the merge, so they still get their cash-link query.
            List<ManagedObject> transactionMos = moSetBuilder.getMoSet().getAll(ATTRTransactionType.INSTANCE);
            for (ManagedObject transactionMo : transactionMos) {
                Integer transactionId = transactionMo.get(ATTRTransactionType.ID);
                if (transactionIdsToLoad.contains(transactionId)) {
                    transactionIdsToLoad.remove(transactionId);
                }
            }

            // Skipped when nothing is left, so no IN constraint with an empty set is built.
            if (!transactionIdsToLoad.isEmpty()) {
                queries.add(moAccess.startQuery(ATTRTransactionType.INSTANCE,
                        Constraints.in(ATTRTransactionType.ID, transactionIdsToLoad))
                        .select(ATTRTransactionType.PORTFOLIO_ID)
                        .select(ATTRTransactionType.REVALUATION_STATUS_ID)
                        .select(ATTRTransactionType.DATE));
            }

            List<ManagedObject> mos = moAccess.runQueries(queries.toArray(new MoQuery[queries.size()]));

            // Adds the query results and the cached transaction-type objects matched by
            // MoFilter.ALL next to the converted rows.
            moSetBuilder.addAll(mos).addAll(moAccess.getFromCache(TTransactionTypeType.INSTANCE, MoFilter.ALL));

            return moSetBuilder.getMoSet();
        }
    }

    /**
     * Maps a transaction type id to the category id stored in CATEGORY_TYPE_ID.
     */
    public static interface TransactionCategoryProvider {

        Integer getTransactionCategory(Integer transactionTypeId);
    }
}
