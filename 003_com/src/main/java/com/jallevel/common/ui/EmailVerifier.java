/*
 * Accepts a text field's content only if it matches the address pattern and DisposableEmailChecker
 * does not report it disposable. On rejection it sets a tooltip and fires the component's
 * "postTip" action when one is registered.
 */
package com.jallevel.common.ui;

import java.awt.event.ActionEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

import com.jallevel.common.util.DisposableEmailChecker;

public final class EmailVerifier extends InputVerifier {

   @Override
   public final boolean verify(JComponent inputComponent) {
      boolean isCorrect = false;
      Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\.\\-+])+@(([a-zA-Z0-9-])+\\.)+([a-zA-Z0-9]{2,4})+$");
      Matcher matcher;
      try {
         // A component that is not a JTextField throws ClassCastException here, which is caught,
         // so verify returns false.
         JTextField component = (JTextField) inputComponent;
         if ((matcher = pattern.matcher(component.getText())).matches()) {
            isCorrect = true;
         }
         // Runs after the pattern test and overrides it, so a matching but disposable address
         // still fails.
         if (DisposableEmailChecker.isDisposable(component.getText())) {
            isCorrect = false;
         }
      } catch (Exception ex) {
      }
      if (!(isCorrect)) {
         inputComponent.setToolTipText("Invalid email");
         Action action;
         if ((action = inputComponent.getActionMap().get("postTip")) != null) {
            action.actionPerformed(new ActionEvent(
                    inputComponent,
                    ActionEvent.ACTION_PERFORMED,
                    ""));
         }
      }
      return isCorrect;
   }

}
