/*
 * Builds a small HTML editor: a toolbar of bold, italic and underline toggles, a color button, and
 * font family and size boxes, above a scrolled JTextPane that uses RichEditorKit. The toolbar
 * listeners write the chosen style into this panel's package fields and call applyInputStyle,
 * which copies those fields into the kit's input attributes so newly typed text takes them. The
 * Swing actions on the same controls restyle the current selection. getBodyHtml returns the text
 * between the body tags, which it locates by re-parsing the pane's HTML with TagCapture. The
 * constructor must run initComponents first, since every later step uses the components it
 * creates.
 */
package com.torlevel.eldanex.desktop.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * 
 * This class renders html editor
 * 
 */
public final class RichTextPanel extends JPanel {

	private RichEditorKit kit = null;

	/**
	 * Stays null until the constructor installs the kit. Every listener checks it before calling
	 * applyInputStyle, so events fired while the panel is still being built change no input
	 * attributes.
	 */
	HTMLDocument document = null;

	private StyledEditorKit.BoldAction boldAction = new StyledEditorKit.BoldAction ();
	private StyledEditorKit.ItalicAction italicAction = new StyledEditorKit.ItalicAction ();
	private StyledEditorKit.UnderlineAction underlineAction = new StyledEditorKit.UnderlineAction ();
	/**
	 * Installed on the color button; ForegroundListener later swaps in an action for the chosen
	 * color.
	 */
	private StyledEditorKit.ForegroundAction foregroundAction = new StyledEditorKit.ForegroundAction("  Color  ", Color.BLACK);
	
	/**
	 * Maps each font family name to the FontFamilyAction that applies it; filled by
	 * loadFontFamilies.
	 */
	Map fontFamilyActions = new HashMap();
	
	/**
	 * Maps each size label shown in fontSizeBox to its point size as a string, for example H2 to
	 * 24.
	 */
	Map fontSizes = new HashMap();
	
	/**
	 * Reused by every getBodyHtml call, so it keeps the body offsets found by the last parse.
	 */
	private TagCapture parserCallback = new TagCapture(HTML.Tag.BODY);
	
	private ParserDelegator parser = new ParserDelegator();
	
	/**
	 * Current input style, written by the toolbar listeners and read by applyInputStyle; null or
	 * false means nothing has been chosen.
	 */
	String fontFamily = null;
	String fontSize = null;
	boolean bold = false;
	boolean italic = false;
	boolean underline = false;
	Color foreground = null;
	
	private JToggleButton boldButton;
	JButton colorButton;
	private JComboBox fontSizeBox;
	/**
	 * Static, so each new panel's initComponents replaces the one box that every panel's field
	 * refers to.
	 */
	private static JComboBox fontFamilyBox;
	private JTextPane textPane;
	private JToggleButton italicButton;
	private JColorChooser colorChooser = new JColorChooser ();
	private JScrollPane scrollPane = new JScrollPane();
	public JToolBar toolBar;
	private JToggleButton underlineButton;

	public RichTextPanel(KeyListener keyListener) {
		
		initComponents ();
		
		if (keyListener != null)
			this.textPane.addKeyListener(keyListener);
		
		this.loadFontFamilies ();
		
		// Each label is added before its size is stored. Adding the first item selects it and
		// fires FontSizeListener while fontSizes is still empty, and that listener's isEmpty check
		// then skips a lookup that would otherwise parse a missing value.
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
		
		// Replaces the pane's editor kit so that its document is an HTMLDocument from
		// RichEditorKit; the cast below depends on this.
		this.textPane.setContentType("text/html");
		this.kit = new RichEditorKit(textPane);
		this.textPane.setEditorKit(kit);
		document = (HTMLDocument) textPane.getDocument();
		
		try {
			File file = new File(".");
			// Relative image sources resolve against the canonical working directory; a failure
			// leaves the base unset without any message.
			document.setBase(file.getCanonicalFile().toURI().toURL());
		} catch (Exception e) {

		}	
		
		this.boldButton.setAction(boldAction);
		this.italicButton.setAction(italicAction);
		this.underlineButton.setAction(underlineAction);
		
		// setAction takes the button text from the action's name, so the short labels are set
		// again afterwards.
		this.boldButton.setText("B");
		this.italicButton.setText("I");
		this.underlineButton.setText("U");
		
		this.colorButton.setAction(foregroundAction);
		
	}
	
	public final HTMLDocument getDocument () {
		return this.document;
	}
	
	public final HTMLEditorKit getEditorKit () {
		return this.kit;
	}
	
	public final JTextPane getTextPane() {
		return this.textPane;
	}
	
