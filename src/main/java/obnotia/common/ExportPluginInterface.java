/*
 * Contract for export plugins, each given an OutputStream and the HTMLEditor to export.
 */
package obnotia.common;

import java.io.OutputStream;

import obnotia.administration.editors.HTMLEditor;

public interface ExportPluginInterface
{
  public void export(OutputStream os, HTMLEditor editor);
}
