/*
 * Describes the GIPS_REFERENCE_ASSOC table, which links a composite portfolio to a reference type
 * from a given month, with an optional benchmark. It also carries creation and modification dates
 * and users, all excluded from audit. The static block adds the key and a unique index. It also
 * registers linked audit info tied to the composite, and it names the two user links as the
 * creation and modification user fields. The nested stringifier turns an audited key into a label.
 * It reads the row back by id, then its benchmark and reference type, and gives the plain key text
 * when the row or benchmark is missing.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUserType;

import java.util.Date;

/**
 * Configuration of association between a composite and its reference.
 * The benchmark can be null here; in this case the Benchmark returns are not present.
 */
public class GipsReferenceAssocType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GipsReferenceAssoc")
            .setTableName("GIPS_REFERENCE_ASSOC");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    public static final LinkField COMPOSITE_ID = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID")
            .setNullAllowed(false).asLink(PortfolioType.INSTANCE);
    /**
     * Required and built with asMonthDate; the third column of the unique index.
     */
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false).asMonthDate();
    /**
     * Required link to the reference type, default 1.
     */
    public static final LinkField REFERENCE_ID = FieldFactory.init(builder, "referenceId", "REFERENCE_ID").setNullAllowed(false)
            .setDefaultValue(1).asLink(TConfigReferenceTypeType.INSTANCE);
    /**
     * May be null.
     */
    public static final LinkField BENCH_ID = FieldFactory.init(builder, "benchId", "BENCH_ID").setNullAllowed(true)
            .asLink(BenchmarkType.INSTANCE);

    //audit informations
    public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE")
            .setAuditable(false).asCreationDate();
    /**
     * Like the other three audit columns, it is marked setAuditable(false).
     */
    public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE")
            .setAuditable(false).asModificationDate();
    /**
     * Defaults to -1 and is registered in the static block as the creation user field.
     */
    public static final LinkField TECH_USER = FieldFactory.init(builder, "techUser", "TECH_GUID").setDefaultValue(-1)
            .setAuditable(false).asLink(TechUserType.INSTANCE);
    public static final LinkField TECH_USER_MODIF = FieldFactory.init(builder, "techUserModif", "TECH_USER_MODIF")
            .setDefaultValue(-1).setAuditable(false).asLink(TechUserType.INSTANCE);

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
        // A second row with the same composite, reference and begin date breaks this unique index.
        builder.createIndexUnique("IDX_GIPS_REFERENCE").add(COMPOSITE_ID).add(REFERENCE_ID).add(BEGIN_DATE);

        //audit
        INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditLinkedType.LinkedAuditInfo(COMPOSITE_ID,
                new GipsReferenceAssocAuditKeyStringifier()));
        // Tells the framework which links hold the creating user and the modifying user.
        INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, TECH_USER);
        INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, TECH_USER_MODIF);
    }

    /**
     * Builds the label shown in the composite's audit trail for one association row.
     */
    private static class GipsReferenceAssocAuditKeyStringifier implements AuditLinkedType.AuditKeyStringifier {
        @Override
        public String stringifyKey(Db db, Key key) {
            ManagedObject benchMo = null;
            // Loads every column of the row whose ID equals the key's ID.
            MoList assocMos = db.getQueryBuilder(GipsReferenceAssocType.INSTANCE, Constraints.equal(ID,
                    key.getValue(ID))).selectAll().getQuery().executeAsMoList();
            // If no row matches the id, the label falls back to the key's own text.
            if (assocMos.isEmpty()) {
                return String.valueOf(key);
            }
            // Only the first row is read; ID is the primary key, so at most one row matches.
            Integer benchId = assocMos.get(0).get(GipsReferenceAssocType.BENCH_ID);
            if (benchId != null) {
                // Only the benchmark name is selected, and the call expects a single result.
                benchMo = db.getQueryBuilder(BenchmarkType.INSTANCE, Constraints.equal(BenchmarkType.BENCH_ID, benchId))
                        .select(BenchmarkType.BENCH_NAME).getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
            }
            // Covers a row with no benchmark and a benchmark lookup that returned null; both give
            // the key text.
            if (benchMo == null) {
                return String.valueOf(key);
            } else {
                Date beginDate =  assocMos.get(0).get(GipsReferenceAssocType.BEGIN_DATE);
                // Loads the reference type row for the association's REFERENCE_ID.
                ManagedObject referenceMo = db.getQueryBuilder(TConfigReferenceTypeType.INSTANCE,
                        Constraints.equal(TConfigReferenceTypeType.ID, assocMos.get(0).get(GipsReferenceAssocType.REFERENCE_ID))).selectAll().getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
                // For example, reference EXT_NAME "Main" and benchmark name "Bench A" give "Main -
                // Bench A - " followed by the begin date formatted by DateUtils.
                return referenceMo.get(TConfigReferenceTypeType.EXT_NAME) + " - " + BenchmarkType.getBenchNameOrAggregated(benchMo) + " - " + DateUtils.format(beginDate);
            }
        }
    }
}
