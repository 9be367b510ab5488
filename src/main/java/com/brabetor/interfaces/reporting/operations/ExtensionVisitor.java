/*
 * Maps a format type ID to a file extension with a visitor. getFormatExtension creates a new
 * visitor, lets TFormatTypeType.safeVisit call the visit method for that ID, and returns the
 * extension that method set. If no visit method is called, the field keeps its initial null and
 * null is returned.
 */
package com.brabetor.interfaces.reporting.operations;

import com.brabetor.metamodel.reporting.format.TFormatTypeType;

public class ExtensionVisitor implements TFormatTypeType.TFormatTypeVisitor{

    /**
     * Compute the extension of the given Format TypeId.
     *
     * @param formatTypeId Id of the format to compute
     * @return String containing the extension.
     */
    public static String getFormatExtension(Integer formatTypeId) {
        ExtensionVisitor extensionVisitor = new ExtensionVisitor();
        TFormatTypeType.safeVisit(extensionVisitor, formatTypeId);
        return extensionVisitor.getExtension();
    }

    private String extension = null;

    //  Nobody should instantiate me but me !
    private ExtensionVisitor() {
        super();
    }

    @Override
    public void visitUndefined () {
        extension = ".undefined";
    }

    /**
     * All PDF-based formats (standard, expert, external and hot folder) share ".pdf". Enhanced
     * Excel and PowerPoint give ".xlsx" and ".pptx", where the plain ones give ".xls" and ".ppt".
     */
    @Override
    public void visitStandardPdf() throws Exception {
        extension = ".pdf";
    }

    @Override
    public void visitExpertPdf() throws Exception {
        extension = ".pdf";
    }

    @Override
    public void visitExcel() throws Exception {
        extension = ".xls";
    }

    @Override
    public void visitExternalPdf() throws Exception {
        extension = ".pdf";
    }

    @Override
    public void visitHotFolderPdf() throws Exception {
        extension = ".pdf";
    }

    @Override
    public void visitPowerpoint() throws Exception {
        extension = ".ppt";
    }

    @Override
    public void visitWord() throws Exception {
        extension = ".doc";
    }

    @Override
    public void visitHtml() throws Exception {
        extension = ".html";
    }

    @Override
    public void visitEnhancedPowerpoint() throws Exception {
        extension = ".pptx";
    }

    @Override
    public void visitEnhancedExcel() throws Exception {
        extension = ".xlsx";
    }

    public String getExtension() {
        return extension;
    }
}
