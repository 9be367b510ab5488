/*
 * Base for the comment and disclosure panels. It holds the selection handler, the MoAccess, the
 * read-only flag and the description handler that MoAccess supplies at construction. The MoSet and
 * both editor factories are left unset here and must be assigned before the combo helpers are
 * used. Static helpers build the id filter used for portfolio queries and the key of a
 * per-language comment record.
 */
package com.brabetor.client.reporting.disclosures;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentLgType;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

public abstract class AbstractCommentPanel extends AbstractJMoPanel {

    static final String EMPTY_STRING = "";
    /**
     * The comment type and its per-language entry type, grouped so that status handling can treat
     * both as one unit.
     */
    static final ObjectType[] DISCLOSURE_OBJECT_TYPES = new ObjectType[] { PortfolioManagedCommentType.INSTANCE,
            PortfolioManagedCommentLgType.INSTANCE };
    final MoSelectionHandler selectionHandler;
    final MoAccess moAccess;
    final boolean isRightReadOnly;
    /**
     * Not set by this constructor; the subclass must load it before it builds factories bound to
     * it.
     */
    MoSet moSet;
    /**
     * Both factories stay null here, so calling any createSelectionCombo overload before a
     * subclass assigns them throws a NullPointerException.
     */
    JMoEditorFactory editorFactory;
    JMoEditorFactory fullAccessFactory; // used by combos of select panel
    final MoDescriptionHandler descriptionHandler;

    AbstractCommentPanel(MoSelectionHandler selectionHandler, MoAccess moAccess, boolean isRightReadOnly) {
        this.selectionHandler = selectionHandler;
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;
        this.descriptionHandler = moAccess.getDescriptionHandler();
    }

    JMoComboBox createSelectionCombo(final Field field) {
        return createSelectionCombo(field, MoFilter.ALL);
    }

    /**
     * Goes through fullAccessFactory, so the combo does not take on the read-only editing
     * restriction that editorFactory may carry. It passes true for the flag that the
     * three-argument overload calls fillEmpty, and passes no selection-change link.
     */
    JMoComboBox createSelectionCombo(final Field field, final MoFilter moFilter) {
        return fullAccessFactory.getSelectionComboBox(field, moFilter, true, null);
    }

    /**
     * Uses editorFactory and links the combo to referenceModel through a SelectionChange.Default
     * for the field's object type, so selecting a value in the combo feeds that model.
     */
    JMoComboBox createSelectionCombo(final Field field, final MoSelectionHandler referenceModel, boolean fillEmpty) {
        return editorFactory.getSelectionComboBox(field, MoFilter.ALL, fillEmpty, new SelectionChange.Default(field.getObjectType(), referenceModel));
    }

    /**
     * Combines an id > 0 test with PortfolioConstraints.getWithoutGipsConstraint(). For example,
     * records with id 0 or -1 are excluded even when the second constraint would accept them.
     */
    static Constraint createPositiveIdsConstraintAndNoCompositePortfolio(final Field idField) {
        return Constraints.and(
                Constraints.greaterThan(new ValueOperand(0, idField)),
                PortfolioConstraints.getWithoutGipsConstraint());
    }

    /**
     * A per-language comment record is identified by the pair of comment id and ISO code. For
     * example, comment 12 in "fr" has the key (12, "fr").
     */
    static Key createLgKey(final Integer commentId, String languageIsoCode) {
        return KeyBuilder.init(PortfolioManagedCommentLgType.INSTANCE)
                .set(PortfolioManagedCommentLgType.COMMENT_ID, commentId)
                .set(PortfolioManagedCommentLgType.LANGUAGE_ISO_CODE, languageIsoCode)
                .getKey();
    }
}
