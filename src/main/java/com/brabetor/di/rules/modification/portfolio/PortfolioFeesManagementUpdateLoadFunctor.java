/*
 * Load functor that keeps a portfolio's global and GIPS fees settings consistent when an import
 * touches any of the six fees-related fields. For each object, run merges incoming values with the
 * stored row, and a FeesSettings instance normalises them through a fixed sequence of rules. It
 * then pushes the results into shared accessors and queues one row update in a lazily built batch
 * updater. The commit functor applies the batch, then closes and clears the updater, so the next
 * object builds a fresh one. The database handle and the decision whether to check are taken from
 * the first call and reused for all later calls.
 */
package com.brabetor.di.rules.modification.portfolio;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.load.LoadFunctor;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Set;

public class PortfolioFeesManagementUpdateLoadFunctor implements LoadFunctor.LoadFunctorWithUpdatedFields {

	private Db db;

	/**
	 * Null until the first run. After that it holds whether the first updatedFields set contained
	 * a fees field, and it is not recomputed for later objects.
	 */
	private Boolean hasToCheck;

	/**
	 * Built on first use and reset to null by the commit functor, so it collects updates for every
	 * object processed between two commits.
	 */
	private BatchUpdater batchUpdater;

	/**
	 * These accessors and the id operand are bound into the batch updater once;
	 * FeesSettings.update rewrites their values for each portfolio before batchUpdater.update
	 * queues the row.
	 */
	private final UpdatableGenericAccessor<Integer> globalFeesManagementAccessor = new UpdatableGenericAccessor<>();
	private final UpdatableGenericAccessor<Integer> globalFeesMethodAccessor = new UpdatableGenericAccessor<>();
	private final UpdatableGenericAccessor<Integer> returnsTypeAccesor = new UpdatableGenericAccessor<>();
	private final UpdatableGenericAccessor<Boolean> gipsOverrideFeesSettingsAccessor = new UpdatableGenericAccessor<>();
	private final UpdatableGenericAccessor<Integer> gipsFeesManagementAccessor = new UpdatableGenericAccessor<>();
	private final UpdatableGenericAccessor<Integer> gipsFeesMethodAccesor = new UpdatableGenericAccessor<>();

	private final ValueOperand portfolioIdOperand = new ValueOperand(PortfolioType.ID);

	@Override
	public void run(ManagedObject newMo, Set<Field> updatedFields, RulesManager.RulesContext rulesContext) {
		if (db == null) {
			db = rulesContext.getDb();
		}
		if (hasToCheck == null) {
			analyseUpdatedFields(updatedFields);
		}
		// hasToCheck is non-null here because analyseUpdatedFields assigns it before its loop.
		if (hasToCheck) {
			final Integer id = newMo.get(PortfolioType.ID);
			final ManagedObject portfolioInDb = getPortfolioMo(id);

			final FeesSettings feesSettings = new FeesSettings(newMo, portfolioInDb, updatedFields, rulesContext.getFollowupHandler());

			// Order matters. Override is defaulted to false, and the global method is corrected
			// before the global values are copied to GIPS. The returns-type rule then overrides
			// the copy, and the GIPS method check runs last on the final values. Example: global
			// management 0 and method 3, override null, returns type 1: the global method becomes
			// 1 with a warning. GIPS gets 0 and 1 by copy, then GIPS management becomes 1 and
			// override becomes true, so the last check changes nothing.
			feesSettings.updateGipsOverrideFeesSettingsIfNecessary();
			feesSettings.updateGlobalMethodForAmountManagementIfNecessary();
			feesSettings.copyFeesSettingsForGipsIfNecessary();
			feesSettings.updateGipsFeesSettingsAccordingToReturnsType();
			feesSettings.updateGipsMethodForAmountManagementIfNecessary();

			if (batchUpdater == null) {
				batchUpdater = db.getUpdateBuilder(PortfolioType.INSTANCE, Constraints.equal(portfolioIdOperand))
					.updateWithAccessor(PortfolioType.GLOBAL_FEES_MANAGEMENT, globalFeesManagementAccessor)
					.updateWithAccessor(PortfolioType.GLOBAL_FEES_METHOD, globalFeesMethodAccessor)
					.updateWithAccessor(PortfolioType.RETURNS_TYPE, returnsTypeAccesor)
					.updateWithAccessor(PortfolioType.GIPS_OVERRIDE_FEES_SETTINGS, gipsOverrideFeesSettingsAccessor)
					.updateWithAccessor(PortfolioType.GIPS_FEES_MANAGEMENT, gipsFeesManagementAccessor)
					.updateWithAccessor(PortfolioType.GIPS_FEES_METHOD, gipsFeesMethodAccesor)
					.getBatchUpdater();

			}
			// The computed values go into the accessors that the updater was built with, and only
			// then is the update queued.
			feesSettings.update();
			batchUpdater.update();
		}
	}

