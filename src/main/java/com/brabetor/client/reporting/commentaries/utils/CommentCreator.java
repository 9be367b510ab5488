/*
 * Creates new comment records in a MoSet: a comment row carrying a category, a generated external
 * code and the current user, plus one language row per portfolio language. createCommentMo and
 * createCommentLgMos are separate calls that share only the comment id the caller passes to both.
 */
package com.brabetor.client.reporting.commentaries.utils;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.comments.CommentLgType;
import com.brabetor.metamodel.comments.CommentType;

public class CommentCreator {
    private final MoSet moSet;
    private final MoAccess moAccess;
    private final PortfolioLanguageCache portfolioLanguageCache;

    public CommentCreator(MoSet moSet, MoAccess moAccess, PortfolioLanguageCache portfolioLanguageCache) {
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.portfolioLanguageCache = portfolioLanguageCache;
    }

    public ManagedObject createCommentMo(Integer newCommentId, Integer categoryId) {
        // The code is computed before the new comment row exists, so the search over comments of
        // the category sees only existing ones.
        String newCode = getNextCode(categoryId);

        Key commentMoKey = KeyBuilder.createSingle(CommentType.INSTANCE, newCommentId);
        ManagedObject commentMo = moSet.create(commentMoKey);

        moSet.update(commentMoKey, CommentType.CATEGORY_ID, categoryId);
        moSet.update(commentMoKey, CommentType.EXT_CODE, newCode);
        moSet.update(commentMoKey, CommentType.TECH_USER, moAccess.getUserId());

        return commentMo;
    }

    /**
     * Falls back to the "newCommentCode" resource text when no category with categoryId is found;
     * otherwise the code is derived from the category's own code.
     */
    private String getNextCode(Integer categoryId) {
        String newCode = ATRResource.getString("newCommentCode");
        ManagedObject categoryMo = moSet.findMo(KeyBuilder.createSingle(CommentCategoryType.INSTANCE, categoryId));
        if (categoryMo != null) {
            MoList brotherCommentMos = moSet.find(CommentType.INSTANCE, CommentType.CATEGORY_ID, categoryId);
            newCode = findNextCode(categoryMo, brotherCommentMos);
        }
        return newCode;
    }

    /**
     * Tries suffixes 1, 2, 3 and so on and returns the first one no sibling uses, so gaps are
     * reused: with category code CAT and siblings CAT_1 and CAT_3, the result is CAT_2.
     */
    private String findNextCode(ManagedObject categoryMo, MoList brotherCommentMos) {
        int i = 1;
        String newCode;
        while (true) {
            newCode = categoryMo.get(CommentCategoryType.EXT_CODE) + "_" + i;
            if (!alreadyExist(newCode, brotherCommentMos)) break;
            i++;
        }
        return newCode;
    }

    private boolean alreadyExist(String newCode, MoList brotherCommentMos) {
        return brotherCommentMos.filter(CommentType.EXT_CODE, newCode).isNotEmpty();
    }

    /**
     * Each iso code from the cache yields one language row keyed by the comment id plus that code
     * and stamped with the current user; no text is set here.
     */
    public void createCommentLgMos(Integer newCommentId) {
        for (String isoCode : portfolioLanguageCache.getIsoCodes()) {

            Key commentLgKey = KeyBuilder.init(CommentLgType.INSTANCE)
                    .set(CommentLgType.ID, newCommentId)
                    .set(CommentLgType.LANGUAGE_ISO_CODE, isoCode)
                    .getKey();

            moSet.create(commentLgKey);
            moSet.update(commentLgKey, CommentLgType.TECH_USER, moAccess.getUserId());
        }
    }

}
