/*
 * Opens the total return setting that produced the selected row of the results table. The action
 * stays disabled until a row is selected. When run, it reads the last selected result and uses the
 * result's entity type to pick both the setting kind (shares or benchmark index) and the query
 * that finds the setting through the shared MoAccess. It then opens a setting frame for that
 * setting. If no row is selected or no setting matches, nothing is opened.
 */
package com.brabetor.client.totalreturn.externalperf.results;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType;
import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType.TotalReturnSettings;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultsTableType;

import java.util.Arrays;
import java.util.List;

import javax.swing.Action;

/**
 * Open associated external performance setting from result.
 *
 */
class ViewSettingFromResultMoAction extends MoOpenFrameAction {
	/**
	 * Source of the current results-table selection, read both by the enable listener and by
	 * actionPerformed.
	 */
	private final MoSelectionHandler selectionHandler;
	/**
	 * Used for the rights check in the constructor and to run both setting queries.
	 */
	private final MoAccess moAccess;

	ViewSettingFromResultMoAction(final MoSelectionHandler selectionHandler, final MoAccess moAccess) {
		this.moAccess = moAccess;
		this.selectionHandler = selectionHandler;
		this.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("total.return.setting"));
		this.putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.setting"));
		this.putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.setting"));
		this.putValue(Action.NAME, ATRResource.getStringWithEllipse("view.setting"));

		// Makes the action depend on the total-return-settings right, checked through this
		// MoAccess and its locale.
		this.changeAccess(AccessFactory.init(moAccess, moAccess.getLocale())
				.accessible(TechUnitRightType.TOTAL_RETURN_SETTINGS));

