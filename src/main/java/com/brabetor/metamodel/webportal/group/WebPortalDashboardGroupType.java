/*
 * Defines the dashboard security-group type and seeds its two built-in groups. Static
 * initialization runs in textual order: the builder creates the type, the ID and NAME fields are
 * added, the first static block registers keys, naming, security-group and comparator metadata,
 * and the second static block creates the fixed group rows. Group membership lives in
 * WebPortalDashboardUserType. Dashboards point at a group through WebPortalDashboardType.GROUP_ID.
 */
package com.brabetor.metamodel.webportal.group;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.utils.stringifier.TypeStringifiers.setNamingField;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupMoComparableProvider;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupUtils;

/**
 * Dashboard groups lists
 */
public class WebPortalDashboardGroupType {
	
	/**
	 * The builder is shared by the field initializers, both static blocks and the nested row
	 * class. It must be declared first so that INSTANCE and the fields can use it.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WPDashboardGroup").setTableName("WP_DASHBOARD_GROUP");
	/**
	 * The object type.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	/**
	 * Group ID.
	 */
	public static final IntegerField ID = init(builder, "id", "WP_DASHBOARD_GROUP_ID").setNullAllowed(false).asInteger();

	/**
	 * Name.
	 */
	public static final StringField NAME = init(builder, "name", "WP_DASHBOARD_GROUP_NAME").setNullAllowed(false).asString(255);
	
	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		
		setNamingField(builder, NAME);
		
		// Registers this type as a security group, with ID as its key, NAME as its label and
		// WebPortalDashboardUserType as the membership table. INSTANCE is assigned before this
		// block runs, so the circular class initialization with the user type still sees a
		// non-null group type.
		SecurityGroupUtils.registerSecurityGroupInfo(INSTANCE, ID, NAME, WebPortalDashboardUserType.INSTANCE);
		FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);
		
		// The same kind of comparator provider, built from ID and this type's stringifier, is
		// registered both for whole objects and for the NAME field. This keeps the two orderings
		// the same.
		Comparators.registerComparator(INSTANCE, new SecurityGroupMoComparableProvider(ID, TypeStringifiers.getStringifier(INSTANCE)));
		Comparators.registerComparator(NAME, new SecurityGroupMoComparableProvider(ID, TypeStringifiers.getStringifier(INSTANCE)));
	}
	
	/**
	 * Unassigned dashboard group id.
	 */
	private static final Integer UNASSIGNED_DASHBOARD_GROUP_ID = -2;
	
	/**
	 * Row class used only to create the constant groups of the second static block.
	 */
	private static class MoWebPortalGroupType extends WritableManagedObject {
		private MoWebPortalGroupType(final Integer id, final String name) {
			super(INSTANCE);
			
			set(ID, id);
			set(NAME, name);
			
			// The static blocks keep no reference to the new object, so this call to the builder
			// is what retains each row.
			builder.add(this);
		}
	}
	
	static {
		// This block must come after UNASSIGNED_DASHBOARD_GROUP_ID, because that Integer is
		// assigned in textual order. Two rows result: the shared group id, and -2 for unassigned
		// dashboards.
		new MoWebPortalGroupType(SecurityGroupUtils.SHARED_GROUP_ID, "Shared Group");
		
		new MoWebPortalGroupType(UNASSIGNED_DASHBOARD_GROUP_ID, "Unassigned Dashboards");
	}
}
