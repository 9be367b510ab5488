/*
 * Caches instrument external codes keyed by instrument id and code-type code, limited to a
 * caller-given list of handled code types. init first reads the matching code-type rows into a
 * nested CodeTypeManager, which maps type ids to codes and codes to their rows.
 * loadCacheFromResult then queries the current code rows for the instruments picked by a caller
 * constraint and fills the cache that getExternalCode reads. The cache is filled only by
 * loadCacheFromResult and grows across calls, so a lookup before any load returns null.
 */
package com.brabetor.functionaltools.instrument;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.KeyPair;
import com.brabetor.metamodel.instrument.InstrExternalCodeType;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InstrumentExternalCodeManager {
    private final Db db;
    private final CodeTypeManager codeTypeManager;
    /**
     * Insertion-ordered; a later row with the same instrument and code type replaces the earlier
     * code.
     */
    private final Map<KeyPair<Integer, String>, String> codesByInstrIdAndCodeType = new LinkedHashMap<>();

    /**
     * The order of handledCodeTypeList carries into the id-to-code map, so getHandledCodeTypesIds
     * and the handled-code list iterate in that order.
     */
    public static InstrumentExternalCodeManager init(Db db, List<String> handledCodeTypeList) {
        CodeTypeManager codeTypeManager = initCodeTypeManager(db, handledCodeTypeList);
        return new InstrumentExternalCodeManager(codeTypeManager, db);
    }

    private InstrumentExternalCodeManager(CodeTypeManager codeTypeManager, Db db) {
        this.codeTypeManager = codeTypeManager;
        this.db = db;
    }

    public ManagedObject getCodeTypeMo(String externalCodeType) {
        return codeTypeManager.getCodeTypeMo(externalCodeType);
    }

    public String getExternalCode(Integer instrumentId, String externalCodeType) {
        return codesByInstrIdAndCodeType.get(new KeyPair<>(instrumentId, externalCodeType));
    }

    public Set<Integer> getHandledCodeTypesIds() {
        return codeTypeManager.getHandledCodeTypesIds();
    }

    public void loadCacheFromResult(Field resultInstrumentIdField, Constraint resultConstraint) {
        // Joins code rows to the code-type table through EXTERNAL_CODE_TYPE_ID and keeps handled
        // types and rows with no end date. resultConstraint is ANDed in, so the caller decides
        // which instruments behind resultInstrumentIdField are loaded.
        MoList externalCodeMos = db.getQueryBuilder(InstrExternalCodeType.INSTANCE, Constraints.and(
                Constraints.equal(InstrExternalCodeType.INSTR_ID, resultInstrumentIdField),
                Constraints.equal(InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID, TExternalCodeTypeType.ID),
                Constraints.in(TExternalCodeTypeType.EXT_CODE, codeTypeManager.getHandledExternalCodeTypes()),
                Constraints.isNull(InstrExternalCodeType.END_DATE),
                resultConstraint
        )).selectAll().getQuery().executeAsMoList();
        for (ManagedObject externalCodeMo : externalCodeMos) {
            Integer instrumentId = externalCodeMo.get(InstrExternalCodeType.INSTR_ID);
            // The type id is turned back into its code through the map built at init, so the key
            // matches the code string getExternalCode is called with.
            String externalCodeType = codeTypeManager.getExternalCodeType(externalCodeMo);
            String externalCode = externalCodeMo.get(InstrExternalCodeType.EXTERNAL_CODE);
            codesByInstrIdAndCodeType.put(new KeyPair<>(instrumentId, externalCodeType), externalCode);
        }
    }


    /**
     * Holds two lookups built from the same rows: type id to code, in handled-list order, and code
     * to its full row.
     */
    private static class CodeTypeManager {
        private final Map<Integer, String> externalCodeTypeByIdType;
        private final Map<String, ManagedObject> codeTypeMoByCodeType;

        private CodeTypeManager(Map<Integer, String> externalCodeTypeByIdType, Map<String, ManagedObject> codeTypeMoByCodeType) {
            this.externalCodeTypeByIdType = externalCodeTypeByIdType;
            this.codeTypeMoByCodeType = codeTypeMoByCodeType;
        }

        public ManagedObject getCodeTypeMo(String externalCodeType) {
            return codeTypeMoByCodeType.get(externalCodeType);
        }

        public Collection<String> getHandledExternalCodeTypes() {
            // Used as the IN list for the code-type filter in loadCacheFromResult.
            return externalCodeTypeByIdType.values();
        }

        public String getExternalCodeType(ManagedObject externalCodeMo) {
            return externalCodeTypeByIdType.get(externalCodeMo.get(InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID));
        }

        public Set<Integer> getHandledCodeTypesIds() {
            return externalCodeTypeByIdType.keySet();
        }
    }

    private static CodeTypeManager initCodeTypeManager(Db db, List<String> handledCodeTypeList) {
        // Rows come back in database order, and reorderMo puts them in the order of
        // handledCodeTypeList.
        MoList externalCodeTypeMos = db.getQueryBuilder(TExternalCodeTypeType.INSTANCE, Constraints.in(TExternalCodeTypeType.EXT_CODE, handledCodeTypeList)).selectAll().getQuery().executeAsMoList();
        externalCodeTypeMos = reorderMo(externalCodeTypeMos, handledCodeTypeList);
        Map<Integer, String> externalCodeTypeByIdType = new LinkedHashMap<Integer, String>();
        Map<String, ManagedObject> codeTypeMoByCodeType = new HashMap<String, ManagedObject>();
        for (ManagedObject externalCode : externalCodeTypeMos) {
            // A requested code with no row leaves a null slot after reorderMo, and skipping it
            // keeps null keys out of both maps.
            if (externalCode == null) {
                continue;
            }
            externalCodeTypeByIdType.put(externalCode.get(TExternalCodeTypeType.ID), externalCode.get(TExternalCodeTypeType.EXT_CODE));
            codeTypeMoByCodeType.put(externalCode.get(TExternalCodeTypeType.EXT_CODE), externalCode);
        }
        return new CodeTypeManager(externalCodeTypeByIdType, codeTypeMoByCodeType);
    }

    private static MoList reorderMo(MoList externalCodeTypeMos, List<String> orderedNames) {
        // There is one slot per requested name, so a name with no matching row stays null. With a
        // duplicate name, indexOf returns the first position, so the later slot also stays null.
        // Example: names [A, B, C] with rows for C and A give [A, null, C].
        ManagedObject[] results = new ManagedObject[orderedNames.size()];
        for (ManagedObject externalCodeTypeMo : externalCodeTypeMos) {
            int index = orderedNames.indexOf(externalCodeTypeMo.get(TExternalCodeTypeType.EXT_CODE));
            results[index] = externalCodeTypeMo;
        }
        return new MoList(results);
    }
}
