/*
 * Shows the user's avatar on a small button and lets them replace it by picking or dropping an
 * image. Picking or dropping a file only stores it in selectedFile and shows a preview of at most
 * 32x32; nothing is saved until Update is clicked. Update writes the image into the session cache
 * directory, named with the user's id plus ".jpg", reloads the avatar from there, starts a contact
 * refresh and sets the profilePic preference. The panel also holds the auto-login checkbox, which
 * writes its preference on each click.
 */
package com.torlevel.eldanex.ui.settings;

import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.FileIcons;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.transfer.ClipboardTransfer;
import com.jallevel.common.util.FileUtils;
import com.jallevel.common.util.ImageResizer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Panel to manage profile picture.
 *
 */
public final class ProfilePicturePanel extends JPanel {
    /**
     * Set by the file dialog or by ProfileDropHandler, and read by loadPreview and Update; it
     * stays null until a file is chosen, and while it is null Update does nothing.
     */
    File selectedFile;
    MainView appContext;
    /**
     * Width limit in pixels for the saved avatar; any image wider than this is cut down to a
     * square of this size.
     */
    int iconSize = 32;
    private JTextArea descriptionArea = new JTextArea();
    JButton pictureButton = new JButton();
    private JButton updateButton = new JButton();
    JCheckBox autoLoginCheckBox = new JCheckBox();
    private JLabel statusLabel = new JLabel();

