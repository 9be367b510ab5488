/*
 * Holds, for each supported security group type, the group type, its user association type and the
 * entity type it guards, together with the fields that link them. A static map built once at class
 * load stores one instance per group type, and get looks it up by group type. Each instance
 * derives its fields in the constructor from SecurityGroupUtils and TypeStringifiers, so callers
 * only read values that have already been resolved.
 */
package com.brabetor.client.datamgt.securitygroup;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.dataextract.DEGroupType;
import com.brabetor.metamodel.dataextract.DETemplateType;
import com.brabetor.metamodel.dataextract.DEUserType;
import com.brabetor.metamodel.di.DIFormatType;
import com.brabetor.metamodel.di.group.DataImportGroupType;
import com.brabetor.metamodel.di.group.DataImportUserType;
import com.brabetor.metamodel.extendedModel.ExtendedModelGroupType;
import com.brabetor.metamodel.extendedModel.ExtendedModelTableType;
import com.brabetor.metamodel.extendedModel.ExtendedModelUserType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.group.UDPGroupType;
import com.brabetor.metamodel.functions.treatment.group.UDPUserType;
import com.brabetor.metamodel.reporting.group.ReportingGroupType;
import com.brabetor.metamodel.reporting.group.ReportingUserType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupUtils;
import com.brabetor.metamodel.webportal.group.WebPortalDashboardGroupType;
import com.brabetor.metamodel.webportal.group.WebPortalDashboardType;
import com.brabetor.metamodel.webportal.group.WebPortalDashboardUserType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.metamodel.workflow.group.WorkflowGroupType;
import com.brabetor.metamodel.workflow.group.WorkflowUserType;

import java.util.HashMap;
import java.util.Map;

public class GroupObjectTypeInfo {
    
    private final ObjectType groupType;
    private final IntegerField groupIdField;
    private final StringField groupNameField;
    /**
     * The type returned by TypeStringifiers.getLgType for the group type; this class only stores
     * it.
     */
    private final ObjectType lgGroupType;

    /**
     * The association type that pairs users with groups of this type.
     */
    private final ObjectType assocType;
    /**
     * The association's user id field, resolved from assocType.
     */
    private final LinkField assocUserIdField;
    private final LinkField assocGroupIdField;
    
    /**
     * The entity type whose objects carry a group id, such as report templates for reporting
     * groups.
     */
    private final ObjectType entityObjectType;
    private final LinkField entityGroupIdField;

    /**
     * Filled with exactly seven entries in the static block below, keyed by group type; no shown
     * code changes it afterwards.
     */
    private static final Map<ObjectType, GroupObjectTypeInfo> repo = new HashMap<>();

    static {
        repo.put(ReportingGroupType.INSTANCE, new GroupObjectTypeInfo(ReportingGroupType.INSTANCE, ReportingUserType.INSTANCE, RepTemplateType.INSTANCE));
        repo.put(DataImportGroupType.INSTANCE, new GroupObjectTypeInfo(DataImportGroupType.INSTANCE, DataImportUserType.INSTANCE, DIFormatType.INSTANCE));
        repo.put(DEGroupType.INSTANCE, new GroupObjectTypeInfo(DEGroupType.INSTANCE, DEUserType.INSTANCE, DETemplateType.INSTANCE));
        repo.put(WorkflowGroupType.INSTANCE, new GroupObjectTypeInfo(WorkflowGroupType.INSTANCE, WorkflowUserType.INSTANCE, WFProcessType.INSTANCE));
        repo.put(UDPGroupType.INSTANCE, new GroupObjectTypeInfo(UDPGroupType.INSTANCE, UDPUserType.INSTANCE, TreatmentDefinitionType.INSTANCE));
        repo.put(ExtendedModelGroupType.INSTANCE, new GroupObjectTypeInfo(ExtendedModelGroupType.INSTANCE, ExtendedModelUserType.INSTANCE, ExtendedModelTableType.INSTANCE));
        repo.put(WebPortalDashboardGroupType.INSTANCE, new GroupObjectTypeInfo(WebPortalDashboardGroupType.INSTANCE, WebPortalDashboardUserType.INSTANCE, WebPortalDashboardType.INSTANCE));
    }

    /**
     * Returns null for any group type that is not one of the seven registered, so callers must
     * pass a registered type.
     */
    static GroupObjectTypeInfo get(final ObjectType groupType) {
        return repo.get(groupType);
    }

    /**
     * Private, so instances exist only through the static block; all six fields are resolved here
     * once from the three types.
     */
    private GroupObjectTypeInfo(final ObjectType groupType, final ObjectType assocType, final ObjectType entityObjectType) {

        // entity info
        this.entityObjectType = entityObjectType;
        // The entity's field that points to its group, used when checking whether a group is still
        // in use.
        this.entityGroupIdField = SecurityGroupUtils.getEntityGroupIdField(entityObjectType);
        
        // group info
        this.groupType = groupType;
        this.groupIdField = SecurityGroupUtils.getSecurityGroupIdField(groupType);
        this.groupNameField = SecurityGroupUtils.getSecurityGroupNameField(groupType);
        this.lgGroupType = TypeStringifiers.getLgType(groupType);

        // assoc info
        this.assocType = assocType;
        this.assocUserIdField = SecurityGroupUtils.getAssocUserIdField(assocType);
        this.assocGroupIdField = SecurityGroupUtils.getAssocGroupIdField(assocType);
    }

    public ObjectType getGroupType() {
        return groupType;
    }

    public IntegerField getGroupIdField() {
        return groupIdField;
    }

    public StringField getGroupNameField() {
        return groupNameField;
    }

    public ObjectType getLgGroupType() {
        return lgGroupType;
    }

    public ObjectType getAssocType() {
        return assocType;
    }

    public LinkField getAssocUserIdField() {
        return assocUserIdField;
    }

    public LinkField getAssocGroupIdField() {
        return assocGroupIdField;
    }

    public ObjectType getEntityObjectType() {
        return entityObjectType;
    }

    public LinkField getEntityGroupIdField() {
        return entityGroupIdField;
    }

    /**
     * Uses the group type's name, which the panels use as a prefix for component names.
     */
    public String getName() {
        return groupType.getName();
    }

}
