/*
 * Decides whether the current user may edit data-extract formats. The read-only right comes from
 * the caller, and a user whose entity is the secured entity skips the per-format check. Other
 * users may only edit formats in a list that is filled once at construction, through one query per
 * security-group constraint, and can later be changed by add and remove calls.
 * isFormatInReadOnlyOrLocked combines the read-only right, the format's lock flag and that list,
 * and containsReadOnlyFormat applies it to the formats under a folder.
 */
package com.brabetor.client.dataextract;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.metamodel.dataextract.DETemplateType;
import com.brabetor.metamodel.dataextract.DEUserType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.model.constraints.SecurityGroupAdditionalConstraint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DEUserRightManagementImpl implements DEUserRightManagement {

	private final boolean rightReadOnly;
	private final boolean isCurrentUserInSecuredEntity;
	private final List<ManagedObject> authorizedFormats = new ArrayList<>();
	
	public DEUserRightManagementImpl(boolean rightReadOnly, ManagedObject userMo, MoAccess moAccess) {
		this.rightReadOnly = rightReadOnly;
		final Integer techUserEntityId  = userMo.get(TechUserType.TECH_USER_ENTITY_ID);
		// Calling equals on the constant means a user with no entity id counts as outside the
		// secured entity.
		isCurrentUserInSecuredEntity = TechEntityType.BRABETOR_SECURED_ENTITY_ID.equals(techUserEntityId);
		// Runs last, after the flags are set; it fills authorizedFormats from moAccess only.
		this.initializeFormatAuthorization(moAccess);
	}

	
	@Override
	public void addAuthorizedFormat(ManagedObject formatMo) {
		this.authorizedFormats.add(formatMo);
	}
	
	@Override
	public void removeAuthorizedFormat(ManagedObject formatMo) {
		// removeAll with a singleton drops every occurrence, since the initial load and
		// addAuthorizedFormat may both add the same format; remove would drop only the first.
		this.authorizedFormats.removeAll(Collections.singleton(formatMo));
	}
	
	@Override
	public boolean isRightReadOnly() {
		return rightReadOnly;
	}

	@Override
	public boolean isNotAuthorizedFormat(ManagedObject formatMo) {
		if (this.isCurrentUserInSecuredEntity) {
			return false;
		}
		return !this.authorizedFormats.contains(formatMo);
	}
	
	@Override
	public boolean isFormatInReadOnlyOrLocked(ManagedObject formatMo) {
		// The checks run in order and the first true one wins: read-only right, then lock, then
		// authorization.
		if (this.isRightReadOnly()) {
			return true;
		}
		if (this.isLockedFormat(formatMo)) {
			return true;
		}
		return this.isNotAuthorizedFormat(formatMo);
	}

	@Override
    public boolean containsReadOnlyFormat(ManagedObject folderMo, HierarchyManager hierarchyManager) {
        // A one-element array lets the lambda set the result, because a captured local cannot be
        // reassigned.
        final boolean[] hasFoundReadOnlyFormat = {false};
        hierarchyManager.processChildren(hierarchyManager.findNode(folderMo.getKey()), node -> {
            // Only template nodes are tested, and other nodes just return true. The callback
            // returns false at the first read-only or locked format, and the flag keeps later
            // nodes from being tested again.
            if (!hasFoundReadOnlyFormat[0] &&
                    DETemplateType.INSTANCE.equals(node.getMo().getObjectType()) && 
                    this.isFormatInReadOnlyOrLocked(node.getMo())) {
                hasFoundReadOnlyFormat[0] = true;
                return false;
            }
            return true;
        });
        return hasFoundReadOnlyFormat[0];
    }
    
    private boolean isLockedFormat(ManagedObject formatMo){
        // A null lock value counts as not locked.
        return Boolean.TRUE.equals(formatMo.get(DETemplateType.IS_LOCKED));
    }

	private void initializeFormatAuthorization(MoAccess moAccess) {
        final List<MoQuery> queries = new ArrayList<>();
        // Builds one query per constraint and runs them together. With no constraints the list
        // stays empty, so every format is unauthorized unless the user is in the secured entity.
        for (Constraint constraint : SecurityGroupAdditionalConstraint.getConstraints(moAccess, 
        		DETemplateType.INSTANCE, DEUserType.INSTANCE)
        ) {
	        MoQuery select = moAccess.startQuery(DETemplateType.INSTANCE, constraint)
	                .select(DETemplateType.ID);
	        queries.add(select);
        }
        this.authorizedFormats.addAll(moAccess.runQueries(queries.toArray(new MoQuery[0])));
	}

}
