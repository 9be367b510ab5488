/*
 * Swing action that opens the valuation screen of the benchmark or index that a selected
 * total-return setting points to. The selection listener stores the setting and its entity id,
 * then sets labels, icon and required right for the kind it finds, enables the action and shows
 * the optional button. A missing setting or a type id of -1 resets the action to a disabled
 * placeholder. actionPerformed reads the stored setting and id, so it depends on the listener
 * having run for the current selection.
 */
package com.brabetor.client.totalreturn.externalperf.settings.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.BenchmarkDashBoardActionsFrameType;
import com.brabetor.client.framemanager.types.IndexValorizationFrameType;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.util.Date;

import javax.swing.JButton;

/**
 * Open benchmark or index valuation screen.
 * 
 */
public class OpenEntityValueAction extends MoOpenFrameAction {
	private final MoSet moSet;

	/**
	 * Last selected setting, null until a selection arrives; actionPerformed reads it again to
	 * choose the screen.
	 */
	private ManagedObject globalEntityMo = null;

	/**
	 * Entity id of the last setting that had a target; actionPerformed uses it as the key or frame
	 * argument.
	 */
	private Integer entityId;

	private JButton entityValueButton;

	public OpenEntityValueAction(final MoSelectionHandler selectionHandler, final MoSet moSet,
			final MoAccess moAccess) {
		this.moSet = moSet;

		// Placeholder state before any selection. The button is still null here, so only the
		// labels and enabled flag change.
		initForEmptySelection();

		selectionHandler.addListener(TotalReturnSettingType.INSTANCE,
				new MoSingleSelectionListener() {

					@Override
					public void moSelected(final ManagedObject entityMo) {
						OpenEntityValueAction.this.globalEntityMo = entityMo;

						if (entityMo != null
								&& entityMo.get(TotalReturnSettingType.ENTITY_TYPE_ID) != -1) {
							OpenEntityValueAction.this.entityId = entityMo
									.get(TotalReturnSettingType.ENTITY_ID);

							if (OpenEntityValueAction.this.isBenchmark(entityMo)) {
								putValue(
										NAME,
										ATRResource.getString("view.benchmark.valuation") + "...");
								putValue(LONG_DESCRIPTION,
										ATRResource.getString("view.benchmark.valuation") + "...");
								putValue(SHORT_DESCRIPTION,
										ATRResource.getString("view.benchmark.valuation") + "...");
								putValue(SMALL_ICON,
										IconsResource.getImageIcon("action.bench-valo"));
								changeAccess(AccessFactory.init(moAccess, moAccess.getLocale())
										.accessible(TechUnitRightType.BENCHMARK_DATA));
							} else if (OpenEntityValueAction.this.isIndex(entityMo)) {
								putValue(NAME,
										ATRResource.getString("view.index.valuation") + "...");
								putValue(LONG_DESCRIPTION,
										ATRResource.getString("view.index.valuation") + "...");
								putValue(SHORT_DESCRIPTION,
										ATRResource.getString("view.index.valuation") + "...");
								putValue(SMALL_ICON,
										IconsResource.getImageIcon("action.indice-valo"));
								changeAccess(AccessFactory.init(moAccess, moAccess.getLocale())
										.accessible(TechUnitRightType.INDEX_VALO));
							} else {
								// A target type other than benchmark or index is rejected with
								// InvalidCodeException from inside the listener.
								throw new InvalidCodeException("Wrong entity type setting");
							}

							setEnabled(true);

							if (OpenEntityValueAction.this.entityValueButton != null) {
								OpenEntityValueAction.this.entityValueButton.setVisible(true);
							}
						} else {
							initForEmptySelection();
						}
					}

				});
	}

	/**
	 * Generic label, blank icon, disabled and hidden; used at construction and whenever the
	 * selection clears or has no target.
	 */
	private void initForEmptySelection() {
		putValue(NAME, ATRResource.getString("view.entityValuation"));
		putValue(LONG_DESCRIPTION, ATRResource.getString("view.entityValuation"));
		putValue(SHORT_DESCRIPTION, ATRResource.getString("view.entityValuation"));
		putValue(SMALL_ICON, IconsResource.getImageIcon("blank.icon"));
		setEnabled(false);
		if (this.entityValueButton != null) {
			this.entityValueButton.setVisible(false);
		}
	}

	@Override
	public void actionPerformed() {

		// For a benchmark, the object is found by key in the set and its dashboard opens on the
		// VALUATION screen.
		if (this.isBenchmark(this.globalEntityMo)) {
			ManagedObject benchmarkMo = this.moSet.findMo(KeyBuilder.createSingle(
					BenchmarkType.INSTANCE, this.entityId));
			ManagedObject frameMo = BenchmarkDashBoardActionsFrameType.frameMo(benchmarkMo,
					BenchmarkDashBoardActionsFrameType.Screen.VALUATION);
			FrameManager.open(frameMo);
		} else if (this.isIndex(this.globalEntityMo)) {
			// Index valuation opens over a window that ends now and starts 12 months earlier,
			// computed with DateUtils.
			Date endDate = new Date();
			Date beginDate = DateUtils.removeMonthsFromDate(endDate, 12);
			ManagedObject frameMo = IndexValorizationFrameType.frameMo(
					this.entityId, beginDate, endDate);
			FrameManager.open(frameMo);
		} else {
			throw new InvalidCodeException("Wrong entity type setting");
		}

	}

	/**
	 * Benchmark and index are told apart by comparing the setting's entity type id with the
	 * literals 2 and 4.
	 */
	private boolean isBenchmark(final ManagedObject entityMo) {
		return 2 == entityMo.get(TotalReturnSettingType.ENTITY_TYPE_ID);
	}

	private boolean isIndex(final ManagedObject entityMo) {
		return 4 == entityMo.get(TotalReturnSettingType.ENTITY_TYPE_ID);
	}

	/**
	 * Visibility is set at once from the enabled state, so a button attached after a selection
	 * shows correctly.
	 */
	public void setButton(final JButton button) {
		this.entityValueButton = button;
		this.entityValueButton.setVisible(this.isEnabled());
	}
}
