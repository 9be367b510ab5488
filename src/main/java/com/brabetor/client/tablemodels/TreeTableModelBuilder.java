/*
 * Fluent configuration interface for a tree table; each setter returns the builder so calls can be
 * chained. It covers number formatting, Excel clipboard support, menus, editable columns,
 * rendering and root visibility, and getJMoTreeTable and getTreeTabbedPaneBuilder return the built
 * components. TableModelBuilderFactory.initTree creates instances through
 * TreeTableModelBuilderImpl.
 */
package com.brabetor.client.tablemodels;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.operators.PrecisionFromPropertiesManager;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.table.editor.ReadOnlyProvider;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.tableModels.ColumnFilter;
import com.brabetor.gui.mo.table.treetabbed.TreeTabbedPaneBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;

import javax.swing.JMenu;

public interface TreeTableModelBuilder {
	TreeTableModelBuilder setFloor(OpStringifierProperties.Floor floor);

	TreeTableModelBuilder setPrecision(OpStringifierProperties.ExternalPrecision externalPrecision);

	TreeTableModelBuilder usePrecisionManager(
			PrecisionFromPropertiesManager precisionFromPropertiesManager);

	/**
	 * The two flags turn clipboard export and import in Excel form on or off, and the char is the
	 * default field separator for that format.
	 */
	TreeTableModelBuilder useExcelFunctionalities(
			boolean canExportToExcelOnClipboard,
			boolean canImportFromExcelOnClipboard,
			char excelFileDefaultFormatFieldsSeparator);

	TreeTableModelBuilder asFixedTree();

	TreeTableModelBuilder overrideFirstColumnName(String name);

	TreeTableModelBuilder setNodeNameField(MoStringifier fieldStringifier);

	TreeTableModelBuilder addMenuItem(CustomAbstractAction customAbstractAction);

	TreeTableModelBuilder addMenu(JMenu subJMenu);

	TreeTableModelBuilder addMenuItem(int index,
			CustomAbstractAction customAbstractAction);

	TreeTableModelBuilder setColumnFiltering(ColumnFilter columnFilter);

	TreeTableModelBuilder withEditableColumn(Field field);

	/**
	 * Overload that takes a ReadOnlyProvider along with the editable field.
	 */
	TreeTableModelBuilder withEditableColumn(Field field,
			ReadOnlyProvider readOnlyProvider);

	TreeTableModelBuilder setItemRenderer(JMoTreeBuilder.ItemRenderer itemRenderer);

	TreeTableModelBuilder setDistantFieldProviderCreateListener(
			DistantFieldProviderCreateListener distantFieldProviderCreateListener);

	JTreeTableScrollPane getJMoTreeTable();

	TreeTabbedPaneBuilder getTreeTabbedPaneBuilder();

	/**
	 * The functor type is nested in TreeTableModelBuilderImpl, so this interface refers to that
	 * implementation class.
	 */
	TreeTableModelBuilder setBeforeAddingColumnFunctor(
			TreeTableModelBuilderImpl.BeforeAddingColumnFunctor beforeAddingColumnFunctor);

	TreeTableModelBuilder setRootAsNotVisible();

	TreeTableModelBuilder setRootAsNotExportable();

	TreeTableModelBuilder setColumnsRenderer(RendererParameters parameters);

	/**
	 * Per-field form of setColumnsRenderer, which takes the same RendererParameters for all
	 * columns.
	 */
	TreeTableModelBuilder setColumnRenderer(Field field,
			RendererParameters parameters);

	TreeTableModelBuilder setExpandPopupMenu();
}
