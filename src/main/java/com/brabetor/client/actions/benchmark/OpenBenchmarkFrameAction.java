/*
 * Opens the benchmark characteristics frame for the entity an EntityProvider resolves at click
 * time. The constructor is private, so instances come only from the factory that
 * getOpenFrameProvider returns. Each of its three methods turns its input (a link field, an object
 * type, or a ready EntityProvider) into an EntityProvider. None of them uses the parent component
 * or the properties provider. Access depends on the BENCHMARK_DATA right.
 */
package com.brabetor.client.actions.benchmark;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.EntityProvider;
import com.brabetor.client.actions.LinkFieldEntityProvider;
import com.brabetor.client.actions.ObjectTypeEntityProvider;
import com.brabetor.client.actions.OpenFrameActionProvider;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.BenchmarkFrameType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.JComponent;

public class OpenBenchmarkFrameAction extends MoOpenFrameAction {

    /**
     * A new anonymous factory is returned on each call; the right overload is chosen by the static
     * type of its first argument.
     */
    public static OpenFrameActionProvider getOpenFrameProvider() {

        return new OpenFrameActionProvider() {
            @Override
            public MoOpenFrameAction createOpenFrameAction(LinkField linkField,
                                                           MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JComponent parent, ActionPropertiesProvider propertiesProvider) {
                // The entity is resolved through the selection handler, the link field and moSet.
                LinkFieldEntityProvider entityProvider = new LinkFieldEntityProvider(selectionHandler,
                        linkField, moSet);
                return new OpenBenchmarkFrameAction(moAccess, entityProvider);
            }

            @Override
            public MoOpenFrameAction createOpenFrameAction(ObjectType objectType,
                                                           MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JComponent parent, ActionPropertiesProvider actionPropertiesProvider) {
                // For an object type only the selection handler and the type are used; moSet is
                // not used here.
                ObjectTypeEntityProvider entityProvider = new ObjectTypeEntityProvider(
                        selectionHandler, objectType);
                return new OpenBenchmarkFrameAction(moAccess, entityProvider);
            }

            @Override
            public MoOpenFrameAction createOpenFrameAction(EntityProvider entityProvider,
                                                           MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JComponent parent, ActionPropertiesProvider propertiesProvider) {
                // The given provider is used as is.
                return new OpenBenchmarkFrameAction(moAccess, entityProvider);
            }
        };
    }

    private final EntityProvider entityProvider;

    /**
     * No NAME is set, only the icon and the description texts.
     */
    private OpenBenchmarkFrameAction(MoAccess moAccess, EntityProvider entityProvider) {
        this.entityProvider = entityProvider;
        this.putValue(SMALL_ICON, IconsResource.getImageIcon("action.bench-caract"));
        this.putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.benchmark"));
        this.putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.benchmark"));
        this.changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.BENCHMARK_DATA));
    }

    @Override
    public void actionPerformed() {
        // A null entity opens nothing; otherwise its BENCH_ID, cast to Integer, picks the frame,
        // the same way BenchmarkCharacteristicsAction does.
        ManagedObject bmkMo = entityProvider.getEntityMo();
        if (bmkMo != null) {
            ManagedObject frameMo = BenchmarkFrameType.frameMo((Integer) bmkMo.get((Field) BenchmarkType.BENCH_ID));
            FrameManager.open(frameMo);
        }
    }

}
