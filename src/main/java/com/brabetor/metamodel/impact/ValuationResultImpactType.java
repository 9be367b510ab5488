/*
 * Describes the VALUATION_RESULT_IMPACT table, which holds one launch-from date per entity type,
 * entity id and result type. updateValuationResultImpact moves that date forward or deletes the
 * row once a valuation that reaches it has run.
 */
package com.brabetor.metamodel.impact;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Date;

public class ValuationResultImpactType {
	
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ValuationResultImpact").setTableName("VALUATION_RESULT_IMPACT");
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	/**
	 * The column is not nullable and defaults to -1, so this key column is filled even when no
	 * entity id is given.
	 */
	public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").setDefaultValue(-1).setNullAllowed(false).asInteger();
	public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID").asLink(TEntityTypeType.INSTANCE);
	public static final LinkField RESULT_TYPE_ID = FieldFactory.init(builder, "resultTypeId", "RESULT_TYPE_ID").setDefaultValue(null).asSoftLink(TResultCursorType.INSTANCE);
	public static final DateField LAUNCH_FROM_DATE = FieldFactory.init(builder, "launchFromDate", "LAUNCH_FROM_DATE").setNullAllowed(false).asDate();
	public static final LinkField IMPACT_ID = FieldFactory.init(builder, "impactId", "IMPACT_ID").asSoftLink(ImpactAnalysisDependencyType.INSTANCE);
	
	static{
		// These three fields form the key that updateValuationResultImpact matches on, and the
		// index is built from that key.
		builder.addKey((Field) ENTITY_TYPE_ID);
		builder.addKey((Field) ENTITY_ID);
		builder.addKey((Field) RESULT_TYPE_ID);
		builder.createIndexFromPk();
	}
	
	public static void updateValuationResultImpact(int entityTypeId, Integer entityId, int resultTypeId, Date beginDate, Date endDate, Date lastValuationDate, Db db){
		
		Constraint valuationResultImpactConstraint = Constraints.and(
				Constraints.equal(ENTITY_TYPE_ID, entityTypeId),
				Constraints.equal(ENTITY_ID, entityId),
				Constraints.equal(RESULT_TYPE_ID, resultTypeId)
			);
		
		
		ManagedObject valuationResultImpactMo = db.getQueryBuilder(INSTANCE, valuationResultImpactConstraint).
			select(LAUNCH_FROM_DATE).getQuery().executeAsMoList().getFirstOrNull();
		
		// Null when no row exists for the key.
		Date adjustmentRequiredDate = valuationResultImpactMo!= null ? (Date)valuationResultImpactMo.get(ValuationResultImpactType.LAUNCH_FROM_DATE) : null;
		
		// Leaves the row as it is when the valuated range starts after the stored date or ends
		// before it. With a stored day 10, a range from day 5 to day 20 goes on, while a begin of
		// day 12 returns here.
		if(DateUtils.isAfter(beginDate, adjustmentRequiredDate) ||
			(endDate != null && DateUtils.isBefore(endDate, adjustmentRequiredDate))){
			return;
		}
		// With a stored day 10 and a range from day 5 to day 20, a last valuation on day 25 moves
		// the launch date to day 20. A last valuation on day 15, or a null endDate, deletes the
		// row. Each branch commits on db straight after its change.
		if(endDate!= null && !DateUtils.isBeforeOrEquals(lastValuationDate, endDate)){
			// repercussions
			db.getUpdateBuilder(INSTANCE, valuationResultImpactConstraint).update(LAUNCH_FROM_DATE, endDate).getUpdater().update();
			db.commit();
		}
		else{
			// no repercussion -> deletion
			db.getDeleteBuilder(INSTANCE, valuationResultImpactConstraint).getDeleter().delete();
			db.commit();
		}
		
	}
}
