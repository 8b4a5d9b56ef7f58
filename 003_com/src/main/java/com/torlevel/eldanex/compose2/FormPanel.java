/*
 * Builds a scrolling form of labelled text fields and check boxes, each registered under a
 * caller-chosen key in two maps: components holds the widget and values holds its value as a
 * string. Check boxes refresh their entry through CheckBoxListener. The setters look a widget up
 * by key and quietly do nothing when the key is missing or names the other kind of widget. reset
 * empties the list and both maps together so the maps stay aligned.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.ui.widgets.VerticalListScrollPane;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class FormPanel extends VerticalListScrollPane {

    /**
     * The initial value is stored as "true" or "false". A repeated key replaces both map entries,
     * but the earlier box stays in the list and its listener still writes under the same key.
     */
    public final void addCheckBox(String caption, String key, boolean value, String tip, boolean enabled) {
        JCheckBox cb = new JCheckBox(caption, value);
        cb.setToolTipText(tip);
        cb.setBackground(new java.awt.Color(255, 255, 255));
        cb.addActionListener(new CheckBoxListener(this, cb, key));
        values.put(key, Boolean.toString(value));
        components.put(key, cb);
        addItem(cb);
        cb.setEnabled(enabled);
    }

    public final void setCheckBoxValue(String key, boolean value) {
        try {
            // A missing key yields null, so setSelected throws and the catch swallows it; a key
            // bound to a text field fails the cast and is swallowed the same way.
            JCheckBox cb = JCheckBox.class.cast(components.get(key));
            // setSelected fires no action event, so values keeps the old entry until the next
            // click or collectValues.
            cb.setSelected(value);
        } catch (Exception ignore) {

        }
    }

    public final void addTextField(String caption, String key,
            String value, String tip, boolean enabled) {
        JTextField tf = new JTextField(value);
        tf.setToolTipText(tip);
        tf.setBackground(new java.awt.Color(255, 255, 255));
        // Edits reach values only through collectValues, not on each keystroke.
        values.put(key, value);
        components.put(key, tf);
        // The caption sits in column 0 with 4 pixels of extra width; the field takes column 1 and,
        // with weightx 1 and horizontal fill, absorbs all spare width.
        JPanel panel = new JPanel();
        panel.setLayout(new java.awt.GridBagLayout());
        panel.setBackground(new java.awt.Color(255, 255, 255));
        JLabel c = new JLabel(caption);
        c.setBackground(new java.awt.Color(255, 255, 255));
        java.awt.GridBagConstraints g = new java.awt.GridBagConstraints();
        g.ipadx = 4;
        panel.add(c, g);

        g = new java.awt.GridBagConstraints();
        g.gridx = 1;
        g.fill = java.awt.GridBagConstraints.HORIZONTAL;
        g.weightx = 1;
        panel.add(tf, g);

        addItem(panel);
        tf.setEnabled(enabled);
    }

    public final void setTextValue(String key, String value) {
        try {
            // Unknown keys and keys bound to check boxes end in a swallowed exception, leaving the
            // form unchanged.
            JTextField tf = JTextField.class.cast(components.get(key));
            tf.setText(value);
        } catch (Exception ignore) {

        }
    }

    public final void setFieldEnabled(String key, boolean enabled) {
        JComponent c = (JComponent) components.get(key);
        try {
            if (c instanceof JCheckBox) {
                // For a check box, the stored value becomes the enabled flag, replacing its
                // selection until the next click or collectValues.
                values.put(key, Boolean.toString(enabled));
                try {
                    c.setEnabled(enabled);
                } catch (Exception ignore) {

                }
            } else if (c instanceof JTextField) {
                ((JTextField) c).setEditable(enabled);
            } else {
                // An unknown key leaves c null; no instanceof test matches, so this call throws
                // and the outer catch swallows it.
                c.setEnabled(enabled);
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Reads every widget's current state into values and returns that same map, not a copy, so
     * later writes by the form show through it.
     */
    public final Map collectValues() {
        for (String key : (java.util.Set<String>) components.keySet()) {
            try {

                JComponent c = (JComponent) components.get(key);
                if (c instanceof JCheckBox) {
                    JCheckBox cb = JCheckBox.class.cast(c);
                    values.put(key, Boolean.toString(cb.isSelected()));
                } else if (c instanceof JTextField) {
                    JTextField tf = JTextField.class.cast(c);
                    values.put(key, tf.getText());
                }
            } catch (Exception ignore) {

            }
        }
        return values;
    }

    /**
     * Removes every field and its value.
     */
    public final void reset() {
        removeAllItems();
        components.clear();
        values.clear();
    }

    public final JComponent findComponent(String key) {
        return (JComponent) components.get(key);
    }

    /**
     * Key to string value; package-visible so CheckBoxListener can write to it.
     */
    Map values = new HashMap();

    /**
     * Key to widget; each key added here also gets an entry in values.
     */
    private Map components = new HashMap();

}
