/*
 * Reacts to a segment choice in a combo. It first updates the UdSegment selection, then builds a
 * classification and passes it to the change functor. With no segment it builds a
 * NoClassification. Otherwise a visitor turns the configured PortfolioClassificationMode into an
 * operation context, moAccess runs that context, and its result rows become a
 * PortfolioClassification.
 */
package com.brabetor.client.components.classifications;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.interfaces.datamgt.operations.classification.PortfolioClassificationOperationContext;
import com.brabetor.metamodel.segmentation.EntityClassification;
import com.brabetor.metamodel.segmentation.UdSegmentType;

import java.util.Date;
import java.util.List;

import javax.swing.JPanel;

class PortfolioClassificationSelectionChange implements SelectionChange {
	
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSet moSet;
	private final MoAccess moAccess;
	private final ClassificationComboBuilder.ChangeFunctor functor;
	
	private final PortfolioClassificationMode portfolioClassificationMode;

	PortfolioClassificationSelectionChange(MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, MoSet moSet, MoAccess moAccess, ClassificationComboBuilder.ChangeFunctor functor, final PortfolioClassificationMode portfolioClassificationMode) {
		this.selectionHandler = selectionHandler;
		this.descriptionHandler = descriptionHandler;
		this.moSet = moSet;
		this.moAccess = moAccess;
		this.functor = functor;
		this.portfolioClassificationMode = portfolioClassificationMode;
	}
	
	/**
	 * The selection is updated before the classification is built, and the functor is told last,
	 * so it sees both the selection and the result.
	 */
	public void selected(ManagedObject udSegmentMo) {
		
        if (udSegmentMo == null) {
        	selectionHandler.clearSelection(UdSegmentType.INSTANCE);
        } else {
        	selectionHandler.select(udSegmentMo);
        }

        EntityClassification entityClassification = createEntityClassification(udSegmentMo);

        functor.classificationChanged(entityClassification);
	}

	private EntityClassification createEntityClassification(final ManagedObject udSegmentMo) {
        // A cleared choice skips the operation and lists the template's entities unclassified.
        if (udSegmentMo == null) {
        	return new NoClassification(moSet,functor.getTemplateEntityTypeId());
        }

        // The visitor needs the segment id, the current user and the parent panel before the mode
        // picks which context builder to use.
        PortfolioClassificationModeVisitorImpl visitor = new PortfolioClassificationModeVisitorImpl(udSegmentMo.get(UdSegmentType.ID), moAccess.getUserId(), functor.getParentPanel());
        // visit must run before getContext, because only a visit overload assigns the context.
        portfolioClassificationMode.visit(visitor);		
        
        PortfolioClassificationOperationContext context = visitor.getContext();
        moAccess.runOperation(context);
        // Result rows are read from the context after runOperation returns and handed to
        // PortfolioClassification, which copies them into its own MoSet.
        List<ManagedObject> resultMos = context.getResultMos();
        return new PortfolioClassification(resultMos, descriptionHandler, moSet, udSegmentMo);
	}

	/**
	 * Builds one operation context per mode. Each overload calls a different Builder entry, and
	 * each entry receives the same segment, user and error dialog.
	 */
	private static class PortfolioClassificationModeVisitorImpl implements PortfolioClassificationModeVisitor{

		private final Integer segmentId;
		private final Integer userId;
		private final MoOperationErrorCallbackDialog parentPanel;
		/**
		 * Remains null until a visit overload assigns it.
		 */
		private PortfolioClassificationOperationContext context;

		private PortfolioClassificationModeVisitorImpl(final Integer segmentId, final Integer userId, JPanel parentPanel) {
			this.segmentId = segmentId;
			this.userId = userId;
			// Wraps the panel in a MoOperationErrorCallbackDialog, which every context builder
			// receives.
			this.parentPanel = new MoOperationErrorCallbackDialog(parentPanel);
		}

		public void visit(final PorftoliosWithProcessExecutionClassification porftoliosWithProcessExecutionClassification) {
			Integer processExecutionId = porftoliosWithProcessExecutionClassification.getProcessExecutionId();
			context = PortfolioClassificationOperationContext.Builder.initForProcessExec(segmentId, userId, processExecutionId, parentPanel).get();
		}

		public void visit(final PorftoliosWithProductionDateClassification porftoliosWithProductionDateClassification) {
			Date productionDate = porftoliosWithProductionDateClassification.getProductionDate();
			context = PortfolioClassificationOperationContext.Builder.initForProductionDate(segmentId, userId, productionDate, parentPanel).get();
		}

		public void visit(final AllPorftoliosClassification allPorftoliosClassification) {
			context = PortfolioClassificationOperationContext.Builder.initForAll(segmentId, userId, parentPanel).get();
		}

		public void visit(final OnePorftolioClassification onePorftolioClassification) {
			context = PortfolioClassificationOperationContext.Builder.initForOne(segmentId, userId, onePorftolioClassification.getPortfId(), parentPanel).get();
		}

		public void visit(final PorftolioLotClassification porftolioLotClassification) {
			context = PortfolioClassificationOperationContext.Builder.initForLot(segmentId, userId, porftolioLotClassification.getPortfLotId(), parentPanel).get();
		}
		
		public PortfolioClassificationOperationContext getContext() {
			return context;
		}
	}
}
