/*
 * Builds a panel where the user picks several alive share classes in a dual table, narrowed by two
 * text fields that match on portfolio name and share name. The constructor loads the alive shares
 * and the portfolios they point to into a private MoSet. It then places the filter fields above
 * the dual table. The inner functor owns the set of chosen shares, tells the table which side each
 * share belongs on, and applies one text filter to both sides. Each add or remove re-checks
 * whether any chosen share's portfolio is a linked fund and reports the result through the
 * LinkedFundFunctor given at construction.
 */
package com.brabetor.client.totalreturn.externalperf.settings.action.share;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanelBuilder;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;

class ShareMultiSelectionPanel extends JPanel
{

    /**
     * Holds only alive shares and their portfolios; the text filter and the linked-fund check
     * resolve share-to-portfolio links against it.
     */
    private final MoSet moSet;
    /**
     * A fresh handler private to this panel and given only to the dual table, so its selection
     * state is not shared with callers.
     */
    private final MoSelectionHandler selectionHandler = new MoSelectionHandler();
    private final MoDescriptionHandler descriptionHandler;

    private final JTextField ptfNameTextField = new JTextField();
    private final JTextField shareNameTextField = new JTextField();

    /**
     * Built during field initialisation, before the constructor body runs; this works because its
     * filter reads moSet and the text fields only when it is called.
     */
    private final ShareDualTableFunctor dualTableFunctor = new ShareDualTableFunctor();

    private final LinkedFundFunctor linkedFundFunctor;

    ShareMultiSelectionPanel(ReadOnlyMoSet readOnlyMoSet, MoDescriptionHandler descriptionHandler,
            LinkedFundFunctor linkedFundFunctor)
    {
        setLayout(new BorderLayout());

        this.descriptionHandler = descriptionHandler;
        // moSet and descriptionHandler must be set before createLayout, which passes both to the
        // dual table and the filter panel.
        this.moSet = createMoSet(readOnlyMoSet);
        this.linkedFundFunctor = linkedFundFunctor;
        createLayout();
    }

    private MoSet createMoSet(ReadOnlyMoSet readOnlyMoSet)
    {
        // Only shares whose IS_ALIVE is true are loaded, so inactive shares never appear in either
        // table.
        MoList aliveShareMos = readOnlyMoSet.getAll(PortfolioShareClassType.INSTANCE, new MoFieldFilter(
                PortfolioShareClassType.IS_ALIVE, true));

        // Collects the PORTF_ID values of those shares, so the next query fetches only portfolios
        // that own at least one alive share; as a Set it holds no duplicates.
        Set<Integer> aliveShareIds = aliveShareMos.getUniqueValues(PortfolioShareClassType.PORTF_ID);

        MoList alivePortfMos = readOnlyMoSet.getAll(PortfolioType.INSTANCE, new InMoFilter(PortfolioType.ID,
                aliveShareIds));

        // Portfolios and shares go into one set so that MoLinkUtils can resolve a share's PORTF_ID
        // to its portfolio.
        return MoSetBuilder.init(readOnlyMoSet.getCurrentLocale()).addAll(alivePortfMos).addAll(aliveShareMos)
                .getMoSet();
    }

