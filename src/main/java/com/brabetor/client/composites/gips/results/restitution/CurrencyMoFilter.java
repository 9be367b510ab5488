/*
 * Accepts only currencies configured for the composites under the selected entity. prepare must
 * run before accept. It reads the selected entity from the provider, dispatches on its kind to
 * collect composites, and stores the union of their currency associations. Before prepare runs,
 * when no entity is selected, or when the entity is a portfolio or portfolio lot, the set is empty
 * and every currency is rejected.
 */
package com.brabetor.client.composites.gips.results.restitution;

import com.brabetor.client.components.entities.OptionsUtils;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.metamodel.gips.GipsCompositeCurrencyAssocType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.param.CompositeLotCompoType;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CurrencyMoFilter implements MoFilter {

	private final MoSet moSet;
	private final DataInputProvider dataInputProvider;
	/**
	 * Each prepare replaces this set rather than adding to it, so a new selection drops the
	 * earlier currencies.
	 */
	private Set<Integer> acceptedCurrencyIds = new HashSet<Integer>();

	/**
	 * The owning screen implements this to supply the selected entity id and to dispatch on the
	 * entity's kind.
	 */
	public interface DataInputProvider {

		void visitOptions(OptionsUtils.OptionsVisitor visitor);

		Integer getSelectedEntityId();
	}

	public CurrencyMoFilter(DataInputProvider dataInputProvider, MoSet moSet) {
		this.dataInputProvider = dataInputProvider;
		this.moSet = moSet;
	}

	@Override
	public boolean accept(ManagedObject mo) {
		return acceptedCurrencyIds.contains(mo.get(TCurrencyType.ID));
	}

	private void loadAcceptedCurrencyIds() {
		acceptedCurrencyIds = new HashSet<Integer>();
		final Integer entityId = dataInputProvider.getSelectedEntityId();
		if (entityId == null) {
			return;
		}
		dataInputProvider.visitOptions(new OptionsUtils.OptionsVisitor() {

			@Override
			public void visitPortfolioLot() {}

			@Override
			public void visitPortfolio() {}

			@Override
			public void visitComposite() {
				acceptedCurrencyIds = getAcceptedCurrencyIds(getCompositesInComposite(entityId));
			}

			@Override
			public void visitCompositeLot() {
				// For a composite lot, each member composite is expanded with its descendants. The
				// HashSet removes a composite reached through more than one member.
				MoList compositeCompoMos = moSet.getAll(CompositeLotCompoType.INSTANCE, new MoFieldFilter(CompositeLotCompoType.COMPOSITE_LOT_ID, entityId));
				Set<ManagedObject> compositeMos = new HashSet<ManagedObject>();
				for (ManagedObject compositeCompoMo : compositeCompoMos) {
					Integer compositeId = compositeCompoMo.get(CompositeLotCompoType.COMPOSITE_ID);
					compositeMos.addAll(getCompositesInComposite(compositeId));
				}
				List<ManagedObject> compositesOfFirmMos = new ArrayList<ManagedObject>(compositeMos);
				acceptedCurrencyIds = getAcceptedCurrencyIds(compositesOfFirmMos);
			}

			@Override
			public void visitFirm() {
				// For a firm, composites are collected only through their firm link, without
				// descending the parent hierarchy.
				List<ManagedObject> compositesOfFirmMos = moSet.getAll(GipsCompositeType.INSTANCE, new MoFieldFilter(GipsCompositeType.FIRM_ID, entityId));
				acceptedCurrencyIds = getAcceptedCurrencyIds(compositesOfFirmMos);
			}

		});
	}

	private List<ManagedObject> getCompositesInComposite(Integer compositeId) {
		List<ManagedObject> compositeMos = new ArrayList<ManagedObject>();
		// The composite is added only if it is found in moSet, but its children are searched
		// either way.
		ManagedObject compositeMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compositeId));
		if (compositeMo != null) {
			compositeMos.add(compositeMo);
		}
		// The recursion walks the parent link downward. A composite A with child B and grandchild
		// C yields A, B, C.
		List<ManagedObject> childCompositeMos = moSet.getAll(GipsCompositeType.INSTANCE, new MoFieldFilter(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID, compositeId));
		for (ManagedObject childCompositeMo : childCompositeMos) {
			compositeMos.addAll(getCompositesInComposite(childCompositeMo.get(GipsCompositeType.ID)));
		}
		return compositeMos;
	}

	private Set<Integer> getAcceptedCurrencyIds(List<ManagedObject> gipsCompositeMos) {
		Set<Integer> acceptedCurrencyIds = new HashSet<Integer>();
		for (ManagedObject gipsCompositeMo : gipsCompositeMos) {
			Integer compositeId = gipsCompositeMo.get(GipsCompositeType.ID);
			List<ManagedObject> gipsCompositeSettingCurrencyAssocMos = moSet.getAll(GipsCompositeCurrencyAssocType.INSTANCE,
			        new MoFieldFilter(GipsCompositeCurrencyAssocType.COMPOSITE_ID, compositeId));
			// Currencies are merged across composites, so a currency linked to several composites
			// is counted once.
			acceptedCurrencyIds.addAll(MoUtils.getValues(gipsCompositeSettingCurrencyAssocMos, GipsCompositeCurrencyAssocType.CURRENCY_ID));
		}
		return acceptedCurrencyIds;
	}

	public void prepare() {
		loadAcceptedCurrencyIds();
	}

}
