/*
 * Defines the metamodel type for table GIPS_FIRM_ASSOC, which ties a firm to a portfolio over an
 * optional begin/end date range. The static field initializers run in textual order and register
 * each column on the shared builder. The static block then runs and adds the key and the indexes.
 * It also attaches three pieces of additional data: audit info that labels a row by portfolio name
 * and dates, workflow entity dependency info keyed on ID, and workflow association dependency info
 * that maps the two linked tables to their link columns.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.Field;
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
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.workflow.dependency.WFAssocDependencyInfo;
import com.brabetor.metamodel.workflow.dependency.WFEntityDependencyInfo;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class GipsFirmAssocType {
	/**
	 * Must be declared before the fields, because every field initializer registers itself on this
	 * builder during class initialization.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
			"GipsFirmAssoc")
					.setTableName("GIPS_FIRM_ASSOC");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID")
			.setNullAllowed(false).asInteger();
	public static final LinkField FIRM_ID = FieldFactory.init(builder, "firm", "FIRM_ID")
			.asLink(GipsFirmType.INSTANCE);
	public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolio",
			"PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate",
			"BEGIN_DATE").setNullAllowed(true).asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE")
			.setNullAllowed(true).asDate();

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		// The unique index spans all four columns, so one firm/portfolio pair can recur only with
		// differing date bounds.
		builder.createIndexUnique("GIPS_FIRM_ASSOC_IDX").add(FIRM_ID)
				.add(PORTFOLIO_ID).add(BEGIN_DATE).add(END_DATE);

		// Audit entries are linked through FIRM_ID and PORTFOLIO_ID, and the stringifier below
		// supplies a readable label for a deleted or changed key.
		INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditLinkedType.LinkedAuditInfo(
				FIRM_ID, PORTFOLIO_ID, new AuditLinkedType.AuditKeyStringifier() {
			@Override
			public String stringifyKey(Db db, Key key) {

				// Reloads the association by its ID; a row that no longer exists falls back to the
				// raw key text.
				MoList assocMos = db.getQueryBuilder(INSTANCE, Constraints.equal(ID,
						key.getValue(ID))).selectAll().getQuery()
						.executeAsMoList();
				if (assocMos.isEmpty()) {
					return String.valueOf(key);
				}

				// The query filters on the primary key, so the first row is the only one expected.
				Integer portfId = assocMos.get(0).get(PORTFOLIO_ID);
				ManagedObject portfMo = db
						.getQueryBuilder(PortfolioType.INSTANCE,
								Constraints.equal(PortfolioType.ID, portfId))
						.select(PortfolioType.NAME)
						.getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
				// If the linked portfolio cannot be loaded, the label falls back to the raw key
				// text, as for a missing association.
				if (portfMo == null) {
					return String.valueOf(key);
				} else {
					Date beginDate = assocMos.get(0).get(BEGIN_DATE);
					Date endDate = assocMos.get(0).get(END_DATE);
					// Each present date adds a " - date" suffix: with both dates set the label is
					// "name - begin - end"; with neither it is just the name; with only one date
					// the output does not show which bound it is.
					StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append(portfMo.get(PortfolioType.NAME));
					if (beginDate != null) {
						stringBuilder.append(" - ")
								.append(DateUtils.format(beginDate));
					}
					if (endDate != null) {
						stringBuilder.append(" - ")
								.append(DateUtils.format(endDate));
					}
					return stringBuilder.toString();
				}
			}
		}));

		// Workflow dependency checks see this table as an entity identified by its ID column.
		INSTANCE.registerAdditionalData(WFEntityDependencyInfo.ID, new
				WFEntityDependencyInfo() {
					@Override
					public String getTableName() {
						return builder.getObjectType().getTableName();
					}

					@Override
					public Field<Integer> getEntityId1Field() {
						return GipsFirmAssocType.ID;
					}
				});

		INSTANCE.registerAdditionalData(WFAssocDependencyInfo.ID, new
				WFAssocDependencyInfo() {
			@Override
			public String getFromTableName() {
				return builder.getObjectType().getTableName();
			}

			@Override
			public Map<String, List<Field<Integer>>> getTargetLinksByTableName() {
				// TreeMap keeps the linked table names in sorted order whenever the map is
				// iterated.
				SortedMap<String, List<Field<Integer>>> map = new TreeMap<>();
				map.put(GipsFirmType.INSTANCE.getTableName(), Collections.<Field<Integer>>singletonList
						(FIRM_ID));
				map.put(PortfolioType.INSTANCE.getTableName(), Collections
						.<Field<Integer>>singletonList(PORTFOLIO_ID));
				return map;
			}

			// The dependency info takes the association's validity window from the same nullable
			// date columns used in the unique index.
			@Override
			public DateField getBeginDateField() {
				return BEGIN_DATE;
			}

			@Override
			public DateField getEndDateField() {
				return END_DATE;
			}
		});
	}
}
