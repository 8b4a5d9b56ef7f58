/*
 * Panel pairing a formatting tool bar with an HTML text pane. Each tool bar control carries two
 * handlers: a StyledEditorKit action that restyles the current selection, and one of the package's
 * listeners that updates this panel's style fields and calls applyInputStyle so that text typed
 * next gets the same style. The listeners read these package-private fields and the document
 * directly. The document stays null until late in the constructor, which keeps early combo box
 * events away from applyInputStyle.
 */
package com.torlevel.eldanex.desktop.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

public final class RichTextEditor extends javax.swing.JPanel {

	/**
	 * Taken from the text pane once its content type is HTML; applyInputStyle edits its input
	 * attributes.
	 */
	private HTMLEditorKit editorKit = null;
	/**
	 * Null until the constructor has set up the pane; each listener that calls applyInputStyle
	 * checks it first.
	 */
	HTMLDocument document = null;
	/**
	 * These actions are bound to the buttons at the end of the constructor and restyle the
	 * selected text.
	 */
	private StyledEditorKit.BoldAction boldAction = new StyledEditorKit.BoldAction();
	private StyledEditorKit.ItalicAction italicAction = new StyledEditorKit.ItalicAction();
	private StyledEditorKit.UnderlineAction underlineAction = new StyledEditorKit.UnderlineAction();
	private StyledEditorKit.ForegroundAction foregroundAction = new StyledEditorKit.ForegroundAction(
			"  Color  ", Color.BLACK);
	/**
	 * Maps a font family name to its StyledEditorKit.FontFamilyAction and is filled by
	 * loadFontFamilies.
	 */
	Map fontFamilyActions = new HashMap();
	/**
	 * Maps a size label to its point size as a string, e.g. "H1" to "36"; FontSizeListener and
	 * applyInputStyle read it.
	 */
	Map fontSizes = new HashMap();
	private HtmlBodyExtractor extractor = new HtmlBodyExtractor(HTML.Tag.BODY);
	private ParserDelegator parser = new ParserDelegator();

	/**
	 * Style for text typed next, changed by the listeners and copied into the input attributes by
	 * applyInputStyle; fontSize holds a fontSizes label, not points.
	 */
	String fontFamily = "Arial";
	String fontSize = "N";
	boolean bold = false;
	boolean italic = false;
	boolean underline = false;
	Color color = Color.BLACK;

	private JToggleButton boldButton;
	JButton colorButton;
	private JComboBox fontSizeBox;
	/**
	 * Static, so every instance shares it and each constructor reassigns it; loadFontFamilies
	 * fills whichever box was created last.
	 */
	private static JComboBox fontFamilyBox;
	private JTextPane textPane;
	private JToggleButton italicButton;
	JColorChooser colorChooser = new JColorChooser();
	private JScrollPane scrollPane = new JScrollPane();
	private JToolBar toolBar;
	private JToggleButton underlineButton;

