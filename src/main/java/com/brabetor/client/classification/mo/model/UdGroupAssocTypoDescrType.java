/*
 * Declares an object type kept only in memory, pairing a group with a typology description through
 * two link fields. Together the two links form a composite key, so a pair identifies one
 * association. createAssociation builds such an object straight from the two ids, without any
 * database row.
 */
package com.brabetor.client.classification.mo.model;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;

/**
 * technical Type : not stored in DB
 */
public class UdGroupAssocTypoDescrType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("UdGroupAssocTypoDescrType").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField GROUP_ID = FieldFactory.init(builder,"groupId", "GROUP_ID").asLink(UdGroupType.INSTANCE);
	public static final LinkField TYPO_DESCR_ID = FieldFactory.init(builder,"typoDescrId", "TYPO_DESCR_ID").asLink(TypologyDescriptionType.INSTANCE);


	static{
		// Both links form the key, so the same group can be associated with several descriptions
		// and the reverse.
		builder.addKey(GROUP_ID);
		builder.addKey(TYPO_DESCR_ID);
	}

	/**
	 * Sets both key fields on a fresh object of this type; the ids are passed as given, with no
	 * check for null.
	 */
	public static ManagedObject createAssociation(Integer groupId, Integer typoDescrId){
        return ManagedObjectBuilder.init(INSTANCE)
                .set(GROUP_ID, groupId)
                .set(TYPO_DESCR_ID, typoDescrId)
                .getMo();
    }
}
