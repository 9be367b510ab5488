/*
 * Shows, in a fixed-size Swing panel, how an instrument is used: a heading with the instrument
 * name, a scope line for the chosen portfolio, lot or all portfolios, then transaction and
 * position counts, followed by an index scope line and a composition count. The constructor builds
 * the six labels once, and setValues only rewrites their text. Portfolio, lot and index names are
 * looked up by id in the shared moSet, while every count comes from the AssimilationAudit passed
 * in.
 */
package com.brabetor.client.datamgt.instrument.aggregation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.interfaces.datamgt.types.model.AssimilationAudit;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
class InstrAssimilDetailPanel extends JPanel {
	private final MoSet moSet;

	// the caracteristic labels
	private final JLabel lbInstrCarac = new JLabel(ATRResource.getString("InstrAssim.Caracteristic"));
	private final JLabel lbPtfCarac = new JLabel(ATRResource.getString("InstrAssim.ForAllPortfolios"));
	private final JLabel lbNbTransactions = new JLabel(ATRResource.getString("InstrAssim.Transactions"));
	private final JLabel lbNbPositions = new JLabel(ATRResource.getString("InstrAssim.Positions"));
	private final JLabel lbIndexCarac = new JLabel(ATRResource.getString("InstrAssim.AllIndices"));
	private final JLabel lbNbIndices= new JLabel(ATRResource.getString("InstrAssim.Compositions"));

	/**
	 * Sentinel id: when entityId or indexId equals -1, setValues takes the "all portfolios" or
	 * "all indices" branch instead of looking up a single object.
	 */
	private static final Integer ALL_ENTITIES = -1;

	/**
	 * setValues resolves names from this moSet and calls get on whatever it returns, so it must
	 * hold the portfolios, lots and indices whose ids are later passed in.
	 */
	InstrAssimilDetailPanel(MoSet moSet) {
		this.moSet = moSet;
		createLayout();
	}

	/**
	 * create the panel
	 */
	private void createLayout() {
		setLayout(new GridBagLayout());

		setPreferredSize(new Dimension(300, 220));
		setMinimumSize(new Dimension(300, 220));

		// The left insets of 10, 30 and 50 give three indent levels: the instrument heading, then
		// the two scope lines, then the count lines under each scope.
		add(lbInstrCarac, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
		add(lbPtfCarac, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 30, 5, 10), 0, 0));
		add(lbNbTransactions, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 50, 5, 10), 0, 0));
		add(lbNbPositions, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 50, 10, 10), 0, 0));
		add(lbIndexCarac, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 30, 5, 10), 0, 0));
		add(lbNbIndices, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 50, 10, 10), 0, 0));

		// A titled border with an empty title draws the frame around the panel without a caption.
		setBorder(BorderFactory.createTitledBorder(""));
	}

	/**
	 * Rewrites all six labels from the given arguments; the labels keep the text from the last
	 * call until the next one.
	 */
	public void setValues(String instrName, AssimilationAudit assimilationAudit, Integer entityType, Integer entityId, boolean indexSelected, Integer indexId) {
		String strPtf = null;
		lbInstrCarac.setText(ATRResource.getString("InstrAssim.Caracteristic") + ": " + instrName);

		if (TEntityTypeType.MO_PORTFOLIO.getId().equals(entityType)) {
			// a portfolio is selected
			if (!ALL_ENTITIES.equals(entityId)) {
				// a particular portfolio
				final ManagedObject ptfMo = moSet.getMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, entityId));
				// The name is wrapped in single quotes, with a trailing space, after the localized
				// prefix.
				strPtf =  ATRResource.getString("InstrAssim.ForThePortfolio") + " '"  + ptfMo.get(PortfolioType.NAME) + "' ";
			} else {
				// all the portfolios
				strPtf =  ATRResource.getString("InstrAssim.ForAllPortfolios");
			}
		} else if (TEntityTypeType.MO_PORTFOLIO_GROUP.getId().equals(entityType)) {
			// a lot is selected
			final ManagedObject ptfLotMo = moSet.getMo(KeyBuilder.createSingle(PortfolioLotType.INSTANCE, entityId));
			// Lots have no "all" branch, so entityId is always looked up here as a lot key, even
			// when it is -1.
			strPtf =  ATRResource.getString("InstrAssim.ForTheLot") + " '" + ptfLotMo.get(PortfolioLotType.NAME) + "' ";
		}

		lbPtfCarac.setText(strPtf);

		// update transactions/holdingsCount/indices count
		final int nbTrans = assimilationAudit.getTransactionCountForInstrument() + assimilationAudit.getCashTransactionCountForInstrument();
		// Cash transactions are added to ordinary ones, so 12 transactions and 3 cash transactions
		// show as "15" followed by the Transactions text.
		lbNbTransactions.setText(nbTrans + " " + ATRResource.getString("InstrAssim.Transactions"));
		lbNbPositions.setText(assimilationAudit.getHoldingCountForInstrument() + " " + ATRResource.getString("InstrAssim.Positions"));

		// compute the index selection display
		String indexString = ATRResource.getString("InstrAssim.NoIndex");
		// specific indexId is wanted
		if (indexSelected) {
			if (!ALL_ENTITIES.equals(indexId)) {
				// a single index
				final ManagedObject indexMo = moSet.getMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE, indexId));
				indexString = ATRResource.getString("InstrAssim.Index") + " '"  + indexMo.get(CompositeIndexType.INDEX_NAME) + "' ";
			} else {
				// all the indices
				indexString =  ATRResource.getString("InstrAssim.AllIndices");
			}

		}
		// When indexSelected is false, the label keeps the NoIndex text and indexId is ignored;
		// the composition count below is written in every case.
		lbIndexCarac.setText(indexString);
		lbNbIndices.setText(assimilationAudit.getIndexCountForInstrument() + " " + ATRResource.getString("InstrAssim.Compositions"));
	}
}
