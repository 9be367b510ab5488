/*
 * Stand-in of the application server (the client's host, which is not part of this code): its
 * ClassificationService.
 */
package standin.server;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.dao.commons.TypologyDescriptionDAO;
import com.brabetor.metamodel.segmentation.CategoryLoader;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.definition.Segmentable;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.model.commons.TypologyImpl;
import com.brabetor.model.segmentation.TypologyDescription;
import com.brabetor.model.segmentation.UdGroup;
import com.brabetor.model.segmentation.UdGroupLg;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The typology descriptions as the code's {@link TypologyDescriptionDAO} reads them, the values of a
 * typology as the code's {@link CategoryLoader} reads them, and the groups of a segment with their names.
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

	/**
	 * The values of the typology of the description (its id, code and name in the language, or its
	 * own name where the language has none); none for a description that the classification
	 * definition does not know.
	 */
	public List<TypologyImpl> getTypologyValuesList(TypologyDescription td, String lang) {
		return StandInRows.read(db -> {
			ClassificationDefinition definition = ClassificationDefinition.create(MoSetBuilder.init()
					.addAll(StandInRows.rows(db, TypologyDescriptionType.INSTANCE))
					.addAll(StandInRows.rows(db, TTypogenTypeType.INSTANCE)).getMoSet());
			List<TypologyImpl> values = new ArrayList<>();
			Segmentable segmentable = definition.findSegmentable(td.getTypologyDescrId());
			if (segmentable == null) {
				return values;
			}
			CategoryLoader loader = CategoryLoader.initialise(new DbLoader(db), definition).loadValues(td.getTypologyDescrId());
			MoSet moSet = MoSetBuilder.init().addAll(loader.getLoadedValuesMos()).getMoSet();
			StringField codeField = TypeStringifiers.getCodeField(segmentable.getValueType());
			for (ManagedObject mo : moSet.getAll(segmentable.getValueType())) {
				Integer id = (Integer) mo.get(segmentable.getValueIdField());
				TypologyImpl value = new TypologyImpl();
				value.setId(id);
				value.setExtCode(codeField == null ? null : mo.get(codeField));
				value.setExtName(segmentable.getLgValue(segmentable.createKey(id, moSet), lang, moSet));
				values.add(value);
			}
			return values;
		});
	}

	/**
	 * The code's loader of typology values reading all the rows of each type from the database (in
	 * place of the client's cache and queries).
	 */
	private static class DbLoader extends CategoryLoader.Loader {
		private final Db db;

		DbLoader(Db db) {
			super(true, null);
			this.db = db;
		}

		@Override
		protected List<ManagedObject> loadFromServer(ObjectType[] objectTypes) {
			List<ManagedObject> mos = new ArrayList<>();
			for (ObjectType objectType : objectTypes) {
				mos.addAll(StandInRows.rows(db, objectType));
			}
			return mos;
		}

		@Override
		protected List<ManagedObject> getFromCache(ObjectType[] objectTypes) {
			return loadFromServer(objectTypes);
		}
	}
}
