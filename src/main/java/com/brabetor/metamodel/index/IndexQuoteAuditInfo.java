/*
 * Maps IndexQuote changes onto the ATTR_AUDIT_QUOTATION audit table. The quote key (index id,
 * date) is copied into the audit's INDEX_ID and IDXQ_DATE columns, and audit rows are joined back
 * to quotes on those same two columns. It also renders the quote key for display.
 */
package com.brabetor.metamodel.index;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.OldAuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.functions.audit.AbstractAuditInfo;
import com.brabetor.metamodel.functions.audit.AuditUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class IndexQuoteAuditInfo extends AbstractAuditInfo implements OldAuditInfo {

	public IndexQuoteAuditInfo() {
		super(1, AttrAuditQuotationType.FIELD_NAME,
			AttrAuditQuotationType.ID,
			AttrAuditQuotationType.MODIF_DATE,
			AttrAuditQuotationType.TECH_GUID,
			AttrAuditQuotationType.NEW_VALUE,
			AttrAuditQuotationType.OLD_VALUE,
      AttrAuditQuotationType.DI_SESSION_ID,
			AttrAuditQuotationType.INDEX_ID);
	}

	public List<Field> getKeyMapping() {
		// Lists the audit columns in quote-key order; getValue and getAuditedEntityConstraints use
		// the same pairing.
		return Arrays.asList((Field) AttrAuditQuotationType.INDEX_ID, (Field) AttrAuditQuotationType.IDXQ_DATE);
	}

	@Override
	public Object getValue(Key key, Field field) {
		if (AttrAuditQuotationType.INDEX_ID.equals(field)) {
			return key.getValue(IndexQuoteType.INDEX_ID);
		}
		if (AttrAuditQuotationType.IDXQ_DATE.equals(field)) {
			return key.getValue(IndexQuoteType.IDXQ_DATE);
		}

		return null;
	}

	@Override
	public String stringifyKey(Db db, Key key, ManagedObject modifiedMo) {
		MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.getDefault());
		// Produces text such as "<type name> [<index id>,<date>]", with each key part formatted by
		// AuditUtils and the type name taken for the JVM default locale.
		return descriptionHandler.getName(key.getObjectType()) + " [" + AuditUtils.format(IndexQuoteType.INDEX_ID, key) + ","
				+ AuditUtils.format(IndexQuoteType.IDXQ_DATE, key) + "]";
	}

	@Override
	public Constraint getAuditedEntityConstraints(ObjectType objectType, String streamType) {
		// Pairs each audit column with the quote column of the same meaning and ANDs them. For
		// example, a quote with index 12 on date D matches only audit rows with ATAQ_DATA_ID 12
		// and ATAQ_DATA_DATE D.
		List<Constraint> constraints = new ArrayList<Constraint>();
		constraints.add(Constraints.equal(AttrAuditQuotationType.INDEX_ID, IndexQuoteType.INDEX_ID));
		constraints.add(Constraints.equal(AttrAuditQuotationType.IDXQ_DATE, IndexQuoteType.IDXQ_DATE));
		return Constraints.and(constraints);
	}

	@Override
	public Field getOldEntityIdField() {
		return AttrAuditQuotationType.INDEX_ID;
	}

	@Override
	public Integer getOldEntityTypeId() {
		return 4;
	}
}
