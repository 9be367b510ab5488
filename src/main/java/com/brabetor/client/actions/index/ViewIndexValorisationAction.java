/*
 * Opens the index valorisation frame for an index over a begin/end period, gated by the INDEX
 * right. The two create methods differ in where the parameters come from: fixed values wrapped in
 * an immutable ParameterProvider, or a caller-supplied provider whose values may change over time.
 * The provider is queried only when the action runs, and its three values go straight into the
 * frame record that the frame manager opens.
 */
package com.brabetor.client.actions.index;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.IndexValorizationFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.util.Date;

/**
 * Action d'ouverture de l'écran de valorisation d'un indice sur une période.
 */
public class ViewIndexValorisationAction extends MoOpenFrameAction {

	/**
	 * Each getter is called anew on every click, so an implementation can return different values
	 * from one run to the next.
	 */
	public interface IndexValorizationParameterProvider {

		/**
		 * @return the Index Id
		 */
		public Integer getIndexId();

		/**
		 * @return the Date to use for begin date
		 */
		public Date getBeginDate();

		/**
		 * @return the Date to use for end date
		 */
		public Date getEndDate();
	}

	private final IndexValorizationParameterProvider parameterProvider;

	/**
	 * 
	 * @param indexId Index Id to use
	 * @param beginDate
	 * @param endDate
	 * @param moAccess
	 */
	public static ViewIndexValorisationAction create(Integer indexId, Date beginDate, Date endDate, MoAccess moAccess) {
		// Fixes the values at creation, e.g. index 7 with a given begin and end date opens that
		// same period on every click.
		return new ViewIndexValorisationAction(new ParameterProvider(indexId, beginDate, endDate), moAccess);
	}

	public static ViewIndexValorisationAction create(IndexValorizationParameterProvider parameterProvider, MoAccess moAccess) {
		return new ViewIndexValorisationAction(parameterProvider, moAccess);
	}

	private ViewIndexValorisationAction(IndexValorizationParameterProvider parameterProvider, MoAccess moAccess) {
		this.parameterProvider = parameterProvider;

		// Name and both descriptions share the same ellipsis-suffixed text.
		this.putValue(NAME, ATRResource.getStringWithEllipse("view.index.compo"));
		this.putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.index.compo"));
		this.putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.index.compo"));
		this.putValue(SMALL_ICON, IconsResource.getImageIcon("action.indice-caract"));
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).<TechUnitRightType> accessible(TechUnitRightType.INDEX));
	}

	@Override
	public void actionPerformed() {
		ManagedObject frameMo = IndexValorizationFrameType.frameMo(this.parameterProvider.getIndexId(), this.parameterProvider.getBeginDate(), this.parameterProvider.getEndDate());

		FrameManager.open(frameMo);
	}

	/**
	 * Immutable holder behind the fixed-value create method; its three fields are set once in the
	 * constructor.
	 */
	private static class ParameterProvider implements IndexValorizationParameterProvider {

		private final Integer indexId;
		private final Date beginDate;
		private final Date endDate;

		private ParameterProvider(Integer indexId, Date beginDate, Date endDate) {
			this.indexId = indexId;
			this.beginDate = beginDate;
			this.endDate = endDate;
		}

		public Integer getIndexId() {
			return indexId;
		}

		public Date getBeginDate() {
			return beginDate;
		}

		public Date getEndDate() {
			return endDate;
		}
	}
}
