/*
 * Builds the form for composing a media share: a recipients panel with an Add button beside it,
 * media-type radio buttons, a subject field, and a tabbed file/description/options area. Fields
 * left package-private are read directly by SendActionListener. The panel implements PairHandler,
 * and the file tab is attached with this panel as handler. Each time handle is called, it guesses
 * the media type from the first file, sets the subject from the files, and filters the file list
 * for the selected type. Clicking a media button clears the chosen files.
 */
package com.torlevel.eldanex.stream.ui;

import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.compose2.MessageComposePanel;
import com.torlevel.eldanex.contacts.ui.RecipientsPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The panel is both the view and the handler the file tab calls back once files change.
 */
public final class SharePanel extends JPanel implements PairHandler {

    /**
     * busy
     */
    MainView busy;
    
    /*
     UI elements
    */
	private ButtonGroup mediaGroup;
    private JPanel subjectPanel;
    private JPanel mediaPanel;
    private JPanel bottomPanel;
    /**
     * Holds the filesTab file map, the optionsTab form and the descriptionTab text, all read by
     * SendActionListener.
     */
    MessageComposePanel files;
    JRadioButton musicButton;
    JRadioButton photosButton;
    /**
     * Gives both the typed addresses and the stored recipient maps that SendActionListener merges
     * and sends.
     */
    RecipientsPanel recipients;
    private JButton addButton;
    JTextField subjectField;
    JRadioButton videoButton;

