/*
 * Supplies a disclosure panel with the data for a new disclosure on one parent portfolio. It holds
 * a disclosure id that is allocated lazily and then kept. It also finds the portfolio object in
 * the set and filters that portfolio's language rows by PORTF_ID. Both reason flags are false.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.functor;

import com.brabetor.attrib.client.panels.portfolio.compositions.DisclosurePanel;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.metamodel.gips.DisclosureType;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.List;

public class CreationDisclosureProvider implements DisclosurePanel.DisclosureProvider {

	/**
	 * Null until the first getDisclosureId call, then cached so moAccess.getNextId runs at most
	 * once per provider and repeated calls give the same id.
	 */
	private Integer disclosureId;
	private final Integer parentPtfId;
	private final MoAccess moAccess;
	private final MoSet moSet;

	public CreationDisclosureProvider(final Integer parentPtfId, final MoSet moSet, final MoAccess moAccess) {
		this.parentPtfId = parentPtfId;
		this.moAccess = moAccess;
		this.moSet = moSet;
	}

	@Override
	public Integer getDisclosureId() {
		if (disclosureId == null) {
			disclosureId = moAccess.getNextId(DisclosureType.INSTANCE);
		}
		return disclosureId;
	}

	@Override
	public ManagedObject getCommentedMo() {
		// Looked up by a single-field key built from the parent portfolio id.
		return moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, parentPtfId));
	}

	@Override
	public ManagedObject getDefaultPortfolioLanguageMo() {
		return getPortfolioLanguage();
	}

	@Override
	public List<Integer> getPortfolioLanguageIds() {
		final MoList ptfLgMos = moSet.getAll(PortfolioLanguageType.INSTANCE, new MoFilter() {
			
			@Override
			public boolean accept(final ManagedObject mo) {
				// Compares int values, so equal ids held in different Integer objects still match.
				return mo != null && mo.<Integer>get(PortfolioLanguageType.PORTF_ID).intValue() 
						== parentPtfId.intValue();
			}
		});
		
		// Returns the ID values of every language row of the parent portfolio.
		return MoUtils.getValues(ptfLgMos, PortfolioLanguageType.ID);
	}

	@Override
	public boolean isReasonIn() {
		return false;
	}

	@Override
	public boolean isReasonOut() {
		return false;
	}
	
	/**
	 * Keeps rows that belong to the parent portfolio and have IS_DEFAULT true.
	 */
	private ManagedObject getPortfolioLanguage() {
		final MoList ptfLgMos = moSet.getAll(PortfolioLanguageType.INSTANCE, new MoFilter() {
			
			@Override
			public boolean accept(final ManagedObject mo) {
				return mo != null && mo.<Integer>get(PortfolioLanguageType.PORTF_ID).intValue() 
						== parentPtfId.intValue()
						&& mo.<Boolean>get(PortfolioLanguageType.IS_DEFAULT);
			}
		});
		
		// If several rows are marked default, the first in the list from getAll is used.
		return ptfLgMos.get(0);
	}

}
