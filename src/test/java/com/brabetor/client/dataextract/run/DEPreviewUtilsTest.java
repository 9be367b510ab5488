/*
 * Feeds a preview context a serialized result whose header array is null, displays it, and counts
 * the components the results panel then holds.
 */
package com.brabetor.client.dataextract.run;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.interfaces.dataextract.model.DataType;
import com.brabetor.interfaces.dataextract.operations.DEPreviewExtractOpContext;
import com.brabetor.interfaces.dataextract.operations.ExportParamType;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;

import java.awt.BorderLayout;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JPanel;

import org.junit.Test;

/**
 * A preview answered with values but no header array.
 */
public class DEPreviewUtilsTest {

	@Test
	public void valuesWithoutHeadersShowTheErrorLabelTheRowCountAndTheTabs() {
		DEPreviewExtractOpContext context = new DEPreviewExtractOpContext("", null, Locale.ENGLISH, null,
				ManagedObjectBuilder.initWithDefaultValues(ExportParamType.INSTANCE).getMo());
		// Written in this order: the headers (null here), one row holding "A", an empty data type
		// array, and an empty message list.
		context.processOperationResult(SerializationUtils.serializeInByteArray(out -> {
			out.writeObject(null);
			out.writeObject(new Object[][] {{"A"}});
			out.writeObject(new DataType[0]);
			out.writeObject(new ArrayList<Message>());
		}));
		// Only getDescriptionHandler returns a value; every other call on this access returns
		// null.
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> "getDescriptionHandler".equals(method.getName()) ? BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH) : null);
		JPanel resultsPanel = new JPanel(new BorderLayout());

		DEPreviewUtils.displayResults(context, resultsPanel, moAccess);

		// The BorderLayout panel must get three children; a missing header array must not stop the
		// rest from being added.
		assertEquals(3, resultsPanel.getComponentCount());
	}
}
