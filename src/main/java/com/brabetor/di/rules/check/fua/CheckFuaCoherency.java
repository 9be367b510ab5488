/*
 * Validates one FUA management record against its mode and reports the first inconsistency as a
 * fatal error, with the message attached to the offending column. Outsourced records must carry no
 * classification and a universe type other than 1 or 2. Every other record must have universe type
 * 1 or 2 and no path, and with type 1 any classification must be of the share-classification
 * segment type.
 */
package com.brabetor.di.rules.check.fua;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.fua.FUAManagementType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.internaltypology.TFUAModeType;

public class CheckFuaCoherency implements CheckRule.SimpleMoChecker
{

	final private String universeTypeColumnName;
	final private String classificationCodeColumnName;
	final private String pathColumnName;

	public CheckFuaCoherency(Rule.RuleParameter[] parameters)
	{
		// These values only name the fields under which follow-up messages are filed; the record
		// values themselves are always read from fixed fields.
		classificationCodeColumnName = RulesRepository.getParamValue("classificationCodeField", parameters);
		pathColumnName = RulesRepository.getParamValue("pathField", parameters);
		universeTypeColumnName = RulesRepository.getParamValue("universeTypeField", parameters);

	}

	@Override
	public FunctionalError check(ManagedObject fuaManagementMo, RulesManager.RulesContext rulesContext)
	{
		final Db db = rulesContext.getDb();
		final FollowupHandler followupHandler = rulesContext.getFollowupHandler();

		Integer classificationId = fuaManagementMo.get(FUAManagementType.UD_SEGMENT_ID);
		Integer universeTypeId = fuaManagementMo.get(FUAManagementType.UNIVERSE_TYPE_ID);

		// Checks stop at the first failure, so each record gets at most one message.
		if (TFUAModeType.isOutsourcedFuaManagement(fuaManagementMo))
		{
			if (classificationId != null)
			{
				followupHandler.addMessage(classificationCodeColumnName, Message.error("msg.fua.di.outsourced.noClassificationAllowed"), null);
				return FunctionalError.FATAL;
			}
			else if(IntegerUtils.equals(universeTypeId, Integer.valueOf(2)) || IntegerUtils.equals(universeTypeId, Integer.valueOf(1)))
			{
				followupHandler.addMessage(universeTypeColumnName, Message.error("msg.fua.di.outsourced.invalidUniverseType"), null);
				return FunctionalError.FATAL;
			}
		}
		else
		{
			if (universeTypeId == null)
			{
				followupHandler.addMessage(universeTypeColumnName, Message.error("msg.fua.di.bone.missingUniverseType"), null);
				return FunctionalError.FATAL;
			}

			// For example, universe type 3 fails here with invalidUniverseType.
			if (!IntegerUtils.equals(universeTypeId, Integer.valueOf(2)) && !IntegerUtils.equals(universeTypeId, Integer.valueOf(1)))
			{
				followupHandler.addMessage(universeTypeColumnName, Message.error("msg.fua.di.bone.invalidUniverseType"), null);
				return FunctionalError.FATAL;
			}

			// Only type 1 checks the classification: with type 2 any classification is accepted,
			// and with type 1 a null classification passes because the helper returns false for
			// null.
			if (IntegerUtils.equals(universeTypeId, Integer.valueOf(1)) && isInvalidClassification(db, followupHandler, classificationId))
			{
				return FunctionalError.FATAL;
			}
			
			if (fuaManagementMo.get(FUAManagementType.PATH) != null)
			{
				followupHandler.addMessage(pathColumnName, Message.error("msg.fua.di.bone.noPathAllowed"), null);
				return FunctionalError.FATAL;
			}
		}

		return FunctionalError.NONE;
	}

	/**
	 * Returns true only when an id is given and no segment row matches both that id and the
	 * share-classification type; it adds the message itself, so the caller only returns FATAL.
	 */
	private boolean isInvalidClassification(final Db db, final FollowupHandler logger, Integer classificationId)
	{
		if (classificationId != null)
		{
			boolean isGoodTypeClassication =
				db.getQueryBuilder(
					UdSegmentType.INSTANCE,
					Constraints.and(
						Constraints.equal(UdSegmentType.ID, classificationId),
						Constraints.equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.SHARE_CLASSIFICATION_ID)))
					.select(UdSegmentType.ID)
					.getQuery()
					.executeAsMoList()
					.isNotEmpty();

			if (!isGoodTypeClassication)
			{
				logger.addMessage(classificationCodeColumnName, Message.error("msg.fua.di.bone.wrongClassificationType"), null);
				return true;
			}
		}

		return false;
	}

}
