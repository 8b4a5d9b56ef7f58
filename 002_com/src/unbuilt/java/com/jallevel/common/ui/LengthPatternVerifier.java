/*
 * Accepts text whose length lies within inclusive bounds and, when a pattern is set, that matches
 * the pattern in full.
 */
package com.jallevel.common.ui;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

public final class LengthPatternVerifier extends InputVerifier {

  private final int minLength, maxLength;
  private final String pattern;

  public LengthPatternVerifier(int min, int max, String pattern) {
    this.maxLength = max;
    this.minLength = min;
    this.pattern = pattern;
  }

  @Override
  public final boolean verify(JComponent comp) {
    String value = ((JTextField) comp).getText();
    return isValid(value);
  }

  public final boolean isValid(String value) {
    boolean isValid = false;
    try {
      // With bounds 3 and 5, abcd passes and ab fails. A null value or an invalid pattern throws,
      // and the result is false.
      if (value.length() >= minLength && value.length() <= maxLength) {
        if (pattern != null) {
          Pattern p = Pattern.compile(pattern);
          Matcher m = p.matcher(value);
          if (m.matches()) {
            isValid = true;
          }
        } else {
          isValid = true;
        }
      }
    } catch (Exception e) {
      isValid = false;
    }
    return isValid;
  }
}