    private void createLayout()
    {
        // The dual table lists share objects and hands membership, columns and filtering to
        // dualTableFunctor.
        JMoDualTablePanel dualTable = JMoDualTablePanelBuilder.init(PortfolioShareClassType.INSTANCE, selectionHandler,
                descriptionHandler, moSet, false).setSingleFunctor(dualTableFunctor).setListLabel(
                ATRResource.getString("shares")).get();

        dualTable.setPreferredSize(new Dimension(200, 200));
        dualTable.setMaximumSize(new Dimension(200, 200));

        JPanel filterPanel = GUIGridPanelBuilder.init().add(descriptionHandler.getName(PortfolioShareClassType.PORTF_ID),
                ptfNameTextField).add(descriptionHandler.getName(PortfolioShareClassType.INSTANCE),
                shareNameTextField).getFilledPanel();

        // One listener serves both fields: every key release makes the tables run textFieldsFilter
        // again against the current text.
        KeyListener listener = new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
                dualTable.refreshTables();
            }
        };

        initialiseFilterTextField(ptfNameTextField, "ptfNameTextField", listener);
        initialiseFilterTextField(shareNameTextField, "shareNameTextField", listener);

        add(filterPanel, BorderLayout.NORTH);
        add(dualTable, BorderLayout.CENTER);

        setBorder(BorderFactory.createTitledBorder(ATRResource.getString("shares.selection")));
    }

    private void initialiseFilterTextField(JTextField textField, String name, KeyListener listener)
    {
        textField.addKeyListener(listener);
        textField.setName(name);
        // Keeps the field's natural height but sets its preferred width to 250 pixels.
        textField.setPreferredSize(new Dimension(250, textField.getPreferredSize().height));
    }

    public MoList getSelectedShareMos()
    {
        // Builds a MoList from the chosen shares; the order follows HashSet iteration, so it is
        // not defined.
        return new MoList(dualTableFunctor.selectedShareMos);
    }
    
    /**
     * Lets callers resend the current linked-fund state without changing the selection.
     */
    public void containsLinkedFund()
    {
        dualTableFunctor.containsLinkedFund();
    }

    private class ShareDualTableFunctor implements JMoDualTablePanel.DualTableFunctor
    {
        /**
         * A share is shown as chosen exactly when it is in this set; HashSet ignores adding the
         * same share twice.
         */
        private final Set<ManagedObject> selectedShareMos = new HashSet<ManagedObject>();
        private final MoFilter textFieldsFilter;

        private ShareDualTableFunctor()
        {
            textFieldsFilter = new MoFilter()
            {
                public boolean accept(ManagedObject shareMo)
                {
                    // The portfolio is looked up in moSet; if it is not found, ptfMo is null and
                    // acceptMo rejects the share unless the portfolio field is empty.
                    ManagedObject ptfMo = MoLinkUtils.findTargetMo(shareMo, PortfolioShareClassType.PORTF_ID, moSet);
                    // Both fields must match: share text "a" with portfolio text "x" keeps only
                    // shares whose name contains A and whose portfolio's name contains X, ignoring
                    // case.
                    return acceptMo(shareMo,PortfolioShareClassType.NAME, shareNameTextField) 
                        && acceptMo(ptfMo, PortfolioType.NAME, ptfNameTextField);
                }
            };
        }

        public ObjectType getLeadingObjectType()
        {
            return PortfolioShareClassType.INSTANCE;
        }

        public boolean isAssociated(ManagedObject mo)
        {
            return selectedShareMos.contains(mo);
        }

        public void addMo(ManagedObject mo)
        {
            // Every add or remove calls containsLinkedFund, so the callback always receives the
            // state of the current set.
            selectedShareMos.add(mo);
            containsLinkedFund();
        }

        public void removeMo(ManagedObject mo)
        {
            selectedShareMos.remove(mo);
            containsLinkedFund();
        }

        public void addColumns(JMoTableBuilder builder, boolean isLeftTable)
        {
            // Both tables get the same two columns because isLeftTable is not read; the portfolio
            // column is the sort column and uses a comparable provider built from PORTF_ID and
            // NAME.
            builder.sortOnNextColumn().addColumn(PortfolioShareClassType.PORTF_ID).setCurrentColumnComparableProvider(
                    new MoComparableProviderImpl(PortfolioShareClassType.PORTF_ID, PortfolioShareClassType.NAME)).addColumn(
                    descriptionHandler.getName(PortfolioShareClassType.INSTANCE), PortfolioShareClassType.NAME);
        }

        public MoFilter getSourceAdditionalFilter()
        {
            // Source and destination return the same filter, so the text fields narrow both sides
            // alike.
            return textFieldsFilter;
        }

        public MoFilter getDestinationAdditionalFilter()
        {
            return textFieldsFilter;
        }

        void containsLinkedFund()
        {
            // Starts false so an empty selection reports no linked fund; the loop stops at the
            // first share whose portfolio type matches LINKED_FUND.
            boolean contains = false;
            for (ManagedObject shareMo : selectedShareMos)
            {
                ManagedObject ptfMo = MoLinkUtils.findTargetMo(shareMo, PortfolioShareClassType.PORTF_ID, moSet);
                
                // portfolio type 3 is a linked fund
                if(IntegerUtils.equals(ptfMo.get(PortfolioType.PORTFOLIO_TYPE), TPortfolioTypeType.LINKED_FUND))
                {
                    contains = true;
                    break;
                }
            }
            
            // The result is reported on every call, even when it has not changed.
            linkedFundFunctor.containsLinkedFund(contains);
        }

        private boolean acceptMo(ManagedObject shareMo, StringField field, JTextField textField)
        {
            // Case-insensitive substring test: text "eq" against "Global Equity" checks for "EQ"
            // in "GLOBAL EQUITY" and passes.
            String expectedText = textField.getText();

            // Empty filter text accepts everything, even a null object or an empty value.
            if (StringUtils.isEmptyString(expectedText))
            {
                return true;
            }

            // Also called with the portfolio, so a share whose portfolio is missing fails a
            // non-empty portfolio filter.
            if (shareMo == null)
            {
                return false;
            }

            String value = shareMo.get(field);

            // An empty stored name never matches non-empty filter text.
            if (StringUtils.isEmptyString(value))
            {
                return false;
            }

            return value.toUpperCase().contains(expectedText.toUpperCase());
        }
    }

    /**
     * Callback that is told whether the chosen shares include a linked fund; NULL does nothing,
     * for callers that don't need it.
     */
    interface LinkedFundFunctor
    {
        LinkedFundFunctor NULL = new LinkedFundFunctor()
        {
            public void containsLinkedFund(boolean contains)
            {
            }
        };

        void containsLinkedFund(boolean contains);
    }
    
}
