/*
 * Stand-in of the application server (the client's host, which is not part of this code): its
 * ThirdPartyService.
 */
package standin.server;

import com.brabetor.dao.drim.ThirdPartyDAO;
import com.brabetor.model.drim.ThirdParty;

import java.util.ArrayList;
import java.util.List;

/**
 * The third parties that an organization sees, as the code's {@link ThirdPartyDAO} reads them.
 */
public class StandInThirdPartyService {

	public List<ThirdParty> getThirdPartyList(int techEntityId) {
		return StandInRows.read(db -> new ArrayList<>(new ThirdPartyDAO(db).getThirdPartyList(techEntityId)));
	}
}
