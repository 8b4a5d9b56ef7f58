/*
 * Keeps a FormPanel's shared values map in step with one check box by writing the box's current
 * selection under its key as the text "true" or "false" on each click.
 */
package com.torlevel.eldanex.compose2;

import javax.swing.JCheckBox;

final class CheckBoxListener implements java.awt.event.ActionListener {

    private FormPanel form;

    private JCheckBox checkBox;

    private String key;

    CheckBoxListener(FormPanel panel, JCheckBox cb, String name) {
        form = panel;
        checkBox = cb;
        key = name;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent event) {
        if (checkBox.isSelected()) {
            form.values.put(key, "true");
        } else {
            form.values.put(key, "false");
        }
    }
}
