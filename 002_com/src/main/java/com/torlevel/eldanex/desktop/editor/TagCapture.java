/*
 * Parser callback that records where a chosen tag starts and ends, then cuts the text between them
 * out of the page that was parsed. A parse must run first. When the tag occurs more than once, the
 * last start and end positions seen are kept.
 */
package com.torlevel.eldanex.desktop.editor;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public final class TagCapture extends HTMLEditorKit.ParserCallback {
	
	  private HTML.Tag tag;
	  private int startOffset = 0;
	  private int endOffset = 0;
	  private String text;
	
	  public TagCapture(HTML.Tag tag) {
		    this.tag = tag;
		  }
	  
	  public final void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
	    if (t == tag) {
	      startOffset = pos;
	    }
	  }
	  
	  public final void handleEndTag(HTML.Tag t, int pos) {
	    if (t == tag) {
	      endOffset = pos;
	    }
	  }
	  /**
	   * Returns the page from the start tag's own position up to the end tag, or null if those
	   * offsets do not fit the page.
	   */
	  private String extractBody(String page) {
		  try {
			  text = null;
			  text = page.substring(startOffset, endOffset);
		  } catch (Exception e) {}
		    return text;
		  }
	  
	  public final String getBody(String page) {
		    try {
		    	text = null;
				// With startOffset 6 and endOffset 24 in <html><body bgcolor=x>hi</body>,
				// findBodyStart gives 22, so the result is hi.
				text = page.substring(findBodyStart(page), endOffset);
		    } catch (Exception e) {}
		    
		    return text;
	  }

		private int findBodyStart(String page) {
			int tagOffset = 0;
			String text;
			try {
				text = extractBody(page);
				  // If extractBody returned null, indexOf throws and tagOffset stays 0.
				  tagOffset = text.indexOf(">");
			} catch (Exception e) {}

			return startOffset + tagOffset + 1; // skip past the '>' closing the start tag
		}

}
