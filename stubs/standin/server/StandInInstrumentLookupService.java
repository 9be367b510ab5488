/*
 * Stand-in of the application server (the client's host, which is not part of this code): its
 * InstrumentLookupService.
 */
package standin.server;

import com.brabetor.dao.InstrumentDAO;
import com.brabetor.model.attr.ATTRInstrRef;

import java.util.ArrayList;
import java.util.List;

/**
 * The instrument references as the code's {@link InstrumentDAO} finds them.
 */
public class StandInInstrumentLookupService {

	public List<ATTRInstrRef> findInstrumentsByName(String name, int techEntityId) {
		return StandInRows.read(db -> new ArrayList<>(new InstrumentDAO(db).findInstrRefByName(name, techEntityId)));
	}

	public List<ATTRInstrRef> findInstruments(String expression) {
		return StandInRows.read(db -> new ArrayList<>(new InstrumentDAO(db).findInstrRef(expression)));
	}

	public ATTRInstrRef findInstrumentsById(Integer instrId) {
		return StandInRows.read(db -> new InstrumentDAO(db).getInstrRef(instrId));
	}
}
