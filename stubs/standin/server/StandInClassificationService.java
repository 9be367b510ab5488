/*
 * Stand-in of the application server (the client's host, which is not part of this code): its
 * ClassificationService.
 */
package standin.server;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.dao.commons.TypologyDescriptionDAO;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.model.segmentation.TypologyDescription;
import com.brabetor.model.segmentation.UdGroup;
import com.brabetor.model.segmentation.UdGroupLg;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The typology descriptions as the code's {@link TypologyDescriptionDAO} reads them, and the groups of
 * a segment with their names.
 */
public class StandInClassificationService {

	public List<TypologyDescription> getTypologyDescriptionList() {
		return StandInRows.read(db -> new ArrayList<>(new TypologyDescriptionDAO(db).getTypologyDescriptionsForSimpleInstrCharacs()));
	}

	public List<UdGroup> getUdGroupList(Integer segmentId) {
		return StandInRows.read(db -> {
			Map<Integer, UdGroup> groups = new LinkedHashMap<>();
			StandInRows.rows(db, UdGroupType.INSTANCE, Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId))
					.forEach(mo -> groups.put(mo.get(UdGroupType.ID), UdGroup.of(mo)));
			if (!groups.isEmpty()) {
				MoList lgMos = StandInRows.rows(db, UdGroupLgType.INSTANCE, Constraints.inOptimized(UdGroupLgType.UD_GROUP_ID, groups.keySet()));
				lgMos.forEach(mo -> {
					UdGroup group = groups.get(mo.get(UdGroupLgType.UD_GROUP_ID));
					UdGroupLg lg = UdGroupLg.of(mo);
					lg.getPk().setUdGroup(group);
					group.addLg(lg);
				});
			}
			return new ArrayList<>(groups.values());
		});
	}
}
