/*
 * Keeps a template-format association row in step with a checkbox. Each click builds the
 * association key from the template id and the format's id. It creates the row when the box is
 * checked and deletes it when unchecked.
 */
package com.brabetor.attrib.client.panels.reporting.template;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.reporting.format.RepFormatType;
import com.brabetor.metamodel.reporting.template.RepTemplateFormatAssocType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class RepTemplateAssocListener implements ActionListener {

    private final Integer templateId;
    private final MoSet moSet;
    private final JCheckBox jCheckBox;
    private final ManagedObject repFormatMo;

    RepTemplateAssocListener(
        Integer templateId, 
        MoSet moSet,
        JCheckBox jCheckBox,
        ManagedObject repFormatMo) {

        this.templateId = templateId;
        this.moSet = moSet;
        this.jCheckBox = jCheckBox;
        this.repFormatMo = repFormatMo;
    }

    @Override public void actionPerformed(ActionEvent e) {
        Key key = KeyBuilder
            .init(RepTemplateFormatAssocType.INSTANCE)
            .set(RepTemplateFormatAssocType.TEMPLATE_ID, templateId)
            .set(RepTemplateFormatAssocType.REP_FORMAT_ID, repFormatMo.get(RepFormatType.ID))
            .getKey();
        // Looking up the row first keeps the action idempotent. A checked box never creates a
        // second row, and an unchecked box deletes only an existing row.
        ManagedObject assocMo = moSet.findMo(key);
        if (jCheckBox.isSelected()) {
            if (assocMo == null) {
                 moSet.create(key);
            }
        }
        else if (assocMo != null) {
                moSet.delete(key);
        }
    }
}
