/*
 * A Swing action that opens the edition frame of one portfolio or GIPS composite. Builder collects
 * the options, creates the action through the private constructor, then attaches an optional
 * selection listener that switches enablement. The target portfolio comes either from a functor
 * asked on each invocation or from the last portfolio given to moSelected. actionPerformed hands
 * it to showPortfolioIFrame, which builds a frame object from its id and type and opens it through
 * FrameManager. When a MoSet is supplied, the constructor also registers change listeners for it
 * on the MoAccess, filtered by portfolio kind.
 */
package com.brabetor.client.components.portfolio;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.FrameActionChangesListener;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.PortfolioFrameEditionType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import javax.swing.Action;

public class PortfolioCharacteristicsAction extends MoOpenFrameAction {

	/**
	 * Target of the next invocation, set by moSelected or replaced by the functor's result; while
	 * null, actionPerformed opens nothing.
	 */
	private ManagedObject portfolioMo;
	private final PortfolioCharacteristicsFunctor functor;

	private PortfolioCharacteristicsAction(boolean noLabel, String label, boolean forComposite, PortfolioCharacteristicsFunctor functor,
			MoSet moSetToBeRebased, MoAccess moAccess) {
		if (!noLabel) {
			putValue(Action.NAME, label);
		}
		putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse(forComposite ? "gips.composite" : "view.portfolio"));
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse(forComposite ? "gips.composite" : "view.portfolio"));
		putValue(Action.SMALL_ICON, forComposite ? IconRepository.GIPS_COMPOSITE_ICON : IconRepository.STANDARD_PORTFOLIO_ICON);
		// Rights are checked against the unit matching the mode: composite data for composites,
		// portfolio data otherwise.
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(
				forComposite ? TechUnitRightType.GIPS_COMPOSITE_DATA : TechUnitRightType.PORTFOLIO_DATA));
		this.functor = functor;
		if (moSetToBeRebased != null) {
			// The same filter is used directly for composite actions and negated for portfolio
			// actions, so each listener reacts only to the kind of portfolio this action opens;
			// composite actions also listen to every GipsCompositeType change.
			MoFieldFilter compositeOnlyFilter = new MoFieldFilter(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE);
			if (forComposite) {
				moAccess.registerChangesListener(new FrameActionChangesListener(PortfolioType.INSTANCE, moSetToBeRebased, compositeOnlyFilter));
				moAccess.registerChangesListener(new FrameActionChangesListener(GipsCompositeType.INSTANCE, moSetToBeRebased, MoFilter.ALL));
			} else {
				moAccess.registerChangesListener(new FrameActionChangesListener(PortfolioType.INSTANCE, moSetToBeRebased, new NotFilter(
						compositeOnlyFilter)));
			}
		}
	}

	@Override
	public void actionPerformed() {
		// A functor takes precedence: its value overwrites any portfolio chosen through
		// moSelected, even when it returns null.
		if (functor != null) {
			portfolioMo = functor.getPortfolioMo();
		}
		showPortfolioIFrame(portfolioMo);
	}

	/**
	 * Null or non-portfolio objects are ignored, keeping the previous target and icon; a valid
	 * portfolio also replaces the icon with the one PortfolioIconUtils picks for it.
	 */
	public void moSelected(ManagedObject portfolioMo) {
		if (portfolioMo != null && portfolioMo.getObjectType().equals(PortfolioType.INSTANCE)) {
			putValue(Action.SMALL_ICON, PortfolioIconUtils.getIcon(portfolioMo));
			this.portfolioMo = portfolioMo;
		}
	}

	@Override
	public boolean isEnabled() {
		// The "all portfolios" entry, recognised by its id, cannot be opened, so the action
		// reports disabled whatever its own enabled flag says.
		boolean isAllPortfolios = portfolioMo != null && IntegerUtils.equals(portfolioMo.get(PortfolioType.ID), PortfolioType.ALL_PORTFOLIOS_ID);
		if (isAllPortfolios) {
			return false;
		}
		return super.isEnabled();
	}

	/**
	 * Does nothing unless both arguments are given; a single selection enables the action only
	 * when it carries a non-null id, and any multi-selection disables it.
	 */
	private void setEnabledListener(MoSelectionHandler selectionHandler, final Field<Integer> idField) {

		if (selectionHandler != null && idField != null) {
			selectionHandler.addListener(idField.getObjectType(), new MoSelectionListener() {
				@Override
				public void moSelected(ManagedObject mo) {
					setEnabled(mo != null && mo.get(idField) != null);
				}

				@Override
				public void mosSelected(ManagedObject[] mos) {
					setEnabled(false);
				}
			});
		}
	}

	/**
	 * Null is a no-op; the frame object is keyed on both the portfolio id and its portfolio type.
	 */
	public static void showPortfolioIFrame(ManagedObject portfolioMo) {
		if (portfolioMo == null) {
			return;
		}
		ManagedObject frameMo = PortfolioFrameEditionType.frameMo(portfolioMo.get(PortfolioType.ID), portfolioMo.get(PortfolioType.PORTFOLIO_TYPE));

		FrameManager.open(frameMo);
	}

	/**
	 * Queried lazily on each actionPerformed, so the target reflects state at click time.
	 */
	public interface PortfolioCharacteristicsFunctor {
		public ManagedObject getPortfolioMo();
	}

	public static class Builder {

		private final MoAccess moAccess;

		private PortfolioCharacteristicsFunctor functor;

		private boolean noLabel = false;

		private boolean forComposite = false;

		private MoSet moSetToBeRebased = null;

		private String label = null;

		private MoSelectionHandler selectionHandler = null;

		private Field<Integer> idField = null;

		public static Builder initialise(MoAccess moAccess) {

			return new Builder(moAccess);
		}

		private Builder(MoAccess moAccess) {
			this.moAccess = moAccess;
		}

		public Builder withFunctor(PortfolioCharacteristicsFunctor functor) {
			this.functor = functor;
			return this;
		}

		public Builder setEnabledListener(MoSelectionHandler selectionHandler, Field<Integer> idField) {
			this.selectionHandler = selectionHandler;
			this.idField = idField;
			return this;
		}

		public Builder withNoLabel() {
			this.noLabel = true;
			return this;
		}

		public Builder withLabel(String label) {
			this.label = label;
			this.noLabel = false;
			return this;
		}

		public Builder forComposite(boolean forComposite) {
			this.forComposite = forComposite;
			return this;
		}

		public Builder needMoSetRebasedOnApply(MoSet moSet) {
			this.moSetToBeRebased = moSet;
			return this;
		}

		/**
		 * With withNoLabel the stored label is returned as is, null unless withLabel ran earlier;
		 * an explicit label wins next; otherwise a resource string is chosen by forComposite.
		 */
		public String getLabel() {
			if (noLabel || label != null) {
				return label;
			} else {
				return ATRResource.getStringWithEllipse(forComposite ? "gips.composite" : "view.portfolio");
			}
		}

		/**
		 * The listener is attached after construction; without setEnabledListener both values stay
		 * null and no listener is added.
		 */
		public PortfolioCharacteristicsAction getAction() {
			PortfolioCharacteristicsAction action = new PortfolioCharacteristicsAction(this.noLabel, this.getLabel(), this.forComposite, this.functor,
					this.moSetToBeRebased, this.moAccess);
			action.setEnabledListener(selectionHandler, idField);
			return action;
		}

	}

}
