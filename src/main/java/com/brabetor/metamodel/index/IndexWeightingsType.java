/*
 * Defines the INDEX_WEIGHTINGS object type: one row per index, date and instrument. Each row holds
 * that instrument's original, effective and published weights along with price, cap, return and
 * risk figures. The static block sets the three-part primary key and a second index led by
 * instrument. It then attaches the audit mapping, a display stringifier for rows, and the
 * instrument link field used for instrument table columns. getExcludedFieldsForIndexFiltering
 * names the two published-figure fields.
 */
package com.brabetor.metamodel.index;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.tablemodel.data.instruments.ATTRInstrumentTableColumnsProvider;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class IndexWeightingsType {

    /**
     * The type is documentable and filed under the benchmark category.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("IndexWeightings")
    		.setTableName("INDEX_WEIGHTINGS").asDocumentable(DocCategory.BENCHMARK);

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * The first string is the field name and the second the column, and they often differ; for
     * example, "id" maps to INDEX_ID and "date" to IDXW_DATE.
     */
    public static final LinkField INDEX_ID = FieldFactory.init(builder, "id", "INDEX_ID").asLink(CompositeIndexType.INSTANCE);
    /**
     * Non-null because it is part of the primary key.
     */
    public static final DateField IDXW_DATE = FieldFactory.init(builder, "date", "IDXW_DATE").setNullAllowed(false).asDate();
    public static final LinkField INSTRUMENT_ID = FieldFactory.init(builder, "instrumentId", "INSTR_ID").asLink(InstrumentType.INSTANCE);
    public static final DoubleField IDXW_INSTR_ORIGINAL_WEIGHT = FieldFactory.init(builder, "idxwInstrOriginalWeight", "IDXW_INSTR_ORIGINAL_WEIGHT").asDouble(DoubleFormat.PERCENT);
    /**
     * Of the three weights, only this effective weight is non-null; the original and published
     * weights may be empty.
     */
    public static final DoubleField IDXW_INSTR_WEIGHT = FieldFactory.init(builder, "idxwInstrWeight", "IDXW_INSTR_WEIGHT").setNullAllowed(false).asDouble(DoubleFormat.PERCENT);
    /**
     * The published weight is stored in column IDXW_INSTR_REPORT_WEIGHT, not a column named after
     * the field.
     */
    public static final DoubleField IDXW_INSTR_PUBLISHED_WEIGHT = FieldFactory.init(builder, "idxwInstrPublishedWeight", "IDXW_INSTR_REPORT_WEIGHT").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField IDXW_CE = FieldFactory.init(builder, "idxwCE", "IDXW_CE").asDouble();
    public static final DoubleField IDXW_SPLIT_CE = FieldFactory.init(builder, "idxwSplitCE", "IDXW_SPLIT_CE").asDouble();
    public static final DoubleField IDXW_GROSS_CE = FieldFactory.init(builder, "idxwGrossCE", "IDXW_GROSS_CE").asDouble();
    public static final DateField IDXW_INST_QUOTE_DATE = FieldFactory.init(builder, "instQuoteDate", "IDXW_INST_QUOTE_DATE").asDate();
    public static final DoubleField IDXW_PRICE = FieldFactory.init(builder, "idxwPrice", "IDXW_PRICE").asDouble();
    public static final DoubleField IDXW_ACCRUED_INTEREST = FieldFactory.init(builder, "idxwAccruedInterest", "IDXW_ACCRUED_INTEREST").asDouble();
    public static final DoubleField IDXW_FX_RATE = FieldFactory.init(builder, "fxRate", "IDXW_FX_RATE").asDouble();
    public static final DoubleField IDXW_RETURN = FieldFactory.init(builder, "return", "IDXW_RETURN").asDouble(DoubleFormat.PERCENT);
    /**
     * The published base return is stored in column IDXW_BASE_RETURN.
     */
    public static final DoubleField IDXW_PUBLISHED_BASE_RETURN = FieldFactory.init(builder, "publishedBaseReturn", "IDXW_BASE_RETURN").asDouble(DoubleFormat.PERCENT);
    public static final DateField IDXW_RETURN_BEGIN_DATE  = FieldFactory.init(builder, "returnBeginDate", "IDXW_RETURN_BEGIN_DATE").asDate();
    public static final DoubleField IDXW_MARKET_CAP = FieldFactory.init(builder, "marketCap", "IDXW_MARKET_CAP").asDouble();
    public static final DoubleField IDXW_MARKET_CAP_INSTR_CUR = FieldFactory.init(builder, "marketCapInstrCur", "IDXW_MARKET_CAP_INSTR_CUR").asDouble();
    public static final DoubleField IDXW_FLOATING_CAP = FieldFactory.init(builder, "floatingCap", "IDXW_FLOATING_CAP").asDouble();
    public static final DoubleField IDXW_YIELD_VALUE = FieldFactory.init(builder, "yieldValue", "IDXW_YIELD_VALUE").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField IDXW_DURATION = FieldFactory.init(builder, "duration", "IDXW_DURATION").asDouble();
    public static final DoubleField IDXW_MODIF_DURATION = FieldFactory.init(builder, "modifDuration", "IDXW_MODIF_DURATION").asDouble();
    public static final DoubleField IDXW_MATURITY = FieldFactory.init(builder, "maturity", "IDXW_MATURITY").asDouble();
    public static final DoubleField IDXW_CONVEXITY = FieldFactory.init(builder, "convexity", "IDXW_CONVEXITY").asDouble();
    public static final DoubleField IDXW_DELTA = FieldFactory.init(builder, "delta", "IDXW_DELTA").asDouble();
    public static final DoubleField IDXW_CAPI_INCLUSION_FACTOR = FieldFactory.init(builder, "capiInclusionFactor", "IDXW_CAPI_INCLUSION_FACTOR").asDouble();
    public static final DoubleField IDXW_SHARE_NUM = FieldFactory.init(builder, "shareNum", "IDXW_SHARE_NUM").asDouble();
    public static final DoubleField IDXW_FIF = FieldFactory.init(builder, "fif", "IDXW_FIF").asDouble();
    /**
     * These two are declared as creation and modification dates rather than plain date fields.
     */
    public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE").asCreationDate();
    public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE").asModificationDate();
    /**
     * The column has no IDXW_ prefix, unlike most columns here, but the value is still formatted
     * as a percent.
     */
    public static final DoubleField IDXW_PAYDOWN_RETURN = FieldFactory.init(builder, "paydownReturn", "PAYDOWN_RETURN").asDouble(DoubleFormat.PERCENT);

    /**
     * Field for the fds_audit parameter.
     */
    public static final StringField FDS_AUDIT = FieldFactory.init(builder, "fdsAudit", "FDS_AUDIT").asString(10);

    static {
        // The primary key order is index, date, instrument. Keys must be added before
        // createIndexFromPk so the index covers all three.
        builder.addKey(INDEX_ID);
        builder.addKey(IDXW_DATE);
        builder.addKey(INSTRUMENT_ID);

        builder.createIndexFromPk();

        // A second index led by instrument, so it suits lookups by instrument, which the
        // primary-key index, led by index id, does not serve as directly. IDXW_CE is appended as a
        // fourth column.
        builder.createIndex("IDX_INDEX_WEIGHTINGS")
                .add(INSTRUMENT_ID)
                .add(INDEX_ID)
                .add(IDXW_DATE)
                .add(IDXW_CE);

        INSTANCE.registerAdditionalData(AuditInfo.ID, new IndexWeightingsAuditInfo());
        
		// The display label is "<index name> - <instrument name> - <formatted date>", built from
		// rows found in the given moSet.
		TypeStringifiers.registerStringifier(INSTANCE, new MoStringifier() {

			@Override
			public String toString(ManagedObject indexWeightingMo, ReadOnlyMoSet moSet) {

				// If either linked row, index or instrument, is not in the moSet, the result is an
				// empty string rather than a partial label.
				ManagedObject indexMo = MoLinkUtils.findTargetMo(indexWeightingMo, INDEX_ID, moSet);
				if (indexMo == null) {
					return "";
				}
				ManagedObject instrMo = MoLinkUtils.findTargetMo(indexWeightingMo, INSTRUMENT_ID, moSet);
				if (instrMo == null) {
					return "";
				}

				// For example, index "World" and instrument "ABC" give "World - ABC - " followed
				// by DateUtils' formatting of IDXW_DATE.
				return indexMo.get(CompositeIndexType.INDEX_NAME) + " - " + instrMo.get(InstrumentType.NAME) + " - "
						+ DateUtils.format(indexWeightingMo.get(IDXW_DATE));
			}
		});
        
        // Registers INSTRUMENT_ID under the instrument typology key, so the instrument table
        // columns provider knows which field leads to the instrument.
        INSTANCE.registerAdditionalData(ATTRInstrumentTableColumnsProvider.INSTRUMENT_TYPOGEN_ID_FIELD, INSTRUMENT_ID);
    }


	/**
	 * Returns a new fixed-size list on each call, containing the published weight and the
	 * published base return; adding to or removing from it fails.
	 */
	public static List<Field> getExcludedFieldsForIndexFiltering() {
		return Arrays.asList(IDXW_INSTR_PUBLISHED_WEIGHT, IDXW_PUBLISHED_BASE_RETURN);
	}
}
