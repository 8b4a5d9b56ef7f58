/*
 * Builds a rich-text editor: a toolbar of bold, italic, underline, color, font-family and size
 * controls above a JTextPane using HtmlEditorKit. The toolbar listeners change the package-visible
 * style fields and then call applyInputAttributes. That method copies the fields into the kit's
 * input attributes, so text typed afterwards takes that style. Each button also carries a
 * StyledEditorKit action that styles the current selection. appendHtml and insertHtmlAtCaret add
 * markup to the same document.
 */
package com.torlevel.eldanex.ui.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyListener;
import java.io.File;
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

public final class HtmlEditorPanel extends JPanel
{
	/**
	 * Created in the constructor and installed on textPane; applyInputAttributes and the insert
	 * methods use it.
	 */
	private HtmlEditorKit editorKit = null;

	/**
	 * Package-visible so the listeners can check it; null until the constructor reads it from
	 * textPane after installing the kit.
	 */
	HTMLDocument document = null;

	/**
	 * Each toolbar button runs one of these on the selected text, alongside its own listener that
	 * updates the typing flags.
	 */
	private StyledEditorKit.BoldAction boldAction = new StyledEditorKit.BoldAction();
	private StyledEditorKit.ItalicAction italicAction = new StyledEditorKit.ItalicAction();
	private StyledEditorKit.UnderlineAction underlineAction = new StyledEditorKit.UnderlineAction();
	private StyledEditorKit.ForegroundAction colorAction = new StyledEditorKit.ForegroundAction("  Color  ", Color.BLACK);

	/**
	 * Maps each font family name to its FontFamilyAction; filled by loadFontFamilies and read by
	 * FontFamilyListener.
	 */
	Map fontFamilyActions = new HashMap();
	/**
	 * Maps each size label to a point size held as a string, e.g. "H1" to "36"; FontSizeListener
	 * and applyInputAttributes parse the value.
	 */
	Map fontSizeValues = new HashMap();

	/**
	 * Style for the next typed text; a null family, size label or color leaves that attribute
	 * unchanged.
	 */
	String fontFamily = null;
	String fontSize = null;
	boolean bold = false;
	boolean italic = false;
	boolean underline = false;
	Color color = null;

	private JToggleButton boldButton;
	JButton colorButton;
	private JComboBox sizeBox;
	/**
	 * Static, so it holds the box of the most recently constructed panel; loadFontFamilies fills
	 * that box.
	 */
	private static JComboBox fontBox;
	private JScrollPane scrollPane;
	public JTextPane textPane;
	private JToggleButton italicButton;
	private JColorChooser colorChooser;
	public JToolBar toolBar;
	private JToggleButton underlineButton;

	/**
	 * A null keyListener is skipped; the no-argument constructor runs first, so textPane already
	 * exists.
	 */
	public HtmlEditorPanel(KeyListener keyListener)
	{
		this();
		if (keyListener != null)
		{
			this.textPane.addKeyListener(keyListener);
		}
	}

