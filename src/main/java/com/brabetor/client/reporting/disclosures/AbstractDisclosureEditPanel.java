/*
 * Swing editor for one disclosure comment and its per-language texts, all held in the inherited
 * in-memory object set `moSet`. The constructor loads data, builds the editor factories and the
 * status handler, then lays out a subclass panel above a vertical split. The upper half edits the
 * original-language text and the lower half edits translations. Each half follows its own private
 * selection handler: picking a language in the combo flags its comment-language row as original,
 * and picking one in the list selects or creates the translation row. A portfolio selection on the
 * shared handler reloads the portfolio languages. `commit` runs the registered checks, deletes
 * empty texts, normalises quotes and then applies `moSet` through `moAccess`.
 */
package com.brabetor.client.reporting.disclosures;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.reporting.disclosures.utils.JMoAuditLabel;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoCheckBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoList;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.field.JMoRichText;
import com.brabetor.gui.mo.field.JMoRichTextBuilder;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoLinkComboModel;
import com.brabetor.gui.mo.model.MoLinkComboModelBuilder;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.MoListCellRenderer;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentLgType;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentType;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.comment.TCommentTypeType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListModel;

/**
 * Subclasses supply the characteristic panel and decide whether the portfolio-language button is
 * shown; both abstract methods run during construction.
 */
public abstract class AbstractDisclosureEditPanel extends AbstractCommentPanel {

    /**
     * Runs the checks over `DISCLOSURE_OBJECT_TYPES` in `moSet`; `commit` refuses to apply while
     * it reports any message, and `addChecks` extends it.
     */
    private final MoSetStatusHandler statusProvider;
    /**
     * Package-visible so subclasses can place them; they are bound to the shared
     * `selectionHandler`, so they follow whichever comment row is selected there.
     */
    JMoAuditLabel commentCreationAuditLabel;
    JMoAuditLabel commentModifAuditLabel;
    /**
     * Lists the portfolio languages and drives the private handler of the original-language half
     * through `createSelectionCombo`.
     */
    private JMoComboBox originalLgCombo;
    private JMoFrameButton openPortfolioLangButton;
    private JMoRichText originalComment;
    private JMoCheckBox originalLgStatus;
    private JMoAuditLabel originalCreationAuditLabel;
    private JMoAuditLabel originalModifAuditLabel;
    /**
     * Shows the portfolio languages minus the one holding the original text (see `Filter`) and
     * drives the translation half's own selection handler.
     */
    private JMoList availableLgs;
    private JMoRichText translatedComment;
    private JMoCheckBox translatedLgStatus;
    private JMoAuditLabel translatedCreationAuditLabel;
    private JMoAuditLabel translatedModifAuditLabel;
    /**
     * Identifies the comment whose language rows are looked up through `createLgKey`; when null,
     * `getSelectedCommentLg` finds no row for any language.
     */
    final Integer commentId;

    /**
     * Called from `createLayout` inside the constructor, so an override runs before the subclass's
     * own field initialisers; the result takes grid row 0 above the split.
     */
    protected abstract JComponent createCharacteristicPanel();

    /**
     * When true, a small button that opens the portfolio-language frame is placed to the right of
     * the language combo.
     */
    protected abstract boolean isPortfolioCentered();

