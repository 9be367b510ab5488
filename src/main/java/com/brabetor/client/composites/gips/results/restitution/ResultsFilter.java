/*
 * Filters composite result rows against the composite result last selected in a selection handler,
 * in one of two modes fixed at construction. With constituents shown, it keeps the selected
 * composite's own constituent rows. Otherwise it keeps the result rows of sub-composites whose
 * parent is the selected composite, looking each composite up in a local MoSet.
 */
package com.brabetor.client.composites.gips.results.restitution;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.gips.GipsCompositeType;

public class ResultsFilter implements MoFilter{

	private final MoFilter resultFilter;

	/**
	 * The mode cannot change after construction, so switching between constituents and
	 * sub-composites needs a new ResultsFilter.
	 */
	public ResultsFilter(boolean showConstituents, MoSet localMoSet, MoSelectionHandler selectionHandler) {
		if(showConstituents)
			resultFilter = new SubResultsFilter(selectionHandler);
		else
			resultFilter = new SubCompositeMoFilter(localMoSet, selectionHandler);
	}

	@Override
	public boolean accept(ManagedObject mo) {
		return resultFilter.accept(mo);
	}

	private static class SubCompositeMoFilter implements MoFilter{

		private final MoSet localMoSet;
		private final MoSelectionHandler selectionHandler;

		private SubCompositeMoFilter(MoSet localMoSet, MoSelectionHandler selectionHandler) {
			this.localMoSet = localMoSet;
			this.selectionHandler = selectionHandler;
		}

		@Override
		public boolean accept(ManagedObject resultMo) {
			if(resultMo == null)
				return false;
			ManagedObject parentMo = selectionHandler.getLastSelectedMo(GipsCompositeResultType.INSTANCE);
			// A row counts as a composite's own result only when its composite id equals its
			// portfolio id, e.g. composite 12 with portfolio 12. Composite 12 is then fetched by
			// that id and accepted if its parent composite id equals the selected result's
			// composite id, say 10.
			if(!resultMo.get(GipsCompositeResultType.COMPOSITE_ID).equals(resultMo.get(GipsCompositeResultType.PORTFOLIO_ID)))
				return false;
			if(parentMo == null)
				return false;
			ManagedObject gipsCompoMo = localMoSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, resultMo.get(GipsCompositeResultType.PORTFOLIO_ID)));
			if(gipsCompoMo == null)
				return false;
			return parentMo.get(GipsCompositeResultType.COMPOSITE_ID).equals(gipsCompoMo.get(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID));
		}
	}

	private static class SubResultsFilter implements MoFilter{

		private final MoSelectionHandler selectionHandler;

		private SubResultsFilter(MoSelectionHandler selectionHandler) {
			this.selectionHandler = selectionHandler;
		}

		@Override
		public boolean accept(ManagedObject gipsResultMo) {
			ManagedObject gipsCompoResultMo = selectionHandler.getLastSelectedMo(GipsCompositeResultType.INSTANCE);
			if(gipsCompoResultMo == null)
				return false;
			Integer selectedCompositeResultId = gipsCompoResultMo.get(GipsCompositeResultType.COMPOSITE_ID);
			// Keeps rows that belong to the selected composite but not its own aggregate row: with
			// composite 10 selected, row 10/55 passes and row 10/10 does not.
			return gipsResultMo.get(GipsCompositeResultType.COMPOSITE_ID).equals(selectedCompositeResultId) &&
					!gipsResultMo.get(GipsCompositeResultType.PORTFOLIO_ID).equals(selectedCompositeResultId);

		}
	}
}
