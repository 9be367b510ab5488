/*
 * Multi-period panel for fixed income attribution results; it supplies the data-loading and action
 * hooks of the abstract multi-period panel. Elementary results are queried with a constraint
 * supplied by the caller, and the root result is added last. For key-rates results, the matching
 * accounting-effects results are fetched by the same ids. A composition action opens a
 * classification frame focused on the group and instrument of the last selected result.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.attribtaux.client.restitution.fixedIncome.classifpanels.RestitutionFIAClassifFrame;
import com.brabetor.client.eqafia.restitution.AbstractRestitutionMultiPeriodPanel;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.metamodel.results.AttrAccountingEffectsType;
import com.brabetor.metamodel.results.AttxKeyRatesEffectsType;
import com.brabetor.resources.IconsResource;

import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;

public class RestitutionFIAMultiPeriodPanel extends AbstractRestitutionMultiPeriodPanel {

	RestitutionFIAMultiPeriodPanel(final ManagedObject resultMo, final ObjectType tableObjectType,
			final Integer modelId, final TableModelInstanceProvider techWrapper,
			final MoAccess moAccess) {
		super(resultMo, tableObjectType, modelId, techWrapper, moAccess);

		// Both steps run in the constructor, data first, so the panel is already filled when the
		// frame adds it.
		loadData();
		createLayout();
	}

	@Override
	protected CustomAbstractAction createOpenClassifFrameAction() {
		return new OpenClassifFrameAction();
	}

	private class OpenClassifFrameAction extends CustomAbstractAction {
		private final ImageIcon fiaIcon = IconsResource.getImageIcon("action.restitution-taux");

		private OpenClassifFrameAction() {
			putValue(NAME, ATRResource.getString("RestitutionTauxFrame.btComposition") + "...");
			putValue(SMALL_ICON, fiaIcon);
		}

		@Override
		public void actionPerformed() {
			// Uses the last selected result of resultType; its user-defined group and instrument
			// values preselect the classification frame before it opens.
			final ManagedObject lastSelectedMo = selectionHandler
					.getLastSelectedMo(resultType);
			final RestitutionFIAClassifFrame restitutionFIAClassifFrame = 
					new RestitutionFIAClassifFrame(moAccess, lastSelectedMo);
			restitutionFIAClassifFrame.initialiseSelection(lastSelectedMo.get(attrResult
					.getUserDefinedGroupField()),
					lastSelectedMo.get(attrResult
							.getInstrumentField()));
			FrameManager.open(restitutionFIAClassifFrame);
		}
	}

	@Override
	protected MoList loadElementaryResultMos(final Constraint constraint) {
		final List<ManagedObject> resultMos = moAccess.runQueries(new MoQuery[]{moAccess
				.startQuery(resultType, constraint).selectAll()});
		// The root result is appended after the elementary ones
		resultMos.add(getRootResultMo());
		// For n matching rows the list holds n+1 entries, with the root last.
		return new MoList(resultMos);
	}

	@Override
	protected MoList loadOtherElementaryResultMos(final MoList elementaryResultMos) {
		// Only key-rates results have companion results to load; any other type gets an empty
		// list.
		if (AttxKeyRatesEffectsType.INSTANCE.equals(attrResult.getObjectType())) {
			// Duplicate ids collapse here: elementary results with ids 5, 5 and 7 give {5, 7}, and
			// the accounting-effects query then matches ID 5 or 7.
			final Set<Long> resultIds = elementaryResultMos
					.getUniqueValues(attrResult.getId());

			final List<ManagedObject> resultMos = moAccess.runQueries(new MoQuery[]{moAccess.startQuery(
					AttrAccountingEffectsType.INSTANCE,
					Constraints.in(AttrAccountingEffectsType.ID, resultIds)).selectAll()});

			return new MoList(resultMos);
		}

		return MoList.empty();
	}

	@Override
	protected Constraint getPeriodConstraint() {
		return createPeriodsConstraint(-3); 
	}
}
