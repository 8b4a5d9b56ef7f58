/*
 * Checks text against inclusive length bounds and an optional regular expression; verify reads a
 * JTextField's text and delegates to matchesRule, which can also be called directly on any string.
 */
package com.jallevel.common.ui;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

public final class LengthPatternVerifier extends InputVerifier {

   private final int minLength;
   private final int maxLength;
   /**
    * Null means only the length bounds apply.
    */
   private final String pattern;

   public LengthPatternVerifier(int minLength, int maxLength, String pattern) {
      this.maxLength = maxLength;
      this.minLength = minLength;
      this.pattern = pattern;
   }

   @Override
   public final boolean verify(JComponent component) {
      JTextField textField = (JTextField) component;
      return matchesRule(textField.getText());
   }

   public final boolean matchesRule(String password) {
      boolean valid = false;
      //check it's length
      try {
         // Both bounds are inclusive: with 6 and 12, a 6-character text passes and a 13-character
         // one fails. A null text throws here and the catch returns false.
         if (password.length() >= minLength && password.length() <= maxLength) {
            //check pattern match
            if (pattern != null) {
               Pattern patTest;
               Matcher matchPassword;
               // matches() requires the whole text to fit the pattern; an invalid pattern throws
               // and also yields false.
               if ((matchPassword = (patTest = Pattern.compile(pattern)).matcher(password)).matches()) {
                  valid = true;
               }
            } else {
               valid = true;
            }
         } else {
            valid = false;
         }
      } catch (Exception ex) {
         valid = false;
      }
      return valid;
   }
}
