/*
 * Shows the user's current profile picture on a small button and lets a new image be chosen by
 * clicking the button or dropping a file on it. Choosing only stores the file in imageFile and
 * previews it through refreshPicture. The Update button's listener later thumbnails or copies that
 * file into storage and records the change. The package-visible fields are the shared state these
 * listeners read and write, and controller supplies the wait cursor.
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.desktop.core.IconProvider;
import com.torlevel.eldanex.desktop.core.MainWindow;
import com.torlevel.eldanex.desktop.ui.transfer.ItemTransferHandler;

@SuppressWarnings("serial")
public final class ProfilePanel extends JPanel
{
    /**
     * Pixel limit that ProfileUpdateListener uses both as the width threshold and as the thumbnail
     * size.
     */
    int imageSize = 32;
    /**
     * Null until a file is picked or dropped; Update does nothing while it is null.
     */
    File imageFile;
    MainWindow controller;
    JButton pictureButton;
    private JLabel headerLabel;
    private JPanel profilePanel;
    private JTextArea hintArea;
    private JButton updateButton;

    public ProfilePanel(MainWindow controller)
    {
        this.controller = controller;
        initComponents();
        // The first icon comes from IconProvider for ClientManager's user email, and the drop
        // handler is attached only after initComponents has created the button.
        this.pictureButton.setIcon(IconProvider.getUserIcon(ClientManager.getInstance().getUserEmail(), false));
        // ItemTransferHandler wraps ProfileDropHandler, which receives the dropped data and calls
        // refreshPicture.
        this.pictureButton.setTransferHandler(new ItemTransferHandler(new ProfileDropHandler(this)));
    }

    private void initComponents()
    {
        ButtonGroup localButtonGroup = new ButtonGroup();
        this.profilePanel = new JPanel();
        this.headerLabel = new JLabel();
        this.hintArea = new JTextArea();
        this.updateButton = new JButton();
        this.pictureButton = new JButton();

        setBackground(new Color(255, 255, 255));
        setBorder(BorderFactory.createTitledBorder(""));
        setLayout(new BorderLayout());

        this.profilePanel.setBackground(new Color(255, 255, 255));
        this.profilePanel.setBorder(BorderFactory.createTitledBorder("Profile"));

        this.hintArea.setEditable(false);
        this.hintArea.setColumns(20);
        this.hintArea.setFont(new Font("Tahoma", Font.PLAIN, 11));
        this.hintArea.setLineWrap(true);
        this.hintArea.setRows(3);
        this.hintArea.setText("Drag & drop an image or click on the picture to set your profile photo. Your contacts will see this photo when they receive messages from you.");
        this.hintArea.setWrapStyleWord(true);

        this.updateButton.setText("Update");
        this.updateButton.setToolTipText("Press this button to set the profile picture");
        this.updateButton.addActionListener(new ProfileUpdateListener(this));

        // The button is pinned to 36x36 pixels, a little larger than the icons of at most 32x32
        // that refreshPicture produces.
        this.pictureButton.setToolTipText("Image will be reduced to 32x32 pixels");
        this.pictureButton.setDoubleBuffered(true);
        this.pictureButton.setMaximumSize(new Dimension(36, 36));
        this.pictureButton.setMinimumSize(new Dimension(36, 36));
        this.pictureButton.setPreferredSize(new Dimension(36, 36));
        this.pictureButton.addActionListener(new ProfilePictureListener(this));

        GroupLayout profilePanelLayout = new GroupLayout(this.profilePanel);
        this.profilePanel.setLayout(profilePanelLayout);
        // Horizontally the hint text sits above the picture and Update buttons, and headerLabel
        // follows to the right of that column.
        profilePanelLayout.setHorizontalGroup(profilePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(profilePanelLayout.createSequentialGroup()
                        .addGroup(profilePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(this.hintArea)
                                .addGroup(profilePanelLayout.createSequentialGroup()
                                        .addComponent(this.pictureButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.updateButton)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.headerLabel)));
        // Vertically a stretching gap pushes headerLabel to the bottom, while the other column
        // stacks the hint text and then the two buttons aligned at their bottoms.
        profilePanelLayout.setVerticalGroup(profilePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(profilePanelLayout.createSequentialGroup()
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(this.headerLabel))
                .addGroup(profilePanelLayout.createSequentialGroup()
                        .addComponent(this.hintArea, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(profilePanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(this.pictureButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(this.updateButton))
                        .addContainerGap()));

        add(this.profilePanel, "Center");
    }

    /**
     * Previews imageFile on pictureButton without saving anything.
     */
    final void refreshPicture()
    {
        try
        {
            this.controller.showWaitCursor();
            // ImageIO.read returns null for a file that no installed reader understands. The
            // getWidth call that follows then throws, the catch ignores it, and the old icon
            // stays.
            BufferedImage localBufferedImage = ImageIO.read(this.imageFile);
            Image localImage = localBufferedImage;
            // Only larger images are scaled, to exactly 32x32 with hint 4 (Image.SCALE_SMOOTH), so
            // the aspect ratio is not kept: a 64x40 image becomes 32x32, while a 20x30 image is
            // shown at its own size.
            if ((localBufferedImage.getWidth() > 32) || (localBufferedImage.getHeight() > 32))
                localImage = localBufferedImage.getScaledInstance(32, 32, 4);
            this.pictureButton.setIcon(new ImageIcon(localImage));
        }
        catch (Throwable localThrowable)
        {
        }
        finally
        {
            // Runs on every path, pairing with the showWaitCursor call at the top.
            this.controller.hideWaitCursor();
        }
    }
}
