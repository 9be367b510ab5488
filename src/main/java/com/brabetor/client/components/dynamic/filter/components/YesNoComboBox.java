/*
 * Wraps a yes/no enum combo box as a filter component for a boolean field: each selection made in
 * the combo is turned into a constraint and handed to the callback under that field. The static
 * get factory is the way to create one, and getComponent exposes the inner combo rather than this
 * panel.
 */
package com.brabetor.client.components.dynamic.filter.components;

import com.brabetor.client.components.dynamic.filter.FilterMosCallback;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.YesNo;
import com.brabetor.gui.combo.JEnumComboBox;
import com.brabetor.gui.mo.combo.enums.EnumFilter;
import com.brabetor.gui.mo.utils.MoGuiUtils;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class YesNoComboBox extends JPanel implements FilterComponent {
	
	private final JEnumComboBox<YesNo> yesNoJEnumComboBox;
	
	private YesNoComboBox(BooleanField field, FilterMosCallback callback) {
		yesNoJEnumComboBox = new JEnumComboBox<>(YesNo.class, true, EnumFilter.NULL, yesNo -> {
			if (yesNo.isTrue()) {
				callback.addNewConstraint(field, Constraints.equal(field, true));
			}
			else {
				// A No choice matches rows where the field is null as well as rows where it is
				// false, so unset values count as No.
				callback.addNewConstraint(field, Constraints.or(Constraints.isNull(field),
						Constraints.equal(field, false)));
			}
		});
		yesNoJEnumComboBox.setName(MoGuiUtils.getFieldFullName(field));
		
		setLayout(new BorderLayout());
		add(yesNoJEnumComboBox);
	}
	
	public static FilterComponent get(BooleanField field, FilterMosCallback callback) {
		return new YesNoComboBox(field, callback);
	}
	
	@Override
	public void clear() {
		yesNoJEnumComboBox.setSelectedItem("");
	}

	@Override
	public JComponent getComponent() {
		return yesNoJEnumComboBox;
	}
}
