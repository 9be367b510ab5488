/*
 * Creates composite index rows and reads one back by id. createCompositeIndex fills in missing
 * audit fields and strips the time from both first dates. It assigns an id from the database
 * sequence when none is set and links the instrument only if a matching instrument row exists. It
 * then inserts the row and, for a mono-composed index, also inserts a weighting row through
 * insertIndexWeighting. getCompositeIndex wraps the single row matched on ID in a CompositeIndex.
 */
package com.brabetor.dao.drim;

import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.DateUtils;
import com.brabetor.dao.AbstractDAO;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.index.IndexWeightingsType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.model.drim.CompositeIndex;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import static com.brabetor.core.mo.ManagedObjectBuilder.init;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.select.Query.MessageFunctor.DEFAULT;

public class CompositeIndexDAO extends AbstractDAO {
	private static final Log LOG = LogFactory.getLog(CompositeIndexDAO.class);

	public CompositeIndexDAO(Db db) {
		super(db);
	}

	public void createCompositeIndex(
			CompositeIndex index,
			Integer userId,
			Date creationDate,
			Integer instrumentId
	) throws ApplicationException {
		if (LOG.isDebugEnabled())
			LOG.debug("createCompositeIndex(CompositeIndex index)::index=" + index);
		if (index == null)
			throw new ApplicationException("index is null");

		// Each default is applied only when the field is null, so any value the caller already set
		// is kept.
		if (index.getCreationDate() == null)
			index.setCreationDate(creationDate);

		if (index.getTechGUID() == null)
			index.setTechGUID(userId);

		if (index.getModificationUserId() == null)
			index.setModificationUserId(userId);

		// Truncation happens before the mono-composed check, so a first price date from the caller
		// is truncated as well. When a mono index has no first price date, its truncated creation
		// date is used in its place.
		index.setFirstCompoDate(DateUtils.removeTimeFromDate(index.getFirstCompoDate()));
		index.setFirstPriceDate(DateUtils.removeTimeFromDate(index.getFirstPriceDate()));

		// Vérifier le type
		if (CompositeIndexType.isMonoComposedIndex(index.getIndexFlagCompo())) {
			if (index.getFirstPriceDate() == null) {
				index.setFirstPriceDate(DateUtils.removeTimeFromDate(index.getCreationDate()));
			}
		}

		Integer id = index.getId();
		if (id == null) {
			// définir l'identifiant s'il n'est pas donné
			id = db.getNextId(CompositeIndexType.INSTANCE, 1);
			index.setId(id);
		}

		// Remplir l'instrument s'il existe
		if (instrumentExists(instrumentId)) {
			index.setInstrumentRefId(instrumentId);
		}

		// The managed object is inserted only after every field change above. insertIndexWeighting
		// later reads FIRST_PRICE_DATE and ID back from this same object.
		db.insert(index.getMo());

		// Si c'est un indice mono composé, on ajoute une ligne dans
		// IndexWeightingsType (avec poids à 1).
		if (CompositeIndexType.isMonoComposedIndex(index.getIndexFlagCompo())) {
			// The weighting is inserted after the index row it references, and both are committed
			// together.
			insertIndexWeighting(index.getMo(), instrumentId);
			LOG.debug("Index Weighting created for Total Index Level");
		}

		db.commit();
	}

	public CompositeIndex getCompositeIndex(int id) {
		if (LOG.isDebugEnabled())
			LOG.debug("getCompositeIndex(int id)::id=" + id);
		return new CompositeIndex(
				db.getQueryBuilder(CompositeIndexType.INSTANCE, equal(CompositeIndexType.ID, id))
						.selectAll()
						.getQuery()
						.executeAsUniqueMo(DEFAULT));
	}

	/**
	 * @param indexMo ManagedObject - Composite Index Managed Object
	 * @param instrumentId Integer
	 */
	private void insertIndexWeighting(
			ManagedObject indexMo, Integer instrumentId) {
		db.insert(
				init(IndexWeightingsType.INSTANCE)
						.set(IndexWeightingsType.IDXW_DATE,
								indexMo.get(CompositeIndexType.FIRST_PRICE_DATE))
						.set(IndexWeightingsType.INDEX_ID,
								indexMo.get(CompositeIndexType.ID))
						.set(IndexWeightingsType.INSTRUMENT_ID, instrumentId)
						.set(IndexWeightingsType.IDXW_INSTR_WEIGHT, 1.0)
						.set(IndexWeightingsType.IDXW_CE, 1.0)
						.getMo()
		);
		db.commit();
	}

	/**
	 * @param instrumentId Integer
	 */
	private boolean instrumentExists(Integer instrumentId) {
		// Returns true when the query on InstrumentType ID yields at least one row; the rows are
		// only tested for emptiness.
		return !db.getQueryBuilder(InstrumentType.INSTANCE, equal(InstrumentType.ID, instrumentId))
				.getQuery()
				.executeAsMoList()
				.isEmpty();
	}
}
