/*
 * Table icon converter for the entity a user task refers to. The icon is looked up from the row's
 * entity type id and entity id using the MoSet given at construction, and the text comes from an
 * EntityStringifier.
 */
package com.brabetor.attrib.client.panels.workflow.tasklist.utils;

import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.interfaces.workflow.operations.tasklist.EntityStringifier;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskType;

import javax.swing.ImageIcon;

public class EntityIconConverter implements IconConverter {

	private final MoSet moSet;

	public EntityIconConverter(MoSet moSet){
		this.moSet = moSet;
	}

	public ImageIcon toIcon(ManagedObject mo) {
		return IconRepository.findIcon(mo.get(UserTaskType.ENTITY_TYPE_ID), mo.get(UserTaskType.ENTITY_ID), moSet);
	}

	public MoStringifier getStringifier() {
		return new EntityStringifier();
	}


}
