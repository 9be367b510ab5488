/*
 * Declares the INDEX_QUOTE table, with one row per composite index and date holding values,
 * returns, durations, yield, spread, three free numeric columns, the creating user and record
 * timestamps. Its static block registers the creation-user field, the two-column key and its
 * index, an IndexQuoteAuditInfo tying the type to the ATTR_AUDIT_QUOTATION audit table, and a
 * stringifier that names a quote by its index name and date. The fields are declared before the
 * static block, so they are assigned before the audit info that reads them is built.
 */
package com.brabetor.metamodel.index;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.tech.TechUserType;

public class IndexQuoteType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("IndexQuote").setTableName("INDEX_QUOTE").asDocumentable(DocCategory.BENCHMARK);
	public final static ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField INDEX_ID = FieldFactory.init(builder, "indexId", "INDEX_ID").asLink(CompositeIndexType.INSTANCE);
	public static final DateField IDXQ_DATE = FieldFactory.init(builder, "idxqDate", "IDXQ_DATE").setNullAllowed(false).asDate();
	/**
	 * Rate, returns and yield use the percent format and the spread the basis-point format; the
	 * other doubles take the default asDouble format.
	 */
	public static final DoubleField IDXQ_RATE = FieldFactory.init(builder, "idxqRate", "IDXQ_RATE").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField IDXQ_VALUE = FieldFactory.init(builder, "idxqValue", "IDXQ_VALUE").asDouble();
	public static final DoubleField IDXQ_VALUE_UNHEDGED = FieldFactory.init(builder, "idxqValueUnhedged", "IDXQ_VALUE_UNHEDGED").asDouble();
	public static final DoubleField IDXQ_FWD_SMOOTHING_FACTOR = FieldFactory.init(builder, "idxqFwdSmoothingFactor", "IDXQ_FWD_SMOOTHING_FACTOR").asDouble();
	public static final DoubleField IDXQ_MARKET_CAP = FieldFactory.init(builder, "idxqMarketCap", "IDXQ_MARKET_CAP").asDouble();
	public static final DoubleField IDXQ_FLOATING_CAP = FieldFactory.init(builder, "idxqFloatingCap", "IDXQ_FLOATING_CAP").asDouble();
	public static final DoubleField IDXQ_BASE_RETURN = FieldFactory.init(builder, "idxqReturn", "IDXQ_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField IDXQ_LOCAL_RETURN = FieldFactory.init(builder, "idxqLocalReturn", "IDXQ_LOCAL_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField IDXQ_LOCAL_VALUE = FieldFactory.init(builder, "idxqLocalValue", "IDXQ_LOCAL_VALUE").asDouble();
	public static final DateField IDXQ_RETURN_BEGIN_DATE = FieldFactory.init(builder, "idxqBeginDate", "IDXQ_RETURN_BEGIN_DATE").asDate();
	public static final DoubleField IDXQ_DURATION = FieldFactory.init(builder, "idxqDuration", "IDXQ_DURATION").asDouble();
	public static final DoubleField IDXQ_MODIF_DURATION = FieldFactory.init(builder, "idxqModifDuration", "IDXQ_MODIF_DURATION").asDouble();
	public static final DoubleField IDXQ_YIELD = FieldFactory.init(builder, "idxqYield", "IDXQ_YIELD").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField IDXQ_FREE_VALUE_1 = FieldFactory.init(builder, "idxqFreeValue1", "IDXQ_FREE_VALUE_1").asDouble();
	public static final DoubleField IDXQ_FREE_VALUE_2 = FieldFactory.init(builder, "idxqFreeValue2", "IDXQ_FREE_VALUE_2").asDouble();
	public static final DoubleField IDXQ_FREE_VALUE_3 = FieldFactory.init(builder, "idxqFreeValue3", "IDXQ_FREE_VALUE_3").asDouble();
	public static final DoubleField IDXQ_SPREAD = FieldFactory.init(builder, "idxqSpread", "IDXQ_SPREAD").asDouble(DoubleFormat.BP);
	
	public static final LinkField TECH_GUID = FieldFactory.init(builder, "techGUID", "TECH_GUID").asLink(TechUserType.INSTANCE);
	public static final DateField REC_MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE").asModificationDate();
	public static final DateField REC_CREATION_DATE = FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE").asCreationDate();

	static {
		// Stores TECH_GUID under the creation-user key of this type's additional data, marking it
		// as the column that holds the creating user.
		INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, IndexQuoteType.TECH_GUID);
		// The key is index then date, the same order as IndexQuoteAuditInfo.getKeyMapping and the
		// audit table's second index.
		builder.addKey(INDEX_ID);
		builder.addKey(IDXQ_DATE);
		
		builder.createIndexFromPk();
		
		// The audit info's constructor reads AttrAuditQuotationType's fields, so building it here
		// also initialises that class if it has not yet run.
		INSTANCE.registerAdditionalData(AuditInfo.ID, new IndexQuoteAuditInfo());

    TypeStringifiers.registerStringifier(INSTANCE, new MoStringifier() {
      @Override
      public String toString(ManagedObject indexQuoteMo, ReadOnlyMoSet moSet) {

        // Follows the INDEX_ID link within moSet; if the index is not found there, the quote
        // renders as an empty string.
        ManagedObject indexMo = MoLinkUtils.findTargetMo(indexQuoteMo, INDEX_ID, moSet);
      
        if (indexMo == null) {
          return "";
        }
        // For example, a quote for an index named "Global Bonds" renders as "Global Bonds - "
        // followed by IDXQ_DATE as DateUtils.format writes it.
        return indexMo.get(CompositeIndexType.INDEX_NAME) + " - "+  DateUtils.format(indexQuoteMo.get(IDXQ_DATE));
      }
    });
		
	}
}
