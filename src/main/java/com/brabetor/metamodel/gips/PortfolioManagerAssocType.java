/*
 * Defines the PORTFOLIO_MANAGER_ASSOC table, which links a portfolio manager row to a portfolio
 * row over an optional begin and end date. Each static field registers its column with the shared
 * builder in declaration order, and the static block below uses those fields, so it has to stay
 * after them. Audit entries for this table are tied to both linked rows, and their key text is
 * built by reloading the association and its portfolio. getAssociationConstraint gives callers a
 * filter for the associations in force on a given date.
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
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;

public class PortfolioManagerAssocType {

	/**
	 * Declared first because every field initializer and the static block register against this
	 * builder.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfolioManagerAssoc")
			.setTableName("PORTFOLIO_MANAGER_ASSOC");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

	public static final LinkField PORTFOLIO_MANAGER_ID = FieldFactory.init(builder, "portfolioManager", "PORTFOLIO_MANAGER_ID")
			.asLink(PortfolioManagerType.INSTANCE);

	public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolio", "PORTFOLIO_ID")
			.asLink(PortfolioType.INSTANCE);

	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE")
			.setNullAllowed(true).asDate();

	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(true)
			.asDate();

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		// The unique index spans both links and both dates, so the same manager and portfolio may
		// be paired several times as long as the date range differs.
		builder.createIndexUnique("PORTFOLIO_MANAGER_ASSOC_IDX").add(PORTFOLIO_MANAGER_ID).add(PORTFOLIO_ID)
				.add(BEGIN_DATE).add(END_DATE);
		// Audit records are linked through both the manager and the portfolio column; the
		// stringifier below supplies the text shown for an audited key.
		INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditLinkedType.LinkedAuditInfo(PORTFOLIO_MANAGER_ID, PORTFOLIO_ID,
				new AuditLinkedType.AuditKeyStringifier() {
					@Override
					public String stringifyKey(Db db, Key key) {
						// The audited key holds only ID, so the row is reloaded to reach the
						// portfolio and the dates; a row that no longer exists falls back to the raw key.
						MoList assocMos = db
								.getQueryBuilder(INSTANCE, Constraints.equal(ID, key.getValue(ID))).selectAll()
								.getQuery().executeAsMoList();
						// When no row matches the id, the key's own string form is returned.
						if (assocMos.isEmpty()) {
							return String.valueOf(key);
						}
						Integer portfId = assocMos.get(0).get(PORTFOLIO_ID);
						ManagedObject portfMo = db.getQueryBuilder(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, portfId)).
								select(PortfolioType.NAME).getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
						// An empty portfolio lookup also falls back to the raw key.
						if (portfMo == null) {
							return String.valueOf(key);
						}
						Date beginDate = assocMos.get(0).get(BEGIN_DATE);
						Date endDate = assocMos.get(0).get(END_DATE);
						StringBuilder stringBuilder = new StringBuilder();
						stringBuilder.append(portfMo.get(PortfolioType.NAME));
						// Each present date adds " - " and its formatted value, so a portfolio
						// named Growth gives "Growth - begin - end" with both dates and just
						// "Growth" with neither.
						if (beginDate != null) {
							stringBuilder.append(" - ").append(DateUtils.format(beginDate));
						}
                        if (endDate != null) {
                          stringBuilder.append(" - ").append(DateUtils.format(endDate));
                        }
						return stringBuilder.toString();
					}
				}));
	}

	/**
	 * Builds a filter for associations active on the given date: a null begin or end leaves that
	 * side open, otherwise begin must be lesser and end greater than the date, so a row with both
	 * dates null matches every date.
	 */
	public static Constraint getAssociationConstraint(Date date) {
		return Constraints.and(
				Constraints.or(Constraints.isNull(BEGIN_DATE), Constraints.lesserThan(BEGIN_DATE, date)),
				Constraints.or(Constraints.isNull(END_DATE), Constraints.greaterThan(END_DATE, date)));
	}

}
