/*
 * Shows a scrollable grid of emoticon images, named in a bundled CSV list, through one shared
 * instance. showPicker creates the instance once, points its callback at the caller's, and moves
 * it out of any earlier dialog into a new one docked left of the parent frame. Each label carries
 * its name as an "id" property, which the shared click listener hands to the current callback.
 */
package com.torlevel.eldanex.desktop.ui.chat;

import com.torlevel.eldanex.core.Callback;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class EmoticonPicker extends JScrollPane {

    /**
     * Static, so the CSV is read again only while the list is still empty, for example after a
     * failed first read.
     */
    private static List emoticonNames = new ArrayList();
    private JPanel grid = new JPanel();
    private int columns = 5;
    Callback listener;
    private static MouseAdapter clickListener = new EmoticonClickListener();
    static EmoticonPicker instance;

    public EmoticonPicker() {
        loadEmoticons();
        GridLayout layout = new GridLayout();
        layout.setColumns(columns);
        // The extra row covers a partial last row; for example, 12 names give 12/5+1 = 3 rows.
        layout.setRows((emoticonNames.size() / columns) + 1);
        layout.setHgap(4);
        layout.setVgap(4);
        grid.setLayout(layout);
        setBorder(null);
        setOpaque(false);
        setViewportView(grid);
        for (String name : (List<String>) emoticonNames) {
            JLabel l = new JLabel(new ImageIcon(EmoticonPicker.class.getResource("/emotions/" + name + ".png")));
            l.addMouseListener(clickListener);
            l.putClientProperty("id", name);
            grid.add(l);
            try {
                // The tooltip is the text after the first underscore, with underscores turned into
                // spaces, so "01_big_smile" shows "big smile"; a name without an underscore shows
                // whole, because indexOf gives -1 and the substring starts at 0.
                l.setToolTipText(name.substring(name.indexOf("_") + 1, name.length()).replace("_", " "));
            } catch (Exception ignore) {
            }
        }
    }

    public static void showPicker(JFrame parent, Callback callback) {
        if (instance == null) {
            instance = new EmoticonPicker();
        }
        instance.listener = callback;
        // A component has only one parent, so the dialog from the previous call is disposed before
        // the instance joins a new one.
        java.awt.Window previous = javax.swing.SwingUtilities.getWindowAncestor(instance);
        if (previous != null) {
            previous.dispose();
        }
        JDialog d = new JDialog(parent, "Select an emotion");
        d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        d.setVisible(true);
        d.getContentPane().add(instance, BorderLayout.CENTER);
        d.setSize(240, parent.getHeight());
        // Docks the 240-pixel-wide dialog against the parent's left edge, clamped at x=0 when the
        // parent sits nearer the screen edge.
        int x = parent.getX() - 240;
        if (x < 0) {
            x = 0;
        }
        d.setLocation(x, parent.getY());
    }

    private static void loadEmoticons() {
        if (emoticonNames.isEmpty()) {
            try {
                Scanner s = new Scanner(EmoticonPanel.class.getResourceAsStream("/emotions/emotions.csv"));
                while (s.hasNextLine()) {
                    emoticonNames.add(s.nextLine());
                }
                s.close();
            } catch (Exception e) {
            }
        }
    }

}
