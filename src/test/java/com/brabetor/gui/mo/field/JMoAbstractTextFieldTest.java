/*
 * Checks a text field that shows a currency name through a custom stringifier. Selecting an object
 * displays the described text without writing it back into the set, while text the user types is
 * still stored. A proxy description handler gives that stringifier and answers null to every other
 * call. Selecting the euro and then the dollar must leave both stored names as they were. Typing a
 * new name and firing the action must store it on the dollar, the object selected last.
 */
package com.brabetor.gui.mo.field;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * A text field whose description handler shows the value through a stringifier, as the editor
 * factory builds it: selecting objects leaves their stored values as they are, and a typed value
 * is still stored.
 */
public class JMoAbstractTextFieldTest {

	private static ManagedObject currency(int id, String name) {
		return ManagedObjectBuilder.init(TCurrencyType.INSTANCE)
				.set(TCurrencyType.ID, id)
				.set(TCurrencyType.EXT_NAME, name)
				.getMo();
	}

	@Test
	public void selectingObjectsDoesNotStoreTheShownDescription() {
		ManagedObject euro = currency(1, "Euro");
		ManagedObject dollar = currency(2, "Dollar");
		MoSet moSet = MoSetBuilder.init().add(euro).add(dollar).getMoSet();
		// Appends a fixed suffix to the stored name, so the shown text, such as Euro (currency),
		// differs from the stored Euro and any write-back would be visible in the set.
		MoStringifier described = (mo, set) -> mo.get(TCurrencyType.EXT_NAME) + " (currency)";
		// A dynamic proxy returns the stringifier above when getStringifier is called with a Field
		// as first argument; any other method, or any other argument, gets null.
		MoDescriptionHandler descriptionHandler = (MoDescriptionHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {MoDescriptionHandler.class},
				(proxy, method, args) -> "getStringifier".equals(method.getName()) && args[0] instanceof Field ? described : null);
		MoSelectionHandler selectionHandler = new MoSelectionHandler();
		JMoTextField textField = new JMoTextField(TCurrencyType.EXT_NAME, moSet, selectionHandler, descriptionHandler);
		Key euroKey = euro.getKey();
		Key dollarKey = dollar.getKey();

		// Selecting the euro shows its described text while the stored name stays Euro.
		selectionHandler.select(moSet.getMo(euroKey));
		assertEquals("Euro (currency)", textField.getText());
		assertEquals("Euro", moSet.getMo(euroKey).get(TCurrencyType.EXT_NAME));

		selectionHandler.select(moSet.getMo(dollarKey));
		assertEquals("Dollar (currency)", textField.getText());
		// The euro still holds Euro after the selection moved on, so leaving an object must not
		// store the text that was shown for it.
		assertEquals("Euro", moSet.getMo(euroKey).get(TCurrencyType.EXT_NAME));
		assertEquals("Dollar", moSet.getMo(dollarKey).get(TCurrencyType.EXT_NAME));

		// The typed text replaces the shown description, and the action event commits it to the
		// dollar, the object selected last.
		textField.setText("US Dollar");
		textField.postActionEvent(); // Enter
		assertEquals("US Dollar", moSet.getMo(dollarKey).get(TCurrencyType.EXT_NAME));
	}
}
