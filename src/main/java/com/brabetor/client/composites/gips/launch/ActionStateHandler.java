/*
 * Decides which launch-panel actions are enabled for one selected composite-and-setting object.
 * init binds the object; each computeFor overload, and computeForComposition, classifies it
 * through CompositeAndSettingType.visitState and enables its action in certain branches only. Firm
 * characteristics are enabled only for firms; composite characteristics and composition only for
 * composites; reporting currencies for settings and composites; results for firms, settings and
 * composites; and return settings only for settings. The "other" branch disables every action.
 */
package com.brabetor.client.composites.gips.launch;

import com.brabetor.client.actions.composite.CompositeReturnSettingsAction;
import com.brabetor.client.actions.portfolio.OpenPortfolioFrameAction;
import com.brabetor.client.composites.gips.results.action.GipsCompositeReportingCurrenciesOpenFrameAction;
import com.brabetor.client.composites.gips.results.action.GipsResultsOpenFrameAction;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gips.CompositeAndSettingType;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;

class ActionStateHandler
{

	/**
	 * The object is fixed at construction and every call recomputes from it, so each new selection
	 * needs a new handler.
	 */
	static ActionStateHandler init(final ManagedObject compositeAndSettingMo)
	{
		return new ActionStateHandler(compositeAndSettingMo);
	}

	private final ManagedObject compositeAndSettingMo;

	private ActionStateHandler(final ManagedObject compositeAndSettingMo)
	{
		this.compositeAndSettingMo = compositeAndSettingMo;
	}

	/**
	 * Java picks an overload by the argument's compile-time type, so a caller must pass each
	 * action through a variable of its own action type to get that action's rule.
	 */
	void computeFor(final OpenPortfolioFrameAction openCompositeCharacAction)
	{
		CompositeAndSettingType.visitState(compositeAndSettingMo, new CompositeAndSettingType.CompositeAndSettingVisitor()
		{
			@Override
			public void visitIsFirmMo()
			{
				openCompositeCharacAction.setEnabled(false);

			}

			@Override
			public void visitIsSettingMo()
			{
				openCompositeCharacAction.setEnabled(false);
			}

			@Override
			public void visitIsCompositeMo()
			{
				openCompositeCharacAction.setEnabled(true);
			}

			@Override
			public void visitIsOther()
			{
				openCompositeCharacAction.setEnabled(false);
			}
		});
	}

	/**
	 * Needs its own name because its parameter type matches the firm overload below, and Java does
	 * not allow two computeFor(MoOpenFrameAction) methods.
	 */
	void computeForComposition(final MoOpenFrameAction openCompositeCompositionAction)
	{
		CompositeAndSettingType.visitState(compositeAndSettingMo, new CompositeAndSettingType.CompositeAndSettingVisitor()
		{
			@Override
			public void visitIsFirmMo()
			{
				openCompositeCompositionAction.setEnabled(false);
			}

			@Override
			public void visitIsSettingMo()
			{
				openCompositeCompositionAction.setEnabled(false);
			}

			@Override
			public void visitIsCompositeMo()
			{
				openCompositeCompositionAction.setEnabled(true);
			}

			@Override
			public void visitIsOther()
			{
				openCompositeCompositionAction.setEnabled(false);
			}
		});
	}

	/**
	 * Any action passed as a plain MoOpenFrameAction gets the firm rule here; a composition action
	 * must go through computeForComposition instead.
	 */
	void computeFor(final MoOpenFrameAction openFirmCharacAction)
	{
		CompositeAndSettingType.visitState(compositeAndSettingMo, new CompositeAndSettingType.CompositeAndSettingVisitor()
		{
			@Override
			public void visitIsFirmMo()
			{
				openFirmCharacAction.setEnabled(true);
			}

			@Override
			public void visitIsSettingMo()
			{
				openFirmCharacAction.setEnabled(false);
			}

			@Override
			public void visitIsCompositeMo()
			{
				openFirmCharacAction.setEnabled(false);
			}

			@Override
			public void visitIsOther()
			{
				openFirmCharacAction.setEnabled(false);
			}
		});
	}

	void computeFor(final GipsCompositeReportingCurrenciesOpenFrameAction openCompositeSettingAction)
	{
		CompositeAndSettingType.visitState(compositeAndSettingMo, new CompositeAndSettingType.CompositeAndSettingVisitor()
		{
			@Override
			public void visitIsFirmMo()
			{
				openCompositeSettingAction.setEnabled(false);
			}

			@Override
			public void visitIsSettingMo()
			{
				openCompositeSettingAction.setEnabled(true);
			}

			@Override
			public void visitIsCompositeMo()
			{
				openCompositeSettingAction.setEnabled(true);
			}

			@Override
			public void visitIsOther()
			{
				openCompositeSettingAction.setEnabled(false);
			}
		});
	}

	/**
	 * The widest rule: the action is enabled in every branch except "other".
	 */
	void computeFor(final GipsResultsOpenFrameAction openGIPSResultsAction)
	{
		CompositeAndSettingType.visitState(compositeAndSettingMo, new CompositeAndSettingType.CompositeAndSettingVisitor()
		{
			@Override
			public void visitIsFirmMo()
			{
				openGIPSResultsAction.setEnabled(true);
			}

			@Override
			public void visitIsSettingMo()
			{
				openGIPSResultsAction.setEnabled(true);
			}

			@Override
			public void visitIsCompositeMo()
			{
				openGIPSResultsAction.setEnabled(true);
			}

			@Override
			public void visitIsOther()
			{
				openGIPSResultsAction.setEnabled(false);
			}
		});
	}

	void computeFor(final CompositeReturnSettingsAction openCompositeReturnSettingsAction)
	{
		CompositeAndSettingType.visitState(compositeAndSettingMo, new CompositeAndSettingType.CompositeAndSettingVisitor()
		{
			@Override
			public void visitIsFirmMo()
			{
				openCompositeReturnSettingsAction.setEnabled(false);
			}

			@Override
			public void visitIsSettingMo()
			{
				openCompositeReturnSettingsAction.setEnabled(true);
			}

			@Override
			public void visitIsCompositeMo()
			{
				openCompositeReturnSettingsAction.setEnabled(false);
			}

			@Override
			public void visitIsOther()
			{
				openCompositeReturnSettingsAction.setEnabled(false);
			}
		});
	}

}