	public HtmlEditorPanel()
	{
		Map fonts = new HashMap();
		TagHandler bodyTagHandler = new TagHandler(HTML.Tag.BODY);
		ParserDelegator pd = new javax.swing.text.html.parser.ParserDelegator();
		fontFamily = null;
		fontSize = null;
		bold = false;
		italic = false;
		this.underline = false;
		color = null;

		scrollPane = new JScrollPane();
		colorChooser = new JColorChooser();
		toolBar = new JToolBar();
		boldButton = new JToggleButton();
		italicButton = new JToggleButton();
		underlineButton = new JToggleButton();
		this.colorButton = new JButton();
		fontBox = new JComboBox();
		sizeBox = new JComboBox();
		scrollPane = new JScrollPane();
		textPane = new JTextPane();

		this.setBackground(new Color(255, 255, 255));
		this.setMinimumSize(new Dimension(350, 300));
		this.setPreferredSize(new Dimension(300, 300));
		this.setLayout(new BorderLayout(2, 2));

		toolBar.setBackground(new Color(255, 255, 255));
		toolBar.setFloatable(false);
		toolBar.setRollover(true);

		boldButton.setText("B");
		boldButton.setFocusable(false);
		boldButton.setHorizontalTextPosition(SwingConstants.CENTER);
		boldButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		// BoldListener toggles the typing flag; the BoldAction set later reacts to the same click.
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
		colorButton.addActionListener(new ColorListener(this));
		toolBar.add(colorButton);

		fontBox.setFont(fontBox.getFont().deriveFont(fontBox.getFont().getSize()
			+ 1.0f));
		fontBox.setDoubleBuffered(true);
		fontBox.setFocusable(false);
		fontBox.setMaximumSize(null);
		fontBox.setOpaque(false);
		fontBox.setRequestFocusEnabled(false);
		fontBox.setVerifyInputWhenFocusTarget(false);
		fontBox.addItemListener(new FontItemListener(this));
		fontBox.addActionListener(new FontFamilyListener(this));
		toolBar.add(fontBox);

		sizeBox.setFont(new Font("Arial", Font.PLAIN, 12));
		sizeBox.setFocusable(false);
		sizeBox.setOpaque(false);
		sizeBox.addActionListener(new FontSizeListener(this));
		toolBar.add(sizeBox);

		this.add(toolBar, BorderLayout.NORTH);

		scrollPane.setBorder(null);
		scrollPane.setAutoscrolls(true);
		scrollPane.setMinimumSize(new Dimension(200, 100));
		scrollPane.setPreferredSize(new Dimension(200, 100));

		textPane.setBorder(null);
		textPane.setContentType("text/html;charset=UTF-8");
		textPane.setDoubleBuffered(true);
		textPane.setFocusCycleRoot(false);
		textPane.setMinimumSize(new Dimension(200, 200));
		textPane.setPreferredSize(new Dimension(200, 200));
		scrollPane.setViewportView(textPane);
		this.add(scrollPane, BorderLayout.CENTER);

		// Adding the first family selects it and fires FontFamilyListener while fontFamilyActions
		// is still empty, which that listener's empty check handles.
		this.loadFontFamilies();

		// Each label is added before its value is stored, so the first label's auto-selection
		// reaches FontSizeListener while fontSizeValues is empty, and it returns.
		this.sizeBox.addItem("H1");
		fontSizeValues.put("H1", "36");
		this.sizeBox.addItem("H2");
		fontSizeValues.put("H2", "24");
		this.sizeBox.addItem("H3");
		fontSizeValues.put("H3", "18");
		this.sizeBox.addItem("H4");
		fontSizeValues.put("H4", "14");

		this.sizeBox.addItem("N");
		fontSizeValues.put("N", "12");
		this.sizeBox.addItem("S");
		fontSizeValues.put("S", "10");

		// setEditorKit makes the pane create a new document through
		// HtmlEditorKit.createDefaultDocument, so the document is read afterwards and is an
		// HTMLDocument.
		this.textPane.setContentType("text/html");
		this.editorKit = new HtmlEditorKit(this.textPane);
		this.textPane.setEditorKit(this.editorKit);
		this.document = (HTMLDocument) this.textPane.getDocument();
		// Sets the document base to the current directory as a file URI, so relative references in
		// the HTML resolve from there; on failure the base stays unset.
		try
		{
			final File f = new File(".");
			final String base = f.getCanonicalFile().toURI().toString();
			final URL url = new URL(base);
			this.document.setBase(url);
		}
		catch (final Exception e)
		{
		}

		// setAction keeps the listeners added earlier, so a click runs both the StyledEditorKit
		// action and the panel's listener.
		this.boldButton.setAction(this.boldAction);
		this.italicButton.setAction(this.italicAction);
		this.underlineButton.setAction(this.underlineAction);

		// setAction replaced the button text with the action's name, so the short labels are put
		// back.
		this.boldButton.setText("B");
		this.italicButton.setText("I");
		this.underlineButton.setText("U");

		// Starts with black; ColorListener swaps in a new ForegroundAction carrying the chosen
		// color.
		this.colorButton.setAction(this.colorAction);

		// Receives this panel through its editor field before it is attached to the text pane.
		ShortcutKeyListener keyListener = new ShortcutKeyListener();
		keyListener.editor = this;
		this.textPane.addKeyListener(keyListener);

		// Lets the pane use its own font and foreground where the HTML sets none.
		this.textPane.putClientProperty("JEditorPane.honorDisplayProperties", true);
		this.textPane.addMouseListener(new ContextMenuListener(this));
	}

	public final HTMLDocument getDocument()
	{
		return this.document;
	}

	public final HTMLEditorKit getEditorKit()
	{
		return this.editorKit;
	}

	/**
	 * Always sets bold, italic and underline from the flags, and sets family, size and color only
	 * when they are non-null. fontSize must be a key of fontSizeValues, e.g. "H3" gives 18; any
	 * other label makes the parse throw.
	 */
	public final void applyInputAttributes()
	{
		MutableAttributeSet attr = editorKit.getInputAttributes();
		if (fontFamily != null)
		{
			StyleConstants.setFontFamily(attr, fontFamily);
		}

		if (fontSize != null)
		{
			StyleConstants.setFontSize(attr,
				Integer.parseInt((String) fontSizeValues.get(fontSize)));
		}
		if (color != null)
		{
			StyleConstants.setForeground(attr, color);
		}
		StyleConstants.setItalic(attr, italic);
		StyleConstants.setBold(attr, bold);
		StyleConstants.setUnderline(attr, underline);
	}

	public final void setText(String text)
	{
		this.textPane.setText(text);
	}

	/**
	 * Inserts markup at the end of the document with no tag to start or close; errors from the kit
	 * are dropped.
	 */
	public final void appendHtml(String text)
	{
		try
		{
			this.editorKit.insertHTML(this.document,
				this.document.getLength(), text, 0, 0, null);
			this.textPane.setCaretPosition(this.textPane.getCaretPosition());
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Like appendHtml but at the caret, with tag as the element insertHTML begins inserting with.
	 */
	public final void insertHtmlAtCaret(String text, HTML.Tag tag)
	{
		try
		{
			this.editorKit.insertHTML(this.document,
				this.textPane.getCaretPosition(), text, 0, 0, tag);
			this.textPane.setCaretPosition(this.textPane.getCaretPosition());
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Adds every family reported by the local graphics environment to fontBox, and to
	 * fontFamilyActions with an action named and valued by the family name.
	 */
	private void loadFontFamilies()
	{
		GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String fontNames[] = graphicsEnvironment.getAvailableFontFamilyNames();
		for (int i = 0, n = fontNames.length; i < n; i++)
		{
			this.fontBox.addItem(fontNames[i]);
			fontFamilyActions.put(fontNames[i], new StyledEditorKit.FontFamilyAction(fontNames[i], fontNames[i]));
		}
	}
}