    public ProfilePicturePanel() {
        setBackground(new Color(255, 255, 255));
        setBorder(BorderFactory.createTitledBorder("Profile"));
        setName("");
        setLayout(new GridBagLayout());
        descriptionArea.setEditable(false);
        descriptionArea.setColumns(20);
        descriptionArea.setLineWrap(true);
        descriptionArea.setRows(3);
        descriptionArea.setText("Drag & drop an image or click on the picture to set your profile photo. Your contacts will see this photo when they receive messages from you.");
        descriptionArea.setWrapStyleWord(true);
        GridBagConstraints descriptionConstraints = new GridBagConstraints();
        descriptionConstraints.gridx = 0;
        descriptionConstraints.gridy = 0;
        descriptionConstraints.gridwidth = 2;
        descriptionConstraints.fill = GridBagConstraints.BOTH;
        descriptionConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        descriptionConstraints.weightx = 1.0;
        descriptionConstraints.insets = new Insets(0, 5, 5, 5);
        add(descriptionArea, descriptionConstraints);
        pictureButton.setToolTipText("Image will be reduced to 32x32 pixels.");
        pictureButton.setDoubleBuffered(true);
        // Fixed at 36 pixels, which leaves 4 pixels around a 32-pixel icon.
        pictureButton.setMaximumSize(new Dimension(36, 36));
        pictureButton.setMinimumSize(new Dimension(36, 36));
        pictureButton.setPreferredSize(new Dimension(36, 36));
        pictureButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog's owner comes from appContext, so this handler needs the panel to
                // have been built with the MainView constructor.
                FileDialog fd = new FileDialog(appContext.getFrame(), "Select a picture", FileDialog.LOAD);
                fd.setMultipleMode(true);
                fd.setVisible(true);
                // getFile() is null when the dialog was cancelled
                if (fd.getFile() != null) {
                    selectedFile = new File(fd.getDirectory(), fd.getFile());
                    if (selectedFile != null) loadPreview();
                }
            }
        });
        GridBagConstraints pictureButtonConstraints = new GridBagConstraints();
        pictureButtonConstraints.gridx = 0;
        pictureButtonConstraints.gridy = 1;
        pictureButtonConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        pictureButtonConstraints.insets = new Insets(0, 5, 5, 0);
        add(pictureButton, pictureButtonConstraints);
        updateButton.setText("Update");
        updateButton.setToolTipText("Click this button to set the profile picture.");
        updateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Example: a picture 200 pixels wide is thumbnailed to a 32x32 square, while one
                // 24 pixels wide is copied byte for byte; only the width is compared.
                if (selectedFile != null) {
                    try {
                        // refresh() and reset() bracket the work, and reset() is in the finally
                        // block, so it runs even when reading or writing the image fails.
                        appContext.refresh();
                        File fileOut = new File(SessionManager.getCacheDirectory(), SessionManager.getInstance().getUserId() + ".jpg");
                        // Loaded only to measure its width. ImageIcon waits for the image to load,
                        // so the width is known here; if loading fails the width is -1, which is
                        // not over 32, so the file is copied.
                        ImageIcon iconImage = new ImageIcon(selectedFile.toURL());
                        if (iconImage.getIconWidth() > iconSize) {
                            OutputStream outputStream = new FileOutputStream(fileOut);
                            ImageResizer.thumbnailSquare(selectedFile, outputStream, iconSize);
                            outputStream.close();
                        } else {
                            FileUtils.copyFile(selectedFile, fileOut);
                        }
                        // The icon is reloaded from the cache instead of reusing the preview, so
                        // the button shows the file that was written.
                        pictureButton.setIcon(FileIcons.loadAvatar(SessionManager.getInstance().getUserId(), true));
                        pictureButton.revalidate();
                        pictureButton.repaint();
                        // These two steps run only if writing and reloading succeeded; an
                        // exception goes to the empty catch, so on failure there is no contact
                        // refresh and no profilePic preference.
                        ContactManager.getInstance().startRefresh();
                        Preferences.put(ProtocolKeys.profilePic, Boolean.toString(true));
                    } catch (Exception ex) {
                    } finally {
                        appContext.reset();
                    }
                }
            }
        });
        GridBagConstraints updateButtonConstraints = new GridBagConstraints();
        updateButtonConstraints.gridx = 1;
        updateButtonConstraints.gridy = 1;
        updateButtonConstraints.anchor = GridBagConstraints.LINE_START;
        updateButtonConstraints.insets = new Insets(0, 0, 5, 0);
        add(updateButton, updateButtonConstraints);
        autoLoginCheckBox.setBackground(new Color(255, 255, 255));
        autoLoginCheckBox.setSelected(true);
        autoLoginCheckBox.setText("Auto Login");
        autoLoginCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Preferences.put(ProtocolKeys.autoLogin, Boolean.toString(autoLoginCheckBox.isSelected()));
            }
        });
        GridBagConstraints autoLoginCheckBoxConstraints = new GridBagConstraints();
        autoLoginCheckBoxConstraints.gridx = 0;
        autoLoginCheckBoxConstraints.gridy = 2;
        autoLoginCheckBoxConstraints.gridwidth = 2;
        autoLoginCheckBoxConstraints.anchor = GridBagConstraints.NORTHWEST;
        autoLoginCheckBoxConstraints.insets = new Insets(0, 5, 5, 0);
        add(autoLoginCheckBox, autoLoginCheckBoxConstraints);
        GridBagConstraints statusLabelConstraints = new GridBagConstraints();
        statusLabelConstraints.gridx = 0;
        // Row 6 with weighty 1.0 takes all spare vertical space, which keeps rows 0 to 2 packed at
        // the top.
        statusLabelConstraints.gridy = 6;
        statusLabelConstraints.gridwidth = 2;
        statusLabelConstraints.fill = GridBagConstraints.BOTH;
        statusLabelConstraints.anchor = GridBagConstraints.NORTHWEST;
        statusLabelConstraints.weighty = 1.0;
        add(statusLabel, statusLabelConstraints);
    }

    /**
     * This constructor sets appContext, which the file dialog, Update and loadPreview all use. It
     * then loads the auto-login preference and the current avatar and attaches the drop handler.
     */
    public ProfilePicturePanel(MainView appContext) {
        this();
        this.appContext = appContext;
        try {
            autoLoginCheckBox.setSelected(Boolean.parseBoolean(Preferences.get(ProtocolKeys.autoLogin, "true")));
        } catch (Exception e) {
        }
        pictureButton.setIcon(FileIcons.loadAvatar(SessionManager.getInstance().getUserId(), false));
        pictureButton.setTransferHandler(new ClipboardTransfer(new ProfileDropHandler(this)));
    }

    final void loadPreview() {
        try {
            this.appContext.refresh();
            // ImageIO.read returns null for formats it cannot decode; getWidth then throws, and
            // the Throwable catch keeps the old icon in place.
            final BufferedImage bImage = ImageIO.read(selectedFile);
            Image image = bImage;
            int imgWidth = bImage.getWidth();
            int imgHeight = bImage.getHeight();
            // If either side is over 32, the preview becomes 32x32 without keeping the aspect
            // ratio: a 64x16 image is stretched to 32x32, while a 20x30 one is shown as is.
            if (imgWidth > 32 || imgHeight > 32) {
                image = bImage.getScaledInstance(32, 32, Image.SCALE_SMOOTH);
            }

            pictureButton.setIcon(new ImageIcon(image));
        } catch (Throwable ex) {
        } finally {
            this.appContext.reset();
        }
    }
}
