/*
 * Swing input verifier that accepts a text field only when its whole, non-empty text matches an
 * email pattern. On failure it sets an Invalid email tooltip and fires the component's postTip
 * action, if one is mapped.
 */
package com.jallevel.common.ui;

import com.jallevel.common.util.TextUtil;

import java.awt.event.ActionEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

public final class EmailVerifier extends InputVerifier {

  @Override
  public final boolean verify(JComponent input) {
    boolean valid = false;
    String emailRegEx = "^([a-zA-Z0-9_\\.\\-+])+@(([a-zA-Z0-9-])+\\.)+([a-zA-Z0-9]{2,4})+$";
    Pattern pattern = Pattern.compile(emailRegEx);
    try {
      // A component other than a JTextField throws ClassCastException here, which leaves the input
      // invalid.
      Matcher matcher = pattern.matcher(((JTextField) input).getText());
      if (matcher.matches()) {
        valid = true;
      }
      if (TextUtil.isEmpty(((JTextField) input).getText())) {
        valid = false;
      }
    } catch (Exception e) {
    }

    if (!valid) {
      ((JComponent) input).setToolTipText("Invalid email");
      Action a = ((JComponent) input).getActionMap().get("postTip");
      if (a != null) {
        a.actionPerformed(new ActionEvent(((JComponent) input), ActionEvent.ACTION_FIRST, ""));
      }
    }
    return valid;
  }
}
