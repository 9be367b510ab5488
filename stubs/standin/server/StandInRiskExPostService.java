/*
 * Stand-in of the application server (the client's host, which is not part of this code): its
 * RiskExPostService, the ex-post risk indicators of its database.
 */
package standin.server;

import com.brabetor.dao.attr.ATRSKExPostDAO;
import com.brabetor.model.attr.ATRSKExPostIndic;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The indicators as the code's {@link ATRSKExPostDAO} reads them.
 */
public class StandInRiskExPostService {

	public List<ATRSKExPostIndic> getRiskExPostIndic(Integer ptfId, Integer configId, Integer periodId, Date dateFin) {
		return StandInRows.read(db -> new ArrayList<>(new ATRSKExPostDAO(db).getRiskExPostIndicList(ptfId, configId, periodId, dateFin)));
	}
}
