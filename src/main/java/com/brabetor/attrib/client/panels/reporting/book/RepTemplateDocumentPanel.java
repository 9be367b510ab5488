/*
 * A Swing panel that edits one template-based book document of a report generation. It copies
 * templates, template pages, book pages, book documents, generations and the cached template-type
 * records into a private temporary set, and every edit is made there first. The user picks a
 * template once, then either ticks "all pages" or checks and orders a subset of the template's
 * pages; each choice creates or deletes book page objects and renumbers their ranks. apply() then
 * hands the temporary set's changes to a CopyMoSetVisitor over the caller's set, rebases, and
 * reports the created document or the page creations, deletions and updates to the
 * DocumentChangesListener. The constructor must build the temporary set before the layout, and
 * getPagesList must run before the handlers that use selectedPages and pageOrder.
 */
package com.brabetor.attrib.client.panels.reporting.book;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Changes;
import com.brabetor.core.mo.DeltaExtractor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoChangesListener;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.generation.book.RepBookDocumentType;
import com.brabetor.metamodel.reporting.generation.book.RepBookPageType;
import com.brabetor.metamodel.reporting.generation.book.TBookDocumentTypeType;
import com.brabetor.metamodel.reporting.generation.book.TBookPageTypeType;
import com.brabetor.metamodel.reporting.template.RepTemplatePageType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.TTemplateTypeLgType;
import com.brabetor.metamodel.reporting.template.TTemplateTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;

public class RepTemplateDocumentPanel extends AbstractJMoPanel {
    private final MoAccess moAccess;
    private final MoSet moSet;
    private final boolean isRightReadOnly;
    /**
     * Scratch set that receives every edit made by this panel; apply() pushes its changes into
     * moSet.
     */
    private MoSet tempMoSet;
    /**
     * Looked up in tempMoSet rather than taken as passed, so that it belongs to the same set as
     * the book documents created here.
     */
    private final ManagedObject generationMo;
    /**
     * Null until an existing document is passed in or a template is chosen;
     * createTemplateDocumentMo deletes it and replaces it.
     */
    private ManagedObject bookDocumentMo;
    /**
     * The template whose pages are listed; TemplatePage and PageOrder both filter on its ID.
     */
    private ManagedObject templateSelectedMo;
    private final DocumentChangesListener applyTemplateDocumentFunctor;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private JMoComboBox templateCombo;
    private JCheckBox allPagesCheckBox;
    private JPanel pagesPanel;
    private JMoTable pageTable;
    /**
     * Recreated by getPagesList, together with pageOrder, each time the page table is rebuilt.
     */
    private SelectedPagesContainer selectedPages;
    private PageOrder pageOrder;
    private final static ImageIcon ASCENDING_ICON = IconsResource.getImageIcon("up.icon");
    private final static ImageIcon DESCENDING_ICON = IconsResource.getImageIcon("down.icon");
    private JMoEditorFactory editFactory;
    /**
     * When true, the pages panel is hidden and the "all pages" box is disabled.
     */
    private boolean isBirtTemplate;

    public RepTemplateDocumentPanel(MoAccess moAccess, MoSet moSet,
            ManagedObject generationMo, ManagedObject bookMo,
            DocumentChangesListener applyTemplateDocumentFunctor,
            boolean isRightReadOnly) {

        this.moAccess = moAccess;
        this.moSet = moSet;
        this.isRightReadOnly = isRightReadOnly;
        // Must come before the lookups below, which all read tempMoSet.
        createTempMoSet(moSet);
        this.generationMo = tempMoSet.getMo(generationMo.getKey());

        if (bookMo != null) {
            bookDocumentMo = tempMoSet.getMo(bookMo.getKey());
            // The link is followed from the caller's bookMo, but the target template is searched
            // for in tempMoSet; an existing document is expected to link to a template present
            // there.
            templateSelectedMo = MoLinkUtils.findTargetMo(bookMo,
                    RepBookDocumentType.TEMPLATE_ID, tempMoSet);

            Integer templateTypeId = templateSelectedMo
                    .get(RepTemplateType.TEMPLATE_TYPE_ID);
            isBirtTemplate = TTemplateTypeType.MO_BIRT.getId().equals(
                    templateTypeId);
        }

        this.applyTemplateDocumentFunctor = applyTemplateDocumentFunctor;
        selectionHandler = new MoSelectionHandler();
        descriptionHandler = moAccess.getDescriptionHandler();
        // Builds templateCombo, allPagesCheckBox and pageTable, which the block below and
        // updatePages depend on.
        createLayout();

        if (bookDocumentMo != null) {
            selectionHandler.select(bookDocumentMo);
            templateCombo.setSelectedItem(templateSelectedMo);
            updatePages();
        }
    }

