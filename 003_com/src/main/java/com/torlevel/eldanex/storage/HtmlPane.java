/*
 * Wraps a JTextPane holding an HTML document, so HTML fragments can be appended inside its body
 * and the whole markup read back as a string.
 */
package com.torlevel.eldanex.storage;

import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public final class HtmlPane {

   private JTextPane pane = new JTextPane();
   private HTMLDocument document;

   public HtmlPane() {
      pane.setContentType("text/html;charset=UTF-8");
      pane.setText("<span/>");
      // Fetched after setContentType, which installs the HTML editor kit; the pane's default
      // document is not an HTMLDocument and the cast would fail.
      document = (HTMLDocument) pane.getDocument();
   }

   public final void setText(String newText) {
      pane.setText(newText);
   }

   public final void appendHtml(String htmlContent) {
      try {
         // Finds the BODY element and inserts the fragment as its last content; if none is found
         // or insertion fails, the exception is swallowed.
         Element bodyElement = document.getElement(document.getDefaultRootElement(), StyleConstants.NameAttribute, HTML.Tag.BODY);
         document.insertBeforeEnd(bodyElement, htmlContent);
      } catch (Exception ex) {
      }
   }

   @Override
   public final String toString() {
      // Returns the whole markup as the pane serializes it, not only appended fragments.
      return this.pane.getText();
   }

}
