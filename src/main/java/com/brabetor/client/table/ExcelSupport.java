/*
 * Declares table operations that copy content, with or without the header, and export it either
 * fully or only the visible part. Stringifier turns a cell value into text either by column index
 * or by tree path. ExtendedExport supplies extra header names and extra values per row index or
 * per tree path, and its EMPTY instance returns an immutable empty list from each method.
 */
package com.brabetor.client.table;

import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreePath;

public interface ExcelSupport {

    void copy();

    void copyWithHeader();

    void export();

    void exportOnlyVisible();

    interface Stringifier {

        String format(Object value, int column);

        String format(Object value, TreePath treePath);
    }

    interface ExtendedExport {

        ExtendedExport EMPTY = new ExtendedExport() {

            @Override
            public List<String> getExtraHeaders() {
                return Collections.emptyList();
            }

            @Override
            public List<String> getExtraValues(int row) {
                return Collections.emptyList();
            }

            @Override
            public List<String> getExtraValues(TreePath treePath) {
                return Collections.emptyList();
            }
        };

        List<String> getExtraHeaders();

        List<String> getExtraValues(int row);

        List<String> getExtraValues(TreePath treePath);
    }
}
