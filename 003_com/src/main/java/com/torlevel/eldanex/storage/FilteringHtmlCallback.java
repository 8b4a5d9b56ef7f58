/*
 * Rebuilds filtered HTML from parser callbacks into a caller-owned StringBuilder. Script and meta
 * tags are always dropped, img and style tags unless kept, and other tags are written back with
 * optional attributes. Text is copied only while the shared emitting flag is set. Kept start and
 * simple tags turn the flag on. Kept end tags, comments and dropped start tags turn it off, so
 * text after a closing tag is lost until a kept tag, or a parser error other than the style one,
 * turns it on again.
 */
package com.torlevel.eldanex.storage;

import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

final class FilteringHtmlCallback extends HTMLEditorKit.ParserCallback {

   // whether text content is currently copied to the output
   private AtomicBoolean emitting;
   private StringBuilder output;
   private boolean keepImages;
   private boolean keepStyles;
   private boolean keepAttributes;

   FilteringHtmlCallback(AtomicBoolean emitting, StringBuilder output, boolean keepImages, boolean keepStyles, boolean keepAttributes) {
      this.emitting = emitting;
      this.output = output;
      this.keepImages = keepImages;
      this.keepStyles = keepStyles;
      this.keepAttributes = keepAttributes;
   }

   @Override
   public final void handleText(char[] data, int pos) {
      if (emitting.get()) {
         output.append(data);
      }
   }

   @Override
   public final void handleStartTag(HTML.Tag tag, MutableAttributeSet a, int pos) {
      if (tag == HTML.Tag.SCRIPT || tag == HTML.Tag.META) {
         emitting.set(false);
      } else if (!keepImages && tag == HTML.Tag.IMG) {
         emitting.set(false);
      } else if (!keepStyles && tag == HTML.Tag.STYLE) {
         emitting.set(false);
      } else {
         emitting.set(true);
         // Every start tag gets a trailing space, e.g. "<p >" with no attributes; each kept
         // attribute then adds " name=\"value\" ".
         output.append("<").append(tag).append(" ");
         if (keepAttributes) {
            Enumeration e = a.getAttributeNames();
            while (e.hasMoreElements()) {
               // Each attribute has its own try, so an exception on one is swallowed and the loop
               // goes on to the next.
               try {
                  Object attrib = e.nextElement();
                  Object attribVal = a.getAttribute(attrib);
                  if (attrib != null && attribVal != null) {
                     // An attribute is skipped only when both its name and its value start with
                     // "-"; name "-x" with value "1" is kept.
                     if (!attrib.toString().startsWith("-") || !attribVal.toString().startsWith("-")) {
                        // The value is trimmed and every double quote removed so it cannot end the
                        // quoted value early: ' a"b ' is written as "ab".
                        output.append(" ").append(attrib).append("=\"").append(attribVal.toString().trim().replaceAll("\"", "")).append("\" ");
                     }
                  }
               } catch (Exception ex) {
               }
            }
         }
         output.append(">");
      }
   }

   @Override
   public final void handleEndTag(HTML.Tag tag, int pos) {
      // End tags of dropped elements write nothing and leave the flag as it is.
      if (tag == HTML.Tag.SCRIPT || tag == HTML.Tag.META) {
      } else if (!keepImages && tag == HTML.Tag.IMG) {
      } else if (!keepStyles && tag == HTML.Tag.STYLE) {
      } else {
         output.append("</").append(tag).append(">");
         // Copying stops after each kept end tag, so text between "</b>" and the next kept tag is
         // not copied.
         emitting.set(false);
      }
   }

   @Override
   public final void handleSimpleTag(HTML.Tag tag, MutableAttributeSet a, int pos) {
      // Img is dropped here unless images are kept, and meta always. Only hr, br and img are
      // written, as an open and close pair such as "<br></br>". Any other simple tag writes
      // nothing and leaves the flag unchanged.
      if (!keepImages && tag == HTML.Tag.IMG) {
      } else if (tag == HTML.Tag.META) {
      } else if (tag == HTML.Tag.HR || tag == HTML.Tag.BR || tag == HTML.Tag.IMG) {
         emitting.set(true);
         output.append("<").append(tag);
         if (keepAttributes) {
            Enumeration e = a.getAttributeNames();
            while (e.hasMoreElements()) {
               try {
                  Object attrib = e.nextElement();
                  Object attribVal = a.getAttribute(attrib);
                  if (attrib != null && attribVal != null) {
                     if (!attrib.toString().startsWith("-") || !attribVal.toString().startsWith("-")) {
                        output.append(" ").append(attrib).append("=\"").append(attribVal.toString().trim().replaceAll("\"", "")).append("\" ");
                     }
                  }
               } catch (Exception ex) {
               }
            }
         }
         output.append("></").append(tag).append(">");
      }
   }

   @Override
   public final void handleComment(char[] data, int pos) {
      // A comment stops text copying until a kept tag turns it back on.
      emitting.set(false);
   }

   @Override
   public final void handleError(String errMsg, int pos) {
      // Only this message, compared ignoring case, turns copying off; any other parser error turns
      // it on.
      if (errMsg.equalsIgnoreCase("invalid.tagatt type style ?")) {
         emitting.set(false);
      } else {
         emitting.set(true);
      }
   }

}
