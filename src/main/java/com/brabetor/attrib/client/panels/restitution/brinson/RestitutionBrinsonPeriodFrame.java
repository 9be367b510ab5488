/*
 * Hosts a single-period Brinson restitution panel in an internal frame with nothing to edit or
 * save. It is built either from a result object with ready parameters, or from ids. In the id case
 * it queries the result, the portfolio's benchmark links, their Brinson-method option values and
 * the portfolio type in one batch, then derives the parameters from that set before building the
 * panel.
 */
package com.brabetor.attrib.client.panels.restitution.brinson;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.restitution.equity.EquityAttributionTableType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

public class RestitutionBrinsonPeriodFrame extends ATRInternalFrame {

	public RestitutionBrinsonPeriodFrame(ManagedObject resultMo, AttributionParameters parameters, ManagedObject unitRightMo) {
		super(unitRightMo);
		createPanel(resultMo, parameters);

	}

	/**
	 * If no result matches resultKeyId, createPanel is never called and the frame stays empty.
	 */
	public RestitutionBrinsonPeriodFrame(Long resultKeyId, Integer currencyId, Integer classifId, Integer portfId, ObjectType equityResultType, TechUnitRightType.MoTechUnitRight unitRightMo) {
		super(unitRightMo);
		MoSet moSet = loadData(resultKeyId, portfId, equityResultType);
		List<ManagedObject> resultMos = moSet.getAll(equityResultType);

		if (!resultMos.isEmpty()) {
			// Only the first loaded result is used.
			ManagedObject resultMo = resultMos.get(0);
			AttrResult attrResult = equityResultType.getAdditionalData(AttrResult.ID);
			AttributionParameters parameters = AttributionParametersBuilder.initialiseForClassifPeriod(classifId, currencyId, resultMo, attrResult, moSet);
			createPanel(resultMo, parameters);
		}
	}

	private MoSet loadData(Long resultKeyId, Integer portfId, ObjectType equityResultType) {
		// All four queries run in one call and land in a single MoSet. The calc option query ties
		// option values to the link's calc setting and keeps only the Brinson method option for
		// portfId. The portfolio query fetches just its type column.
		return MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.runQueries(
						moAccess.startQuery(
								equityResultType,
								Constraints.getConstraintFromKey(KeyBuilder.createSingle(equityResultType, resultKeyId)))
								.selectAll(),
						moAccess.startQuery(
								ATTRLinkAttrPtfBenchType.INSTANCE,
								Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId))
								.selectAll(),
						moAccess.startQuery(
										CalcOptionValueType.INSTANCE,
										Constraints.and(
												Constraints.equal(
														CalcOptionValueType.CALC_SETTING_ID,
														ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
												Constraints.equal(
														CalcOptionValueType.CALC_OPTION_CODE,
														CalcOptionType.BRINSON_METHOD.getColumnName()),
												Constraints.equal(
														ATTRLinkAttrPtfBenchType.ATPTF_ID,
														portfId)))
								.selectAll(),
						moAccess.startQuery(
										PortfolioType.INSTANCE,
										Constraints.equal(PortfolioType.ID, portfId))
								.select(PortfolioType.PORTFOLIO_TYPE))
				)
				.getMoSet();
	}

	private void createPanel(ManagedObject resultMo, AttributionParameters parameters) {
		setFrameIcon(IconsResource.getImageIcon("action.restitution-action"));
		// The cancel button is relabelled with the close text and OK is hidden, leaving only a
		// close action.
		btCancel.setText(getBtClose().getText());
		btOk.setVisible(false);

		ObjectType equityResultType = resultMo.getObjectType();

		setTitle(ATRResource.getString("RestitutionIFrame.Title.Period"));
		RestitutionBrinsonPeriodPanel panelPeriod = new RestitutionBrinsonPeriodPanel(
				resultMo, parameters, EquityAttributionTableType.INSTANCE, equityResultType,
				TechWrapper.getInstance(), moAccess);

		getContentPane().add(panelPeriod, BorderLayout.CENTER);
		// The minimum is 850 by 200 pixels, and pack then sizes the frame from the maximum
		// preferred dimension.
		setMinimumSize(new Dimension(850, 200));
		setPreferredSize(JComponentUtils.MAX_DIMENSION);
		setMaximizable(true);
		setResizable(true);
		pack();

	}

	@Override
	protected boolean isModified() {
		return false;
	}

	@Override
	protected boolean commit() {
		return false;
	}
}
