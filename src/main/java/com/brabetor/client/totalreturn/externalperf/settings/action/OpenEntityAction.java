/*
 * Swing action tied to the selection of total-return settings. Each time a setting is selected,
 * its entity type id is mapped to one of four target kinds (benchmark, index, portfolio
 * configuration, portfolio shares) or to none. The action's icon, labels, required right and
 * enabled state are then rebuilt to match. Running the action reads the entity id of the last
 * selected setting and opens the matching screen, looking targets up in the shared local object
 * set. The kind chosen by the listener is kept in a field that actionPerformed reads later, so the
 * listener must have run for the current selection first.
 */
package com.brabetor.client.totalreturn.externalperf.settings.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.index.ViewIndexByIntrospection;
import com.brabetor.client.actions.share.PortfolioSharesAction;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.BenchmarkFrameType;
import com.brabetor.client.framemanager.types.ConfigurationAssignementFrameType;
import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType;
import com.brabetor.client.totalreturn.externalperf.settings.TotalReturnSettingsUtils;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;

import javax.swing.JButton;

/**
 * Open the benchmark, index, portfolio configuration or portfolio shares of the selected setting.
 */
public class OpenEntityAction extends MoOpenFrameAction {

	/**
	 * Target kind for the current selection; NULL means there is nothing to open and always leaves
	 * the action disabled.
	 */
	private enum EntityType {
		BENCHMARK, INDEX, CONFIG, SHARE, NULL
	}

	/**
	 * Field on the setting that holds the target entity's id. It is read when the selection
	 * changes, to decide the enabled state, and again when the action runs.
	 */
	private final IntegerField entityIdField;

	private final MoSelectionHandler selectionHandler;

	/**
	 * Object set searched by key for benchmark, index and share class objects, and also handed to
	 * the shares functor.
	 */
	private final MoSet localMoSet;

	private final MoAccess moAccess;

	private final Component parent;

	private final TotalReturnSettingFrameType.TotalReturnSettings settingsType;

	/**
	 * Written by the selection listener and read by updateIconAndToolTip and actionPerformed. It
	 * starts as NULL, so the constructor's first label update takes the placeholder branch.
	 */
	private EntityType entityType = EntityType.NULL;

	/**
	 * Null until setButton is called, so every use is guarded.
	 */
	private JButton entityButton;

	/**
	 * Selects the "reference" wording for the benchmark, index and placeholder labels; the
	 * configuration and shares labels ignore it.
	 */
	private final boolean isReferenceAction;

	public OpenEntityAction(final Component parent, final IntegerField entityIdField,
			final LinkField entityTypeIdField, final MoSet localMoSet,
			final MoSelectionHandler selectionHandler, final MoAccess moAccess,
			final TotalReturnSettingFrameType.TotalReturnSettings settingsType, final boolean isReferenceAction) {

		this.entityIdField = entityIdField;
		this.selectionHandler = selectionHandler;
		this.localMoSet = localMoSet;
		this.moAccess = moAccess;
		this.parent = parent;
		this.settingsType = settingsType;
		this.isReferenceAction = isReferenceAction;

		// No setting and entityType NULL give the placeholder label and icon; the action stays
		// disabled until a setting with a target is selected.
		updateIconAndToolTip(null);
		setEnabled(false);

		selectionHandler.addListener(TotalReturnSettingType.INSTANCE,
				new MoSingleSelectionListener() {
					@Override
					public void moSelected(final ManagedObject settingMo) {
						if (OpenEntityAction.this.entityButton != null) {
							// This only reflects whether anything is selected;
							// updateIconAndToolTip below hides the button again when the kind
							// resolves to NULL.
							OpenEntityAction.this.entityButton.setVisible(settingMo != null);
						}
						if (settingMo != null) {
							final Integer entityTypeId = settingMo
									.get(entityTypeIdField);
							// A missing id or -1 means the setting has no target entity.
							if (entityTypeId == null || entityTypeId.intValue() == -1) {
								OpenEntityAction.this.entityType = EntityType.NULL;
							} else {
								// Several type ids can map to one kind: both benchmark types open a
								// benchmark, and both configuration types a portfolio configuration.
								switch (entityTypeId) {
									case TEntityTypeType.BENCHMARK:
									case TEntityTypeType.BENCHMARK_IN_PORTF_SHARE:
										OpenEntityAction.this.entityType = EntityType.BENCHMARK;
										break;
									case TEntityTypeType.INDEX:
										OpenEntityAction.this.entityType = EntityType.INDEX;
										break;
									case TEntityTypeType.T_PORTF_CONFIG:
									case TEntityTypeType.BENCHMARK_CONFIG:
										OpenEntityAction.this.entityType = EntityType.CONFIG;
										break;
									case TEntityTypeType.PORTF_SHARE:
										OpenEntityAction.this.entityType = EntityType.SHARE;
										break;
									default:
										OpenEntityAction.this.entityType = EntityType.NULL;
								}
							}
						} else {
							OpenEntityAction.this.entityType = EntityType.NULL;
						}
						// Must run after entityType is assigned, because the labels, right and
						// enabled flag are chosen from it; the setting is passed so its entity id
						// can be checked.
						OpenEntityAction.this.updateIconAndToolTip(settingMo);
					}
				});
	}