    /**
     * The order matters: `editorFactory` must exist before `createLayout`, because
     * `initOriginalComment` and `initTranslatedComment` take their status checkboxes from it.
     */
    AbstractDisclosureEditPanel(Integer commentId,
                                MoSelectionHandler selectionHandler,
                                MoAccess moAccess,
                                boolean isRightReadOnly) {
        super(selectionHandler, moAccess, isRightReadOnly);
        this.commentId = commentId;
        loadData();
        // This factory honours `isRightReadOnly`, while `fullAccessFactory` is built with
        // read-only false for editors that must stay writable.
        editorFactory =
            new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), isRightReadOnly);
        fullAccessFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);

        statusProvider = new MoSetStatusHandler(moSet, DISCLOSURE_OBJECT_TYPES, descriptionHandler);

        createLayout();
    }

    /**
     * Returns false and shows the check messages without touching `moSet` when any check fails;
     * otherwise cleans the language rows and returns the result of `applyChanges` with the default
     * audit functor.
     */
    @Override
    public boolean commit() {
        // Checks run before the cleanup, so they still see language rows whose text is empty.
        statusProvider.refresh();
        if (statusProvider.hasMessages()) {
            JMoStatusTableDialog.init(moSet, statusProvider.getReportMessages(), moAccess.getDescriptionHandler(), this)
                .get()
                .showDialog();
            return false;
        }
        deleteEmptyCommentsAndNormalise();
        return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
    }

    /**
     * For each comment-language row in `moSet`, a row with empty plain text is deleted and
     * skipped. Otherwise the plain and HTML texts are each passed through
     * `normaliseQuoteCharacters`. A field is written back only when that changed it, so rows
     * already normalised gain no extra update.
     */
    private void deleteEmptyCommentsAndNormalise() {
        List<ManagedObject> commentLgs = moSet.getAll(PortfolioManagedCommentLgType.INSTANCE);
        for (ManagedObject mo : commentLgs) {
            String commentText = mo.get(PortfolioManagedCommentLgType.PORTF_COMMENT);
            if (StringUtils.isEmptyString(commentText)) {
                moSet.delete(mo.getKey());
                continue;
            }
            String normalisedComment = StringUtils.normaliseQuoteCharacters(commentText);
            if (!normalisedComment.equals(commentText)) {
                moSet.update(mo.getKey(), PortfolioManagedCommentLgType.PORTF_COMMENT, normalisedComment);
            }

            String htmlCommentText = mo.get(PortfolioManagedCommentLgType.HTML_PORTF_COMMENT);
            String normalisedHtmlComment = StringUtils.normaliseQuoteCharacters(htmlCommentText);
            if (!normalisedHtmlComment.equals(htmlCommentText)) {
                moSet.update(mo.getKey(), PortfolioManagedCommentLgType.HTML_PORTF_COMMENT, normalisedHtmlComment);
            }
        }
    }

    /**
     * Any pending change counts, including rows created by `getOrCreateLg` when a user merely
     * selects a language without typing.
     */
    @Override
    public boolean isModified() {
        return moSet.containsChanges();
    }

    /**
     * `init` must run first because both split halves add the combo, editors and labels it
     * creates. The characteristic panel has weighty 0 and the split weighty 1, so extra height
     * goes to the editors. A resize weight of 0.5 shares the split's extra space evenly between
     * its halves.
     */
    protected void createLayout() {
        init();

        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        split.setResizeWeight(0.5);
        split.setOneTouchExpandable(true);
        split.setContinuousLayout(true);
        split.add(createOriginalLgPanel(), JSplitPane.TOP);
        split.add(createTranslatedPanel(), JSplitPane.BOTTOM);

        add(createCharacteristicPanel(),
            new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                   new Insets(5, 5, 5, 5), 0, 0));
        add(split,
            new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                   new Insets(0, 0, 0, 0), 0, 0));

        // Registered last, because its listener writes to `originalLgCombo`, which `init` creates.
        addPortfolioListener();
    }

    /**
     * On each portfolio selection from the shared handler, the portfolio languages for that
     * portfolio id are queried. The result replaces the portfolio-language objects in `moSet`, the
     * combo model is refreshed, and the portfolio's default language is selected. A null selection
     * changes nothing, so the previous languages stay listed.
     */
    private void addPortfolioListener() {
        selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject portfMo) {
                if (portfMo == null) {
                    return;
                }
                MoQuery moQuery =
                    moAccess.startQuery(PortfolioLanguageType.INSTANCE,
                                        Constraints.equal(PortfolioLanguageType.PORTF_ID,
                                                          portfMo.get(PortfolioType.ID))).selectAll();
                List<ManagedObject> ptfLgMos = moQuery.execute();
                // Only the `PortfolioLanguageType` objects are replaced, so comment and
                // comment-language rows already in `moSet` keep their edits.
                moSet.reset(new ObjectType[]{PortfolioLanguageType.INSTANCE}, ptfLgMos);
                ((MoSelectionComboModel) originalLgCombo.getModel()).update();
                originalLgCombo.setSelectedItem(getDefaultPortfolioLanguageMo(portfMo));
            }

            // Returns the first portfolio language in `moSet` that belongs to this portfolio and
            // has `IS_DEFAULT` set, or null if none does. Ids are compared through `intValue` so
            // equal values in distinct `Integer` objects still match.
            private ManagedObject getDefaultPortfolioLanguageMo(final ManagedObject portfMo) {
                if (portfMo == null) {
                    return null;
                }
                List ptfLgMos = moSet.getAll(PortfolioLanguageType.INSTANCE, new MoFilter() {
                    @Override
                    public boolean accept(ManagedObject mo) {
                        return mo != null
                               && mo.get(PortfolioLanguageType.PORTF_ID).intValue() == portfMo.get(PortfolioType.ID)
                                                                                              .intValue()
                               && mo.get(PortfolioLanguageType.IS_DEFAULT);
                    }
                });
                if (ptfLgMos.isEmpty()) {
                    return null;
                }
                return (ManagedObject) ptfLgMos.get(0);
            }
        });
    }

    /**
     * Row 0 holds the label, the combo (weightx 0.2) and, when portfolio-centred, the button panel
     * (weightx 1.0). Rows 1–2 hold the comment editor across five columns. Row 3 holds the two
     * audit labels and the status checkbox anchored to the right.
     */
    private JComponent createOriginalLgPanel() {
        JPanel originalPanel = new JPanel(new GridBagLayout());
        originalPanel.add(new JLabel(ATRResource.getString("Language")),
                          new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                 GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        originalPanel.add(originalLgCombo,
                          new GridBagConstraints(1, 0, 1, 1, 0.2, 0.0, GridBagConstraints.NORTHWEST,
                                                 GridBagConstraints.NONE, new Insets(5, 5, 5, 2), 0, 0));
        if (isPortfolioCentered()) {
            // The glue fills the rest of the cell, so the button keeps its 20×20 size at the left.
            JPanel panel = GUIGridPanelBuilder.init().add(openPortfolioLangButton).insertGlue().getFilledPanel();
            originalPanel.add(panel,
                              new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
                                                     GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                     new Insets(5, 0, 5, 5), 0, 0));
        }
        originalPanel.add(new JLabel(ATRResource.getString("Comment")),
                          new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                 GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        originalPanel.add(originalComment,
                          new GridBagConstraints(1, 1, 5, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                                 GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        originalPanel.add(originalCreationAuditLabel,
                          new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                                                 GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        originalPanel.add(originalModifAuditLabel,
                          new GridBagConstraints(3, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                                                 GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        originalPanel.add(originalLgStatus,
                          new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                                                 GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        originalPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Original.Comment")));
        return originalPanel;
    }

    /**
     * The language list spans columns 0–1 and takes all extra height; the editor occupies columns
     * 2–4 and takes extra width too. Row 3 mirrors the original panel with audit labels and the
     * status checkbox.
     */
    private JComponent createTranslatedPanel() {
        JPanel translatedPanel = new JPanel(new GridBagLayout());
        translatedPanel.add(new JLabel(ATRResource.getString("Available.Languages")),
                            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                   GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        translatedPanel.add(new JScrollPane(availableLgs),
                            new GridBagConstraints(0, 1, 2, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
                                                   GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        translatedPanel.add(new JLabel(ATRResource.getString("Comment")),
                            new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                   GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        translatedPanel.add(translatedComment,
                            new GridBagConstraints(2, 1, 3, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                                   GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        translatedPanel.add(translatedCreationAuditLabel,
                            new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                                                   GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        translatedPanel.add(translatedModifAuditLabel,
                            new GridBagConstraints(3, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                                                   GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        translatedPanel.add(translatedLgStatus,
                            new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                                                   GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        translatedPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Translated.Comment")));
        return translatedPanel;
    }

    /**
     * Audit labels, then the original half, then the translation half. The original half's
     * listener refers to `availableLgs`; it only fires after `initTranslatedComment` has created
     * it.
     */
    private void init() {
        initCommentAuditLabels();
        initOriginalComment();
        initTranslatedComment();
    }

    /**
     * Both labels read the comment's own user and date fields from whatever the shared handler
     * selects, unlike the per-language labels below.
     */
    private void initCommentAuditLabels() {
        commentCreationAuditLabel =
            new JMoAuditLabel(PortfolioManagedCommentType.TECH_USER, PortfolioManagedCommentType.CREATION_DATE, true,
                              moSet, selectionHandler, moAccess.getDescriptionHandler());
        commentCreationAuditLabel.setName("commentCreationAuditLabel");

        commentModifAuditLabel =
            new JMoAuditLabel(PortfolioManagedCommentType.TECH_USER_MODIF, PortfolioManagedCommentType.MODIF_DATE,
                              false, moSet, selectionHandler, moAccess.getDescriptionHandler());
        commentModifAuditLabel.setName("commentModifAuditLabel");
    }

    /**
     * Uses a separate selection handler so the original editors follow the combo without
     * disturbing the shared handler or the translation half. When a portfolio language is chosen,
     * its comment-language row is fetched or created. That row becomes the only original one for
     * this comment and is selected so the editor, checkbox and labels bind to it. The list is then
     * refreshed so `Filter` drops that language.
     */
    private void initOriginalComment() {
        final MoSelectionHandler originalSelectionHandler = new MoSelectionHandler();
        // The action works on the original half's handler, while the button itself is bound to the
        // shared handler.
        MoOpenFrameAction openFrameAction =
            OpenFrameActionCreatorRepository.getOpenFrameAction(PortfolioLanguageType.INSTANCE,
                                                                originalSelectionHandler, moAccess, moSet, this,
                                                                ActionPropertiesProvider.NULL);
        openPortfolioLangButton =
            new JMoFrameButton(openFrameAction, PortfolioLanguageType.INSTANCE, selectionHandler);
        openPortfolioLangButton.setMargin(new Insets(0, 0, 0, 0));
        openPortfolioLangButton.setPreferredSize(new Dimension(20, 20));
        originalSelectionHandler.addListener(PortfolioLanguageType.INSTANCE, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject ptfLgMo) {
                if (ptfLgMo != null) {
                    ManagedObject commentLg = getOrCreateLg(ptfLgMo);
                    changeOriginalLgComment(commentLg.getKey());
                    // Selecting the comment-language row on the same handler is what rebinds the
                    // rich text, status checkbox and audit labels of this half.
                    originalSelectionHandler.select(commentLg);
                    availableLgs.refresh();
                }
            }
        });
        originalLgCombo =
            createSelectionCombo(PortfolioLanguageType.LANGUAGE_ISO_CODE, originalSelectionHandler, false);
        originalLgCombo.setName("originalLgCombo");
        originalLgCombo.setPreferredSize(new Dimension(200, 20));
        originalLgCombo.setMinimumSize(new Dimension(100, 20));
        // Built by `editorFactory`, so the checkbox is read-only when `isRightReadOnly` is set.
        originalLgStatus =
            editorFactory.getJMoCheckBox(PortfolioManagedCommentLgType.STATUS_ID, moSet, originalSelectionHandler,
                                         moAccess.getDescriptionHandler());
        originalLgStatus.setName("originalLgStatus");

        // One editor writes both the plain and the HTML text fields of the selected
        // comment-language row.
        originalComment =
            JMoRichTextBuilder.init(PortfolioManagedCommentLgType.PORTF_COMMENT,
                                    PortfolioManagedCommentLgType.HTML_PORTF_COMMENT, moAccess.getLocale(),
                                    originalSelectionHandler, moSet, isRightReadOnly).withPopupMenuVisible()
                                                                                     .withToolbarsVisible()
                                                                                     .get();
        originalComment.setName("originalComment");

        originalCreationAuditLabel =
            new JMoAuditLabel(PortfolioManagedCommentLgType.TECH_USER, PortfolioManagedCommentLgType.CREATION_DATE,
                              true, moSet, originalSelectionHandler, moAccess.getDescriptionHandler());
        originalCreationAuditLabel.setName("originalCreationAuditLabel");

        originalModifAuditLabel =
            new JMoAuditLabel(PortfolioManagedCommentLgType.TECH_USER_MODIF,
                              PortfolioManagedCommentLgType.MODIF_DATE, false, moSet, originalSelectionHandler,
                              moAccess.getDescriptionHandler());
        originalModifAuditLabel.setName("originalModifAuditLabel");
    }

    /**
     * Builds the key from `commentId` and the language's ISO code and returns the existing row. If
     * none exists, it creates one and stamps both audit user fields with the current user id. For
     * example, comment 42 and "fr" create the row on the first call and find it on the second.
     * Creation alone makes `isModified` true.
     */
    private ManagedObject getOrCreateLg(ManagedObject mo) {
        Key key = createLgKey(commentId, mo.get(PortfolioLanguageType.LANGUAGE_ISO_CODE));
        ManagedObject commentLg = moSet.findMo(key);
        if (commentLg == null) {
            commentLg = moSet.create(key);
            moSet.update(key, PortfolioManagedCommentLgType.TECH_USER, moAccess.getUserId());
            moSet.update(key, PortfolioManagedCommentLgType.TECH_USER_MODIF, moAccess.getUserId());
        }
        return commentLg;
    }

    /**
     * The list's own handler drives the translation half. Selecting a language fetches or creates
     * its comment-language row, selects it and moves focus to the editor. Clearing the list
     * selection clears the comment-language selection so the editors detach.
     */
    private void initTranslatedComment() {
        final MoSelectionHandler translatedSelectionHandler = new MoSelectionHandler();
        availableLgs =
            JMoList.init(PortfolioLanguageType.INSTANCE, moSet, descriptionHandler, translatedSelectionHandler)
                   .withFilter(new Filter())
                   .get();
        translatedSelectionHandler.addListener(PortfolioLanguageType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                if (mo == null) {
                    translatedSelectionHandler.clearSelection(PortfolioManagedCommentLgType.INSTANCE);
                } else {
                    ManagedObject commentLg = getOrCreateLg(mo);
                    translatedSelectionHandler.select(commentLg);
                    translatedComment.requestFocus();
                }
            }
        });
        // Every field update on any comment-language row repaints the list, so the renderer's
        // colours track typing and clearing as it happens.
        moSet.addUpdateChangeListener(PortfolioManagedCommentLgType.INSTANCE, new MoUpdateListener() {
            @Override
            public void moUpdated(ManagedObject mo, Field field, Object value) {
                availableLgs.updateUI();
            }
        });
        availableLgs.setCellRenderer(new AvailableLgsMoListCellRenderer(descriptionHandler, availableLgs.getModel(),
                                                                        moSet));
        availableLgs.setName("availableLgs");

        // Same fields as the original editor, plus a toolbar clear button.
        translatedComment =
            JMoRichTextBuilder.init(PortfolioManagedCommentLgType.PORTF_COMMENT,
                                    PortfolioManagedCommentLgType.HTML_PORTF_COMMENT, moAccess.getLocale(),
                                    translatedSelectionHandler, moSet, isRightReadOnly).withPopupMenuVisible()
                                                                                       .withToolbarsVisible()
                                                                                       .withClearButtonInToolbar()
                                                                                       .get();
        translatedComment.setName("translatedComment");

        translatedLgStatus =
            editorFactory.getJMoCheckBox(PortfolioManagedCommentLgType.STATUS_ID, moSet, translatedSelectionHandler,
                                         moAccess.getDescriptionHandler());
        translatedLgStatus.setName("translatedLgStatus");

        translatedCreationAuditLabel =
            new JMoAuditLabel(PortfolioManagedCommentLgType.TECH_USER, PortfolioManagedCommentLgType.CREATION_DATE,
                              true, moSet, translatedSelectionHandler, moAccess.getDescriptionHandler());
        translatedCreationAuditLabel.setName("translatedCreationAuditLabel");

        translatedModifAuditLabel =
            new JMoAuditLabel(PortfolioManagedCommentLgType.TECH_USER_MODIF,
                              PortfolioManagedCommentLgType.MODIF_DATE, false, moSet, translatedSelectionHandler,
                              moAccess.getDescriptionHandler());
        translatedModifAuditLabel.setName("translatedModifAuditLabel");
    }

    /**
     * Shows languages without a translation in bold red, and languages with an empty translation in red.
     */
    private class AvailableLgsMoListCellRenderer extends MoListCellRenderer {
        /**
         * Stringifier and tooltip come from the description handler for the portfolio-language
         * type.
         */
        private AvailableLgsMoListCellRenderer(MoDescriptionHandler descriptionHandler,
                                               ListModel listModel, MoSet moSet) {
            super(listModel, descriptionHandler.getStringifier(PortfolioLanguageType.INSTANCE),
                  descriptionHandler.getTooltipStringifier(PortfolioLanguageType.INSTANCE), moSet);
        }

        /**
         * Looks up the comment-language row for the rendered language. No row gives a bold red
         * label. A row whose plain text is empty gives red at normal weight. Otherwise the label
         * from the superclass is returned unchanged.
         */
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus) {
            Component label = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            Font defaultFont = label.getFont();
            ManagedObject commentLg = getSelectedCommentLg((ManagedObject) value);
            if (commentLg == null) {
                Font translatedFont = new Font(defaultFont.getName(), Font.BOLD, defaultFont.getSize());
                label.setFont(translatedFont);
                label.setForeground(Color.RED);
                return label;
            }
            String commentValue = commentLg.get(PortfolioManagedCommentLgType.PORTF_COMMENT);
            if (StringUtils.isEmptyString(commentValue)) {
                label.setForeground(Color.RED);
            }
            return label;

        }
    }

    /**
     * Reads no selection. It returns the row keyed by `commentId` and the language's ISO code, or
     * null when `commentId` is null or no such row is in `moSet`.
     */
    private ManagedObject getSelectedCommentLg(ManagedObject ptfLgMo) {
        if (commentId == null) {
            return null;
        }
        String isoCode = ptfLgMo.get(PortfolioLanguageType.LANGUAGE_ISO_CODE);
        Key key = createLgKey(commentId, isoCode);
        return moSet.findMo(key);
    }

    /**
     * Uses `MoFilter.ALL` so every linked object is offered.
     */
    JMoComboBox createLinkCombo(LinkField link) {
        return createLinkCombo(link, MoFilter.ALL);
    }

    /**
     * The combo is bound to the shared handler, and its editability follows `editorFactory`'s
     * read-only setting.
     */
    JMoComboBox createLinkCombo(LinkField link, MoFilter filter) {
        MoLinkComboModel comboModel =
            MoLinkComboModelBuilder.init(link, moSet, moAccess.getDescriptionHandler(), selectionHandler)
                                   .withMoFilter(filter)
                                   .getMoLinkComboModel();
        return editorFactory.getJMoComboBox(link, comboModel, moSet, selectionHandler);
    }

    /**
     * `safeRefresh` runs right after registration so the current status reflects the new checks
     * before the next `commit`.
     */
    void addChecks(MoCheck... checks) {
        for (MoCheck check : checks) {
            statusProvider.addCheck(check);
        }
        statusProvider.safeRefresh();
    }

    /**
     * Selects the comment row, which must already be in `moSet`, on the shared handler. If the
     * comment has a portfolio, it then looks for that portfolio's language with ISO code
     * `defaultLg`. With no match it returns, leaving both halves unselected. Otherwise it sets the
     * combo, then selects a translation.
     */
    void initialiseSelection(Integer commentId, final String defaultLg) {
        Key commentKey = KeyBuilder.createSingle(PortfolioManagedCommentType.INSTANCE, commentId);
        final ManagedObject commentMo = moSet.getMo(commentKey);
        selectionHandler.select(commentMo);
        final Integer portfId = commentMo.get(PortfolioManagedCommentType.PORTF_ID);
        if (portfId != null) {
            List ptfLgMos = moSet.getAll(PortfolioLanguageType.INSTANCE, new MoFilter() {
                @Override
                public boolean accept(ManagedObject ptfLgMo) {
                    return ptfLgMo != null
                           && ptfLgMo.get(PortfolioLanguageType.LANGUAGE_ISO_CODE).equals(defaultLg)
                           && ptfLgMo.get(PortfolioLanguageType.PORTF_ID).intValue() == portfId.intValue();
                }
            });
            if (ptfLgMos.isEmpty()) {
                return;
            }
            // The combo goes first because `Filter` and `selectFirstAvailableLanguage` depend on
            // which row is flagged original and which rows exist.
            originalLgCombo.setSelectedItem(ptfLgMos.get(0));
            selectFirstAvailableLanguage();
        }
    }

    /**
     * Walks the list in display order and selects the first language whose row exists with
     * non-empty plain text, falling back to the first item. For example, with [de, it], where de
     * has no row and it has text, index 1 is selected.
     */
    private void selectFirstAvailableLanguage() {
        ListModel model = availableLgs.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            ManagedObject lg = (ManagedObject) model.getElementAt(i);
            Key key = createLgKey(commentId, lg.get(PortfolioLanguageType.LANGUAGE_ISO_CODE));
            ManagedObject commentLg = moSet.findMo(key);
            if (commentLg != null
                && !StringUtils.isEmptyString(commentLg.get(PortfolioManagedCommentLgType.PORTF_COMMENT))) {
                availableLgs.setSelectedIndex(i);
                return;
            }
        }
        availableLgs.selectFirstItem();
    }

    /**
     * Hides the language that holds the original comment from the translation list.
     */
    private class Filter implements MoFilter {
        @Override
        public boolean accept(ManagedObject mo) {
            ManagedObject commentLg = getSelectedCommentLg(mo);
            return commentLg == null || !commentLg.get(PortfolioManagedCommentLgType.IS_ORIGINAL_LG, false);
        }
    }

    /**
     * Keeps exactly one row of this comment flagged original. Among the rows with this comment id,
     * every other row that is flagged is set to false, and unflagged rows are left unwritten. The
     * target is then set to true, even if it already was.
     */
    private void changeOriginalLgComment(Key key) {
        MoList lgs = moSet.find(PortfolioManagedCommentLgType.INSTANCE, PortfolioManagedCommentLgType.COMMENT_ID,
                                commentId);
        for (ManagedObject mo : lgs) {
            if (!mo.getKey().equals(key)) {
                if (mo.get(PortfolioManagedCommentLgType.IS_ORIGINAL_LG, false)) {
                    moSet.update(mo.getKey(), PortfolioManagedCommentLgType.IS_ORIGINAL_LG, Boolean.FALSE);
                }
            }
        }
        moSet.update(key, PortfolioManagedCommentLgType.IS_ORIGINAL_LG, Boolean.TRUE);
    }

    /**
     * Creates the comment row with both audit users set. It then looks for comment types matching
     * the frequency flag: for frequency, `FREQUENCY_ID` is non-null and not -1; otherwise it is
     * null or -1. `COMMENT_TYPE_ID` is set to null explicitly only when no type matches. Last, it
     * creates the default-language row flagged original with both audit users.
     */
    void createCommentAndDefaultLg(Integer commentId, String defaultLang, final boolean isFrequency) {
        Key commentKey = KeyBuilder.createSingle(PortfolioManagedCommentType.INSTANCE, commentId);
        moSet.create(commentKey);
        moSet.update(commentKey, PortfolioManagedCommentType.TECH_USER, moAccess.getUserId());
        moSet.update(commentKey, PortfolioManagedCommentType.TECH_USER_MODIF, moAccess.getUserId());
        List types = moSet.getAll(TCommentTypeType.INSTANCE, new MoFilter() {
            @Override
            public boolean accept(ManagedObject commentTypeMo) {
                Integer freqId = commentTypeMo.get(TCommentTypeType.FREQUENCY_ID);
                if (!isFrequency) {
                    return (freqId == null || freqId == -1);
                }
                return freqId != null && freqId != -1;
            }
        });
        if (types.isEmpty()) {
            moSet.update(commentKey, PortfolioManagedCommentType.COMMENT_TYPE_ID, null);
        }
        Key lgKey = createLgKey(commentId, defaultLang);
        moSet.create(lgKey);
        moSet.update(lgKey, PortfolioManagedCommentLgType.IS_ORIGINAL_LG, Boolean.TRUE);
        moSet.update(lgKey, PortfolioManagedCommentLgType.TECH_USER, moAccess.getUserId());
        moSet.update(lgKey, PortfolioManagedCommentLgType.TECH_USER_MODIF, moAccess.getUserId());
    }

    /**
     * Fills only an empty HTML field by wrapping the plain text, so "Hello" becomes
     * "<html><body>Hello</body></html>"; rows that already have HTML are left untouched.
     */
    void updateHtmlCommentWithPlainText() {
        List<ManagedObject> commentMgMos = moSet.getAll(PortfolioManagedCommentLgType.INSTANCE);
        for (ManagedObject commentMgMo : commentMgMos) {
            if (StringUtils.isEmptyString(commentMgMo.get(PortfolioManagedCommentLgType.HTML_PORTF_COMMENT))) {
                moSet.update(commentMgMo.getKey(), PortfolioManagedCommentLgType.HTML_PORTF_COMMENT,
                             "<html><body>"
                             + commentMgMo.get(PortfolioManagedCommentLgType.PORTF_COMMENT)
                             + "</body></html>");
            }
        }
    }
}
