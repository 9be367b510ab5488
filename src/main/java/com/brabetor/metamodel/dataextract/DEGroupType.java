package com.brabetor.metamodel.dataextract;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupMoComparableProvider;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupUtils;

/**
 * A DE Group is a security group for the DE Formats, associated to users
 * through DEUserType.
 * 
 */
public class DEGroupType {

	/**
	 * Static metamodel descriptor for DE_GROUP. Groups are linked to users through DEUserType and
	 * to formats through DETemplateType.GROUP_ID.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DEGroup").setTableName("DE_GROUP");
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Identifier of the group (PK)
	 */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "GROUP_ID")
			.setNullAllowed(false).asInteger();

	/**
	 * Name of the group, used as its naming field.
	 */
	public static final StringField NAME = FieldFactory.init(
			builder, "name", "GROUP_NAME").setNullAllowed(false).asString(255);

	/**
	 * The constructor registers the row on the builder; this class is used only to create the
	 * built-in shared group.
	 */
	private static class MoDEGroupType extends WritableManagedObject {
		private MoDEGroupType(Integer id, String name) {
			super(INSTANCE);
			set(ID, id);
			set(NAME, name);
			builder.add(this);
		}
	}

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		// The naming field must be set before the stringifier is fetched for the comparators
		// below.
		TypeStringifiers.setNamingField(builder, NAME);
		
		//Register the info about this type have security
		SecurityGroupUtils.registerSecurityGroupInfo(INSTANCE, ID, NAME, DEUserType.INSTANCE);
	
		// Both the whole object and its NAME field are sorted by the security group comparable
		// provider, keyed on ID, so sorting by name behaves the same as sorting the group.
		Comparators.registerComparator(INSTANCE, 
				new SecurityGroupMoComparableProvider(
						ID, TypeStringifiers.getStringifier(INSTANCE)));
		//Also specific field comparator for field name of this object type
		Comparators.registerComparator( NAME, new SecurityGroupMoComparableProvider(
				ID, TypeStringifiers.getStringifier(INSTANCE)));
		
		//The shared group
		new MoDEGroupType(SecurityGroupUtils.SHARED_GROUP_ID, "Shared Group");
	}

}