	/**
	 * Rebuilds the icon, name, descriptions, required right and enabled flag from entityType. For
	 * every target kind, the action is enabled only when the setting has a non-null entity id: an
	 * INDEX setting with a null entity id gets the index labels but stays disabled. With no
	 * setting, the id is treated as null.
	 */
	private void updateIconAndToolTip(final ManagedObject settingMo) {
		final Integer entityId = settingMo == null ? null : (Integer) settingMo.get(this.entityIdField);

		switch (this.entityType) {
			case BENCHMARK:
				// Access is rebuilt from the shared MoAccess with the right the target screen
				// needs: BENCHMARK_DATA here, and INDEX, PORTFOLIO_CONFIG or PORTFOLIO_SHARE in
				// the other branches.
				this.changeAccess(AccessFactory.init(this.moAccess, this.moAccess.getLocale())
						.accessible(TechUnitRightType.BENCHMARK_DATA));
				this.setEnabled(entityId != null);

				putValue(SMALL_ICON, IconsResource.getImageIcon("action.bench-caract"));
				if (this.isReferenceAction) {
					putValue(NAME, ATRResource.getStringWithEllipse("view.reference.benchmark"));
					putValue(LONG_DESCRIPTION, ATRResource
							.getStringWithEllipse("view.reference.benchmark"));
					putValue(SHORT_DESCRIPTION, ATRResource
							.getStringWithEllipse("view.reference.benchmark"));
				} else {
					putValue(NAME, ATRResource.getStringWithEllipse("view.benchmark"));
					putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.benchmark"));
					putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.benchmark"));
				}

				break;
			case INDEX:
				this.changeAccess(AccessFactory.init(this.moAccess, this.moAccess.getLocale())
						.accessible(TechUnitRightType.INDEX));
				this.setEnabled(entityId != null);

				putValue(SMALL_ICON, IconsResource.getImageIcon("action.indice-caract"));
				if (this.isReferenceAction) {
					putValue(NAME, ATRResource.getString("view.reference.index") + "...");
					putValue(LONG_DESCRIPTION, ATRResource.getString("view.reference.index")
							+ "...");
					putValue(SHORT_DESCRIPTION, ATRResource.getString("view.reference.index")
							+ "...");
				} else {
					putValue(NAME, ATRResource.getString("view.index") + "...");
					putValue(LONG_DESCRIPTION, ATRResource.getString("view.index") + "...");
					putValue(SHORT_DESCRIPTION, ATRResource.getString("view.index") + "...");
				}
				break;
			case CONFIG:
				this.changeAccess(AccessFactory.init(this.moAccess, this.moAccess.getLocale())
						.accessible(TechUnitRightType.PORTFOLIO_CONFIG));
				this.setEnabled(entityId != null);

				putValue(SMALL_ICON, IconsResource.getImageIcon("portfolio.configuration"));
				putValue(NAME, ATRResource.getStringWithEllipse("view.portfConfig"));
				putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.portfConfig"));
				putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.portfConfig"));
				break;
			case SHARE:
				this.changeAccess(AccessFactory.init(this.moAccess, this.moAccess.getLocale())
						.accessible(TechUnitRightType.PORTFOLIO_SHARE));
				this.setEnabled(entityId != null);
				putValue(SMALL_ICON, IconsResource.getImageIcon("action.portfShare"));
				putValue(NAME, ATRResource.getStringWithEllipse("Portfolio.Edit.Shares"));
				putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.shares"));
				putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.shares"));
				break;
			// No target: the action is disabled and the button hidden, but the placeholder wording
			// still depends on the screen and on isReferenceAction.
			case NULL:
				this.setEnabled(false);
				if (this.entityButton != null) {
					this.entityButton.setVisible(false);
				}
				// A non-reference action on a SHARES settings screen keeps the shares label and
				// icon even without a target; reference actions get the reference placeholder, and
				// all others the generic one.
				if (!this.isReferenceAction
						&& TotalReturnSettingFrameType.TotalReturnSettings.SHARES == this.settingsType) {
					putValue(SMALL_ICON, IconsResource.getImageIcon("action.portfShare"));
					putValue(NAME, ATRResource.getStringWithEllipse("Portfolio.Edit.Shares"));
					putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.shares"));
					putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.shares"));
				} else if (this.isReferenceAction) {
					putValue(SMALL_ICON, IconsResource.getImageIcon("blank.icon"));
					putValue(NAME, ATRResource.getString("view.ref.entity"));
					putValue(LONG_DESCRIPTION, ATRResource.getString("view.ref.entity"));
					putValue(SHORT_DESCRIPTION, ATRResource.getString("view.ref.entity"));
				} else {
					putValue(SMALL_ICON, IconsResource.getImageIcon("blank.icon"));
					putValue(NAME, ATRResource.getString("view.entity"));
					putValue(LONG_DESCRIPTION, ATRResource.getString("view.entity"));
					putValue(SHORT_DESCRIPTION, ATRResource.getString("view.entity"));
				}

				break;
		}
	}

