/*
 * Fills in a missing HTML description on entity description rows. It wraps the plain-text
 * description in the HTML template and queues the result in a batch update. The batch matches rows
 * on entity type, entity id and language. The operation itself is left unchanged; the HTML reaches
 * the table only when close applies the batch. The batch is created lazily on the first update,
 * reused for later operations, then applied, closed and dropped in close.
 */
package com.brabetor.di.rules.modification;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.core.util.html.StringRichTextUtils;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.metamodel.misc.EntityDescriptionLgType;

/**
 * This rules allow to store the given description in html format, if this one wasn't already filled
 */
public class FormatHtmlDescriptionRuleFunctor implements ModificationMoOperationRule.ModificationRuleFunctor
{

	/**
	 * Null until the first update needs it and again after close, so a later run builds a fresh
	 * updater.
	 */
	private Batch batch;

	@Override
	public ModificationMoOperationRule.LoadOperationProvider processMoOperation(MoOperation moOperation, RulesManager.RulesContext rulesContext)
	{
		if (moOperation.getObjectType().equals(EntityDescriptionLgType.INSTANCE))
		{
			String htmlDescription = moOperation.get().get(EntityDescriptionLgType.HTML_DESCRIPTION);
			if (htmlDescription == null)
			{
				// Apply HTML template per default
				String plainTextDescription = moOperation.get().get(EntityDescriptionLgType.PLAIN_TEXT_DESCRIPTION);
				htmlDescription = StringRichTextUtils.applyHtmlTemplate(plainTextDescription);

				// The value is not set on the operation; it is queued for the batch, which writes
				// it when close runs.
				getBatch(rulesContext).update(moOperation.get(), htmlDescription);
			}
		}

		return ModificationMoOperationRule.LoadOperationProvider.NULL;
	}

	@Override
	public void close(FollowupHandler followupHandler, Db db)
	{
		if (batch == null)
		{
			return;
		}

		// Clearing the field afterwards means a second close call does nothing.
		batch.applyAndClose();

		batch = null;
	}

	private Batch getBatch(RulesManager.RulesContext rulesContext)
	{
		if (batch == null)
		{
			batch = new Batch(rulesContext.getDb());
		}

		return batch;
	}

	/**
	 * Holds one prepared batch update whose WHERE operands and new value are reusable holders.
	 * Each update call sets them and then queues one row change.
	 */
	private static class Batch
	{
		final BatchUpdater updater;

		private final UpdatableGenericAccessor<String> htmlDescriptionAccessor = new UpdatableGenericAccessor<>();
		private final ValueOperand entityTypeIdOperand = new ValueOperand(EntityDescriptionLgType.ENTITY_TYPE_ID);
		private final ValueOperand entityIdOperand = new ValueOperand(EntityDescriptionLgType.ENTITY_ID);
		private final ValueOperand languageOperand = new ValueOperand(EntityDescriptionLgType.LANGUAGE_ISO_CODE);

		private Batch(Db db)
		{
			updater = db.getUpdateBuilder(EntityDescriptionLgType.INSTANCE,
					Constraints.and(
							Constraints.equal(entityTypeIdOperand),
							Constraints.equal(entityIdOperand),
							Constraints.equal(languageOperand)))
					.updateWithAccessor(EntityDescriptionLgType.HTML_DESCRIPTION, htmlDescriptionAccessor)
					.getBatchUpdater();
		}

		private void applyAndClose()
		{
			try
			{
				// The updater is closed in the finally block even when applying the queued updates
				// throws.
				updater.applyAll();
			}
			finally
			{
				updater.close();
			}
		}

		private void update(ManagedObject entityDescriptionLgMo, String htmlDesc)
		{
			// All three key operands and the accessor must be set before updater.update(), because
			// that call captures the current holder values for this row.
			entityTypeIdOperand.setValue(entityDescriptionLgMo.get(EntityDescriptionLgType.ENTITY_TYPE_ID));
			entityIdOperand.setValue(entityDescriptionLgMo.get(EntityDescriptionLgType.ENTITY_ID));
			languageOperand.setValue(entityDescriptionLgMo.get(EntityDescriptionLgType.LANGUAGE_ISO_CODE));
			htmlDescriptionAccessor.setValue(htmlDesc);
			updater.update();
		}
	}
}