	/**
	 * Builds the editor with its tool bar and HTML text pane.
	 * 
	 * @param keylistener listener added to the text pane, may be null
	 */
	public RichTextEditor(java.awt.event.KeyListener keylistener) {
		this.setBackground(new Color(255, 255, 255));
		this.setMinimumSize(new java.awt.Dimension(350, 300));
		this.setPreferredSize(new java.awt.Dimension(300, 300));
		this.setLayout(new BorderLayout(2, 2));
		{
			toolBar = new JToolBar();
			this.add(toolBar, BorderLayout.NORTH);
			toolBar.setBackground(new Color(255, 255, 255));
			toolBar.setFloatable(false);
			toolBar.setRollover(true);
			{
				boldButton = new JToggleButton();
				toolBar.add(boldButton);
				boldButton.setText("B");
				boldButton.setFocusable(false);
				boldButton.setHorizontalTextPosition(SwingConstants.CENTER);
				boldButton.setVerticalTextPosition(SwingConstants.BOTTOM);
				boldButton.addActionListener(new BoldListener(this));
			}
			{
				italicButton = new JToggleButton();
				toolBar.add(italicButton);
				italicButton.setText("I");
				italicButton.setFocusable(false);
				italicButton.setHorizontalTextPosition(SwingConstants.CENTER);
				italicButton.setVerticalTextPosition(SwingConstants.BOTTOM);
				italicButton.addActionListener(new ItalicListener(this));
			}
			{
				underlineButton = new JToggleButton();
				toolBar.add(underlineButton);
				underlineButton.setText("U");
				underlineButton.setFocusable(false);
				underlineButton
						.setHorizontalTextPosition(SwingConstants.CENTER);
				underlineButton.setVerticalTextPosition(SwingConstants.BOTTOM);
				underlineButton.addActionListener(new UnderlineListener(this));
			}
			{
				colorButton = new JButton();
				toolBar.add(colorButton);
				colorButton.setBackground(new Color(255, 255, 255));
				colorButton.setText("Color");
				colorButton.setFocusable(false);
				colorButton.setHorizontalTextPosition(SwingConstants.CENTER);
				colorButton.setVerticalTextPosition(SwingConstants.BOTTOM);
				colorButton.addActionListener(new ColorListener(this));
			}
			{
				fontFamilyBox = new JComboBox();
				toolBar.add(fontFamilyBox);
				fontFamilyBox.setFont(new java.awt.Font("Sylfaen", java.awt.Font.PLAIN, 12));
				fontFamilyBox.setDoubleBuffered(true);
				fontFamilyBox.setFocusable(false);
				fontFamilyBox.setMaximumSize(null);
				fontFamilyBox.setMinimumSize(null);
				fontFamilyBox.setOpaque(false);
				fontFamilyBox.setPreferredSize(null);
				fontFamilyBox.setRequestFocusEnabled(false);
				fontFamilyBox.setVerifyInputWhenFocusTarget(false);
				fontFamilyBox.addItemListener(new FontFamilyItemListener(this));
				fontFamilyBox.addActionListener(new FontFamilyListener(this));
			}
			{
				fontSizeBox = new JComboBox();
				toolBar.add(fontSizeBox);
				fontSizeBox.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 12));
				fontSizeBox.setFocusable(false);
				fontSizeBox.setOpaque(false);
				fontSizeBox.addActionListener(new FontSizeListener(this));
			}
		}
		{
			scrollPane.setBorder(null);
			this.add(scrollPane, BorderLayout.CENTER);
			scrollPane.setAutoscrolls(true);
			scrollPane.setMinimumSize(new java.awt.Dimension(200, 100));
			scrollPane.setPreferredSize(new java.awt.Dimension(200, 100));
			{
				textPane = new JTextPane();
				scrollPane.setViewportView(textPane);
				textPane.setBorder(null);
				textPane.setContentType("text/html;charset=UTF-8");
				textPane.setAutoscrolls(false);
				textPane.setDoubleBuffered(true);
				textPane.setFocusCycleRoot(false);
				textPane.setMinimumSize(new java.awt.Dimension(200, 200));
				textPane.setPreferredSize(new java.awt.Dimension(200, 200));
			}
		}

		if(keylistener != null)
			textPane.addKeyListener(keylistener);

		// Runs after FontFamilyListener is attached, so the first addItem fires it; the empty-map
		// and null-document checks turn that event into a no-op.
		loadFontFamilies();

		// Each label is added to the box before its map entry, so the event fired by the first
		// addItem sees an empty fontSizes and returns.
		fontSizeBox.addItem("H1");
		fontSizes.put("H1", "36");
		fontSizeBox.addItem("H2");
		fontSizes.put("H2", "24");
		fontSizeBox.addItem("H3");
		fontSizes.put("H3", "18");
		fontSizeBox.addItem("H4");
		fontSizes.put("H4", "14");
		fontSizeBox.addItem("N");
		fontSizes.put("N", "12");
		fontSizeBox.addItem("S");
		fontSizes.put("S", "10");

		textPane.setContentType("text/html"); // "text/plain" etc.
		document = (HTMLDocument) textPane.getDocument();
		try {
			File tmp_file = new File(".");
			URL tmp = tmp_file.getCanonicalFile().toURI().toURL();
			// Relative references in the HTML resolve against the working directory; if the path
			// cannot be resolved, the base is left unchanged.
			document.setBase(tmp);
		} catch (Exception e) {
		}

		editorKit = (HTMLEditorKit) textPane.getEditorKit();

		// setAction adds each action as a further listener beside the one attached above and
		// replaces the button text with the action's name, so the labels are set again afterwards.
		boldButton.setAction(boldAction);
		italicButton.setAction(italicAction);
		underlineButton.setAction(underlineAction);
		boldButton.setText("B");
		italicButton.setText("I");
		underlineButton.setText("U");
		colorButton.setAction(foregroundAction);

	}

	/**
	 * Removes the tool bar from the layout; its controls stay referenced by the fields but the
	 * user can no longer reach them.
	 */
	public final void hideToolBar() {
		this.remove(toolBar);
	}

	public final HTMLDocument getDocument() {
		return document;
	}

	public final HTMLEditorKit getEditorKit() {
		return editorKit;
	}

	public final javax.swing.JTextPane getTextPane() {
		return this.textPane;
	}

	/**
	 * Copies the style fields into the kit's input attributes, which apply to the next inserted
	 * text; fontSize is looked up in fontSizes, so the default N sets 12 points.
	 */
	public final void applyInputStyle() {
		MutableAttributeSet attr = editorKit.getInputAttributes();
		Style style = document.getStyle("default");
		StyleConstants.setFontFamily(attr, fontFamily);
		StyleConstants.setFontSize(attr, Integer.parseInt((String) fontSizes
				.get(fontSize)));
		StyleConstants.setItalic(attr, italic);
		StyleConstants.setBold(attr, bold);
		StyleConstants.setUnderline(attr, underline);
		StyleConstants.setForeground(attr, color);
	}

	/**
	 * Parses the pane's HTML with the shared extractor, which records where the body tag starts
	 * and ends, then cuts from just past the opening body tag's '>' to the body end; getBodyHtml
	 * returns null if that cut fails.
	 */
	public final String getHtml() {
		try {
			StringReader reader = new StringReader(textPane.getText());
			parser.parse(reader, extractor, true);
		} catch (Exception e) {
		}
		return extractor.getBodyHtml(textPane.getText());
	}

	/**
	 * Adds every family the local graphics environment reports to the shared family box and maps
	 * each name to a FontFamilyAction that uses the name as both action name and family.
	 */
	private void loadFontFamilies() {
		int i;
		String name;
		String[] families;

		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		families = ge.getAvailableFontFamilyNames();

		for (i = 0; i < families.length; i++) {
			name = families[i];
			fontFamilyBox.addItem(name);
			fontFamilyActions.put(name, new StyledEditorKit.FontFamilyAction(name, name));
		}
	}

}
