/*
 * Stand-in of the application server (the client's host, which is not part of this code): its
 * IndexService, the composite indexes of its database.
 */
package standin.server;

import static com.brabetor.core.sql.constraints.Constraints.equal;

import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.dao.drim.CompositeIndexDAO;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.benchmark.BenchmarkWeightingsType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.model.drim.CompositeIndex;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads and creates the indexes through the code's {@link CompositeIndexDAO} (a created index with its
 * instrument); an update writes the index's row. An index is linked to a benchmark when a benchmark's
 * definition or weightings name it.
 */
public class StandInIndexService {

	public List<CompositeIndex> getAllInfoCompoIndexes(Integer indexClassId) {
		return StandInRows.read(db -> {
			List<CompositeIndex> indexes = new ArrayList<>();
			StandInRows.rows(db, CompositeIndexType.INSTANCE, StandInRows.equalIfSet(CompositeIndexType.INDEX_CLASS_ID, indexClassId))
					.forEach(mo -> indexes.add(new CompositeIndex(mo)));
			return indexes;
		});
	}

	public CompositeIndex getCompositeIndex(int id) {
		return StandInRows.read(db -> new CompositeIndexDAO(db).getCompositeIndex(id));
	}

	public void create(CompositeIndex index, Integer userId) throws ApplicationException {
		try (Db db = DbFactory.getDb()) {
			new CompositeIndexDAO(db).createCompositeIndex(index, userId, new Date(), index.getInstrumentRefId());
		}
	}

	public void update(CompositeIndex index, Integer userId) {
		index.setModificationUserId(userId);
		StandInRows.write(db -> StandInRows.save(db, index.getMo()));
	}

	public boolean isLinkedToBenchmark(int id) {
		return StandInRows.read(db -> !StandInRows.rows(db, BenchmarkDefinitionType.INSTANCE, equal(BenchmarkDefinitionType.INDEX_ID, id)).isEmpty()
				|| !StandInRows.rows(db, BenchmarkWeightingsType.INSTANCE, equal(BenchmarkWeightingsType.INDEX_ID, id)).isEmpty());
	}
}