    private void createTempMoSet(MoSet moSet) {
        tempMoSet = MoSetBuilder
                .init(moSet.getCurrentLocale())
                .addAll(
                        moAccess.getFromCache(TTemplateTypeType.INSTANCE,
                                TTemplateTypeLgType.INSTANCE))
                .addAll(moSet.getAll(RepTemplateType.INSTANCE))
                .addAll(moSet.getAll(RepTemplatePageType.INSTANCE))
                .addAll(moSet.getAll(RepBookPageType.INSTANCE))
                .addAll(moSet.getAll(RepBookDocumentType.INSTANCE))
                .addAll(moSet.getAll(RepGenerationType.INSTANCE)).getMoSet();
    }

    /**
     * Restores the checkbox and table state from the book pages already stored for the current
     * document. A single book page with a null TEMPLATE_PAGE_ID means "all pages", so the box is
     * checked; a single page pointing at template page 7 leaves it unchecked and marks page 7 as
     * selected. With zero or several pages, the box is checked only for a BIRT template.
     */
    private void updatePages() {
        allPagesCheckBox.setEnabled(!isBirtTemplate);

        List<ManagedObject> pageMos = tempMoSet.getAll(
                RepBookPageType.INSTANCE, new BookPagesForBookDocument());

        if (pageMos.size() == 1) {
            ManagedObject page = pageMos.get(0);
            Integer pageId = page.get(RepBookPageType.TEMPLATE_PAGE_ID);
            
            allPagesCheckBox.setSelected(pageId == null);
        } else {
            allPagesCheckBox.setSelected(isBirtTemplate);
        }

        // Adds straight to the list returned by getMos instead of calling
        // SelectedPagesContainer.add, so existing pages are marked without creating new book
        // pages.
        for (ManagedObject bookPage : pageMos) {
            ManagedObject templatePage = MoLinkUtils.findTargetMo(bookPage,
                        RepBookPageType.TEMPLATE_PAGE_ID, tempMoSet);
            if(templatePage != null){
                selectedPages.getMos().add(templatePage);
            }
        }

        // The table can only be edited while "all pages" is unchecked.
        pageTable.setEnabled(!allPagesCheckBox.isSelected());
        pageTable.refresh();
    }

