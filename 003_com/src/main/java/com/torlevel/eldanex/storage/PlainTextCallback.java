/*
 * Collects only the text runs the HTML parser reports into the caller's StringBuilder, so parsing
 * yields plain text.
 */
package com.torlevel.eldanex.storage;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

final class PlainTextCallback extends HTMLEditorKit.ParserCallback {

   private StringBuilder output;

   PlainTextCallback(StringBuilder output) {
      this.output = output;
   }

   @Override
   public final void handleText(char[] data, int pos) {
      // Runs are appended with no separator: "<p>a</p><p>b</p>" gives "ab".
      output.append(data);
   }

   /**
    * This and the empty handlers below keep tags, comments and errors out of the output.
    */
   @Override
   public final void handleStartTag(HTML.Tag tag, MutableAttributeSet a, int pos) {
   }

   @Override
   public final void handleEndTag(HTML.Tag t, int pos) {
   }

   @Override
   public final void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
   }

   @Override
   public final void handleComment(char[] data, int pos) {
   }

   @Override
   public final void handleError(String errMsg, int pos) {
   }

}
