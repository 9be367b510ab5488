/*
 * Stand-in of the application server (the client's host, which is not part of this code): the
 * instrument reads of its InstrumentService.
 */
package standin.server;

import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.validAtDate;

import com.brabetor.core.mo.MoList;
import com.brabetor.interfaces.datamgt.types.model.Instrument;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.InstrumentType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The versions of an instrument (ATTR_INSTRUMENT), all of them by release or the one in effect at a
 * date, and its currency.
 */
public class StandInInstrumentService {

	public Instrument getAttrInstrumentByDate(int insId, Date date) {
		MoList mos = StandInRows.read(db -> StandInRows.rows(db, ATTRInstrumentType.INSTANCE, equal(ATTRInstrumentType.ID, insId),
				validAtDate(ATTRInstrumentType.EFFECT_DATE, ATTRInstrumentType.END_VALID_DATE, date)));
		return mos.isEmpty() ? null : new Instrument(mos.get(0));
	}

	public List<Instrument> getAllInstrumentVersions(int insId) {
		return StandInRows.read(db -> {
			List<Instrument> versions = new ArrayList<>();
			db.getQueryBuilder(ATTRInstrumentType.INSTANCE, equal(ATTRInstrumentType.ID, insId)).selectAll().orderBy(ATTRInstrumentType.RELEASE_NUMBER)
					.getQuery().executeAsMoList().forEach(mo -> versions.add(new Instrument(mo)));
			return versions;
		});
	}

	public Integer getInstrumentCurrency(Integer instrId) {
		MoList mos = StandInRows.read(db -> StandInRows.rows(db, InstrumentType.INSTANCE, equal(InstrumentType.ID, instrId)));
		return mos.isEmpty() ? null : mos.get(0).get(InstrumentType.CURRENCY_ID);
	}
}
