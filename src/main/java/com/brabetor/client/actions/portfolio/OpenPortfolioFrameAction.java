/*
 * Builds the action that opens the edition frame of a portfolio or of a GIPS composite. The
 * factory's overloads wrap their source in an EntityProvider, create the action and register a
 * selection listener on the source type. The constructor picks the initial composite or standard
 * look from the provider's type. After that, every selection recomputes access and, for portfolio
 * targets, the icon and texts, with the ActionPropertiesProvider values taking priority over the
 * defaults. isEnabled and actionPerformed both resolve the entity again through the provider, so
 * they always act on the current selection.
 */
package com.brabetor.client.actions.portfolio;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.EntityProvider;
import com.brabetor.client.actions.OpenFrameActionProvider;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.PortfolioFrameEditionType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

@SuppressWarnings("conversion")
public class OpenPortfolioFrameAction extends MoOpenFrameAction {

    /**
     * Resolves the portfolio at use time; shared by the listener, isEnabled and actionPerformed.
     */
    private final EntityProvider entityProvider;
    /**
     * Caller overrides for icon, name, description and unit right; each of its getters returning
     * null means that the built-in default applies.
     */
    private final ActionPropertiesProvider propertiesProvider;

    public static OpenFrameActionProvider getOpenFrameProvider() {
        return new OpenFrameActionProvider() {

            @Override
            public MoOpenFrameAction createOpenFrameAction(
                LinkField linkField, MoSelectionHandler selectionHandler, MoAccess moAccess,
                MoSet moSet, JComponent parent, ActionPropertiesProvider propertiesProvider) {
                // The link-field overload gets its own provider that can hop through a GIPS
                // composite link.
                PtfLinkFieldEntityProvider ptfLinkFieldEntityProvider = new PtfLinkFieldEntityProvider(selectionHandler,
                    linkField, moSet);
                OpenPortfolioFrameAction action = new OpenPortfolioFrameAction(moAccess, ptfLinkFieldEntityProvider,
                    propertiesProvider);

                // The listener watches the field's owning type, meaning the selected object that
                // carries the link, not the link's target type.
                action.registerListener(ptfLinkFieldEntityProvider, linkField.getObjectType(), selectionHandler, moAccess,
                    propertiesProvider);
                return action;
            }

            @Override
            public MoOpenFrameAction createOpenFrameAction(
                ObjectType objectType,
                MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet,
                JComponent parent, ActionPropertiesProvider propertiesProvider) {
                PtfObjectTypeEntityProvider ptfObjectTypeEntityProvider = new PtfObjectTypeEntityProvider(selectionHandler,
                    moSet, objectType);
                OpenPortfolioFrameAction action = new OpenPortfolioFrameAction(moAccess, ptfObjectTypeEntityProvider,
                    propertiesProvider);
                // Here the watched type and the provider's type are the same object type.
                action.registerListener(ptfObjectTypeEntityProvider, ptfObjectTypeEntityProvider.getObjectType(), selectionHandler, moAccess,
                    propertiesProvider);
                return action;
            }

            @Override
            public MoOpenFrameAction createOpenFrameAction(EntityProvider entityProvider,
                MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet,
                JComponent parent, ActionPropertiesProvider propertiesProvider) {
                OpenPortfolioFrameAction action = new OpenPortfolioFrameAction(moAccess, entityProvider, propertiesProvider);
                // The given provider is used as is, and its own type is the one watched.
                action.registerListener(entityProvider, entityProvider.getObjectType(), selectionHandler, moAccess,
                    propertiesProvider);
                return action;
            }
        };
    }

