/*
 * Builds a panel for choosing one share class through two linked combos, where picking a portfolio
 * narrows the share combo to that portfolio's shares. A Builder collects options that limit which
 * shares are loaded and a callback. The options are alive shares only, or only shares already
 * referenced by share-type total return settings. The constructor loads the matching shares and
 * their portfolios into its own MoSet. Both combos report to one private MoSelectionHandler, whose
 * listeners refresh the share list and forward portfolio and share choices to the callback. If the
 * caller's handler holds a setting of entity type 11, that setting's share is preselected.
 */
package com.brabetor.client.totalreturn.externalperf.settings.action.share;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.totalreturn.externalperf.settings.action.SelectionPanel;
import com.brabetor.client.utils.params.EntityStringificationSwitchListener;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboCellStyleProvider;
import com.brabetor.gui.mo.combo.filterable.StringificationSwitchFunctor;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class ShareSelectionPanel extends JPanel implements SelectionPanel
{
    private final JMoFilterableCombo shareCombo;

    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Created in the constructor rather than taken from the Builder; the Builder's handler is only
     * read for preselection.
     */
    private final MoSelectionHandler selectionHandler;
    private final StringificationSwitchFunctor stringificationSwitchFunctor;
    
    public static class Builder
    {
        private final MoSet moSet;
        private final MoDescriptionHandler descriptionHandler;
        private final MoSelectionHandler selectionHandler;
        private final StringificationSwitchFunctor stringificationSwitchFunctor;

        /**
         * Both restrictions are off by default, so every share in the given set is offered.
         */
        private boolean showOnlyActivatedShares = false;
        private boolean showOnlySharesInSettings = false;

        /**
         * Defaults to the NULL functor so the panel can call it without null checks.
         */
        private NewShareSettingAction.ShareSelectionFunctor shareSelectionFunctor = NewShareSettingAction.ShareSelectionFunctor.NULL;
        
        Builder(MoSet moSet, MoDescriptionHandler descriptionHandler, MoSelectionHandler selectionHandler,
                StringificationSwitchFunctor stringificationSwitchFunctor)
        {
            this.moSet = moSet;
            this.descriptionHandler = descriptionHandler;
            this.selectionHandler = selectionHandler;
            this.stringificationSwitchFunctor = stringificationSwitchFunctor;
        }

        /**
         * Takes selectionHandler before descriptionHandler, the reverse of the package-private
         * constructor's order.
         */
        public static Builder init(MoSet moSet, MoSelectionHandler selectionHandler,
                MoDescriptionHandler descriptionHandler, StringificationSwitchFunctor stringificationSwitchFunctor)
        {
            return new Builder(moSet, descriptionHandler, selectionHandler, stringificationSwitchFunctor);
        }

        public Builder showOnlyActivatedShares()
        {
            this.showOnlyActivatedShares = true;
            return this;
        }

        public Builder showOnlySharesInSettings()
        {
            this.showOnlySharesInSettings = true;
            return this;
        }

        Builder withShareSelectionFunctor(NewShareSettingAction.ShareSelectionFunctor shareSelectionFunctor)
        {
            this.shareSelectionFunctor = shareSelectionFunctor;
            return this;
        }

        public ShareSelectionPanel get()
        {
            // The MoSet becomes the panel's ReadOnlyMoSet source, and the Builder's handler
            // becomes the external handler used only for preselection.
            return new ShareSelectionPanel(moSet, descriptionHandler, selectionHandler,
                    stringificationSwitchFunctor, showOnlyActivatedShares, showOnlySharesInSettings,
                    shareSelectionFunctor);
        }
    }

    private ShareSelectionPanel(ReadOnlyMoSet readOnlyMoSet, MoDescriptionHandler descriptionHandler,
            MoSelectionHandler externalSelectionHandler, StringificationSwitchFunctor stringificationSwitchFunctor,
            boolean showOnlyActivatedShares, boolean showOnlySharesInSettings,
            NewShareSettingAction.ShareSelectionFunctor shareSelectionFunctor)
    {
        setLayout(new BorderLayout());

        this.stringificationSwitchFunctor = stringificationSwitchFunctor;
        // moSet, descriptionHandler and selectionHandler must all be set before createShareCombo,
        // whose editor factory is built from the three.
        this.moSet = createMoSet(readOnlyMoSet, showOnlyActivatedShares, showOnlySharesInSettings);
        this.descriptionHandler = descriptionHandler;
        this.selectionHandler = new MoSelectionHandler();
        this.shareCombo = createShareCombo();

        if (externalSelectionHandler != null)
        {
            // Only a setting whose ENTITY_TYPE_ID is 11 has its ENTITY_ID used as the share key.
            ManagedObject settingMo = externalSelectionHandler.getLastSelectedMo(TotalReturnSettingType.INSTANCE);
            // entity type 11 is a share
            if ((settingMo != null)
                    && (11 == settingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID).intValue()))
            {
                // The key is looked up in this panel's filtered moSet, so the share must be among
                // those the Builder options loaded.
                ManagedObject shareMo = moSet.getMo(KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE,
                        settingMo.get(TotalReturnSettingType.ENTITY_ID)));
                shareCombo.setSelectedItem(shareMo);
                // The functor is called directly because the selection listeners below are not
                // registered yet.
                shareSelectionFunctor.shareSelected(shareMo);
            }
        }

        // Built after the share combo; both combos share moSet and selectionHandler, each through
        // its own editor factory.
        JMoFilterableCombo portfolioCombo = createPortfolioCombo();

        JPanel panel = GUIGridPanelBuilder.init().add(descriptionHandler.getName(PortfolioType.INSTANCE),
                portfolioCombo).newRow().add(descriptionHandler.getName(PortfolioShareClassType.INSTANCE), shareCombo)
                .getFilledPanel();

        JComponentUtils.resizeComponent(portfolioCombo, new Dimension(400, 20));
        JComponentUtils.resizeComponent(shareCombo, new Dimension(200, 20));

        add(panel, BorderLayout.CENTER);

        selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener()
        {
            public void moSelected(ManagedObject portfMo)
            {
                // Refreshing makes the share combo's filter read the newly chosen portfolio before
                // the functor is told.
                shareCombo.refresh();
                shareSelectionFunctor.portfSelected(portfMo);
            }
        });

        selectionHandler.addListener(PortfolioShareClassType.INSTANCE, new MoSingleSelectionListener()
        {
            public void moSelected(ManagedObject shareMo)
            {
                // Share choices go straight to the functor.
                shareSelectionFunctor.shareSelected(shareMo);
            }
        });

        setBorder(BorderFactory.createTitledBorder(ATRResource.getString("share.selection")));
    }

    public ManagedObject getSelectedEntityMo()
    {
        // Read from the private handler, so it reflects this panel's combo, not the caller's
        // handler.
        return selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
    }

    public Integer getSelectedEntityTypeId()
    {
        // Constant: the same literal the constructor compares a setting's ENTITY_TYPE_ID against.
        return 11;
    }

    public JPanel getPanel()
    {
        return this;
    }

    public ManagedObject getSelectedPortfolioMo()
    {
        ManagedObject selectedPortfShareMo = getSelectedEntityMo();
        if (selectedPortfShareMo != null)
        {
            // Resolves the share's PORTF_ID within moSet; if no share is selected the method
            // returns null.
            return MoLinkUtils.findTargetMo(selectedPortfShareMo, PortfolioShareClassType.PORTF_ID, moSet);
        }
        return null;
    }

    public Integer getSelectedEntityId()
    {
        ManagedObject selectedShareMo = getSelectedEntityMo();
        if (selectedShareMo == null)
        {
            return null;
        }

        // PORTF_SHARE_ID is the field getShareFilter matches against the ENTITY_ID of settings.
        return selectedShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
    }

    private MoSet createMoSet(ReadOnlyMoSet readOnlyMoSet, boolean showOnlyActivatedShares,
            boolean showOnlySharesInSettings)
    {
        // Shares are filtered first, then portfolios are limited to those the kept shares point
        // to, so moSet holds no portfolio without a loaded share.
        MoList shareMos = readOnlyMoSet.getAll(PortfolioShareClassType.INSTANCE, getShareFilter(readOnlyMoSet,
                showOnlyActivatedShares, showOnlySharesInSettings));

        Set<Integer> filteredPortfIds = shareMos.getUniqueValues(PortfolioShareClassType.PORTF_ID);

        return MoSetBuilder.init(readOnlyMoSet.getCurrentLocale()).addAll(shareMos).addAll(
                readOnlyMoSet.getAll(PortfolioType.INSTANCE, new InMoFilter(PortfolioType.ID, filteredPortfIds)))
                .getMoSet();
    }

    private MoFilter getShareFilter(ReadOnlyMoSet readOnlyMoSet, boolean showOnlyActivatedShares,
            boolean showOnlySharesInSettings)
    {
        // Starts from MoFilter.ALL, so with neither option every share passes.
        MoFilter shareFilter = MoFilter.ALL;

        if (showOnlyActivatedShares)
        {
            shareFilter = new MoFieldFilter(PortfolioShareClassType.IS_ALIVE, Boolean.TRUE);
        }

        if (showOnlySharesInSettings)
        {
            // Collects the ENTITY_ID values of settings whose ENTITY_TYPE_ID is
            // TEntityTypeType.PORTF_SHARE; a share is kept only if its PORTF_SHARE_ID is in that
            // set.
            Set<Integer> shareIdsInSettings = readOnlyMoSet.getAll(TotalReturnSettingType.INSTANCE,
                    new MoFieldFilter(TotalReturnSettingType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.PORTF_SHARE)))
                    .getUniqueValues(TotalReturnSettingType.ENTITY_ID);
            // The AND keeps any alive restriction set above; with only this option it is ALL plus
            // the ID test, so IDs {5, 7} keep shares 5 and 7 only.
            shareFilter = new AndFilter(shareFilter, new InMoFilter(PortfolioShareClassType.PORTF_SHARE_ID,
                    shareIdsInSettings));
        }

        return shareFilter;
    }

    private JMoFilterableCombo createShareCombo()
    {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

        // Combo items are keyed on PORTF_SHARE_ID and use the share stringification switch from
        // EntityStringificationSwitchListener.
        return editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(
                PortfolioShareClassType.PORTF_SHARE_ID).withStringificationSwitch(
                EntityStringificationSwitchListener.forShare()).withStyleProvider(
                new JMoFilterableComboCellStyleProvider()
                {
                    public Color getForeground(ManagedObject shareMo)
                    {
                        // Alive shares return null here and plain style below; other shares are
                        // grey and italic, which can only occur when showOnlyActivatedShares was
                        // not set.
                        return Boolean.TRUE.equals(shareMo.get(PortfolioShareClassType.IS_ALIVE)) ? null : Color.GRAY;
                    }

                    public int getFontStyle(ManagedObject shareMo)
                    {
                        return Boolean.TRUE.equals(shareMo.get(PortfolioShareClassType.IS_ALIVE)) ? Font.PLAIN
                                : Font.ITALIC;
                    }
                }).withMoFilter(new MoFilter()
        {
            public boolean accept(ManagedObject shareMo)
            {
                // Runs against the private handler: with no portfolio chosen all loaded shares
                // pass; otherwise, with portfolio 42 chosen, a share with PORTF_ID 42 passes and
                // one with 43 is hidden.
                ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
                if (portfMo == null)
                {
                    return true;
                }
                Integer portfId = portfMo.get(PortfolioType.ID);
                return portfId.equals(shareMo.get(PortfolioShareClassType.PORTF_ID));
            }
        }).withName("shareCombo"));
    }

    private JMoFilterableCombo createPortfolioCombo()
    {
        // A separate factory over the same moSet and selectionHandler, so a portfolio picked here
        // becomes the last selected portfolio that the share filter and the listener read.
        JMoEditorFactory portfFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

        return PortfolioComboBoxBuilder.init(portfFactory).withStringificationSwitchFunctor(
                stringificationSwitchFunctor).get();
    }
}
