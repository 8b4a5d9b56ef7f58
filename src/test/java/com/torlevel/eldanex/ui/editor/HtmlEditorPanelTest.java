package com.torlevel.eldanex.ui.editor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The rich-text editor of the compose and chat panels: the B toolbar button makes the selected
 * text bold, and pasted HTML is added to the document.
 */
class HtmlEditorPanelTest {

	@Test
	void boldButtonStylesSelectionAndHtmlIsAppended() throws Exception {
		AtomicReference<HtmlEditorPanel> panel = new AtomicReference<>();
		AtomicReference<JFrame> frame = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			HtmlEditorPanel editor = new HtmlEditorPanel();
			JFrame f = new JFrame("editor");
			f.getContentPane().add(editor);
			f.pack();
			f.setVisible(true);
			editor.setText("<html><body><p>hello world</p></body></html>");
			editor.textPane.requestFocusInWindow();
			panel.set(editor);
			frame.set(f);
		});
		long end = System.currentTimeMillis() + 10000;
		while (!panel.get().textPane.isFocusOwner() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		AtomicReference<String> html = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			HtmlEditorPanel editor = panel.get();
			int start = offsetOf(editor, "hello");
			editor.textPane.select(start, start + 5);
			for (Component c : editor.toolBar.getComponents()) {
				if (c instanceof JToggleButton && "B".equals(((JToggleButton) c).getText())) {
					((JToggleButton) c).doClick();
				}
			}
			editor.appendHtml("<i>more</i>");
			html.set(editor.textPane.getText());
			frame.get().dispose();
		});
		String text = html.get();
		assertTrue(text.contains("<b>hello</b>"), text);
		assertTrue(text.contains("<i>more</i>"), text);
	}

	private static int offsetOf(HtmlEditorPanel editor, String word) {
		try {
			return editor.textPane.getDocument().getText(0, editor.textPane.getDocument().getLength()).indexOf(word);
		} catch (Exception e) {
			return 0;
		}
	}
}