    /**
     * Each selection of objectType resets access: clearing the selection yields Access.NONE.
     * Otherwise the right is derived from the entity the provider resolves, which can be a linked
     * object rather than the selected mo.
     */
    private void registerListener(final EntityProvider entityProvider, ObjectType objectType, MoSelectionHandler selectionHandler,
        final MoAccess moAccess, final ActionPropertiesProvider propertiesProvider) {
        selectionHandler.addListener(
            objectType,
            new MoSingleSelectionListener() {

                @Override
                public void moSelected(ManagedObject mo) {
                    if (mo == null) {
                        changeAccess(Access.NONE);
                    } else {
                        ManagedObject ptfMo = entityProvider.getEntityMo();
                        changeAccess(
                            AccessFactory.init(moAccess, moAccess.getLocale()).accessible(getUnitRight(ptfMo, propertiesProvider))
                        );
                        // Only portfolio targets swap their look, because a portfolio may be
                        // standard or a GIPS composite and the icon and texts follow that.
                        if (entityProvider.getObjectType().equals(PortfolioType.INSTANCE)) {
                            changeActionProperty(ptfMo, propertiesProvider);
                        }
                    }
                }
            }
        );
    }

    /**
     * Nothing changes when the provider resolves no portfolio, so the previous look stays.
     */
    private void changeActionProperty(ManagedObject ptfMo, ActionPropertiesProvider propertiesProvider) {
        if (ptfMo != null) {
            putValue(SMALL_ICON, getIcon(ptfMo, propertiesProvider));
            String actionName = getActionName(ptfMo, propertiesProvider);
            putValue(NAME, actionName);
            String description = getDescription(ptfMo, propertiesProvider);
            putValue(LONG_DESCRIPTION, description);
            putValue(SHORT_DESCRIPTION, description);
        }
    }

    /**
     * A unit right from the properties provider always wins. Otherwise a missing mo gives
     * PORTFOLIO_DATA. A portfolio gives GIPS_COMPOSITE_DATA when its type is a GIPS composite and
     * PORTFOLIO_DATA when it is not, and any other object type gives GIPS_COMPOSITE_DATA.
     */
    private ManagedObject getUnitRight(ManagedObject mo, ActionPropertiesProvider propertiesProvider) {
        ManagedObject unitRight = propertiesProvider.getUnitRight();
        if (unitRight != null) {
            return unitRight;
        } else if (mo == null) {
            return TechUnitRightType.PORTFOLIO_DATA;
        } else if (PortfolioType.INSTANCE.equals(mo.getObjectType())) {
            if (TPortfolioTypeType.isGipsComposite(mo)) {
                return TechUnitRightType.GIPS_COMPOSITE_DATA;
            } else {
                return TechUnitRightType.PORTFOLIO_DATA;
            }
        } else {
            return TechUnitRightType.GIPS_COMPOSITE_DATA;
        }
    }

    /**
     * Same priority as getUnitRight, but mo must be non-null; changeActionProperty checks that
     * before calling.
     */
    private ImageIcon getIcon(ManagedObject mo, ActionPropertiesProvider propertiesProvider) {
        Icon icon = propertiesProvider.getIcon();
        if (icon != null) {
            return (ImageIcon) icon;
        } else if (PortfolioType.INSTANCE.equals(mo.getObjectType())) {
            if (TPortfolioTypeType.isGipsComposite(mo)) {
                return IconRepository.GIPS_COMPOSITE_ICON;
            } else {
                return IconRepository.STANDARD_PORTFOLIO_ICON;
            }
        } else {
            return IconRepository.GIPS_COMPOSITE_ICON;
        }
    }

    /**
     * An override name wins; otherwise the composite or standard default applies, and both of
     * those defaults check the override name again.
     */
    private String getActionName(ManagedObject mo, ActionPropertiesProvider propertiesProvider) {
        String name = propertiesProvider.getName();
        if (name != null) {
            return name;
        } else if (PortfolioType.INSTANCE.equals(mo.getObjectType())) {
            if (TPortfolioTypeType.isGipsComposite(mo)) {
                return getDefaultNameForComposite(propertiesProvider);
            } else {
                return getDefaultNameForStandardPortfolio(propertiesProvider);
            }
        } else {
            return getDefaultNameForComposite(propertiesProvider);
        }
    }

