/*
 * Contract for asking about a group MO's parent, its direct children, and whether another group
 * lies anywhere beneath it.
 */
package com.brabetor.client.utils.classification;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;

public interface UdGroupChildrenHelper {

	ManagedObject getParentGroup(ManagedObject aChildMo);

	MoList getDirectChildren(ManagedObject aFatherGroupMo);

	boolean isAChildOrSubChild(ManagedObject aChildGroupMo, ManagedObject aFatherGroupMo);
}
