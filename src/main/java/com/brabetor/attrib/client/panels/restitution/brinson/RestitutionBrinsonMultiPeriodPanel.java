/*
 * Shows Brinson equity attribution results over several periods, fetching each batch through a
 * third-currency conversion operation built from the shared attribution parameters. The
 * constructor loads data and rewrites the currency of each loaded portfolio-benchmark link when a
 * third currency is set. Only after that does it build the layout. Elementary results are loaded
 * twice: once for the root result's id and once for its portfolio. The second set is used to drop
 * one-month results already covered by an elementary period. A toolbar action opens a
 * classification view of the last selected result.
 */
package com.brabetor.attrib.client.panels.restitution.brinson;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.GuiOperationErrorFunctor;
import com.brabetor.client.eqafia.restitution.AbstractRestitutionMultiPeriodPanel;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.RestitutionBrinsonFrameType;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.interfaces.eqafia.operations.equity.ThirdCurrencyConversionOpeContext;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.restitution.equity.EquityAttributionTableType;

import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class RestitutionBrinsonMultiPeriodPanel extends AbstractRestitutionMultiPeriodPanel {

	/**
	 * Opens the classification breakdown for the result row selected last, passing along the
	 * panel's attribution parameters and the equity attribution results right.
	 */
	private class OpenClassifFrameAction extends CustomAbstractAction {

		private final ImageIcon fiaIcon = IconsResource.getImageIcon("action.restitution-action");
		private final AttributionParameters parameters;

		private OpenClassifFrameAction(AttributionParameters parameters) {
			this.parameters = parameters;
			this.putValue(Action.NAME, ATRResource.getString("Restitution.btPoches") + "...");
			this.putValue(Action.SMALL_ICON, fiaIcon);
		}

		@Override
		public void actionPerformed() {
			ManagedObject resultMo = selectionHandler.getLastSelectedMo(resultType);
			ManagedObject frameMo = RestitutionBrinsonFrameType.classifView(resultMo, parameters,
					TechUnitRightType.EQUITY_ATTRIBUTION_RESULTS);
			FrameManager.open(frameMo);
		}
	}

	private final ObjectType resultType;
	private final MessageParamStringifier paramStringifier;
	private final AttributionParameters parameters;

	/**
	 * Order matters here. loadData fills moSet before the stringifier and the link loop read it,
	 * and createLayout runs only once the links carry their final currency. With no third
	 * currency, every link keeps its stored currency.
	 */
	RestitutionBrinsonMultiPeriodPanel(ManagedObject resultMo,
									   AttributionParameters parameters,
									   TableModelInstanceProvider techWrapper,
									   MoAccess moAccess) {
		super(resultMo, EquityAttributionTableType.INSTANCE,
				techWrapper.getDefaultTableModelInstance(EquityAttributionTableType.INSTANCE),
				techWrapper, moAccess);
		this.parameters = parameters;
		resultType = resultMo.getObjectType();
		loadData();
		paramStringifier = ClientSideMessageParamStringifier.get(moSet, descriptionHandler, BrabetorObjectTypeProvider.get(), moAccess.getLocale());
		List<ManagedObject> configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE);
		for (ManagedObject configMo : configMos) {
			if (parameters.getThirdCurrencyId() != null) {
				moSet.update(configMo.getKey(), ATTRLinkAttrPtfBenchType.CURRENCY_ID, parameters.getThirdCurrencyId());
			}
		}
		createLayout();
	}

	@Override
	protected CustomAbstractAction createOpenClassifFrameAction() {
		return new OpenClassifFrameAction(parameters);
	}



	@Override
	protected MoList loadElementaryResultMos(Constraint constraint) {
		Constraint securityConstraint = Constraints.equal(attrResult.getId(), getRootResultMo().get(attrResult.getId()));
		MoList resultMos = loadResultsForEntity(constraint, securityConstraint);
		
		// The segment test compares one field against another field, not against a literal value.
		Constraint portfolioConstraint = Constraints.and(
				Constraints.equal(attrResult.getPortfolioField(), getRootResultMo().get(attrResult.getPortfolioField())),
				Constraints.equal(attrResult.getUdSegmentField(), attrResult.getUserDefinedGroupField()));
		MoList rootResultMos = loadResultsForEntity(constraint, portfolioConstraint);
		
		// Results of any other frequency pass unchanged. A one-month result survives only if no
		// elementary root result ends inside its date range. For example, a month-long result is
		// dropped when an elementary root result ends mid-month, and kept otherwise.
		return resultMos.filter((MoFilter) resultMo -> {
			if (isFrequencyOneMonth(resultMo)) {
				return noElementaryResultExistsAtPortfolioLevelForThisMonth(resultMo, rootResultMos);
			}
			return true;
		});
	}
	
	@Override
	protected MoList loadOtherElementaryResultMos(MoList elementaryResultMos) {
		// Always returns an empty list, ignoring the elementary results it is given.
		return MoList.empty();
	}
	
	/**
	 * Each call builds and runs one conversion operation, combining the caller's constraint with
	 * the entity constraint. Failures go to a GUI error functor bound to this panel and formatted
	 * with paramStringifier.
	 */
	private MoList loadResultsForEntity(Constraint constraint, Constraint entityConstraint) {
		ThirdCurrencyConversionOpeContext currencyConversionOpeContext = ThirdCurrencyConversionOpeContext
				.init(parameters.getThirdCurrencyId(), resultType, parameters.isMixedMode(), parameters.isGeometric(),
						parameters.isOfficialNumberEnabled())
				.addConstraint(constraint)
				.addConstraint(entityConstraint)
				.withOperationErrorFunctor(new GuiOperationErrorFunctor(this, paramStringifier))
				.get();

		moAccess.runOperation(currencyConversionOpeContext);

		return new MoList(currencyConversionOpeContext.getResults());
	}
	
	// Frequency -3 marks elementary period results, 101 marks one-month results
	private boolean noElementaryResultExistsAtPortfolioLevelForThisMonth(ManagedObject resultMo, MoList rootResultMos) {
		MoList elementaryRootResults = rootResultMos.filter(new MoFieldFilter(attrResult.getFrequencyField(), Integer.valueOf(-3)));
		for (ManagedObject elementaryRootResult : elementaryRootResults) {
			Date endDate = elementaryRootResult.get(attrResult.getEndDateField());
			if (DateUtils.isBetween(endDate, resultMo.get(attrResult.getBeginDateField()), resultMo.get(attrResult.getEndDateField()))) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	protected Constraint getPeriodConstraint() {
		// A one-month root asks only for elementary periods. Otherwise one-month periods are
		// added, and loadElementaryResultMos later removes those overlapping elementary ones.
		Constraint elementaryPeriodConstraint = createPeriodsConstraint(-3);
		if (isFrequencyOneMonth(rootResultMo)) {
			return elementaryPeriodConstraint;
		}
		
		return Constraints.or(elementaryPeriodConstraint, createPeriodsConstraint(101));
	}
	
	private boolean isFrequencyOneMonth(ManagedObject resultMo) {
		return IntegerUtils.equals(resultMo.get(attrResult.getFrequencyField()), Integer.valueOf(101));
	}
}