		// Starts disabled because nothing is selected yet; the listener below enables it for a
		// non-null selection and disables it again when the selection becomes null.
		this.setEnabled(false);
		selectionHandler.addListener(TotalReturnResultsTableType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(final ManagedObject mo) {
				ViewSettingFromResultMoAction.this.setEnabled(mo != null);
			}
		});



	}

	public void actionPerformed() {
		// The selection is read again here rather than relying on the enabled state, so a call
		// with no row selected simply returns.
		final ManagedObject resultMo = selectionHandler.getLastSelectedMo(TotalReturnResultsTableType.INSTANCE);

		if (resultMo == null) {
			return;
		}

		final ManagedObject settingMo = getSetting(resultMo);

		if (settingMo == null) {
			return;
		}

		// The frame kind comes from the same entity-type test as getSetting, so a share result
		// opens the shares frame and any other result opens the benchmark-index frame.
		final ManagedObject frameMo = TotalReturnSettingFrameType.frameMo(getSettingType(resultMo), settingMo);

		FrameManager.open(frameMo);
	}

	/**
	 * Maps entity type 11 to SHARES and any other value to BENCHMARK_INDEX.
	 */
	private TotalReturnSettings getSettingType(final ManagedObject resultMo) {
		// entity type 11 is a share
		final boolean isShare = IntegerUtils.equals(Integer.valueOf(11),
				resultMo.get(TotalReturnResultsTableType.ENTITY_TYPE_ID));

		if (isShare) {
			return TotalReturnSettings.SHARES;
		}

		return TotalReturnSettings.BENCHMARK_INDEX;
	}

	/**
	 * Dispatches on the same test as getSettingType: type 11 goes to the share query, which also
	 * matches NAV and holding fields; anything else goes to the benchmark-index query.
	 */
	private ManagedObject getSetting(final ManagedObject resultMo) {
		final boolean isShare = IntegerUtils.equals(Integer.valueOf(11),
				resultMo.get(TotalReturnResultsTableType.ENTITY_TYPE_ID));

		if (isShare) {
			return getSharePerfSetting(resultMo);
		}

		return getBenchmarkIndexPerfSettingMo(resultMo);
	}

	/**
	 * Finds the setting whose entity, entity type, reference, target currency and perf frequency
	 * equal the result's, and returns the first row or null.
	 */
	private ManagedObject getBenchmarkIndexPerfSettingMo(final ManagedObject resultMo) {
		final Integer refId = resultMo.get(TotalReturnResultsTableType.REF_ID);
		final Constraint refConstraints;

		// When the result's REF_ID equals the field's default value, a setting with a null REF_ID
		// is accepted as well as one whose REF_ID equals that default; otherwise REF_ID must match
		// exactly. The reference entity type must match in both cases.
		if (TotalReturnResultsTableType.REF_ID.getDefaultValue().equals(refId)) {
			refConstraints = Constraints.and(
					Constraints.equal(TotalReturnSettingType.REF_ENTITY_TYPE_ID,
							resultMo.get(TotalReturnResultsTableType.REF_ENTITY_TYPE_ID)),
							Constraints.or(Constraints.isNull(TotalReturnSettingType.REF_ID),
									Constraints.equal(TotalReturnSettingType.REF_ID, refId)));


		} else {
			refConstraints = Constraints.and(
					Constraints.equal(TotalReturnSettingType.REF_ENTITY_TYPE_ID,
							resultMo.get(TotalReturnResultsTableType.REF_ENTITY_TYPE_ID)),
							Constraints.equal(TotalReturnSettingType.REF_ID, refId));
		}


		// The entity type is constrained twice, equal to the result's type and inside the listed
		// set, so a result whose type is outside that set finds nothing and null is returned. Only
		// the entity id, entity type and ID columns are selected.
		final List<ManagedObject> settingMos = moAccess.runQueries(new MoQuery[] { moAccess.startQuery(
				TotalReturnSettingType.INSTANCE,
				Constraints.and(
						Constraints.equal(TotalReturnSettingType.ENTITY_ID,
								resultMo.get(TotalReturnResultsTableType.ENTITY_ID)),
								Constraints.equal(TotalReturnSettingType.ENTITY_TYPE_ID,
										resultMo.get(TotalReturnResultsTableType.ENTITY_TYPE_ID)),
								Constraints.in(TotalReturnSettingType.ENTITY_TYPE_ID,
										Arrays.asList(Integer.valueOf(2), Integer.valueOf(4))),
										refConstraints,
										Constraints.equal(TotalReturnSettingType.TARGET_CURRENCY_ID,
												resultMo.get(TotalReturnResultsTableType.PERF_CURRENCY_ID)),
												Constraints.equal(TotalReturnSettingType.PERF_FREQUENCY_ID,
														resultMo.get(TotalReturnResultsTableType.PERF_FREQUENCY_ID)
														))).select(TotalReturnSettingType.ENTITY_ID)
														.select(TotalReturnSettingType.ENTITY_TYPE_ID)

														.select(TotalReturnSettingType.ID)
		});

		// When several settings match, the first one in query order is taken.
		if (settingMos.isEmpty()) {
			return null;
		}

		return settingMos.get(0);
	}

	/**
	 * Finds the share setting for a result: same entity, share entity type, reference rule, NAV
	 * price association, NAV type, source holding, target currency and perf frequency. Returns the
	 * first row or null.
	 */
	private ManagedObject getSharePerfSetting(final ManagedObject resultMo) {
		final Integer refId = resultMo.get(TotalReturnResultsTableType.REF_ID);
		final Constraint refConstraints;

		// Same reference rule as the benchmark-index query: at the default REF_ID, a setting with
		// a null REF_ID also matches.
		if (TotalReturnResultsTableType.REF_ID.getDefaultValue().equals(refId)) {
			refConstraints = Constraints.and(
					Constraints.equal(TotalReturnSettingType.REF_ENTITY_TYPE_ID,
							resultMo.get(TotalReturnResultsTableType.REF_ENTITY_TYPE_ID)),
							Constraints.or(Constraints.isNull(TotalReturnSettingType.REF_ID),
									Constraints.equal(TotalReturnSettingType.REF_ID, refId)));


		} else {
			refConstraints = Constraints.and(
					Constraints.equal(TotalReturnSettingType.REF_ENTITY_TYPE_ID,
							resultMo.get(TotalReturnResultsTableType.REF_ENTITY_TYPE_ID)),
							Constraints.equal(TotalReturnSettingType.REF_ID ,refId));
		}
		
		final Constraint navConstraints = Constraints.and(
				Constraints.equal(TotalReturnSettingType.NAV_PRICE_ASSOC_ID,
						resultMo.get(TotalReturnResultsTableType.NAV_PRICE_ASSOC_ID)),
				Constraints.equal(TotalReturnSettingType.NAV_TYPE_ID,
						resultMo.get(TotalReturnResultsTableType.NAV_TYPE_ID)));



		// Unlike the benchmark-index query, the entity type is fixed to
		// TEntityTypeType.PORTF_SHARE rather than copied from the result.
		final List<ManagedObject> settingMos = moAccess.runQueries(new MoQuery[] { moAccess.startQuery(
				TotalReturnSettingType.INSTANCE,
				Constraints.and(
						Constraints.equal(TotalReturnSettingType.ENTITY_ID,
								resultMo.get(TotalReturnResultsTableType.ENTITY_ID)),
								Constraints.equal(TotalReturnSettingType.ENTITY_TYPE_ID,
										Integer.valueOf(TEntityTypeType.PORTF_SHARE)),
										refConstraints, navConstraints,
										Constraints.equal(TotalReturnSettingType.SOURCE_HOLDING_ID,
												resultMo.get(TotalReturnResultsTableType.SOURCE_HOLDING_ID)),
												Constraints.equal(TotalReturnSettingType.TARGET_CURRENCY_ID,
												resultMo.get(TotalReturnResultsTableType.PERF_CURRENCY_ID)),
												Constraints.equal(TotalReturnSettingType.PERF_FREQUENCY_ID,
														resultMo.get(TotalReturnResultsTableType.PERF_FREQUENCY_ID)
														))).select(TotalReturnSettingType.ENTITY_ID)
														.select(TotalReturnSettingType.ENTITY_TYPE_ID)

														.select(TotalReturnSettingType.ID)
		});

		if (settingMos.isEmpty()) {
			return null;
		}

		return settingMos.get(0);
	}
}
