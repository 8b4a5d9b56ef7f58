/*
 * Shows a license text in a scrolling HTML pane above a row of two mutually exclusive agree and
 * disagree radio buttons. The text is fetched over HTTP once, in the constructor, and nothing here
 * reads which button is chosen.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.BorderLayout;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import com.torlevel.eldanex.core.HttpClient;
import com.torlevel.eldanex.ui.editor.HtmlTextPane;

public final
class LicensePanel
extends JPanel{
	private ButtonGroup choiceGroup;
	private JScrollPane scrollPane;
	public JPanel buttonRow;
	private JRadioButton agreeButton;
	private JRadioButton disagreeButton;
	
	
	public LicensePanel(){
		super();
		this.choiceGroup=new ButtonGroup();
		this.scrollPane=new JScrollPane();
		this.buttonRow=new JPanel();
		this.agreeButton=new JRadioButton();
		this.disagreeButton=new JRadioButton();
		this.setLayout(new BorderLayout());
		this.add(scrollPane,BorderLayout.CENTER);
		// Neither button starts out selected.
		this.choiceGroup.add(agreeButton);
		this.agreeButton.setText("I Agree");
		this.buttonRow.add(agreeButton);
		this.choiceGroup.add(disagreeButton);
		this.disagreeButton.setText("I Disagree");
		this.buttonRow.add(disagreeButton);
		this.add(buttonRow,BorderLayout.PAGE_END);
		final HtmlTextPane tmpText;
		scrollPane.setViewportView(tmpText=new HtmlTextPane());
		// A failed fetch or append is swallowed, so construction still completes.
		try{
			tmpText.appendHtml(HttpClient.get("https://www.vendor.example/apps/end-user-license-agreement.html",new HashMap(),new HashMap()));
			// The caret goes back to the start so the viewport shows the top of the text.
			tmpText.setCaretPosition(0);
		}catch(Exception ex){
		}
	}
	
	
}