	@Override
	public RulesManager.OnCommitFunctor getOnCommitFunctor() {
		return followupHandler -> {
			if (batchUpdater != null) {
				// The finally block closes and clears the updater even when applying the batch
				// throws.
				try {
					batchUpdater.applyAll();
				} finally {
					batchUpdater.close();
					batchUpdater = null;
				}
			}
		};
	}

	/**
	 * Returns the stored portfolio with all columns, or null when no row has this id.
	 */
	private ManagedObject getPortfolioMo(Integer portfolioId) {
		final MoList portfolioMosInDb = db.getQueryBuilder(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, portfolioId))
			.selectAll()
			.getQuery()
			.executeAsMoList();
		return portfolioMosInDb.getFirstOrNull();
	}

	/**
	 * Stops at the first fees-related field; a set without one leaves hasToCheck false.
	 */
	private void analyseUpdatedFields(Set<Field> updatedFields) {
		hasToCheck = false;
		for (Field field : updatedFields) {
			if (field.equals(PortfolioType.GLOBAL_FEES_MANAGEMENT) ||
				field.equals(PortfolioType.GLOBAL_FEES_METHOD) ||
				field.equals(PortfolioType.RETURNS_TYPE) ||
				field.equals(PortfolioType.GIPS_OVERRIDE_FEES_SETTINGS) ||
				field.equals(PortfolioType.GIPS_FEES_MANAGEMENT) ||
				field.equals(PortfolioType.GIPS_FEES_METHOD)) {
				hasToCheck = true;
				break;
			}
		}
	}

	private class FeesSettings {

		private final ManagedObject newMo;
		private final ManagedObject portfolioInDb;
		private final Set fields;
		private final FollowupHandler followupHandler;

		/**
		 * Working copies of the merged values. The non-final ones may be rewritten by the rules
		 * before update publishes them.
		 */
		private Integer globalFeesMethod;
		private final Integer globalFeesManagement;
		private final Integer returnsType;

		private Boolean overrideFeesSettings;
		private Integer gipsFeesManagement;
		private Integer gipsFeesMethod;

		FeesSettings(ManagedObject newMo, ManagedObject portfolioInDb, Set<Field> updatedFields, FollowupHandler followupHandler) {
			this.newMo = newMo;
			this.portfolioInDb = portfolioInDb;
			this.fields = updatedFields;
			this.followupHandler = followupHandler;

			// Each value is resolved through getValue, so imported values take precedence and
			// stored values fill the gaps. Link fields finally fall back to their defaults.
			globalFeesMethod = getValue(PortfolioType.GLOBAL_FEES_METHOD);
			globalFeesManagement = getValue(PortfolioType.GLOBAL_FEES_MANAGEMENT);
			overrideFeesSettings = getValue(PortfolioType.GIPS_OVERRIDE_FEES_SETTINGS);
			gipsFeesManagement = getValue(PortfolioType.GIPS_FEES_MANAGEMENT);
			gipsFeesMethod = getValue(PortfolioType.GIPS_FEES_METHOD);
			returnsType = getValue(PortfolioType.RETURNS_TYPE);
		}

		void updateGipsOverrideFeesSettingsIfNecessary() {
			if (overrideFeesSettings == null) {
				overrideFeesSettings = false;
			}
		}

		void updateGlobalMethodForAmountManagementIfNecessary() {
			// Triggers when management is 0 and the method is anything but 1, including null, and
			// forces the method to 1. The warning is skipped only for a new portfolio whose method
			// was not imported; with a stored row it is issued whatever the stored method was.
			if (IntegerUtils.equals(globalFeesManagement, Integer.valueOf(0)) && IntegerUtils.notEquals(globalFeesMethod, 1)) {
				boolean globalFeesMethodImported = fields.contains(PortfolioType.GLOBAL_FEES_METHOD);
				boolean globalFeesMethodExistsInDb = !fields.contains(PortfolioType.GLOBAL_FEES_METHOD) && portfolioInDb != null;
				addIncoherentMessageIfNecessary(globalFeesMethodImported | globalFeesMethodExistsInDb, newMo,
					PortfolioType.GLOBAL_FEES_MANAGEMENT, globalFeesManagement, PortfolioType.GLOBAL_FEES_METHOD, globalFeesMethod);
				globalFeesMethod = 1;
			}
		}

		void updateGipsMethodForAmountManagementIfNecessary() {
			// The same correction as for the global pair, applied to the GIPS pair after the copy
			// and returns-type steps.
			if (IntegerUtils.equals(gipsFeesManagement, Integer.valueOf(0)) && IntegerUtils.notEquals(gipsFeesMethod, 1)) {
				boolean feesMethodImported = fields.contains(PortfolioType.GIPS_FEES_METHOD);
				boolean feesMethodExistsInDb = !fields.contains(PortfolioType.GIPS_FEES_METHOD) && portfolioInDb != null;
				addIncoherentMessageIfNecessary(feesMethodImported | feesMethodExistsInDb, newMo,
					PortfolioType.GIPS_FEES_MANAGEMENT, gipsFeesManagement, PortfolioType.GIPS_FEES_METHOD, gipsFeesMethod);
				gipsFeesMethod = 1;
			}
		}

		void copyFeesSettingsForGipsIfNecessary() {
			// Only an explicit false copies. Null cannot reach here, since override was defaulted
			// to false in the first step.
			if (Boolean.FALSE.equals(overrideFeesSettings)) {
				if (IntegerUtils.notEquals(gipsFeesManagement, globalFeesManagement)) {
					gipsFeesManagement = globalFeesManagement;
				}

				if (IntegerUtils.notEquals(gipsFeesMethod, globalFeesMethod)) {
					gipsFeesMethod = globalFeesMethod;
				}
			}
		}

		void updateGipsFeesSettingsAccordingToReturnsType() {
			// Returns types 1 and 2 force GIPS management to 1 and set override to true.
			if (IntegerUtils.equals(returnsType, Integer.valueOf(1)) || IntegerUtils.equals(returnsType, Integer.valueOf(2))) {
				if (IntegerUtils.notEquals(gipsFeesManagement, 1)) {
					gipsFeesManagement = 1;
				}
				if (overrideFeesSettings == null || Boolean.FALSE.equals(overrideFeesSettings)) {
					overrideFeesSettings = true;
				}
			}
		}

		/**
		 * Resolution order is the incoming value, then the stored value, then the field default.
		 * The stored value is used only when the field is not in the update and a stored row
		 * exists. Example: field absent from the update with stored 2 gives 2; field in the update
		 * with null gives the default.
		 */
		private Integer getValue(LinkField field) {
			Integer value = newMo.get(field);
			if (value == null && !fields.contains(field) && portfolioInDb != null) {
				value = portfolioInDb.get(field);
			}
			if (value == null) {
				value = field.getDefaultValue();
			}
			return value;
		}

		/**
		 * Unlike the link variant there is no default, so the result may stay null;
		 * updateGipsOverrideFeesSettingsIfNecessary replaces that null with false.
		 */
		private Boolean getValue(BooleanField field) {
			Boolean value = newMo.get(field);
			if (value == null && !fields.contains(field) && portfolioInDb != null) {
				value = portfolioInDb.get(field);
			}

			return value;
		}

		private void addIncoherentMessageIfNecessary(
			Boolean importFees,
			ManagedObject newMo,
			LinkField feesManagementField,
			Integer feesManagement,
			LinkField feesMethodField,
			Integer feesMethod) {

			// Callers pass the method value from before their correction, so the warning reports
			// the incoherent pair as it was received.
			if (importFees) {
				final Message warning = Message.warning("msg.di.feesManagement.incoherentValuesWithAmount")
					.set("PORTF_NAME", newMo.get(PortfolioType.NAME))
					.set("PORTF_ID", newMo.get(PortfolioType.ID))
					.set("FEES_MGMT", feesManagementField.getColumnName())
					.set("FEES_MGMT_VAL", feesManagement)
					.set("FEES_METHOD", feesMethodField.getColumnName())
					.set("FEES_METHOD_VAL", feesMethod);
				followupHandler.addMessage(null, warning, null);
			}
		}

		void update() {
			// Sets the WHERE operand to this portfolio's id, so the queued update targets only its
			// row.
			portfolioIdOperand.setValue(newMo.get(PortfolioType.ID));
			globalFeesManagementAccessor.setValue(globalFeesManagement);
			globalFeesMethodAccessor.setValue(globalFeesMethod);
			returnsTypeAccesor.setValue(returnsType);
			gipsOverrideFeesSettingsAccessor.setValue(overrideFeesSettings);
			gipsFeesManagementAccessor.setValue(gipsFeesManagement);
			gipsFeesMethodAccesor.setValue(gipsFeesMethod);
		}
	}
}
