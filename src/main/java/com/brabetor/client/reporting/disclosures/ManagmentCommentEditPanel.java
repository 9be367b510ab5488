/*
 * Builds the form for creating or editing one portfolio management comment, with every editor
 * bound to a single moSet. loadData fills that set with cached comment typologies, portfolios, the
 * comment and its language rows, the languages of the comment's portfolio, and user names. The
 * creation constructor gets a new comment id and creates the comment with a default language row.
 * The edition constructor starts on the original language row. Portfolio, type and month can be
 * edited only in creation mode, while status follows the read-only right. Creation adds unicity
 * and date checks on top of the original-language check that both modes use.
 */
package com.brabetor.client.reporting.disclosures;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.checks.functions.disclosures.CommentOriginalLgCheck;
import com.brabetor.checks.functions.disclosures.ManagedCommentDatesCheck;
import com.brabetor.checks.functions.disclosures.ManagmentCommentUnicityCheck;
import com.brabetor.client.reporting.disclosures.utils.DefaultLanguage;
import com.brabetor.client.reporting.disclosures.utils.JMoMonthTextField;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoLinkComboModel;
import com.brabetor.gui.mo.model.MoLinkComboModelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentLgType;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentType;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.metamodel.typology.comment.TCommentStatusLgType;
import com.brabetor.metamodel.typology.comment.TCommentStatusType;
import com.brabetor.metamodel.typology.comment.TCommentTypeLgType;
import com.brabetor.metamodel.typology.comment.TCommentTypeType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ManagmentCommentEditPanel extends AbstractDisclosureEditPanel {
    /**
     * Holds the comment's portfolio link; it can be changed only in creation mode, as set in
     * setStatusComponents.
     */
    private JMoComboBox portfolioCombo;
    private JMoComboBox commentTypeCombo;
    private JMoComboBox statusCombo;
    private JTextField monthText;
    /**
     * Typed as JComponent because the editor factory chooses the concrete editor for EXT_CODE.
     */
    private JComponent codeText;

    /**
     * Constructor for a comment creation mode 
     */
    public ManagmentCommentEditPanel(DefaultLanguage language, MoSelectionHandler selectionHandler, 
            MoAccess moAccess,boolean isRightReadOnly) {
        // The id for the new comment is requested from moAccess inside the super call, so the base
        // class and the later calls below all use this new id as commentId.
        super(moAccess.getNextId(PortfolioManagedCommentType.INSTANCE, 1), selectionHandler,moAccess,isRightReadOnly);

        // Create the comment with default language
        createCommentAndDefaultLg(commentId,language.getIsoCode(),true);

        // Initialise selection when all components are created
        initialiseSelection(commentId,language.getIsoCode());

        // Set statuses according to right and creation
        setStatusComponents(true);

        // Add unit checks
        addChecks(new MoCheck[] { 
                new ManagmentCommentUnicityCheck(this.moAccess), 
                new ManagedCommentDatesCheck(), 
                new CommentOriginalLgCheck()
        });

    }

    /**
     * Constructor for a comment edition mode 
     */
    public ManagmentCommentEditPanel(Integer commentId, MoSelectionHandler selectionHandler, 
            MoAccess moAccess,boolean isRightReadOnly){
        // From here on moSet is read directly, so it must already hold this comment's language
        // rows when the super constructor returns.
        super(commentId,selectionHandler,moAccess,isRightReadOnly);
        // Initialise selection when all components are created
        String lg = moAccess.getLocale().getLanguage();
        // The selection starts on the user's locale language unless a row is flagged
        // IS_ORIGINAL_LG; a missing flag counts as false. For rows EN and FR with FR flagged, the
        // selection starts on FR; with no flagged row the locale language is kept.
        List<ManagedObject> commentLgs = moSet.getAll(PortfolioManagedCommentLgType.INSTANCE);
        for (ManagedObject mo : commentLgs) {
            if (mo.get(PortfolioManagedCommentLgType.IS_ORIGINAL_LG, false)) {
                lg = mo.get(PortfolioManagedCommentLgType.LANGUAGE_ISO_CODE);
                break;
            }
        }
        // Unlike creation, editing adds no unicity or date check, because portfolio, type and
        // month are locked in this mode.
        initialiseSelection(commentId,lg);

        // Set statuses according to right and edition
        setStatusComponents(false);

        // Add unit checks
        addChecks(new MoCheck[] {
                new CommentOriginalLgCheck()
        });
    }

    @Override
    protected boolean isPortfolioCentered() {
        return true;
    }

    @Override
    protected void loadData() {
        // Replaces moSet with cached typologies plus five queries run together. Portfolios are
        // filtered by the without-GIPS constraint and only their id, code and name are fetched.
        // The PortfolioLanguage query joins through the comment's PORTF_ID, so it returns only the
        // languages of this comment's portfolio. Only name and id are read for users.
        this.moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(
                        TCommentTypeType.INSTANCE,
                        TCommentTypeLgType.INSTANCE,
                        TLanguageType.INSTANCE,
                        TLanguageLgType.INSTANCE,
                        TCommentStatusType.INSTANCE,
                        TCommentStatusLgType.INSTANCE)
                        )
                        .addAll(moAccess.runQueries(
                                moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints
                                        .getWithoutGipsConstraint())
                                .select(PortfolioType.ID)
                                .select(PortfolioType.CODE)
                                .select(PortfolioType.NAME),
                                moAccess.startQuery(PortfolioManagedCommentType.INSTANCE,
                                        Constraints.equal(PortfolioManagedCommentType.COMMENT_ID, commentId)).selectAll(),
                                moAccess.startQuery(PortfolioManagedCommentLgType.INSTANCE, 
                                        Constraints.equal(PortfolioManagedCommentLgType.COMMENT_ID, commentId)).selectAll(),
                                        moAccess.startQuery(PortfolioLanguageType.INSTANCE, 
                                                Constraints.and(
                                                        Constraints.equal(PortfolioManagedCommentType.PORTF_ID,
                                                                PortfolioType.ID), 
                                                                Constraints.equal(PortfolioManagedCommentType.COMMENT_ID, commentId),
                                                                Constraints.equal(PortfolioLanguageType.PORTF_ID, PortfolioType.ID) 
                                                        )
                                                ).selectAll(),
                                                moAccess.startQuery(TechUserType.INSTANCE)
                                                .select(TechUserType.NAME)
                                                .select(TechUserType.ID)
                        )).getMoSet();
        // Runs after the set is rebuilt, so it works on the rows that were just loaded rather than
        // on an earlier set.
        updateHtmlCommentWithPlainText();
    }

    @Override
    protected JComponent createCharacteristicPanel() {
        // The editors must exist before the grid builder below receives them, or null components
        // would be laid out.
        init();
        JLabel descLabel = new JLabel(ATRResource.getString("Month.format"));
        // The format hint is disabled so it shows as greyed text next to the month field.
        descLabel.setEnabled(false);
        JPanel panel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(PortfolioManagedCommentType.EXT_CODE), codeText, 2).newRow()
                .add(descriptionHandler.getName(PortfolioType.INSTANCE), portfolioCombo, 2)
                .add(descriptionHandler.getName(TCommentTypeType.INSTANCE), commentTypeCombo, 2).newRow()
                .add(ATRResource.getString("Month"), monthText).add(descLabel)
                .add(descriptionHandler.getName(TCommentStatusType.INSTANCE), statusCombo, 2).newRow(10)
                .add(commentCreationAuditLabel, 3).add(commentModifAuditLabel, 3).getFilledPanel();

        // Sizes are set after the panel is built, which fixes the width of the short month field
        // and the wider code field.
        JComponentUtils.resizeComponent(monthText, new Dimension(80, 20));
        JComponentUtils.resizeComponent(codeText, new Dimension(250,20));

        return panel;
    }

    private void init() {
        this.portfolioCombo = createLinkCombo(PortfolioManagedCommentType.PORTF_ID);
        this.statusCombo = createLinkCombo(PortfolioManagedCommentType.STATUS_ID);
        createMonthTextComponent();
        createCodeTextComponent();
        createCommentTypeCombo();
        // Gives the panel a component name, as is done for the month and code fields.
        this.setName("Managment Comment");
    }

    private void createMonthTextComponent(){
        // The month field takes the shared moSet and selection handler, so its value follows the
        // same selection as the combos.
        this.monthText = new JMoMonthTextField(moSet, selectionHandler);
        monthText.setName("monthText");
    }

    private void createCodeTextComponent(){
        codeText = editorFactory.getEditor(PortfolioManagedCommentType.EXT_CODE);
        codeText.setName("codeText");
    }

    private void createCommentTypeCombo(){
        // Unlike portfolio and status, the type combo is built from a filtered model.
        LinkField typeField = PortfolioManagedCommentType.COMMENT_TYPE_ID;
        // Keeps only comment types whose FREQUENCY_ID is set and not negative. For example, a
        // frequency of 0 is shown, while -1 or null is hidden.
        MoFilter moFilter = mo -> {
            Integer frequency = mo.get(TCommentTypeType.FREQUENCY_ID);
            return frequency != null && frequency > -1;
        };
        MoLinkComboModel typeModel = MoLinkComboModelBuilder
                .init(typeField, moSet, descriptionHandler, selectionHandler)
                .withMoFilter(moFilter)
                .getMoLinkComboModel();
        this.commentTypeCombo = editorFactory.getJMoComboBox(typeField, typeModel, moSet, selectionHandler);
    }

    private void setStatusComponents(boolean creationMode){
        // In creation mode the portfolio, type and month fields are open. In edition they are
        // locked, so these fields of a stored comment stay fixed. The code field is not changed
        // here.
        portfolioCombo.setEnabled(creationMode);
        commentTypeCombo.setEnabled(creationMode);
        // Status depends only on the user's right, never on the mode.
        statusCombo.setEnabled(!isRightReadOnly);
        monthText.setEnabled(creationMode);
    }
}
