/*
 * Finds the id of a management comment from the current stream row, using six inputs: disclosure
 * code, category code, portfolio, share or bucket code, and end date. getFullKey and
 * getTranscodedValue both read those inputs through getInputValue. The key built by one therefore
 * matches the query run by the other, and the nested key class gives that input set value
 * equality. setOperands has to be called first, because getInputValue reads through the stored
 * accessor. Each lookup builds one constraint that joins comment, category and association, picks
 * the entity branch from whichever code is present, and returns the first comment id found, or
 * null.
 */
package com.brabetor.di.engine.transcos.rules;

import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.transcos.providers.TranscoOperandsAccessor;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.metamodel.comments.CommentAssocType;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.comments.CommentType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.TCommentCategoryTypeType;

import java.util.Date;

/**
 * Transcoding rule for m2m type management.comment.identification
 */
class ManagementCommentTranscoRule implements TranscoRule {
    /**
     * Holds no cache: each call runs a query, so the result reflects the current database state.
     */
    private TranscoOperandsAccessor operandsAccessor;


    @Override
    public StringField getExternalDrimField() {
        return CommentType.EXT_CODE;
    }


    /**
     * Must run before getFullKey or getTranscodedValue, since both read row values through this
     * accessor and would hit a null field otherwise.
     */
    @Override
    public void setOperands(TranscoOperandsAccessor operandsAccessor) {
        this.operandsAccessor = operandsAccessor;
    }


    /**
     * The cache key includes every input used by the query, so two rows differing only in entity
     * or end date are never given the same transcoded id.
     */
    @Override
    public Object getFullKey(Object key) {
        // The key argument is ignored, and the returned key is built only from the six row inputs
        // that the query also uses.
        String disclosureCode = (String) getInputValue("DISCLOSURE_CODE");
        String categoryCode = (String)getInputValue("CATEGORY_CODE");
        String portfolioCode = (String)getInputValue("PORTFOLIO_CODE");
        String shareCode = (String)getInputValue("SHARE_CODE");
        String bucketCode = (String)getInputValue("BUCKET_CODE");
        // END_DATE must hold a Date value in the stream, or this cast throws ClassCastException.
        // The five code fields likewise must hold Strings.
        Date endDate = (Date)getInputValue("END_DATE");

        return new ManagementCommentKey(disclosureCode, categoryCode, portfolioCode, shareCode, bucketCode, endDate);
    }


    /**
     * Looks up the stream field by its id and returns the current row's formatted value for it,
     * uncast, so each caller casts to the type it expects.
     */
    private Object getInputValue(String fieldId) {
        Dictionary.StreamField field = operandsAccessor.getStream().getField(fieldId);
        return operandsAccessor.getValueFromDISTable(field.getFormattedDataField()).getAccessor().get();
    }

