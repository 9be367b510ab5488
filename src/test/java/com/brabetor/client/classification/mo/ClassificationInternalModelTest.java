/*
 * Creates a group and a hierarchy link to it in a ClassificationInternalModel's MoSet, deletes the
 * group outside any delete batch, and checks that no link to it remains. The model runs on a proxy
 * MoAccess that answers every call with an empty or default value, so nothing is read from a
 * server.
 */
package com.brabetor.client.classification.mo;

import static org.junit.Assert.assertTrue;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Deleting a group outside a delete batch removes its hierarchy links.
 */
public class ClassificationInternalModelTest {

    /**
     * Loads the type repository once, before any test uses the metamodel types.
     */
    @BeforeClass
    public static void loadTypes() {
        BrabetorTypesRepository.get();
    }

    @Test
    public void deletingAGroupOutsideABatchRemovesItsLinks() {
        ClassificationInternalModel model = new ClassificationInternalModel(emptyMoAccess(), new MoSelectionHandler(), () -> { });
        MoSet moSet = model.getMoSet();
        Key groupKey = KeyBuilder.createSingle(UdGroupType.INSTANCE, 5);
        moSet.create(groupKey);
        // Only group 5 is created; ancestor 1 exists solely as an id in the link.
        moSet.create(KeyBuilder.init(UdHierarchyType.INSTANCE)
                .set(UdHierarchyType.ANCESTOR_ID, 1).set(UdHierarchyType.GROUP_ID, 5).getKey());

        // A plain delete, not wrapped in a batch.
        moSet.delete(groupKey);

        assertTrue(moSet.find(UdHierarchyType.INSTANCE, UdHierarchyType.GROUP_ID, 5).isEmpty());
    }

    private MoAccess emptyMoAccess() {
        ClassLoader loader = getClass().getClassLoader();
        // Any query method that returns a MoQuery gets the proxy itself, so chained calls stay on
        // it; every other method returns an empty MoList.
        Object query = Proxy.newProxyInstance(loader, new Class<?>[] {MoQuery.class},
                (proxy, method, args) -> MoQuery.class.isAssignableFrom(method.getReturnType()) ? proxy : new MoList());
        return (MoAccess) Proxy.newProxyInstance(loader, new Class<?>[] {MoAccess.class}, (proxy, method, args) -> {
            Class<?> type = method.getReturnType();
            // This is checked first, so any method whose return type MoList can be assigned to,
            // including Object, gets an empty MoList.
            if (type.isAssignableFrom(MoList.class)) {
                return new MoList();
            }
            if (MoQuery.class.isAssignableFrom(type)) {
                return query;
            }
            if ("getDescriptionHandler".equals(method.getName())) {
                return BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH);
            }
            // Array returns get an empty array of the right component type instead of null.
            if (type.isArray()) {
                return Array.newInstance(type.getComponentType(), 0);
            }
            if (type == Locale.class) {
                return Locale.ENGLISH;
            }
            // boolean and int returns get false and 0, since a null returned for a primitive
            // return type would throw NullPointerException.
            return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
        });
    }
}
