/*
 * Turns an index lot id into the ids of the composite indices it contains, limited to those the
 * user is authorised to see. resolve loads the lot row, and an unknown id gives an empty list. A
 * lot of type 2 is dynamic: its stored XML filter is parsed once and tested against each
 * authorised index held in memory. Any other lot is static, and its members come from the index
 * lot composition table joined to the index table on the index id.
 */
package com.brabetor.functionaltools.lotcomposition;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.externalperf.filters.xml.FilterContext;
import com.brabetor.externalperf.filters.xml.XmlFilterParser;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.param.IndexLotCompoType;
import com.brabetor.metamodel.param.IndexLotType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.IndexConstraints;
import com.brabetor.model.constraints.AuthorizedMoRetriever;

import java.util.Collections;
import java.util.List;

/**
 * @see IndexLotCompositionService
 */
public class IndexLotCompositionServiceImpl implements IndexLotCompositionService {
	// type de lot dynamique (filtre XML)
	private static final Integer DYNAMIC_LOT_TYPE_ID = 2;

	private final Db db;

	public IndexLotCompositionServiceImpl(final Db db) {
		this.db = db;
	}

	@Override
	public List<Integer> resolve(final Integer indexLotId, final int userId) {
		// Only the first row matching the id is used; its type and filter fields drive the rest of
		// resolve.
		final ManagedObject indexLotMo = db.getQueryBuilder(IndexLotType.INSTANCE, Constraints.equal(IndexLotType.ID, indexLotId))
				.selectAll().getQuery().executeAsMoList().getFirstOrNull();

		if (indexLotMo == null) {
			return Collections.emptyList();
		}

		if (isDynamicLot(indexLotMo)) {
			// The filter text is read from the lot row, and the user id still limits which indices
			// the filter can select.
			return resolveWithXmlFilter(indexLotMo.get(IndexLotType.DYNAMIC_LOT_FILTER_XML), userId);
		}

		return retrieveIndexIdsForStaticLot(indexLotId, userId);
	}

	/**
	 * The in-memory set holds the user's authorised indices plus all typogen types and their
	 * labels. Unlike the benchmark variant, no typogen link table is loaded, so the filter only
	 * sees what this set contains.
	 */
	public List<Integer> resolveWithXmlFilter(final String xmlExpertFilter, final int userId) {
		// chargement des indices autorisés et des typologies utilisées par le filtre
		final MoSet moSet = MoSetBuilder.init()
				.addAll(AuthorizedMoRetriever.executeAsMoList(CompositeIndexType.INSTANCE, IndexConstraints.get(), userId, db))
				.addAll(db.getQueryBuilder(TTypogenTypeType.INSTANCE).selectAll().getQuery().executeAsMoList())
				.addAll(db.getQueryBuilder(TTypogenTypeLgType.INSTANCE).selectAll().getQuery().executeAsMoList())
				.getMoSet();

		final XmlFilterParser.ExpertFilter expertFilter = XmlFilterParser.getFilter(xmlExpertFilter);

		// Each authorised index gets its own context while sharing the same moSet. The ID of every
		// index the filter accepts is collected.
		return moSet.getAll(CompositeIndexType.INSTANCE, (indexMo) -> {
			final FilterContext filterContext = FilterContext.init().withIndexMo(indexMo);
			return expertFilter.accept(filterContext, moSet);
		}).getValues(CompositeIndexType.ID);
	}

	private List<Integer> retrieveIndexIdsForStaticLot(final Integer indexLotId, int userId) {
		// Joins composition rows of this lot to indices on INDEX_ID, fetching only the ID column,
		// with the user's authorisation added by the retriever.
		return new MoList(AuthorizedMoRetriever.executeAsMoList(CompositeIndexType.INSTANCE, new Field[]{CompositeIndexType.ID}, Constraints.and(
				Constraints.equal(IndexLotCompoType.INDEX_LOT_ID, indexLotId),
				Constraints.equal(IndexLotCompoType.INDEX_ID, CompositeIndexType.ID)
		), userId, db)).getValues(CompositeIndexType.ID);
	}

	/**
	 * Type id 2 means dynamic; any other value is handled as a static lot.
	 */
	private static boolean isDynamicLot(final ManagedObject indexLotMo) {
		return IntegerUtils.equals(DYNAMIC_LOT_TYPE_ID, indexLotMo.get(IndexLotType.LOT_TYPE_ID));
	}
}
