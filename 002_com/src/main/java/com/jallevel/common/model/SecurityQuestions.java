/*
 * Supplies six fixed security question prompts as one constant String array, readable wherever the
 * interface is referenced.
 */
package com.jallevel.common.model;

public interface SecurityQuestions {

  String[] QUESTIONS =
      {"What is your father's middle name?", "What is your phone number?",
          "What is your library card number?",
          "What is your primary frequent flyer number?",
          "What was your first pet's name?", "What was your first teacher's name?"};
}
