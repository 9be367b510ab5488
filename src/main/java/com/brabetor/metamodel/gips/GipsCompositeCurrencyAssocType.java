/*
 * Declares table GIPS_COMPO_CCY_ASSOC, where each row pairs one GIPS composite with one currency
 * under its own integer ID. A unique index keeps any composite-currency pair from appearing twice.
 * Currency links are displayed through CurrencyStringifier. Audit data is tied to COMPOSITE_ID,
 * and its key stringifier queries the database to turn an association key into the currency's
 * external code.
 */
package com.brabetor.metamodel.gips;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.sql.constraints.Constraints.equal;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.select.Query.MessageFunctor;
import com.brabetor.metamodel.audit.AuditLinkedType.AuditKeyStringifier;
import com.brabetor.metamodel.audit.AuditLinkedType.LinkedAuditInfo;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.utils.CurrencyStringifier;

public class GipsCompositeCurrencyAssocType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GipsCompositeCurrencyAssoc").setTableName("GIPS_COMPO_CCY_ASSOC");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = init(builder, "id", "ID").setNullAllowed(false).asInteger();
    public static final LinkField COMPOSITE_ID = init(builder, "compositeId", "COMPOSITE_ID").setNullAllowed(false).asLink(GipsCompositeType.INSTANCE);
    public static final LinkField CURRENCY_ID = init(builder, "currencyId", "CURRENCY_ID").setNullAllowed(false).asLink(TCurrencyType.INSTANCE);

    static {
	builder.addKey(ID);
	builder.createIndexFromPk();
	// The index is unique over the pair, so adding the same currency to a composite a second time
	// breaks the index's uniqueness.
	builder.createIndexUnique("IDX_GIPS_COMPO_CCY_ASSOC").add(COMPOSITE_ID).add(CURRENCY_ID);

	builder.createIndexFromPk();

	FieldStringifiers.registerStringifier(CURRENCY_ID, new CurrencyStringifier());

	// Registers audit data linked through COMPOSITE_ID, along with a custom stringifier for the
	// association's key.
	INSTANCE.registerAdditionalData(AuditInfo.ID, new LinkedAuditInfo(COMPOSITE_ID, new AuditKeyStringifier() {
	    @Override
	    public String stringifyKey(Db db, Key key) {
		// Re-reads the association by ID to get its currency; falls back to the raw key text if the
		// row no longer exists.
		MoList assocMos = db.getQueryBuilder(INSTANCE, equal(ID, key.getValue(ID))).select(CURRENCY_ID).getQuery().executeAsMoList();
		if (assocMos.isEmpty()) {
		    return String.valueOf(key);
		}
		// Takes the first row; ID is the key, so the query filtered on it matches at most one row.
		Integer currencyId = assocMos.get(0).get(CURRENCY_ID);

		// A second query loads the full currency by its ID; executeAsUniqueMo with
		// MessageFunctor.DEFAULT expects at most one match.
		ManagedObject currencyMo = db.getQueryBuilder(TCurrencyType.INSTANCE, equal(TCurrencyType.ID, currencyId)).selectAll().getQuery().executeAsUniqueMo(MessageFunctor.DEFAULT);

		// A currency ID that no longer resolves also falls back to the key text.
		if (currencyMo == null) {
		    return String.valueOf(key);
		} else {
		    // Returns EXT_CODE; for example, association 12 pointing to a currency whose external
		    // code is "EUR" is shown as "EUR".
		    return currencyMo.get(TCurrencyType.EXT_CODE);
		}
	    }
	}));

    }

}
