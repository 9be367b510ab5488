/*
 * Checks that the data extract rights manager treats a folder as holding a read-only format when a
 * locked format sits in it and the user belongs to the secured entity. Backend access is faked
 * with two dynamic proxies. The query proxy returns the user, and the access proxy returns zero or
 * an empty list for its other calls.
 */
package com.brabetor.client.dataextract;

import static org.junit.Assert.assertTrue;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.metamodel.dataextract.DETemplateType;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserType;

import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * A user of the secured entity and a folder holding a locked format.
 */
public class DEUserRightManagementImplTest {

	@Test
	public void aLockedFormatMakesTheFolderReadOnlyForAUserOfTheSecuredEntity() {
		ManagedObject userMo = ManagedObjectBuilder.init(TechUserType.INSTANCE)
				.set(TechUserType.TECH_USER_ENTITY_ID, TechEntityType.BRABETOR_SECURED_ENTITY_ID).getMo();
		// Every method except execute returns the proxy itself, so chained builder-style calls
		// keep working; execute yields the one user.
		MoQuery query = (MoQuery) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoQuery.class},
				(proxy, method, args) -> "execute".equals(method.getName()) ? new MoList(userMo) : proxy);
		// startQuery hands out the query proxy, int-returning calls get 0, and every other call
		// gets an empty MoList.
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> "startQuery".equals(method.getName()) ? query : method.getReturnType() == int.class ? 0 : new MoList());
		ManagedObject folderMo = ManagedObjectBuilder.init(FolderType.INSTANCE).set(FolderType.ID, 1).getMo();
		// FOLDER_ID 1 ties the format to the folder above, and IS_LOCKED true marks it as locked.
		ManagedObject formatMo = ManagedObjectBuilder.init(DETemplateType.INSTANCE).set(DETemplateType.ID, 2)
				.set(DETemplateType.FOLDER_ID, 1).set(DETemplateType.IS_LOCKED, true).getMo();

		// The hierarchy declares FolderType.ID as the parent of DETemplateType.FOLDER_ID, so the
		// format sits under folder 1 in what is passed for the folder.
		assertTrue(new DEUserRightManagementImpl(false, userMo, moAccess).containsReadOnlyFormat(folderMo,
				HierarchyManagerBuilder.init(MoSetBuilder.init().add(folderMo).add(formatMo).getMoSet())
						.declare(FolderType.ID, DETemplateType.FOLDER_ID).get(folderMo)));
	}
}