    /**
     * <p>Constructor for SharePanel.</p>
     */
	public SharePanel()
    {
        // All child components are created before any layout, since later steps add them to each
        // other and to this panel.
        mediaGroup=new ButtonGroup();
        recipients=new RecipientsPanel();
        addButton=new JButton();
        mediaPanel=new JPanel();
        videoButton=new JRadioButton();
        musicButton=new JRadioButton();
        photosButton=new JRadioButton();
        subjectPanel=new JPanel();
        subjectField=new JTextField();
        bottomPanel=new JPanel();
        files=new MessageComposePanel();
        
        setBackground(new Color(255, 255, 255));
        // The grid has two columns: most rows span both columns, while row 0 holds the recipients
        // at left and the Add button at right.
        setLayout(new GridBagLayout());

        recipients.setBorder(BorderFactory.createTitledBorder("Recipients(Optional)"));
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // weightx 1 lets the recipients panel take the extra width, so the Add button keeps only
        // its preferred width.
        gridBagConstraints.weightx = 1.0;
        add(recipients, gridBagConstraints);

        addButton.setFont(addButton.getFont().deriveFont(addButton.getFont().getSize()+7f));
        addButton.setText("Add");
        addButton.setHorizontalTextPosition(SwingConstants.CENTER);
        addButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        // The button labelled Add runs the whole send through SendActionListener.
        addButton.addActionListener(new SendActionListener(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // BOTH fill stretches the button to the recipients panel's height in row 0.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(addButton, gridBagConstraints);

        mediaPanel.setBackground(new Color(255, 255, 255));
        mediaPanel.setBorder(BorderFactory.createTitledBorder("Media Type"));
        mediaPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        videoButton.setBackground(new Color(255, 255, 255));
        // The button must join mediaGroup before it is selected, so the group tracks it as the
        // single choice.
        mediaGroup.add(videoButton);
        // Video starts selected and the three buttons share one group, so exactly one type is
        // always selected. handle and SendActionListener both rely on that.
        videoButton.setSelected(true);
        videoButton.setText("Video");
        // Clicking a media button clears the chosen files, so files picked under one type are not
        // kept under another.
        videoButton.addActionListener(new VideoTypeListener(this));
        mediaPanel.add(videoButton);

        musicButton.setBackground(new Color(255, 255, 255));
        mediaGroup.add(musicButton);
        musicButton.setText("Music");
        musicButton.addActionListener(new MusicTypeListener(this));
        mediaPanel.add(musicButton);

        photosButton.setBackground(new Color(255, 255, 255));
        mediaGroup.add(photosButton);
        photosButton.setText("Photos");
        photosButton.addActionListener(new PhotosTypeListener(this));
        mediaPanel.add(photosButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        // gridheight 2 makes the media panel take rows 1 and 2, so the subject panel goes in row
        // 3.
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(mediaPanel, gridBagConstraints);

        subjectPanel.setBackground(new Color(255, 255, 255));
        subjectPanel.setBorder(BorderFactory.createTitledBorder("Subject"));
        subjectPanel.setLayout(new BorderLayout());

        subjectField.setFont(subjectField.getFont().deriveFont(subjectField.getFont().getSize()+7f));
        // This is only a placeholder; handle overwrites it from the selected file names.
        subjectField.setText("Hi");
        subjectField.setToolTipText("Enter a subject for this message. This field is required.");
        // The listener's keyTyped does nothing, so the subject text is only read when the share is
        // sent.
        subjectField.addKeyListener(new SubjectKeyListener(this));
        subjectPanel.add(subjectField, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(subjectPanel, gridBagConstraints);

        bottomPanel.setBackground(new Color(255, 255, 255));
        bottomPanel.setLayout(new GridBagLayout());
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // gridy is left unset, so GridBagLayout places this panel relative to the component added
        // before it.
        add(bottomPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        // The file area takes all extra width and height, so it grows with the window while the
        // rows above keep their preferred size.
        gridBagConstraints.weighty = 1.0;
        add(files, gridBagConstraints);
        
        // These defaults fill files.optionsTab. SendActionListener later reads them back through
        // collectValues.
        new ShareOptionsBuilder().addDefaultOptions(files.optionsTab);
        
    }

    /**
     * <p>Constructor for SharePanel.</p>
     *
     * @param owner a {@link com.torlevel.eldanex.data.MainView} object.
     */
    public SharePanel(MainView owner) {
        // this() builds the whole UI first, so files, recipients and their tabs exist before they
        // are wired to the owner.
        this();
        // Only this constructor sets busy; SendActionListener and SentConfirmationPanel use it to
        // show and clear the busy state.
        this.busy = owner;
        // Passing this panel as the PairHandler lets the file tab call handle once files are
        // chosen.
        this.files.filesTab.attach(owner,this);
        this.recipients.setContext(owner);
        
        
    }

    void clearSelection() {
       this.files.filesTab.clearFiles(); 
    }

    /** {@inheritDoc} */
    @Override
    public final void handle(Object id, Object data) {
        try {
            // Only the first entry in the file map is examined. If the map is empty, next throws,
            // the exception is caught, and the current media selection stays.
            String name = ((File) ((Map.Entry) this.files.filesTab.files.entrySet().iterator().next()).getValue()).getName();
            // Matching is case-sensitive and anchored to the end of the name: holiday.png selects
            // Photos, clip.mp4 selects Video, and any other name, including one ending .PNG,
            // selects Music.
            if(name.matches("^.*\\.(jpg|jpeg|png|gif|bmp)$")){
            	this.photosButton.setSelected(true);
            }
            else if(name.matches("^.*\\.(mp4|webm|ogv|ogx|mov)$")){
            	this.videoButton.setSelected(true);
            }
            else{
            	this.musicButton.setSelected(true);
            }

            
        } catch (Exception e) {
        }
        // This runs even when the type guess failed, so the subject always follows the current
        // file set.
        this.subjectField.setText(SessionManager.deriveName(this.files.filesTab.files.values()));
        try {
            // The selected button decides which extension pattern the file tab keeps; exactly one
            // button is selected, so one filter is applied.
            if (this.videoButton.isSelected()) {
               this.files.filesTab.filterByMediaType("\\.mp4|\\.webm|\\.ogv|\\.ogx|\\.mov"); 
            }
            else if(this.musicButton.isSelected()){
            	 this.files.filesTab.filterByMediaType("\\.mp3|\\.wav|\\.ogg|\\.oga"); 
            }
            else if(this.photosButton.isSelected()){
            	 this.files.filesTab.filterByMediaType("\\.jpg|\\.jpeg|\\.png|\\.gif"); 
            }
                
        } catch (Exception error) {
            // The error dialog is queued with invokeLater, so handle returns first and the dialog
            // appears on a later pass of the event thread.
            SwingUtilities.invokeLater(new ErrorMessageTask(this ,error));
        }
    }


}
