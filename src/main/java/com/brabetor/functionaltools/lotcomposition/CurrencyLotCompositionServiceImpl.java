/*
 * Turns a currency lot id into the ids of the currencies it contains, limited to those the user is
 * authorised to see. The lot row is read only to check that it exists, and an unknown id gives an
 * empty list. Otherwise the composition table is joined to the currency table. Unlike the
 * benchmark and index services, there is no dynamic filter path.
 */
package com.brabetor.functionaltools.lotcomposition;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.param.CurrencyLotCompoType;
import com.brabetor.metamodel.param.CurrencyLotType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.model.constraints.AuthorizedMoRetriever;

import java.util.Collections;
import java.util.List;

/**
 * @see CurrencyLotCompositionService
 */
public class CurrencyLotCompositionServiceImpl implements CurrencyLotCompositionService {
	private final Db db;

	public CurrencyLotCompositionServiceImpl(final Db db) {
		this.db = db;
	}

	@Override
	public List<Integer> resolve(Integer currencyLotId, int userId) {
		// The row serves only as an existence check; none of its fields are read.
		final ManagedObject currencyLotMo = db.getQueryBuilder(CurrencyLotType.INSTANCE, Constraints.equal(CurrencyLotType.ID, currencyLotId))
		.selectAll().getQuery().executeAsMoList().getFirstOrNull();

		if (currencyLotMo == null) {
			return Collections.emptyList();
		}

		return retrieveCurrencyIdsFromLot(currencyLotId, userId);
	}

	private List<Integer> retrieveCurrencyIdsFromLot(Integer currencyLotId, int userId) {
		// Joins composition rows of this lot to currencies on CURRENCY_ID, fetching only the ID
		// column, with the user's authorisation applied by the retriever.
		return new MoList(AuthorizedMoRetriever.executeAsMoList(TCurrencyType.INSTANCE, new Field[]{TCurrencyType.ID}, Constraints.and(
				Constraints.equal(CurrencyLotCompoType.CURRENCY_LOT_ID, currencyLotId),
				Constraints.equal(CurrencyLotCompoType.CURRENCY_ID, TCurrencyType.ID)
		), userId, db)).getValues(TCurrencyType.ID);
	}

}
