/*
 * Lets the user pick a profile picture through a file chooser or drag and drop, preview it on a
 * button, and save it with the Update button. The chooser and the drop handler both set the shared
 * selectedFile and call loadPreview, which shows the image on the button, shrunk to 32 by 32 if
 * larger. Update writes the file to the download directory as the user id plus ".jpg", resizing
 * larger images through HttpTransfer.resizeImage. It then reloads the thumbnail, starts the
 * heartbeat and sets the U_PIC preference. Preview and update each run between the host's
 * showWaitCursor and hideWaitCursor.
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import com.torlevel.eldanex.desktop.support.DesktopHost;
import com.torlevel.eldanex.desktop.support.FileIcons;
import com.torlevel.eldanex.desktop.ui.transfer.ItemTransferHandler;
import com.torlevel.eldanex.desktop.ui.transfer.TransferDataProvider;
import com.torlevel.eldanex.transfer.EldanexClient;
import com.torlevel.eldanex.transfer.HttpTransfer;
import com.jallevel.common.util.FileUtils;

public final class ProfilePicturePanel extends JPanel {
	/**
	 * Kept as a field so repeated clicks reuse one chooser, which keeps its current directory
	 * between dialogs.
	 */
	JFileChooser fileChooser = new JFileChooser();

	DesktopHost host;
	JButton pictureButton;
	/**
	 * Set by the chooser or a drop and read by Update. It stays set after a failed preview, so
	 * Update can still act on a file the preview could not read.
	 */
	File selectedFile;
	/**
	 * Size limit for the resize in Update; loadPreview uses a literal 32 of its own.
	 */
	int imageSize = 32;


	private JPanel picturePanel;
	private JLabel hintLabel;

	private JButton updateButton;

	public ProfilePicturePanel(DesktopHost host) {
		this.host = host;

		initComponents();
		pictureButton.setIcon(FileIcons.getThumbnail(
				EldanexClient.getInstance().getUserId(), false));

		pictureButton.setTransferHandler(new ItemTransferHandler(new TransferDataProvider() {

            @Override
			public void setData(Object dropped) {
				try {

					// Only a List payload is used, and dropping three files uses only the first. A
					// non-File first element or an empty list throws inside the try, the empty
					// catch swallows it, and selectedFile keeps its earlier value.
					if (dropped instanceof List<?>) {
						List<?> list = (List<?>) dropped;
						selectedFile = ((File) list.get(0));
						
						loadPreview();
					}

				} catch (Exception ex) {
				}

			}

            @Override
			public Object getData() {
				return "";
			}
		}));
	}

	/**
	 * Every outcome keeps showWaitCursor and hideWaitCursor paired, because the hide is in finally.
	 * ImageIO.read returns null for unreadable formats. The failure that follows is caught, and
	 * the old icon stays.
	 */
	void loadPreview() {
		try {
			this.host.showWaitCursor();
			BufferedImage img = ImageIO.read(selectedFile);
			Image image = img;
			// Both sides are forced to 32, so the aspect ratio is not kept: 64x48 and 20x40 both
			// become 32x32, while 32x32 or 16x16 are shown unscaled.
			if (img.getWidth() > 32 || img.getHeight() > 32) {
				image = img.getScaledInstance(32, 32, Image.SCALE_SMOOTH);
			}
			this.pictureButton.setIcon(new ImageIcon(image));
		} catch (Throwable e) {

		} finally {
			this.host.hideWaitCursor();
		}

	}

	private void initComponents() {
		ButtonGroup buttonGroup1 = new ButtonGroup();
		picturePanel = new JPanel();
		hintLabel = new JLabel();
		pictureButton = new JButton();
		updateButton = new JButton();



		setBackground(new Color(255, 255, 255));
		setBorder(BorderFactory.createTitledBorder(""));
		setLayout(new BorderLayout());

		picturePanel.setBackground(new Color(255, 255, 255));
		picturePanel.setBorder(BorderFactory.createTitledBorder("Picture"));

		hintLabel
				.setText("Drag & drop an image or click on the picture to change it.");

		pictureButton
				.setToolTipText("Image will be reduced to 32x32 pixels");
		pictureButton.setDoubleBuffered(true);
		pictureButton.setMaximumSize(new Dimension(36, 36));
		pictureButton.setMinimumSize(new Dimension(36, 36));
		pictureButton.setPreferredSize(new Dimension(36, 36));
		pictureButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				// Cancel or error returns here without touching selectedFile, so an earlier
				// selection stays in effect for Update.
				if (fileChooser
						.showOpenDialog(host.getFrame()) != JFileChooser.APPROVE_OPTION)
					return;

				// A null selection skips the preview and keeps Update inactive.
				selectedFile = fileChooser.getSelectedFile();

				if (selectedFile != null) {
					
					loadPreview();
				}
			}
		});

		updateButton.setText("Update");
		updateButton
				.setToolTipText("Press this button to set the profile picture");
		updateButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// With nothing selected the click does nothing, not even the wait cursor.
				if (selectedFile != null) {
					try {
						host.showWaitCursor();
						// The target name always ends in .jpg; for example userId "u7" gives
						// u7.jpg in the download directory, even when the copy branch below keeps
						// another format's bytes.
						File img = new File(EldanexClient.getInstance()
								.getDownloadDir(), EldanexClient.getInstance()
								.getUserId()
								+ ".jpg");
						// Images wider or taller than imageSize (32) are resized into the target
						// file. Everything else is copied byte for byte.
						ImageIcon picked = new ImageIcon(selectedFile.toURL());
						// ImageIcon reports -1 for both sizes when it cannot load the file, so an
						// unreadable file takes the copy branch.
						if (picked.getIconWidth() > imageSize || picked.getIconHeight() > imageSize) {
							boolean resizeFailed = false;
							InputStream in = null;
							OutputStream out = null;
							try {
								in = new FileInputStream(selectedFile);
								out = new FileOutputStream(img);
								try {
									HttpTransfer.resizeImage(in, out,
											imageSize, imageSize);
								} catch (Exception resizeEx) {
									// Only a resize exception sets this flag. A failure to open
									// either stream is caught below without setting it, and
									// execution carries on to the thumbnail steps.
									resizeFailed = true;
									resizeEx.printStackTrace();
								} finally {
									try {
										out.flush();
										out.close();
									} catch (Exception closeEx) {
										closeEx.printStackTrace();
									}
									try {
										in.close();
									} catch (Exception closeEx) {
									}
								}
							} catch (Exception openEx) {
								openEx.printStackTrace();
							} finally {
								// The streams are closed a second time here. If opening failed, in
								// or out is still null; the NullPointerException this causes is
								// caught, printed for out and dropped silently for in.
								try {
									out.flush();
									out.close();
								} catch (Exception closeEx) {
									closeEx.printStackTrace();
								}
								try {
									in.close();
								} catch (Exception closeEx) {
								}
							}
							if (resizeFailed) {
								// Deletes the partly written target and returns before the icon
								// and preference updates; the outer finally still hides the wait
								// cursor.
								img.delete();
								return;
							}
						} else {
							FileUtils.copyFile(selectedFile, img);
						}

						// Reloads the user's thumbnail from FileIcons with the flag true, where
						// the constructor passes false; revalidate and repaint make the new icon
						// show.
						pictureButton.setIcon(FileIcons.getThumbnail(
								EldanexClient.getInstance().getUserId(), true));
						pictureButton.revalidate();
						pictureButton.repaint();

						// These steps run only if nothing above threw and the resize did not fail.
						// An exception from toURL or copyFile skips them silently, and the panel is
						// still hidden in finally.
						EldanexClient.getInstance().startHeartbeat();
						EldanexClient.getInstance().setPref("U_PIC", Boolean.toString(true));
					} catch (Exception ex) {
						// ignore
					} finally {
						host.hideWaitCursor();
					}
				}
			}
		});

		GroupLayout picturePanelLayout = new GroupLayout(picturePanel);
		picturePanel.setLayout(picturePanelLayout);
		// The hint label sits on top, then the picture button at its preferred size with Update
		// beside it; the vertical group aligns their bottom edges.
		picturePanelLayout.setHorizontalGroup(picturePanelLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						picturePanelLayout
								.createSequentialGroup()
								.addGroup(
										picturePanelLayout
												.createParallelGroup()
												.addComponent(hintLabel)
												.addGroup(
														picturePanelLayout
																.createSequentialGroup()
																.addComponent(
																		pictureButton,
																		GroupLayout.PREFERRED_SIZE,
																		GroupLayout.DEFAULT_SIZE,
																		GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(
																		updateButton)))
								.addContainerGap(179, Short.MAX_VALUE)));
		picturePanelLayout
				.setVerticalGroup(picturePanelLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								picturePanelLayout
										.createSequentialGroup()
										.addComponent(hintLabel)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												picturePanelLayout
														.createParallelGroup(
																GroupLayout.Alignment.TRAILING)
														.addComponent(
																pictureButton,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																updateButton))
										.addContainerGap()));

		add(picturePanel, BorderLayout.CENTER);

	}
}
