/*
 * Defines the PORTFOLIO_MANAGER table, keyed by ID, with a unique code and required first and last
 * names. The static block, which must follow the field declarations it uses, sets CODE as the code
 * field and FIRST_NAME as the naming field shown through PortfolioManagerStringifier, and attaches
 * the default audit info.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.audit.AuditType;

public class PortfolioManagerType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfolioManager").setTableName("PORTFOLIO_MANAGER");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

	public static final StringField CODE = FieldFactory.init(builder, "code", "CODE").setAsUnique().asString(40);

	public static final StringField FIRST_NAME = FieldFactory.init(builder, "firstName", "FIRST_NAME")
			.setNullAllowed(false).asString(40);

	public static final StringField LAST_NAME = FieldFactory.init(builder, "lastName", "LAST_NAME")
			.setNullAllowed(false).asString(40);

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		TypeStringifiers.setCodeField(builder, CODE);
		// Although FIRST_NAME is the naming field, the text comes from the stringifier, so it
		// carries both names.
		TypeStringifiers.setNamingField(builder, FIRST_NAME, new PortfolioManagerStringifier());
		INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditType.DefaultAuditInfo());
	}

	public static class PortfolioManagerStringifier implements MoStringifier {

		@Override
		public String toString(ManagedObject portfolioManagerMo, ReadOnlyMoSet moSet) {
			// A null object gives an empty string.
			if (portfolioManagerMo == null) {
				return "";
			}
			// Both names are needed for "First Last"; if either is missing from the loaded object,
			// the text falls back to the id, for example "Id=7".
			if (portfolioManagerMo.get(FIRST_NAME) != null && portfolioManagerMo.get(LAST_NAME) != null) {
				return portfolioManagerMo.get(FIRST_NAME) + " " + portfolioManagerMo.get(LAST_NAME);
			}
			return "Id=" + portfolioManagerMo.get(ID);
		}

	}
}