	/**
	 * The busy cursor covers the whole dispatch, and finally clears it even when a lookup or frame
	 * opening throws. The setting read here is the one the listener already used to enable the
	 * action.
	 */
	@Override
	public void actionPerformed() {
		GUIUtils.busyOn(this.parent);
		try {
			final ManagedObject settingMo = this.selectionHandler
					.getLastSelectedMo(TotalReturnSettingType.INSTANCE);
			final Integer entitytId = settingMo.get(this.entityIdField);

			switch (this.entityType) {

				case BENCHMARK:
					// The benchmark is looked up by its key in the local set and nothing opens if
					// it is absent; the frame is built from the BENCH_ID of the found object.
					final ManagedObject bmkMo = this.localMoSet.findMo(KeyBuilder.createSingle(
							BenchmarkType.INSTANCE, entitytId));
					if (bmkMo != null) {
						final ManagedObject frameMo = BenchmarkFrameType.frameMo(bmkMo
								.get(BenchmarkType.BENCH_ID));
						FrameManager.open(frameMo);
					}
					break;
				case INDEX:
					final ManagedObject indexMo = this.localMoSet.findMo(KeyBuilder.createSingle(
							CompositeIndexType.INSTANCE, entitytId));
					// The index is looked up by key in the same set and shown through
					// introspection, with the parent component and access.
					ViewIndexByIntrospection.showByIntrospection(indexMo, this.parent,
							this.moAccess);
					break;
				case CONFIG:
					if (IntegerUtils.notEquals(TEntityTypeType.PORTF_SHARE,
							settingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID))) {
						throw new InvalidCodeException("Wrong entity type on setting : "
								+ settingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID));
					}
					// Follows the setting's ENTITY_ID link to a portfolio share class in the local
					// set, then opens the configuration-assignment frame for that share's
					// portfolio.
					final ManagedObject shareMo = MoLinkUtils.findTargetMo(settingMo,
							TotalReturnSettingType.ENTITY_ID, PortfolioShareClassType.INSTANCE,
							this.localMoSet);

					final Integer portfId = shareMo.get(PortfolioShareClassType.PORTF_ID);
					final ManagedObject frameMo = ConfigurationAssignementFrameType
							.frameMo(portfId);
					FrameManager.open(frameMo);
					break;
				case SHARE:
					// Delegates to the portfolio shares action. The functor reads the portfolio
					// and share id from the current selection when asked, not when it is built.
					final PortfolioSharesAction portfolioSharesAction = new PortfolioSharesAction(
							this.moAccess, new PortfolioSharesFunctorImpl(this.localMoSet,
									this.selectionHandler), false);
					portfolioSharesAction.actionPerformed();

					break;
				default:
					break;
			}
		} finally {
			GUIUtils.busyOff(this.parent);
		}
	}

	/**
	 * Stores the button that follows the selection and sets its visibility from the current
	 * enabled state at once, so a button attached after a selection still matches.
	 */
	public void setButton(final JButton button) {
		this.entityButton = button;
		button.setVisible(this.isEnabled());
	}

	/**
	 * Supplies the shares action with the portfolio and share class of the last selected setting,
	 * both resolved at call time from the shared selection handler and object set.
	 */
	private static class PortfolioSharesFunctorImpl implements PortfolioSharesAction.PortfolioSharesFunctor {

		final private MoSet moSet;

		final private MoSelectionHandler selectionHandler;

		private PortfolioSharesFunctorImpl(final MoSet moSet,
				final MoSelectionHandler selectionHandler) {
			this.moSet = moSet;
			this.selectionHandler = selectionHandler;
		}

		@Override
		public ManagedObject getPortfolioMo() {
			return TotalReturnSettingsUtils.getPortfolioFromSelectedSettingMo(
					this.selectionHandler, this.moSet);
		}

		@Override
		public Integer getPortfShareId() {
			// Only settings whose type id equals PORTF_SHARE carry a share id, so any other type
			// raises InvalidCodeException instead of returning an unrelated id.
			final ManagedObject settingMo = this.selectionHandler
					.getLastSelectedMo(TotalReturnSettingType.INSTANCE);
			if (IntegerUtils.notEquals(TEntityTypeType.PORTF_SHARE,
					settingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID))) {
				throw new InvalidCodeException("Wrong entity type on setting : "
						+ settingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID));
			}
			return settingMo.get(TotalReturnSettingType.ENTITY_ID);
		}

	}

}
