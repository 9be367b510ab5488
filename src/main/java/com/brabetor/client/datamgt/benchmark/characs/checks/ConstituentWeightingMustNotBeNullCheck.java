/*
 * Check on benchmark definition graphic rows that reports an error when a row's constituent
 * weighting is unset. The error is attached to the key of the row's period rather than to the row
 * itself. The message names the constituent using its object type's display name and the
 * description handler's stringifier for the entity.
 */
package com.brabetor.client.datamgt.benchmark.characs.checks;

import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkDefinitionGraphicType;
import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkDefinitionPeriodType;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Date;

public class ConstituentWeightingMustNotBeNullCheck extends AbstractMoCheck {

	private final MoDescriptionHandler descriptionHandler;

	public ConstituentWeightingMustNotBeNullCheck(MoDescriptionHandler descriptionHandler) {
		super(BenchmarkDefinitionGraphicType.INSTANCE);
		this.descriptionHandler = descriptionHandler;
	}

	@Override
	public void process(ManagedObject benchDefinitionGraphicMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory,
	        MoReport report) {

		Double weight = benchDefinitionGraphicMo.get(BenchmarkDefinitionGraphicType.CONSTITUENT_WEIGHTING);
		// Only a missing value fails; a weighting of 0 passes this check.
		if (weight != null) {
			return;
		}

		// The period comes from the row's PERIOD_ID, and the entity from ENTITY_TYPE_ID mapped to
		// an object type plus ENTITY_ID.
		ManagedObject periodMo = moSet.findMo(KeyBuilder.createSingle(BenchmarkDefinitionPeriodType.INSTANCE,
		        benchDefinitionGraphicMo.get(BenchmarkDefinitionGraphicType.PERIOD_ID)));
		ObjectType objectType = TEntityTypeType.getObjectTypeFromEntityType(benchDefinitionGraphicMo.get(BenchmarkDefinitionGraphicType.ENTITY_TYPE_ID));
		ManagedObject entityMo = moSet.getMo(KeyBuilder.createSingle(objectType, benchDefinitionGraphicMo.get(BenchmarkDefinitionGraphicType.ENTITY_ID)));
		// Keyed on the period so the error appears with the period that holds the row; the field
		// is still CONSTITUENT_WEIGHTING.
		report.addMessage(periodMo.getKey(), BenchmarkDefinitionGraphicType.CONSTITUENT_WEIGHTING,
		        Message.error("msg.provide.constituent.weighting.value").set("ENTITY_TYPE", descriptionHandler.getName(objectType))
		                .set("ENTITY_NAME", descriptionHandler.getStringifier(objectType).toString(entityMo, moSet)));
	}
}