	/**
	 * Family, size and color are set only once they have been chosen, while bold, italic and
	 * underline are always written from their flags. With fontSize H3, the size set is
	 * Integer.parseInt of 18.
	 */
	public final void applyInputStyle () {
		MutableAttributeSet inputAttr = kit.getInputAttributes();

			 
		if (fontFamily != null) {	
			StyleConstants.setFontFamily(inputAttr, fontFamily);
		}
		if (fontSize != null) {
			StyleConstants.setFontSize(inputAttr, Integer.parseInt((String)fontSizes.get(fontSize)));
		}
		
		if (foreground != null) {
			StyleConstants.setForeground(inputAttr, foreground);
		}
		
		StyleConstants.setItalic(inputAttr, italic);
		StyleConstants.setBold(inputAttr, bold);
		StyleConstants.setUnderline(inputAttr, underline);
	}
	
	public final String getBodyHtml () {
		try {
			// Parse errors are ignored; in that case the body offsets kept from an earlier parse
			// are used.
			StringReader reader = new StringReader(this.textPane.getText());
			this.parser.parse(reader, this.parserCallback, true);
		} catch (Exception e) {}
		
		return this.parserCallback.getBody(this.textPane.getText());
	}
	
	public final void insertHtml (String html, HTML.Tag parent) {
		try {
			// Inserts at the caret with no tags popped or pushed, under the given parent tag;
			// failures are printed.
			this.kit.insertHTML(this.document, this.textPane.getCaretPosition(), html, 0, 0, parent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unchecked")
	private void loadFontFamilies () {
		GraphicsEnvironment genv =
			 GraphicsEnvironment.getLocalGraphicsEnvironment();
		
		// The item is added before its action is stored. The action event fired when the first
		// family becomes selected therefore reaches FontFamilyListener while fontFamilyActions is
		// still empty, and that listener ignores it.
		for (String name : genv.getAvailableFontFamilyNames()) {
			fontFamilyBox.addItem(name);
			fontFamilyActions.put(name, new StyledEditorKit.FontFamilyAction(name, name));
		}
	}

	private void initComponents () {
		scrollPane = new JScrollPane ();
		textPane = new JTextPane ();
		
		setBackground(new Color(255, 255, 255));
		setMinimumSize(new Dimension(350, 300));
		setPreferredSize(new Dimension(300, 300));
		setLayout(new BorderLayout(2, 2));

		toolBar = new JToolBar ();
		boldButton = new JToggleButton ();
		italicButton = new JToggleButton ();
		underlineButton = new JToggleButton ();
		colorButton = new JButton ();
		fontFamilyBox = new JComboBox ();
		fontSizeBox = new JComboBox ();

		toolBar.setBackground(new Color(255, 255, 255));
		toolBar.setFloatable(false);
		toolBar.setRollover(true);

		boldButton.setText("B");
		boldButton.setFocusable(false);
		boldButton.setHorizontalTextPosition(SwingConstants.CENTER);
		boldButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		// Each button gets a listener that toggles the panel's flag for typed text; the
		// constructor later adds the StyledEditorKit action that styles the selection.
		boldButton.addActionListener(new BoldListener(this));
		toolBar.add(boldButton);

		italicButton.setText("I");
		italicButton.setFocusable(false);
		italicButton.setHorizontalTextPosition(SwingConstants.CENTER);
		italicButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		italicButton.addActionListener(new ItalicListener(this));
		toolBar.add(italicButton);

		underlineButton.setText("U");
		underlineButton.setFocusable(false);
		underlineButton.setHorizontalTextPosition(SwingConstants.CENTER);
		underlineButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		underlineButton.addActionListener(new UnderlineListener(this));
		toolBar.add(underlineButton);

		colorButton.setBackground(new Color(255, 255, 255));
		colorButton.setText("Color");
		colorButton.setFocusable(false);
		colorButton.setHorizontalTextPosition(SwingConstants.CENTER);
		colorButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		colorButton.addActionListener(new ForegroundListener(this));
		toolBar.add(colorButton);

		fontFamilyBox.setFont(new Font("Sylfaen", Font.PLAIN, 12));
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
		
		toolBar.add(fontFamilyBox);

		fontSizeBox.setFont(new Font("Arial", Font.PLAIN, 12));
		fontSizeBox.setFocusable(false);
		fontSizeBox.setOpaque(false);
		fontSizeBox.addActionListener(new FontSizeListener(this));
		toolBar.add(fontSizeBox);

		this.add(toolBar, BorderLayout.NORTH);

		scrollPane.setBorder(null);
		scrollPane.setAutoscrolls(true);
		scrollPane.setMinimumSize(new Dimension(200, 100));
		scrollPane.setPreferredSize(new Dimension(200, 100));

		textPane.setBorder(null);
		// The constructor later switches this to text/html and installs RichEditorKit, so this
		// content type only holds until then.
		textPane.setContentType("text/html;charset=UTF-8");
		textPane.setAutoscrolls(false);
		textPane.setDoubleBuffered(true);
		textPane.setFocusCycleRoot(false);
		textPane.setMinimumSize(new Dimension(200, 200));
		textPane.setPreferredSize(new Dimension(200, 200));

		scrollPane.setViewportView(textPane);

		this.add(scrollPane, BorderLayout.CENTER);
	}

}
