/*
 * Holds shared colours and sizes for the workflow panels, plus helpers that find the users below
 * the current user in the manager hierarchy and check whether the current user is a given manager
 * with subordinates.
 */
package com.brabetor.attrib.client.panels.workflow;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.tech.TechUserType;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Set;

public class WorkflowUtils
{

	public static final Color SAND = new Color(245, 236, 193);
	public static final Color FINISHED_BACKGROUND_COLOR = new Color(245, 245, 245);
	public static final Dimension LABEL_DIMENSION = new Dimension(150, 30);

	private WorkflowUtils()
	{
	}

	public static boolean isManager(Integer managerId, Set<Integer> userHierarchy, MoAccess moAccess)
	{
		// A hierarchy from getUserHierarchy always contains the user, so a size of 1 means no
		// subordinates and gives false even when the ids match.
		return userHierarchy.size() != 1 && Integer.valueOf(moAccess.getUserId()).equals(managerId);
	}

	public static Set<Integer> getUserHierarchy(MoAccess moAccess, MoSet moSet)
	{
		Integer userId = moAccess.getUserId();
		MoList techUserMos = moSet.getAll(TechUserType.INSTANCE);
		MultiValuesHashMap<Integer, Integer> userIdsByManagerIds = new MultiValuesHashMap<>();
		// Compares every user with every other to build a map from manager id to direct reports,
		// so the cost grows with the square of the user count.
		for (ManagedObject managerMo : techUserMos)
		{
			for (ManagedObject subUserMo : techUserMos)
			{
				Integer userManagerId = subUserMo.get(TechUserType.MANAGER_ID);
				if (userManagerId != null && userManagerId.equals(managerMo.get(TechUserType.ID)))
				{
					userIdsByManagerIds.add(managerMo.get(TechUserType.ID), subUserMo.get(TechUserType.ID));
				}
			}
		}
		// The user is added after findLowerUsers, so the returned set is never empty.
		Set<Integer> subUserIds = TechUserType.findLowerUsers(userId, userIdsByManagerIds);
		subUserIds.add(userId);
		return subUserIds;
	}
}
