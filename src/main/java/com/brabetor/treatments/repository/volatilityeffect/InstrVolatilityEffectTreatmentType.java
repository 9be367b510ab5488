/*
 * Defines the instrument volatility effect treatment: a treatment type holding a begin and an end
 * date, a factory that fills those dates under signature 377, and a functor that ties the type to
 * the volatility effect launch right and treatment definition. Static fields initialise in textual
 * order, so the builder, INSTANCE and the date fields all exist before the static block at the end
 * passes them to TreatmentsUtils with the signature's parameter mapping.
 */
package com.brabetor.treatments.repository.volatilityeffect;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class InstrVolatilityEffectTreatmentType {

	/**
	 * Read by INSTANCE and by every field declaration below, so it must stay the first static
	 * field; moved lower, it would still be null when they run.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("InstrVolatilityEffectTreatment");
	
	public static final TreatmentType INSTANCE = builder.getTreatmentType(); 
	
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
	public static final DateField END_DATE = FieldFactory.init(builder,	"endDate", "END_DATE").asDate();
	
	/**
	 * The signature id 377 set here must match the id registered in the static block, where
	 * BEGIN_DATE and END_DATE are mapped to their treatment parameters.
	 */
	public static ManagedObject createTreatmentMo(Date beginDate, Date endDate) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 377)
				.set(BEGIN_DATE, beginDate)
				.set(END_DATE, endDate)
				.getMo();
	}
	
	/**
	 * Passes no link field to the parent constructor; it overrides both entity lookups instead, so
	 * neither depends on a field of the treatment object.
	 */
	private static class InstrVolatilityEffectTreatmentFunctor extends DefaultTreatmentFunctor {
		private InstrVolatilityEffectTreatmentFunctor() {
			super(TechUnitRightType.LAUNCH_VOLATILITY_EFFECT,
					TreatmentDefinitionInstances.MO_INSTR_VOLATILITY_EFFECT);
		}

		@Override
		public Integer getEntityType(ManagedObject treatmentMo) {
			// Returns 3 for any treatment object, whatever dates it holds.
			return 3;
		}

		@Override
		public Integer getEntityId(ManagedObject treatmentMo, Db db) {
			// Ignores both the treatment object and the database and always answers the
			// all-instruments id.
			return InstrumentType.ALL_INSTRUMENTS_ID;
		}
	}
	
	static {
		{
			//define functor
			TreatmentsUtils.registerFunctor(INSTANCE, new InstrVolatilityEffectTreatmentFunctor());

			// Runs after registerFunctor above; the category value 1 is shared with both purge
			// types in this package.
			TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_INSTR_VOLATILITY_EFFECT, 1);

			TreatmentsUtils.registerNewSignature(377, INSTANCE)
					.registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
					.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
		}
	}
}
