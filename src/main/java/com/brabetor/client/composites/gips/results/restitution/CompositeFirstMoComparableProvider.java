/*
 * Builds sort keys that put a composite's own result row first, which is the row whose portfolio
 * id equals its composite id. The remaining rows follow, ordered by the text of their portfolio
 * link. The caller supplies both link fields, so the same ordering works for any result type that
 * carries them.
 */
package com.brabetor.client.composites.gips.results.restitution;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoComparable;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;

import java.util.Comparator;

/**
 * The comparable provider to order composite results like:<br>
 *  - first, the result of the composite itself (portfolio id equal to composite id)<br>
 *  - then, the other results, ordered by their name
 */
public class CompositeFirstMoComparableProvider implements MoComparableProvider {

	private final LinkField compositeIdField;
	private final LinkField portfolioIdField;

	public CompositeFirstMoComparableProvider(LinkField compositeIdField, LinkField portfolioIdField) {
		this.compositeIdField = compositeIdField;
		this.portfolioIdField = portfolioIdField;
	}

	@Override
	public Comparable get(ManagedObject compositeResultMo, final ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
		return new MoComparable(compositeResultMo, new Comparator<ManagedObject>() {

			@SuppressWarnings("unchecked")
			@Override
			public int compare(ManagedObject o1, ManagedObject o2) {
				// Rows with the same key compare as equal before any field is read.
				if (o1.getKey().equals(o2.getKey())) {
					return 0;
				}
				Integer portfId = o1.get(portfolioIdField);
				Integer compoId = o1.get(compositeIdField);
				boolean isComp1Displayed = IntegerUtils.equals(portfId, compoId);
				// o1 is checked first, so if o1 is the composite's own row it sorts ahead of the
				// other row without o2 being examined.
				if (isComp1Displayed) {
					return -1;
				}
				portfId = o2.get(portfolioIdField);
				compoId = o2.get(compositeIdField);
				boolean isComp2Displayed = IntegerUtils.equals(portfId, compoId);
				if (isComp2Displayed) {
					return 1;
				}
				// The stringifier comes from the portfolio link's object type and renders each row
				// against the shared moSet. The remaining rows are compared by these strings.
				MoStringifier compositeStringifier = TypeStringifiers.getStringifier(portfolioIdField.getObjectType());
				return StringUtils.compare(compositeStringifier.toString(o1, moSet), compositeStringifier.toString(o2, moSet));
			}
		});
	}

}