    /**
     * The helpers called here also assign templateCombo, allPagesCheckBox, pagesPanel, pageTable,
     * selectedPages and pageOrder, so templateCombo is only sized after getTemplateCombo has run.
     */
    protected void createLayout() {
        editFactory = new JMoEditorFactory(tempMoSet, selectionHandler,
                descriptionHandler, isRightReadOnly);

        JPanel templateDocPanel = new JPanel(new GridBagLayout());
        templateDocPanel.add(editFactory.getLabel(RepTemplateType.NAME),
                new GridBagConstraints(0, 0, 1, 1, 0, 0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));
        templateDocPanel.add(getTemplateCombo(editFactory),
                new GridBagConstraints(1, 0, 1, 1, 0.1, 0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));

        templateDocPanel.add(getAllPagesCheckBox(),
                new GridBagConstraints(0, 1, 1, 2, 0, 1,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));

        templateDocPanel.setBorder(BorderFactory
                .createTitledBorder(ATRResource
                        .getString("template.document")));

        templateCombo.setPreferredSize(new Dimension(250, 20));
        templateCombo.setMinimumSize(new Dimension(250, 20));

        JPanel pageListPanel = new JPanel(new GridBagLayout());
        pageListPanel.setName("pageListPanel");
        pageListPanel.add(getPagesList(), new GridBagConstraints(0, 0, 1, 2,
                1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));

        // A gridheight of 0 equals GridBagConstraints.REMAINDER, so the button column spans down
        // to the last row.
        pageListPanel.add(getUpDownPanel(), new GridBagConstraints(1, 0, 1, 0,
                0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));

        pageListPanel.setBorder(BorderFactory.createTitledBorder("Pages"));

        setLayout(new BorderLayout());
        add(templateDocPanel, BorderLayout.NORTH);

        // BIRT templates have no selectable pages, so the list is hidden for them.
        pageListPanel.setVisible(!isBirtTemplate);
        add(pageListPanel, BorderLayout.CENTER);
    }