    @Override
    public Object getTranscodedValue(Dictionary.StreamField streamField, Db db, FollowupHandler followupHandler) {
        // Reads the same six inputs as getFullKey. The two lists must stay in step, so that a
        // cached id is reused only for a row that would run an identical query.
        String disclosureCode = (String) getInputValue("DISCLOSURE_CODE");
        String categoryCode = (String) getInputValue("CATEGORY_CODE");
        String portfolioCode = (String) getInputValue("PORTFOLIO_CODE");
        String shareCode = (String) getInputValue("SHARE_CODE");
        String bucketCode = (String) getInputValue("BUCKET_CODE");
        Date endDate = (Date)getInputValue("END_DATE");

        Constraint entityConstraint;
        // The entity is chosen by priority: portfolio first, then share class, then bucket. If all
        // three codes are null, the bucket branch matches a null external code.
        if(portfolioCode != null) {
            // Example: a row with PORTFOLIO_CODE "P1" and a SHARE_CODE also set takes this branch.
            // The share code plays no part in the query, though it still makes the cache key
            // differ.
            entityConstraint = Constraints.and(
                    Constraints.equal(CommentAssocType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO),
                    Constraints.equal(CommentAssocType.ENTITY_ID, PortfolioType.ID),
                    Constraints.equal(PortfolioType.CODE, portfolioCode));
        } else if(shareCode != null) {
            // Share class rows are joined on PORTF_SHARE_ID and matched on PSH_CODE, not on an ID
            // or CODE field.
            entityConstraint = Constraints.and(
                    Constraints.equal(CommentAssocType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE),
                    Constraints.equal(CommentAssocType.ENTITY_ID, PortfolioShareClassType.PORTF_SHARE_ID),
                    Constraints.equal(PortfolioShareClassType.PSH_CODE, shareCode)
            );
        } else {
            // Bucket rows are matched on the group's external code, so a bucket input must carry
            // that code.
            entityConstraint = Constraints.and(
                    Constraints.equal(CommentAssocType.ENTITY_TYPE_ID, TEntityTypeType.BUCKET),
                    Constraints.equal(CommentAssocType.ENTITY_ID, UdGroupType.ID),
                    Constraints.equal(UdGroupType.EXT_CODE, bucketCode)
            );
        }

        // Joins comment, category and association, restricting to MO_COMMENT categories.
        // equalOrNull lets an association with no end date match any input end date.
        Constraint globalConstraint = Constraints.and(
                Constraints.equal(CommentType.EXT_CODE, disclosureCode),
                Constraints.equal(CommentType.CATEGORY_ID, CommentCategoryType.ID),
                Constraints.equal(CommentCategoryType.EXT_CODE, categoryCode),
                Constraints.equal(CommentCategoryType.COMMENT_CATEGORY_TYPE_ID, TCommentCategoryTypeType.MO_COMMENT.getId()),
                Constraints.equal(CommentType.ID, CommentAssocType.COMMENT_ID),
                Constraints.equalOrNull(CommentAssocType.END_DATE, endDate),
                entityConstraint);

        // If several comments match, the first one returned is used, and no ordering is applied.
        ManagedObject commentMo = db.getQueryBuilder(CommentType.INSTANCE, globalConstraint)
                .select(CommentType.ID).getQuery().executeAsMoList().getFirstOrNull();
        // A row with no matching comment yields null, not an exception, so the caller sees an
        // untranscoded value.
        if(commentMo==null) {
            return null;
        }
        // Only the ID column was selected in the query, so it is the only field read from the
        // result.
        return commentMo.get(CommentType.ID);
    }

    /**
     * Value key for the transco cache; equals and hashCode cover all six fields and treat nulls as
     * equal, so they must be kept in step if a field is added.
     */
    private static class ManagementCommentKey {
        /**
         * Every field is final and set once in the constructor, so a key's hash code cannot change
         * while the key sits in a map.
         */
        private final String disclosureCode;
        private final String categoryCode;
        private final String portfolioCode;
        private final String shareCode;
        private final String bucketCode;
        private final Date endDate;

        private ManagementCommentKey(String disclosureCode, String categoryCode, String portfolioCode, String shareCode, String bucketCode, Date endDate) {
            this.disclosureCode = disclosureCode;
            this.categoryCode = categoryCode;
            this.portfolioCode = portfolioCode;
            this.shareCode = shareCode;
            this.bucketCode = bucketCode;
            this.endDate = endDate;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ManagementCommentKey)) return false;

            ManagementCommentKey that = (ManagementCommentKey) o;

            // For each field, null equals null and null never equals a non-null value. For
            // example, two keys with a null bucketCode and the other five fields equal are equal.
            if (bucketCode != null ? !bucketCode.equals(that.bucketCode) : that.bucketCode != null) return false;
            if (categoryCode != null ? !categoryCode.equals(that.categoryCode) : that.categoryCode != null)
                return false;
            if (disclosureCode != null ? !disclosureCode.equals(that.disclosureCode) : that.disclosureCode != null)
                return false;
            if (endDate != null ? !endDate.equals(that.endDate) : that.endDate != null) return false;
            if (portfolioCode != null ? !portfolioCode.equals(that.portfolioCode) : that.portfolioCode != null)
                return false;
            return shareCode != null ? shareCode.equals(that.shareCode) : that.shareCode == null;
        }

        @Override
        public int hashCode() {
            // Combines the same six fields as equals, with a multiplier of 31 and null counted as
            // 0, so equal keys always give equal hashes.
            int result = disclosureCode != null ? disclosureCode.hashCode() : 0;
            result = 31 * result + (categoryCode != null ? categoryCode.hashCode() : 0);
            result = 31 * result + (portfolioCode != null ? portfolioCode.hashCode() : 0);
            result = 31 * result + (shareCode != null ? shareCode.hashCode() : 0);
            result = 31 * result + (bucketCode != null ? bucketCode.hashCode() : 0);
            result = 31 * result + (endDate != null ? endDate.hashCode() : 0);
            return result;
        }
    }

    /**
     * Constructor reference, so each instance it creates starts with no operands set and needs
     * setOperands before use.
     */
    public static final TranscoRuleFactory FACTORY = ManagementCommentTranscoRule::new;
}
