package com.brabetor.di.rules.modification;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.metamodel.fee.FeeScaleType;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.fee.FeeVersionType;
import com.brabetor.metamodel.typology.internaltypology.TFeeTypeType;

import java.util.Date;

/**
 *
 * This rule allow to manage creation and updates in the {@link FeeScaleType}.<br>
 * <b>Fee definition handling</b><br>
 *
 * The fee scale to import is defined from the dis line by : <br>
 *
 * - A fee code<br>
 * - A fee date<br>
 * - A min value
 *
 * If the fee version has no fee scale yet, a new one is created.<br>
 *
 * In the case of a "Terme" fee type, every modification is stored in the first existing fee scale of the fee version.<br>
 *
 * In the case of a different fee type (Dégressive), there is a band rate (start value) which defines the calculation bands.
 * If this rate is the same than an existing, then the existing one will be updated, else a new will be created.
 *
 */
public class FeeModificationRuleFunctor implements ModificationMoOperationRule.ModificationRuleFunctor
{

	@Override
	public ModificationMoOperationRule.LoadOperationProvider processMoOperation(MoOperation moOperation, RulesManager.RulesContext rulesContext)
	{
		FormatedDataValueProvider currentDISLine = rulesContext.getCurrentDISLine();
		Db db = rulesContext.getDb();
		if (moOperation.getObjectType().equals(FeeScaleType.INSTANCE))
		{
			Dictionary.Stream stream = currentDISLine.getStream();
			String codeValue = (String) currentDISLine.getValue(stream.getField("CODE").getFormattedDataField());
			Date dateValue = (Date) currentDISLine.getValue(stream.getField("FEE_DATE").getFormattedDataField());
			Double bandMin = (Double) currentDISLine.getValue(stream.getField("BAND_MIN").getFormattedDataField());

			// Fee and fee version must each resolve to exactly one row; otherwise the unique query
			// fails through the default message functor.
			ManagedObject feeMo = db.getQueryBuilder(FeeType.INSTANCE, Constraints.equal(FeeType.CODE, codeValue)).select(FeeType.ID)
					.select(FeeType.TYPE_ID).getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
			ManagedObject feeVersionMo = db.getQueryBuilder(FeeVersionType.INSTANCE,
					Constraints.and(Constraints.equal(FeeVersionType.FEE_DATE, dateValue),
							Constraints.equal(FeeVersionType.FEE_ID, feeMo.get(FeeType.ID))))
					.select(FeeVersionType.ID)
					.getQuery()
					.executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
			Integer versionId = feeVersionMo.get(FeeVersionType.ID);
			MoList feeScaleMos = db.getQueryBuilder(FeeScaleType.INSTANCE, getConstraint(versionId))
					.select(FeeScaleType.ID)
					.select(FeeScaleType.BAND_MIN).getQuery().executeAsMoList();
			// Any operation on a fee scale is pinned to the resolved version, either on an
			// existing scale id or on a freshly allocated one.
			if (feeScaleMos.isEmpty())
			{
				Integer id = db.getNextId(FeeScaleType.INSTANCE, 1);
				moOperation.set(FeeScaleType.ID, id);
				moOperation.set(FeeScaleType.FEE_VERSION_ID, versionId);
			}
			else
			{
				// For the "Terme" fee type there is a single scale per version, so the first
				// stored scale is always reused whatever the band min.
				if (TFeeTypeType.MO_TER.getId().equals(feeMo.get(FeeType.TYPE_ID)))
				{
					moOperation.set(FeeScaleType.ID, feeScaleMos.get(0).get(FeeScaleType.ID));
					moOperation.set(FeeScaleType.FEE_VERSION_ID, versionId);
				}
				else
				{
					// For other fee types the band min identifies the scale; the first scale with
					// an equal band min is updated.
					for (ManagedObject feeScaleMo : feeScaleMos)
					{
						if (DoubleUtils.equals(feeScaleMo.get(FeeScaleType.BAND_MIN), bandMin))
						{
							moOperation.set(FeeScaleType.ID, feeScaleMo.get(FeeScaleType.ID));
							moOperation.set(FeeScaleType.FEE_VERSION_ID, versionId);
							return ModificationMoOperationRule.LoadOperationProvider.NULL;
						}
					}
					// No scale has this band min, so a new band is created.
					Integer id = db.getNextId(FeeScaleType.INSTANCE, 1);
					moOperation.set(FeeScaleType.ID, id);
					moOperation.set(FeeScaleType.FEE_VERSION_ID, versionId);
				}
			}

		}

		return ModificationMoOperationRule.LoadOperationProvider.NULL;
	}

	@Override
	public void close(FollowupHandler followupHandler, Db db)
	{
		// Nothing has to be done
	}

	private Constraint getConstraint(Integer versionId)
	{
		return Constraints.equal(FeeScaleType.FEE_VERSION_ID, versionId);
	}

}
