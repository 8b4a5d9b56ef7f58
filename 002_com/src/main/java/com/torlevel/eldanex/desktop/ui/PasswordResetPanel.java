/*
 * Builds the password reset form and connects its listeners. The constructor creates every
 * component, lays out labels and fields with GroupLayout inside a titled inner panel, and puts the
 * RESET button panel below it. EmailOptionListener and ResetActionListener read and change the
 * package-visible fields directly: the first enables or disables fields, and the second validates
 * them and sends the request. onComplete() can start a sequence of guided tips over the form.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.transfer.EldanexClient;
import com.torlevel.eldanex.desktop.core.MainWindow;
import com.jallevel.common.model.SecurityQuestions;
import com.jallevel.common.ui.CompletionListener;
import com.jallevel.common.ui.TooltipManager;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

@SuppressWarnings("serial")
public final class PasswordResetPanel extends JPanel implements CompletionListener {

	/**
	 * Window that holds this form; ResetActionListener hides it after a reset followed by a
	 * successful login.
	 */
	Window window;
	/**
	 * Gets showWaitCursor() before each submit and hideWaitCursor() after it, whatever the outcome.
	 */
	MainWindow resetCallback;
	private TooltipManager tooltips = new TooltipManager();
	private JLabel answerLabel;
	/**
	 * Starts with the help text, then shows validation messages and the text of any exception from
	 * the reset request. This field and the other fields without private are read by the listeners
	 * in this package.
	 */
	JTextArea messageArea;
	JTextField answerField;
	JComboBox reminderBox;
	JTextField newPasswordField;
	private JButton resetButton;
    JCheckBox resetViaEmailBox;
    private JLabel reminderLabel;
    private JLabel emailLabel;
    private JPanel resetPanel;
    private JPanel buttonPanel;
    private JTextField placeholderField;
    JTextField emailField;
    private JLabel newPasswordLabel;

    public PasswordResetPanel(Window window, MainWindow callback)
	{
		this.window = window;
		this.resetCallback = callback;
        
        // All components are created before any property or layout call, because the layout groups
        // below refer to every one of them.
        placeholderField = new JTextField();
        resetPanel = new JPanel();
        emailLabel = new JLabel();
        emailField = new JTextField();
        newPasswordLabel = new JLabel();
        newPasswordField = new JTextField();
        reminderLabel = new JLabel();
        reminderBox = new JComboBox();
        answerLabel = new JLabel();
        answerField = new JTextField();
        resetViaEmailBox = new JCheckBox();
        messageArea = new JTextArea();
        buttonPanel = new JPanel();
        resetButton = new JButton();
        
        placeholderField.setText("jTextField4");
        
        // The outer panel, inner panel, check box and button panel all get a white background, so
        // the form shows as one surface.
        setBackground(new java.awt.Color(255, 255, 255));
        setBorder(BorderFactory.createTitledBorder(""));
        setLayout(new BorderLayout());
        
        resetPanel.setBackground(new java.awt.Color(255, 255, 255));
        resetPanel.setBorder(BorderFactory.createTitledBorder("Password Reset"));
                
        emailLabel.setText("Email");
        
        emailField.setToolTipText("Type your email address.");
        
        newPasswordLabel.setText("New Password");
        
        newPasswordField.setToolTipText("Type your new password.");
        
        reminderLabel.setText("Reminder");
        
        // This list is replaced by SecurityQuestions.QUESTIONS at the end of the constructor, so
        // it is in place only until then.
        reminderBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "What is your father's middle name?", "What is your mother's maiden name?", "What is your pet's name?", "What was your first teacher's name?", "What make was your first car or bike?", "What was your first phone number?", "What is your library card number?", "Where did you first meet your spouse?" }));
        reminderBox.setToolTipText("Select a password reminder question.");
        
        answerLabel.setText("Answer");
        
        answerField.setToolTipText("The the answer to the reminder question.");
        
        resetViaEmailBox.setBackground(new java.awt.Color(255, 255, 255));
        resetViaEmailBox.setText("Reset via email");
        resetViaEmailBox.setToolTipText("Select this options if you have forgotten your reminder question/answer.");
        // Each toggle of this box enables or disables the three fields that an email reset does
        // not use.
        resetViaEmailBox.addActionListener(new EmailOptionListener(this));
        
        // The message area is read-only, red, transparent and wraps by word, so it reads as a
        // message line in the white form; three rows set its preferred height.
        messageArea.setEditable(false);
        messageArea.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        messageArea.setForeground(new java.awt.Color(255, 0, 0));
        messageArea.setLineWrap(true);
        messageArea.setRows(3);
        messageArea.setText("If you do not remember the reminder question and its answer then check the 'Reset via email' option. A link will be sent to  your email.");
        messageArea.setWrapStyleWord(true);
        messageArea.setOpaque(false);
        
        // Horizontally, each label sits left of its field with a fixed gap (64 for email, 43 for
        // the reminder, 18 for the answer and password column). The reminder box can stretch up to
        // Short.MAX_VALUE, and messageArea spans the full width in parallel with the rows.
        GroupLayout layout = new GroupLayout(resetPanel);
        resetPanel.setLayout(layout);
        layout.setHorizontalGroup(
        		  layout.createParallelGroup()
        		    .addGroup(layout.createSequentialGroup()
        		      .addGroup(layout.createParallelGroup()
        		        .addGroup(layout.createSequentialGroup()
        		          .addComponent(emailLabel)
        		          .addGap(64).addComponent(emailField))
        		        .addGroup(layout.createSequentialGroup()
        		          .addComponent(reminderLabel).addGap(43)
        		          .addComponent(reminderBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        		        .addGroup(layout.createSequentialGroup()
        		          .addGroup(layout.createParallelGroup()
        		            .addComponent(answerLabel)
        		            .addComponent(newPasswordLabel))
        		          .addGap(18)
        		          .addGroup(layout.createParallelGroup()
        		            .addComponent(newPasswordField)
        		            .addComponent(answerField)))
        		        .addComponent(resetViaEmailBox))
        		      .addContainerGap())
        		    .addComponent(messageArea)
        		);
        // Vertically, the rows stack as email, reminder, answer, new password, check box, then
        // message. Each label is aligned on its field's baseline, fields stay at preferred height,
        // and a trailing gap prefers 29 and can grow without limit.
        layout.setVerticalGroup(
        		  layout.createParallelGroup()
        		    .addGroup(layout.createSequentialGroup()
        		      .addGroup(layout.createParallelGroup(Alignment.BASELINE)
        		        .addComponent(emailLabel)
        		        .addComponent(emailField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        		      .addPreferredGap(ComponentPlacement.RELATED)
        		      .addGroup(layout.createParallelGroup(Alignment.BASELINE)
        		        .addComponent(reminderLabel)
        		        .addComponent(reminderBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        		      .addPreferredGap(ComponentPlacement.RELATED)
        		      .addGroup(layout.createParallelGroup(Alignment.BASELINE)
        		        .addComponent(answerLabel)
        		        .addComponent(answerField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        		      .addPreferredGap(ComponentPlacement.RELATED)
        		      .addGroup(layout.createParallelGroup(Alignment.BASELINE)
        		        .addComponent(newPasswordLabel)
        		        .addComponent(newPasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        		      .addPreferredGap(ComponentPlacement.RELATED)
        		      .addComponent(resetViaEmailBox)
        		      .addPreferredGap(ComponentPlacement.RELATED)
        		      .addComponent(messageArea, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        		      .addContainerGap(29, Short.MAX_VALUE))
        		);

        // The form fills the center of the BorderLayout set above, and the button panel takes the
        // south edge.
        add(resetPanel, BorderLayout.CENTER);

        buttonPanel.setBackground(new java.awt.Color(255, 255, 255));

        resetButton.setText("RESET");
        resetButton.setToolTipText("Click this button to send reset request.");
        resetButton.addMouseListener(new ResetButtonMouseAdapter(this));
        // Action events, whether from a click or from keyboard activation, run validation and the
        // reset request in ResetActionListener.
        resetButton.addActionListener(new ResetActionListener(this));
        buttonPanel.add(resetButton);

        add(buttonPanel, BorderLayout.SOUTH);
        
        // Whichever question is selected from this list is sent as a string by
        // ResetActionListener.
        reminderBox.setModel(new javax.swing.DefaultComboBoxModel(SecurityQuestions.QUESTIONS));
        
	}
	
	/**
	 * Runs only when the DISPLAYAUTOTIPS preference, which defaults to "true", parses as true;
	 * under Boolean.parseBoolean a stored value such as "yes" counts as false. Earlier tips are
	 * cleared, then these are added in form order before start().
	 */
	@Override
	public final void onComplete()
	{
		if(Boolean.parseBoolean(EldanexClient.getInstance().getPref("DISPLAYAUTOTIPS", "true")))
		{
			tooltips.clearTips();
			tooltips.addTip(emailField, "Enter your email above.");
			tooltips.addTip(reminderBox, "You can either choose the reminder option to change password instantly.");
			tooltips.addTip(resetViaEmailBox, "Or request a password reset link via email.");
			// The check box gets two tips, and both are queued one after the other.
			tooltips.addTip(resetViaEmailBox, "This option can be used once per day.");
			tooltips.addTip(resetButton, "Click this button when ready.");
			tooltips.start();
		}
	}
	
}
