/*
 * Builds the panel where a user picks recipients, a media type and files, names the playlist,
 * writes a description and presses Share. The constructor stacks the sub-panels in one column. It
 * wires each media radio to a listener that clears the file picker, and wires the Share button to
 * ShareButtonListener, which reads the package-private fields below. The MainView constructor
 * links the picker and the recipients panel to the main view and registers the form as the
 * picker's handler. handle() then renames the playlist from the picked files and filters them by
 * the selected media type.
 */
package com.torlevel.eldanex.stream.ui;

import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.ui.editor.HtmlEditorPanel;
import com.torlevel.eldanex.compose2.AttachmentPanel;
import com.torlevel.eldanex.compose2.FormPanel;
import com.torlevel.eldanex.contacts.ui.RecipientsPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The form to gather the required information to perform a file sharing
 * operation.
 */
public final class ShareForm extends javax.swing.JPanel implements PairHandler {

    /**
     * Set only by the MainView constructor and null with the no-arg one. ShareButtonListener calls
     * refresh and reset on it and passes it to the confirmation panel.
     */
    MainView context;
    private ButtonGroup mediaGroup;
    RecipientsPanel recipients;
    AttachmentPanel filePicker;
    private JPanel nameBox;
    private JPanel mediaBox;
    private JPanel shareBox;
    HtmlEditorPanel description;
    FormPanel fileList;
    JRadioButton musicRadio;
    JRadioButton photosRadio;
    private JButton shareButton;
    JTextField nameField;
    JRadioButton videoRadio;

