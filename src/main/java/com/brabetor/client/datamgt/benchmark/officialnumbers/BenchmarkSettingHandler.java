/*
 * Contract through which the synchronizer and panel create and delete parameter objects for a
 * benchmark and obtain its id, parent component and editor factory.
 */
package com.brabetor.client.datamgt.benchmark.officialnumbers;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.Component;
import java.util.Collection;

public interface BenchmarkSettingHandler {

	void deleteParamMos(ManagedObject settingMo);

	/**
	 * When createUdSegmentSetting is false, the implementation skips both the missing-definition
	 * warning and the segment setting record.
	 */
	void createParamMos(Integer classifId, Collection<ManagedObject> bmkDefinitionMos, boolean createUdSegmentSetting);

	Component getParentComponent();

	JMoEditorFactory getJMoEditorFactory(MoSelectionHandler selectionHandler);

	Integer getBenchmarkId();
}