    /**
     * With no override description, the fallback is the default name, not separate description
     * text.
     */
    private String getDescription(ManagedObject mo, ActionPropertiesProvider propertiesProvider) {
        String description = propertiesProvider.getDescription();
        if (description != null) {
            return description;
        } else if (PortfolioType.INSTANCE.equals(mo.getObjectType())) {
            if (TPortfolioTypeType.isGipsComposite(mo)) {
                return getDefaultNameForComposite(propertiesProvider);
            } else {
                return getDefaultNameForStandardPortfolio(propertiesProvider);
            }
        } else {
            return getDefaultNameForComposite(propertiesProvider);
        }
    }

    /**
     * The initial look depends only on the provider's type: GipsCompositeType gives the composite
     * setup, and any other type, link-field targets included, gives the standard one until the
     * listener updates it.
     */
    private OpenPortfolioFrameAction(
        MoAccess moAccess, EntityProvider entityProvider, ActionPropertiesProvider propertiesProvider) {
        this.entityProvider = entityProvider;
        this.propertiesProvider = propertiesProvider;

        if (GipsCompositeType.INSTANCE.equals(entityProvider.getObjectType())) {
            initForGips(this, moAccess);
        } else {
            initForStandardPortfolio(this, moAccess);
        }
    }

    /**
     * Public so PortfolioActionUtils can force the composite look after creation. The short and
     * long descriptions take the override description or else the name, while NAME always comes
     * from the name logic.
     */
    public static void initForGips(OpenPortfolioFrameAction action, MoAccess moAccess) {
        action.putValue(SMALL_ICON, IconRepository.GIPS_COMPOSITE_ICON);
        action.putValue(SHORT_DESCRIPTION, action.propertiesProvider.getDescription() != null
            ? action.propertiesProvider.getDescription() : getDefaultNameForComposite(action.propertiesProvider));
        action.putValue(LONG_DESCRIPTION, action.propertiesProvider.getDescription() != null
            ? action.propertiesProvider.getDescription() : getDefaultNameForComposite(action.propertiesProvider));
        action.putValue(NAME, getDefaultNameForComposite(action.propertiesProvider));
        action.changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.GIPS_COMPOSITE_DATA));
    }

    private static String getDefaultNameForComposite(ActionPropertiesProvider propertiesProvider) {
        String name = propertiesProvider.getName();
        if (name != null) {
            return name;
        } else {
            return ATRResource.getStringWithEllipse("gips.composite");
        }
    }

    /**
     * Mirror of initForGips for standard portfolios, with access tied to PORTFOLIO_DATA instead.
     */
    public static void initForStandardPortfolio(OpenPortfolioFrameAction action, MoAccess moAccess) {
        action.putValue(SMALL_ICON, IconRepository.STANDARD_PORTFOLIO_ICON);
        action.putValue(LONG_DESCRIPTION, getDefaultDescriptionForStandardPortfolio(action.propertiesProvider));
        action.putValue(SHORT_DESCRIPTION, getDefaultDescriptionForStandardPortfolio(action.propertiesProvider));
        action.putValue(NAME, getDefaultNameForStandardPortfolio(action.propertiesProvider));
        action.changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.PORTFOLIO_DATA));
    }

    private static String getDefaultNameForStandardPortfolio(ActionPropertiesProvider propertiesProvider) {
        String name = propertiesProvider.getName();
        if (name != null) {
            return name;
        } else {
            return ATRResource.getStringWithEllipse("view.portfolio");
        }
    }

    /**
     * Falls back to the name, so an unset description shows the same text as NAME.
     */
    private static String getDefaultDescriptionForStandardPortfolio(ActionPropertiesProvider propertiesProvider) {
        String description = propertiesProvider.getDescription();
        if (description != null) {
            return description;
        } else {
            return getDefaultNameForStandardPortfolio(propertiesProvider);
        }
    }

    @Override
    public void actionPerformed() {
        // ptfMo is used without a null check; isEnabled reports false when no portfolio resolves.
        ManagedObject ptfMo = entityProvider.getEntityMo();
        // The frame is keyed by both the portfolio id and its portfolio type.
        ManagedObject frameMo = PortfolioFrameEditionType.frameMo(ptfMo.get(PortfolioType.ID), ptfMo.get(PortfolioType.PORTFOLIO_TYPE));
        FrameManager.open(frameMo);
    }

    /**
     * The entity is resolved again on every call, so enablement follows the current selection. The
     * portfolio with id -500 and the all-portfolios entry stay disabled even when access allows
     * them.
     */
    @Override
    public boolean isEnabled() {
        ManagedObject ptfMo = entityProvider.getEntityMo();
        boolean isZperf = ptfMo != null && IntegerUtils.equals(ptfMo.get(PortfolioType.ID), -500);
        boolean isAllPortfolios = ptfMo != null && IntegerUtils.equals(ptfMo.get(PortfolioType.ID), PortfolioType.ALL_PORTFOLIOS_ID);
        return super.isEnabled() && ptfMo != null && !isZperf && !isAllPortfolios;
    }

    /**
     * Resolves the entity by following a link field from the last selected object of the field's
     * owning type.
     */
    private static class PtfLinkFieldEntityProvider implements EntityProvider {

        private final MoSelectionHandler selectionHandler;
        private final LinkField linkField;
        private final MoSet moSet;

        private PtfLinkFieldEntityProvider(MoSelectionHandler selectionHandler, LinkField linkField, MoSet moSet) {
            this.selectionHandler = selectionHandler;
            this.linkField = linkField;
            this.moSet = moSet;
        }

        @Override
        public ManagedObject getEntityMo() {
            ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(linkField.getObjectType());
            // For a composite target, the first hop reaches the composite and a second hop follows
            // its ID link to that link's target.
            if (GipsCompositeType.INSTANCE.equals(linkField.getTargetType())) {
                ManagedObject gipsCompositeMo = MoLinkUtils.findTargetMo(lastSelectedMo, linkField, moSet);
                return MoLinkUtils.findTargetMo(gipsCompositeMo, GipsCompositeType.ID, moSet);
            } else {
                // The early null return exists only in the non-composite branch.
                if (lastSelectedMo == null) {
                    return null;
                }
                return MoLinkUtils.findTargetMo(lastSelectedMo, linkField, moSet);
            }

        }

        @Override
        public ObjectType getObjectType() {
            // The link target type is what the constructor and the listener compare against
            // GipsCompositeType and PortfolioType.
            return linkField.getTargetType();
        }
    }

    /**
     * Resolves the entity from the last selected object of a fixed type, following a composite's
     * ID link when that type is GipsCompositeType.
     */
    private static class PtfObjectTypeEntityProvider implements EntityProvider {

        private final MoSelectionHandler selectionHandler;
        private final MoSet moSet;
        private final ObjectType objectType;

        private PtfObjectTypeEntityProvider(MoSelectionHandler selectionHandler, MoSet moSet, ObjectType objectType) {
            this.selectionHandler = selectionHandler;
            this.moSet = moSet;
            this.objectType = objectType;
        }

        @Override
        public ManagedObject getEntityMo() {
            if (objectType.equals(GipsCompositeType.INSTANCE)) {
                ManagedObject gipsCompositeMo = selectionHandler.getLastSelectedMo(objectType);
                return MoLinkUtils.findTargetMo(
                    gipsCompositeMo,
                    GipsCompositeType.ID,
                    moSet);
            } else {
                // For any other type the selected object itself is the entity.
                return selectionHandler.getLastSelectedMo(objectType);
            }
        }

        @Override
        public ObjectType getObjectType() {
            return objectType;
        }
    }
}
