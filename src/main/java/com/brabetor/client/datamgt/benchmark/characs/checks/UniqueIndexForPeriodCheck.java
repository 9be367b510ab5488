/*
 * Reports constituents listed more than once in one period. It collects the ENTITY_ID of each
 * graphic row whose PERIOD_ID matches the period and reports each repeat on the period's ENTITY_ID
 * field, naming the entity by type and display string. Only ENTITY_ID is compared, so two rows
 * with the same id but different ENTITY_TYPE_IDs also count as a repeat.
 */
package com.brabetor.client.datamgt.benchmark.characs.checks;

import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkDefinitionGraphicType;
import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkDefinitionPeriodType;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class UniqueIndexForPeriodCheck extends AbstractMoCheck {

	private final MoDescriptionHandler descriptionHandler;

	public UniqueIndexForPeriodCheck(MoDescriptionHandler descriptionHandler) {
		super(BenchmarkDefinitionPeriodType.INSTANCE);
		this.descriptionHandler = descriptionHandler;
	}

	@Override
	public void process(ManagedObject benchDefPeriodMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory,
	        MoReport report) {

		Integer benchDefPeriodId = benchDefPeriodMo.get(BenchmarkDefinitionPeriodType.ID);
		MoList benchDefGraphicMos = moSet.find(BenchmarkDefinitionGraphicType.INSTANCE, BenchmarkDefinitionGraphicType.PERIOD_ID, benchDefPeriodId);
		Set<Integer> indexes = new HashSet<Integer>();
		for (ManagedObject benchmarkDefinitionMo : benchDefGraphicMos) {
			// Set.add returns false on a repeat, so the first occurrence is never reported. An id
			// present three times gives two messages.
			if (!indexes.add(benchmarkDefinitionMo.get(BenchmarkDefinitionGraphicType.ENTITY_ID))) {
				// The object type is taken from the repeating row itself and used to look up the
				// entity for the message.
				ObjectType objectType = TEntityTypeType.getObjectTypeFromEntityType(benchmarkDefinitionMo
				        .get(BenchmarkDefinitionGraphicType.ENTITY_TYPE_ID));
				ManagedObject entityMo = moSet.getMo(KeyBuilder.createSingle(objectType, benchmarkDefinitionMo.get(BenchmarkDefinitionGraphicType.ENTITY_ID)));
				report.addMessage(benchDefPeriodMo.getKey(), BenchmarkDefinitionGraphicType.ENTITY_ID,
				        Message.error("msg.tooManyConstituent").set("ENTITY_TYPE", descriptionHandler.getName(objectType))
				                .set("ENTITY_NAME", descriptionHandler.getStringifier(objectType).toString(entityMo, moSet)));
			}
		}
	}
}