    private JComponent getUpDownPanel() {
        JPanel pan = new JPanel(new GridBagLayout());
        pan.add(getUpButton(), new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5,
                        5, 5), 0, 0));
        pan.add(getDownButton(), new GridBagConstraints(0, 1, 1, 1, 0, 1,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5,
                        5, 5), 0, 0));
        return pan;
    }

    /**
     * The action moves the selected template page one place earlier; PageOrder.up also renumbers
     * the ranks and applies, so only the table refresh is needed here.
     */
    private JMoButton getUpButton() {
        JMoButton upButton = editFactory
                .getJMoButton(JMoButtonBuilder.initWithObjectType(
                        RepTemplatePageType.INSTANCE)
                        .withSelectionHandler(selectionHandler)
                        .withActionFunctor(new MoFunctor() {
                            @Override
                            public void accept(ManagedObject mo) {
                                pageOrder.up(mo);
                                pageTable.refresh();
                            }
                        }).withIcon(ASCENDING_ICON).withLabel("")
                        .withName("upButton"));

        // Re-evaluated against the selected page, so the button is enabled only when that page is
        // not already first; it starts disabled because nothing is selected yet.
        upButton.setUpdateFunctor(new JMoButton.Functor() {
            @Override
            public boolean shouldEnabled(ManagedObject mo) {
                return pageOrder.canUp(mo);
            }
        });
        upButton.setEnabled(false);

        return upButton;
    }

    /**
     * Mirror of getUpButton, moving the selected page one place later, and enabled only when the
     * page is not already last.
     */
    private JMoButton getDownButton() {
        JMoButton downButton = editFactory
                .getJMoButton(JMoButtonBuilder.initWithObjectType(
                        RepTemplatePageType.INSTANCE)
                        .withSelectionHandler(selectionHandler)
                        .withActionFunctor(new MoFunctor() {
                            @Override
                            public void accept(ManagedObject mo) {
                                pageOrder.down(mo);
                                pageTable.refresh();
                            }
                        }).withIcon(DESCENDING_ICON).withLabel("")
                        .withName("downButton"));

        downButton.setUpdateFunctor(new JMoButton.Functor() {
            @Override
            public boolean shouldEnabled(ManagedObject mo) {
                return pageOrder.canDown(mo);
            }
        });
        downButton.setEnabled(false);
        return downButton;
    }

    /**
     * Builds a new selection container and a new PageOrder from the current tempMoSet state, then
     * a table of the chosen template's pages. It has a checkbox column bound to selectedPages and
     * a name column whose comparable values come from pageOrder, i.e. each page's position in
     * PageOrder's list.
     */
    private JPanel getPagesList() {
        selectedPages = new SelectedPagesContainer();
        pageOrder = new PageOrder();

        pageTable = JMoTableBuilder
                .init(RepTemplatePageType.INSTANCE, tempMoSet,
                        selectionHandler, descriptionHandler,
                        MoStatusProvider.NULL, isRightReadOnly)
                .setFilter(new TemplatePage())
                .disableSort()
                .addContainmentColumn("", selectedPages)
                .sortOnNextColumn()
                .addColumn(RepTemplatePageType.NAME)
                .setCurrentColumnComparableProvider(pageOrder)
                .getTable();
        // Stays disabled until updatePages or allPagesCheckBoxChanged enables it for an unchecked,
        // non-BIRT case.
        pageTable.setEnabled(false);

        // Column 0 is the containment checkbox column, pinned at 20 pixels.
        TableColumn column = pageTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(20);
        column.setMinWidth(20);
        column.setMaxWidth(20);

        JScrollPane pageScrollTable = new JScrollPane(pageTable);
        pagesPanel = new JPanel(new BorderLayout());
        pagesPanel.add(pageScrollTable, BorderLayout.CENTER);
        return pagesPanel;
    }

    /**
     * Starts disabled and unchecked; it is enabled once a non-BIRT template is known.
     */
    private JCheckBox getAllPagesCheckBox() {
        allPagesCheckBox = editFactory.getJCheckBox(ATRResource
                .getString("ReportGenerator.generation.allPages"));
        allPagesCheckBox.addActionListener(new AllPagesAction());
        allPagesCheckBox.setName("allPages");
        allPagesCheckBox.setEnabled(false);
        allPagesCheckBox.setSelected(false);
        return allPagesCheckBox;
    }

    private JMoComboBox getTemplateCombo(JMoEditorFactory factory) {
        templateCombo = factory.getSelectionComboBox(RepTemplateType.NAME,
                MoFilter.ALL, false, new NewTemplateSelected());
        // Only a new document may pick its template; an existing document's template is fixed.
        templateCombo.setEnabled(bookDocumentMo == null);
        return templateCombo;
    }

    /**
     * Allocates a fresh book document ID from moAccess, deletes any previous document created in
     * tempMoSet, and fills the type, the owning generation, the selected template and a rank.
     * BOOK_ID is set before getRank runs, so the count includes the new document: with two
     * existing documents for this generation, the rank becomes 3.
     */
    private ManagedObject createTemplateDocumentMo() {
        ManagedObject templateMo = (ManagedObject) templateCombo
                .getSelectedItem();
        Integer bookDocumentId = moAccess.getNextId(
                RepBookDocumentType.INSTANCE, 1);
        Key key = KeyBuilder.createSingle(RepBookDocumentType.INSTANCE,
                bookDocumentId);

        if (bookDocumentMo != null) {
            tempMoSet.delete(bookDocumentMo.getKey());
            bookDocumentMo = null;
        }

        bookDocumentMo = tempMoSet.create(key);

        tempMoSet.update(key, RepBookDocumentType.TYPE,
                TBookDocumentTypeType.TEMPLATE_DOCUMENT_TYPE_ID);
        tempMoSet.update(key, RepBookDocumentType.BOOK_ID,
                generationMo.get(RepGenerationType.ID));
        tempMoSet.update(key, RepBookDocumentType.TEMPLATE_ID,
                templateMo.get(RepTemplateType.ID));
        tempMoSet.update(key, RepBookDocumentType.RANK, getRank());

        return bookDocumentMo;
    }

    /**
     * Counts the book documents in tempMoSet whose BOOK_ID equals the generation's ID.
     */
    private Integer getRank() {
        List bookDocumentMos = tempMoSet.getAll(
                RepBookDocumentType.INSTANCE, new MoFilter() {
                    @Override
                    public boolean accept(ManagedObject bookDocumentMo) {
                        return bookDocumentMo != null
                                && bookDocumentMo
                                        .get(RepBookDocumentType.BOOK_ID)
                                        .equals(generationMo
                                                .get(RepGenerationType.ID));
                    }
                });

        return bookDocumentMos.size();
    }

    @Override
    protected void loadData() {
        // data cannot be updated
    }

    /**
     * Reflects the caller's set, which apply() fills, not the temporary one.
     */
    @Override
    public boolean isModified() {
        return moSet.containsChanges();
    }

    @Override
    public boolean commit() {
        // Persisting is left to the owner of moSet; this panel only pushes changes into it through
        // apply().
        return false; // no commit here ...
    }
    
    /**
     * Called after every edit (template choice, page check or uncheck, reordering, "all pages"
     * toggle) so that the caller's set and the listener stay in step with tempMoSet.
     */
    private void apply(){
        //  apply modifications but no commit
        if (!tempMoSet.containsChanges()) {
            return;
        }
        CopyMoSetVisitor changeSetVisitor = new CopyMoSetVisitor(moSet);
        // The delta is taken before the changes are visited and rebase() is called, so the
        // notifications below describe exactly this batch.
        Changes changes = DeltaExtractor
                .extract(tempMoSet)
                .filter(MoChangesListener.ChangesFilter.NO_FILTER);
        tempMoSet.safeVisitChanges(changeSetVisitor);
        tempMoSet.rebase();
        
        Collection<Key> createPages = changes.getCreationKeys(RepBookPageType.INSTANCE);
        Collection<Key> deletedPages = changes.getDeleteKeys(RepBookPageType.INSTANCE);
        Collection<Key> updatedPages = changes.getUpdateKeys(RepBookPageType.INSTANCE);

        Key[] deletedkeys = deletedPages.toArray(new Key[deletedPages.size()]);
        Key[] createdkeys = createPages.toArray(new Key[createPages.size()]);
        Key[] updatedkeys = updatedPages.toArray(new Key[updatedPages.size()]);

        // When this batch created a book document, the listener only hears about the new document;
        // page-level callbacks are sent only for an existing document, and each only when its key
        // array is non-empty.
        Collection<Key> bookDocumentKeys = changes.getCreationKeys(RepBookDocumentType.INSTANCE);
        for (Key bookDocumentKey : bookDocumentKeys) {
            applyTemplateDocumentFunctor.newTemplateDocumentCreated(bookDocumentKey);            
        }

        if (bookDocumentKeys.isEmpty()) {
            if(deletedkeys.length != 0)
                applyTemplateDocumentFunctor.pagesDeleted(
                        bookDocumentMo.getKey(), deletedkeys);
            if(createdkeys.length != 0)
                applyTemplateDocumentFunctor.pagesCreated(
                        bookDocumentMo.getKey(), createdkeys);
            if(updatedkeys.length != 0)
                applyTemplateDocumentFunctor.pagesUpdated(
                        bookDocumentMo.getKey(), updatedkeys);
        }
        
        // After the first apply the template can no longer be changed from this panel.
        templateCombo.setEnabled(false);
    }

    /**
     * Handles a combo selection. A different template gets a new book document defaulting to "all
     * pages", which creates one book page with no template page. Choosing the same template again
     * only reapplies. The page list is then rebuilt so that the filter and PageOrder use the new
     * template, and the centre panel is shown only for non-BIRT templates.
     */
    private class NewTemplateSelected implements SelectionChange {
        @Override
        public void selected(ManagedObject mo) {
            if (mo != null) {
                isBirtTemplate = TTemplateTypeType.MO_BIRT.getId().equals(
                        mo.get(RepTemplateType.TEMPLATE_TYPE_ID));
                allPagesCheckBox.setEnabled(!isBirtTemplate);

                // Identity comparison: only a different object triggers a new document.
                if (templateSelectedMo != mo) {
                    templateSelectedMo = mo;
                    createTemplateDocumentMo();
                    allPagesCheckBox.setSelected(true);
                    allPagesCheckBoxChanged();
                }
                templateCombo.setGraphicalReadOnly(true); // you can't modify name
                apply();

                pagesPanel.removeAll();
                pagesPanel.add(getPagesList(), BorderLayout.CENTER);
                ((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.CENTER)
                        .setVisible(!isBirtTemplate);

                pagesPanel.revalidate();
            }
        }
    }

    /**
     * Accepts template pages whose TEMPLATE_ID matches the chosen template's ID; before a template
     * is chosen it accepts none.
     */
    private class TemplatePage implements MoFilter {
        @Override
        public boolean accept(ManagedObject mo) {
            return (mo != null
                    && templateSelectedMo != null
                    && mo.get(RepTemplatePageType.TEMPLATE_ID)
                            .equals(templateSelectedMo
                                    .get(RepTemplateType.ID)));
        }
    }

    private Integer getSelectedBookDocumentId() {
        // No document exists yet before a template is chosen for a new panel.
        if (bookDocumentMo == null) {
            return null;
        }

        return bookDocumentMo.get(RepBookDocumentType.ID);
    }

    /**
     * Returns the first book page of the current document that points at the given template page,
     * or null when that page is not selected.
     */
    private ManagedObject getAssociatedBookPage(Integer templatePageId) {
        List bookPageMos = tempMoSet.getAll(RepBookPageType.INSTANCE,
                new BookPageForTemplatePage(templatePageId));

        if (bookPageMos.isEmpty()) {
            return null;
        }

        return (ManagedObject) bookPageMos.get(0);
    }

    /**
     * Creates a book page for the current document with a fresh ID. A null templatePageId marks
     * the page as standing for the whole template. No RANK is set here; recomputeAllRanks assigns
     * ranks to pages linked to a template page.
     */
    private void createNewBookPage(Integer templatePageId) {
        Key key = KeyBuilder.createSingle(RepBookPageType.INSTANCE, moAccess
                .getNextId(RepBookPageType.INSTANCE, 1));
        ManagedObject bookPageMo = tempMoSet.create(key);

        tempMoSet.update(bookPageMo.getKey(), RepBookPageType.TYPE,
                TBookPageTypeType.TEMPLATE_PAGE_TYPE_ID);
        tempMoSet.update(bookPageMo.getKey(), RepBookPageType.TEMPLATE_PAGE_ID,
                templatePageId);
        tempMoSet.update(bookPageMo.getKey(),
                RepBookPageType.BOOK_DOCUMENT_ID, getSelectedBookDocumentId());
    }

    /**
     * Backs the table's checkbox column. Checking a page creates its book page, renumbers the
     * ranks, records the selection and applies. Unchecking deletes the matching book page and does
     * the same. If no book page exists, it returns early and the page stays in the selection.
     */
    private class SelectedPagesContainer implements MoContainer {
        private final List<ManagedObject> selected = new ArrayList<>();

        @Override
        public boolean isDisplayed(ManagedObject mo) {
            return true;
        }

        @Override
        public boolean contains(ManagedObject templatePageMo) {
            return selected.contains(templatePageMo);
        }

        @Override
        public void add(ManagedObject templatePageMo) {
            Integer templatePageId = templatePageMo
                    .get(RepTemplatePageType.ID);
            createNewBookPage(templatePageId);

            // Ranks follow PageOrder's list. With the list [A, B, C] and B and C selected (ranks 0
            // and 1), checking A gives A 0, B 1, C 2.
            pageOrder.recomputeAllRanks();
            selected.add(templatePageMo);

            apply();
        }

        @Override
        public void remove(ManagedObject templatePageMo) {
            Integer templatePageId = templatePageMo.get(RepTemplatePageType.ID);

            ManagedObject bookPage = getAssociatedBookPage(templatePageId);

            if (bookPage == null) {
                return;
            }

            tempMoSet.delete(bookPage.getKey());
            pageOrder.recomputeAllRanks();
            selected.remove(templatePageMo);

            apply();
        }

        @Override
        public List<ManagedObject> getMos() {
            // The live list is returned; updatePages and allPagesCheckBoxChanged read and fill it
            // directly.
            return selected;
        }

        @Override
        public boolean isEnabled(ManagedObject mo) {
            return true;
        }
    }

    /**
     * Wipes all book pages of the current document and rebuilds them. When checked, one book page
     * with no template page is created and the table selection is cleared. When unchecked, one
     * book page is created per page in selectedPages, in the order they were selected. Ranks are
     * then renumbered and the result applied.
     */
    private void allPagesCheckBoxChanged() {
        pageTable.setEnabled(!isBirtTemplate && !allPagesCheckBox.isSelected());
        removeAllPreviouslyCreatedBookPages();

        if (allPagesCheckBox.isSelected()) {
            selectionHandler.clearSelection(RepTemplatePageType.INSTANCE);
            // The book page is associated with no template page
            createNewBookPage(null);
        } else {
            List<ManagedObject> mos = selectedPages.getMos();
            
            for (ManagedObject mo : mos) {
                createNewBookPage(mo.get(RepTemplatePageType.ID));
            }
        }
        pageOrder.recomputeAllRanks();
        
        apply();
    }

    /**
     * Deletes every book page of the current document from tempMoSet only; apply() carries the
     * deletions on.
     */
    private void removeAllPreviouslyCreatedBookPages() {
        List<ManagedObject> bookPageMos = tempMoSet.getAll(RepBookPageType.INSTANCE,
                new BookPagesForBookDocument());

        for (ManagedObject bookPageMo : bookPageMos) {
            tempMoSet.delete(bookPageMo.getKey());
        }
    }

    private class AllPagesAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            allPagesCheckBoxChanged();
        }
    }

    /**
     * Keeps book pages whose BOOK_DOCUMENT_ID equals the current document's ID.
     */
    private class BookPagesForBookDocument implements MoFilter {
        @Override
        public boolean accept(ManagedObject bookPageMo) {
            return bookPageMo.get(RepBookPageType.BOOK_DOCUMENT_ID)
                    .equals(getSelectedBookDocumentId());
        }
    }

    /**
     * Holds the display order of the chosen template's pages as a list of keys: selected pages
     * first, in book-page rank order, then unselected pages in ID order. A page's index in the
     * list is both its sort value in the table and the source of the ranks written back. It reads
     * tempMoSet only when constructed, which is why getPagesList builds a new one.
     */
    private class PageOrder implements MoComparableProvider {
        private final List<Key> all;

        private PageOrder() {
            List<ManagedObject> allUnsorted = tempMoSet.getAll(RepTemplatePageType.INSTANCE,
                    new TemplatePage());
            // The ID sort fixes the order of unselected pages. Because Collections.sort is stable,
            // selected pages with equal ranks also stay in ID order. Example: pages 3, 5 and 8,
            // with 8 at rank 0 and 3 at rank 1, give [8, 3, 5].
            Collections.sort(allUnsorted, new Comparator<ManagedObject>() {
                @Override
                public int compare(ManagedObject mo1, ManagedObject mo2) {
                    Integer i1 = mo1.get(RepTemplatePageType.ID);
                    Integer i2 = mo2.get(RepTemplatePageType.ID);
                    return i1.compareTo(i2);
                }
            });
            all = new ArrayList<>();
            addAllSelectedPagesAndOrderByRank(allUnsorted);
            addAllUnselectedPages(allUnsorted);
        }

        private void addAllSelectedPagesAndOrderByRank(List<ManagedObject> allUnsorted) {
            for (ManagedObject templatePage : allUnsorted) {
                ManagedObject associatedBookPage = getAssociatedBookPage(templatePage.get(RepTemplatePageType.ID));
                if (associatedBookPage != null) {
                    all.add(templatePage.getKey());
                }
            }
            Collections.sort(all, new Comparator<Key>() {
                @Override
                public int compare(Key key1, Key key2) {
                    ManagedObject mo1 = tempMoSet.getMo(key1);
                    ManagedObject mo2 = tempMoSet.getMo(key2);
                    ManagedObject associatedBookPage1 = getAssociatedBookPage(mo1.get(RepTemplatePageType.ID));

                    ManagedObject associatedBookPage2 = getAssociatedBookPage(mo2.get(RepTemplatePageType.ID));

                    Integer i1 = associatedBookPage1.get(RepBookPageType.RANK);
                    Integer i2 = associatedBookPage2.get(RepBookPageType.RANK);

                    return i1.compareTo(i2);
                }
            });
        }

        private void addAllUnselectedPages(List<ManagedObject> allUnsorted) {
            for (ManagedObject templatePage : allUnsorted) {
                ManagedObject associatedBookPage = getAssociatedBookPage(templatePage.get(RepTemplatePageType.ID));
                if (associatedBookPage == null) {
                    all.add(templatePage.getKey());
                }
            }
        }

        @Override
        public Comparable get(ManagedObject templatePageMo, ReadOnlyMoSet moSet,
                MoDescriptionHandler handler) {
            // Returns -1 for a page that is not in the list.
            return all.indexOf(templatePageMo.getKey());
        }

        /**
         * Swaps the page with the one before it; i > 0 also excludes a key that is not found.
         * Example: [A, B, C] with up(C) gives [A, C, B], after which the ranks are rewritten and
         * applied.
         */
        private void up(ManagedObject templatePageMo) {
            int i = all.indexOf(templatePageMo.getKey());
            if (i > 0) {
                all.remove(i);
                all.add(i - 1, templatePageMo.getKey());
                recomputeAllRanks();
                apply();
            }
        }

        /**
         * Swaps the page with the one after it, then rewrites the ranks and applies.
         */
        private void down(ManagedObject templatePageMo) {
            int i = all.indexOf(templatePageMo.getKey());
            if (i < all.size() - 1) {
                all.remove(i);
                all.add(i + 1, templatePageMo.getKey());
                recomputeAllRanks();
                apply();
            }
        }

        public boolean canUp(ManagedObject templatePageMo) {
            // No table selection means the button stays disabled.
            if (templatePageMo == null) {
                return false;
            }
            int i = all.indexOf(templatePageMo.getKey());
            return (i > 0);
        }

        public boolean canDown(ManagedObject templatePageMo) {
            if (templatePageMo == null) {
                return false;
            }
            int i = all.indexOf(templatePageMo.getKey());
            return i < (all.size() - 1);
        }

        /**
         * Walks the list in order and gives consecutive ranks from 0 only to pages that have a
         * book page, so unselected pages leave no gaps. Example: [A, B, C] with only A and C
         * selected gives A 0 and C 1.
         */
        public void recomputeAllRanks() {
            int rank = 0;
            for (Key templatePageKey : all) {
                ManagedObject mo = tempMoSet.getMo(templatePageKey);
                ManagedObject associatedBookPage = getAssociatedBookPage(mo.get(RepTemplatePageType.ID));
                if (associatedBookPage != null) {
                    tempMoSet.update(associatedBookPage.getKey(),
                            RepBookPageType.RANK, rank);
                    rank++;
                }
            }
        }
    }

    /**
     * Matches a book page on both its template page ID and the current document, so book pages of
     * other documents that use the same template page are ignored.
     */
    private class BookPageForTemplatePage implements MoFilter {
        private final Integer templatePageId;

        private BookPageForTemplatePage(Integer templatePageId) {
            this.templatePageId = templatePageId;
        }

        @Override
        public boolean accept(ManagedObject bookPageMo) {
            Integer bookTemplateId = bookPageMo.get(RepBookPageType.TEMPLATE_PAGE_ID);
            Integer bookId = bookPageMo.get(RepBookPageType.BOOK_DOCUMENT_ID);

            return templatePageId.equals(bookTemplateId)
                    && bookId.equals(getSelectedBookDocumentId());
        }
    }
}
