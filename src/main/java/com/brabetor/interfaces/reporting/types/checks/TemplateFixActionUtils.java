/*
 * Finds the book documents affected by a template variable. It first looks up book documents whose
 * template owns the variable, then collects every document of each book found, so documents of
 * other templates in those books are included too. An empty first lookup gives an empty immutable
 * list.
 */
package com.brabetor.interfaces.reporting.types.checks;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.reporting.generation.book.RepBookDocumentType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;

import java.util.Collections;
import java.util.List;
import java.util.Set;

class TemplateFixActionUtils {

    static List<ManagedObject> getBookDocumentListForTemplateVariable(MoAccess moAccess, Integer templateVariableId) {
        // The three equalities join book document, template and template variable, so only
        // documents built from the template that owns templateVariableId match.
        return getBookDocumentList(moAccess,
                Constraints.and(Constraints.equal(
                        RepBookDocumentType.TEMPLATE_ID,
                        RepTemplateType.ID),
                        Constraints.equal(RepTemplateType.ID, RepTemplateVariableType.TEMPLATE_ID),
                        Constraints.equal(
                                RepTemplateVariableType.ID,
                                templateVariableId)));
    }

    private static List<ManagedObject> getBookDocumentList(MoAccess moAccess, Constraint constraint) {
        MoList bookDocumentList = moAccess.startQuery(RepBookDocumentType.INSTANCE, constraint)
                .selectAll()
                .execute();

        if( !bookDocumentList.isEmpty() ) {
            // Taking unique values means a book holding several documents of the template is
            // queried only once.
            Set<Integer> bookIds = bookDocumentList.getUniqueValues(RepBookDocumentType.BOOK_ID);

            MoList result = new MoList();
            // This makes one query per distinct book; for example, books 3 and 8 give two queries
            // whose rows are appended in set iteration order.
            for(final Integer bookId : bookIds) {
                result.addAll(
                        moAccess.startQuery(RepBookDocumentType.INSTANCE,
                                Constraints.equal(
                                        RepBookDocumentType.BOOK_ID, bookId))
                                .selectAll()
                                .execute());
            }
            return result;
        }
        return Collections.emptyList();
    }

}
