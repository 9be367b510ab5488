/*
 * Moves group 3, linked under both group 1 and group 2, onto group 4 with GroupPasteFunctor. The
 * check is that exactly one hierarchy link for group 3 remains, and that it points at group 4.
 * Groups and links are built straight into a MoSet, and the panel handler is a proxy that returns
 * null for every call.
 */
package com.brabetor.client.classification.mo.actions.copypaste;

import static org.junit.Assert.assertEquals;

import com.brabetor.client.classification.mo.actions.PanelHandlerForGroupAction;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Moving a group with several fathers leaves one link under the target.
 */
public class GroupPasteFunctorTest {

    /**
     * The type repository must be loaded before the metamodel types are used.
     */
    @BeforeClass
    public static void loadTypes() {
        BrabetorTypesRepository.get();
    }

    @Test
    public void movingAGroupWithTwoFathersLinksItOnceUnderTheTarget() {
        // link(1, 3) and link(2, 3) give group 3 its two fathers.
        MoSet moSet = MoSetBuilder.init()
                .add(group(1)).add(group(2)).add(group(3)).add(group(4))
                .add(link(1, 3)).add(link(2, 3))
                .getMoSet();
        PanelHandlerForGroupAction panelHandler = (PanelHandlerForGroupAction) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {PanelHandlerForGroupAction.class}, (proxy, method, args) -> null);

        // The moved list holds only group 3, and group 4 is the target.
        new GroupPasteFunctor(moSet, null, panelHandler).move(
                Collections.singletonList(moSet.getMo(KeyBuilder.createSingle(UdGroupType.INSTANCE, 3))),
                moSet.getMo(KeyBuilder.createSingle(UdGroupType.INSTANCE, 4)));

        // Looking up by GROUP_ID gathers every link of group 3, whatever its ancestor.
        MoList links = moSet.find(UdHierarchyType.INSTANCE, UdHierarchyType.GROUP_ID, 3);
        assertEquals(1, links.size());
        assertEquals(Integer.valueOf(4), links.get(0).get(UdHierarchyType.ANCESTOR_ID));
    }

    private static ManagedObject group(int id) {
        return ManagedObjectBuilder.init(UdGroupType.INSTANCE).set(UdGroupType.ID, id).getMo();
    }

    /**
     * A hierarchy row that sets only the ancestor and group ids.
     */
    private static ManagedObject link(int ancestorId, int groupId) {
        return ManagedObjectBuilder.init(UdHierarchyType.INSTANCE)
                .set(UdHierarchyType.ANCESTOR_ID, ancestorId)
                .set(UdHierarchyType.GROUP_ID, groupId).getMo();
    }
}