    /**
     * Creates a new instance of the ShareForm class.
     */
    public ShareForm() {

        mediaGroup = new ButtonGroup();
        recipients = new RecipientsPanel();
        mediaBox = new JPanel();
        videoRadio = new JRadioButton();
        musicRadio = new JRadioButton();
        photosRadio = new JRadioButton();
        filePicker = new AttachmentPanel();
        nameBox = new JPanel();
        nameField = new JTextField();
        description = new HtmlEditorPanel();
        shareBox = new JPanel();
        fileList = new FormPanel();
        shareButton = new JButton();

        setBackground(new Color(255, 255, 255));
        setLayout(new GridBagLayout());

        recipients.setBorder(BorderFactory.createTitledBorder("Recipients (optional)"));

        // Each child uses gridx 0 and leaves gridy RELATIVE, so GridBagLayout puts it below the
        // previously added one. The resulting order is recipients, media type, file picker, name,
        // description, then the share row.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(recipients, gridBagConstraints);

        mediaBox.setBackground(new Color(255, 255, 255));
        mediaBox.setBorder(BorderFactory.createTitledBorder("Media Type"));
        mediaBox.setLayout(new FlowLayout(FlowLayout.LEFT));

        videoRadio.setBackground(new Color(255, 255, 255));
        // The three radios share mediaGroup, so selecting one deselects the others. Video starts
        // selected, so handle() and the share listener always find a selected media type.
        mediaGroup.add(videoRadio);
        videoRadio.setSelected(true);
        videoRadio.setText("Video");
        videoRadio.addActionListener(new VideoRadioListener(this));
        mediaBox.add(videoRadio);

        musicRadio.setBackground(new Color(255, 255, 255));
        mediaGroup.add(musicRadio);
        musicRadio.setText("Music");
        musicRadio.addActionListener(new MusicRadioListener(this));
        mediaBox.add(musicRadio);

        photosRadio.setBackground(new Color(255, 255, 255));
        mediaGroup.add(photosRadio);
        photosRadio.setText("Photos");
        photosRadio.addActionListener(new PhotosRadioListener(this));
        mediaBox.add(photosRadio);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(mediaBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // Only filePicker has non-zero weights, so it takes all extra height when the form grows,
        // while the other rows stretch only horizontally.
        add(filePicker, gridBagConstraints);

        nameBox.setBackground(new Color(255, 255, 255));
        nameBox.setBorder(BorderFactory.createTitledBorder("Playlist Name"));
        nameBox.setLayout(new BorderLayout());

        nameField.setFont(nameField.getFont().deriveFont(nameField.getFont().getSize() + 7f));
        // "Files" is only a starting value; handle() overwrites it with a name derived from the
        // picked files.
        nameField.setText("Files");
        nameField.setToolTipText("Enter a subject for this message. This field is required.");
        nameBox.add(nameField, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(nameBox, gridBagConstraints);

        description.setBorder(BorderFactory.createTitledBorder("Description"));
        description.setMaximumSize(new Dimension(300, 120));
        description.setMinimumSize(new Dimension(350, 120));
        description.setPreferredSize(new Dimension(300, 120));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(description, gridBagConstraints);

        shareBox.setLayout(new BorderLayout());
        shareBox.add(fileList, BorderLayout.CENTER);

        shareButton.setFont(shareButton.getFont().deriveFont(shareButton.getFont().getSize() + 7f));
        shareButton.setText("Share");
        shareButton.setMaximumSize(new Dimension(100, 75));
        shareButton.setMinimumSize(new Dimension(100, 75));
        shareButton.setPreferredSize(new Dimension(100, 75));
        shareButton.addActionListener(new ShareButtonListener(this));
        shareBox.add(shareButton, BorderLayout.EAST);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(shareBox, gridBagConstraints);

        // Fills fileList with the default options. Its collectValues() later supplies the key-value map
        // sent with the share.
        ShareOptionsBuilder _options = new ShareOptionsBuilder();
        _options.addDefaultOptions(fileList);

    }

    public ShareForm(MainView context) {
        // Runs the full layout first, so filePicker and recipients exist before they are bound to
        // the context.
        this();
        this.context = context;
        // Registers this form as the picker's PairHandler, so events the picker reports reach
        // handle() below.
        filePicker.attach(context, this);
        recipients.setContext(context);
    }

    /**
     * Adds files and selects the media type matching the first file.
     */
    public void addFiles(List<File> files) {

        try {
            // Only the first file decides the media type. The regex needs the whole name to be
            // non-whitespace characters followed by a listed extension, matched
            // case-insensitively. "Beach.JPG" selects Photos and "clip.mov" selects Video;
            // "song.mp3", or "my clip.mov" with its space, falls through to Music. An empty list
            // throws on get(0), the exception is ignored, and the selection stays unchanged.
            String name = files.get(0).getName();
            if (name.matches("([^\\s]+(\\.(?i)(jpg|jpeg|png|gif|bmp))$)")) {
                // setSelected fires no ActionEvent, so the radio listeners that clear the picker
                // do not run here and the files already picked are kept.
                photosRadio.setSelected(true);
            } else if (name.matches("([^\\s]+(\\.(?i)(mp4|webm|ogv|ogx|mov))$)")) {
                videoRadio.setSelected(true);
            } else {
                musicRadio.setSelected(true);
            }
        } catch (Exception _ignore) {

        }

        this.filePicker.addFiles(files);

    }

    @Override
    public void handle(Object event, Object source) {

        // On each picker event the playlist name is first replaced from the current files. The
        // picker then keeps only files whose names match the extension pattern of the selected
        // radio.
        this.nameField.setText(SessionManager.deriveName(this.filePicker.files.values()));

        try {
            if (videoRadio.isSelected()) {
                this.filePicker.filterByMediaType("\\.mp4|\\.webm|\\.ogv|\\.ogx|\\.mov");
            } else if (musicRadio.isSelected()) {
                this.filePicker.filterByMediaType("\\.mp3|\\.wav|\\.ogg|\\.oga");
            } else if (photosRadio.isSelected()) {
                this.filePicker.filterByMediaType("\\.jpg|\\.jpeg|\\.png|\\.gif");
            }
        } catch (Exception ex) {
            // A filtering failure is shown as an error dialog on this form instead of being passed
            // back to the caller.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Error",
                    JOptionPane.ERROR_MESSAGE);

        }

    }
}
