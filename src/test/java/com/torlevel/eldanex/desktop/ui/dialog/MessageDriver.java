package com.torlevel.eldanex.desktop.ui.dialog;

import com.torlevel.eldanex.desktop.ui.EldanexMain;
import com.torlevel.eldanex.desktop.ui.contacts.ContactTableModel;
import com.torlevel.eldanex.transfer.EldanexClient;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Child-JVM side of MessageJobsTest: starts the 3.x GUI through EldanexMain.main, logs in and
 * works the compose panel and the bins as a user would, printing what it sees as KEY=VALUE lines.
 * Steps: login EMAIL PASSWORD | send TO SUBJECT FILE,FILE|- | wait SUBJECT EXPECTED | click SUBJECT TOOLTIP |
 * answer DIALOG-TITLE BUTTON | button TEXT | tabs | folder SUBJECT | rows | until STATUS (a row shows it) |
 * size SUBJECT FILE | dblclick ROW | pickup (the link the sent-message panel shows) | forward (the message
 * view's Forward) | selected (what the message view's View File and View Folder act on) | pick ROW (ticks
 * that address-book row under To, prints TICKED and TO) | sleep SECONDS.
 */
public final class MessageDriver {

    public static void main(String[] args) {
        try {
            run(args);
        } catch (Throwable t) {
            t.printStackTrace();
            print("FAILED", t);
        }
        System.exit(0);
    }

    static void run(String[] args) throws Exception {
        EldanexMain.main(new String[0]);
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("login")) {
                final Window login = waitFor("Login - version - 3.0");
                final String email = args[++i], password = args[++i];
                SwingUtilities.invokeAndWait(() -> {
                    find(login, JTextField.class, null).setText(email);
                    find(login, JPasswordField.class, null).setText(password);
                    find(login, JButton.class, "LOGIN").doClick();
                });
                waitFor("Eldanex - 3.0");
            } else if (args[i].equals("send")) {
                send(args[++i], args[++i], args[++i]);
            } else if (args[i].equals("pick")) {
                final int row = Integer.parseInt(args[++i]);
                final SendMessagePanel panel = find(waitFor("Eldanex - 3.0"), SendMessagePanel.class, null);
                SwingUtilities.invokeLater(() -> find(panel, JButton.class, "To").doClick());
                waitFor("Contacts");
                SwingUtilities.invokeAndWait(() -> {
                    ContactTableModel m = panel.contactsDialog.contactsPanel.getModel();
                    m.setValueAt(true, row, 0);
                    StringBuilder ticked = new StringBuilder();
                    for (int r = 0; r < m.getRowCount(); r++) {
                        ticked.append(r == 0 ? "" : " ").append(m.getValueAt(r, 0));
                    }
                    print("TICKED", ticked.toString());
                    panel.contactsDialog.contactsPanel.okButton.doClick();
                });
                print("TO", panel.toField.getText());
            } else if (args[i].equals("wait")) {
                print("ITEM", waitForItem(args[++i], args[++i]));
            } else if (args[i].equals("click")) {
                final JButton b = button(waitForItemPanel(args[++i]), args[++i]);
                SwingUtilities.invokeLater(() -> b.doClick());
            } else if (args[i].equals("answer")) {
                final Window w = waitFor(args[++i]);
                final JOptionPane pane = find(w, JOptionPane.class, null);
                print("DIALOG", ((Dialog) w).getTitle() + "|" + pane.getMessage());
                final JButton b = find(pane, JButton.class, args[++i]);
                SwingUtilities.invokeAndWait(() -> b.doClick());
            } else if (args[i].equals("button")) {
                final JButton b = find(waitFor("Eldanex - 3.0"), JButton.class, args[++i]);
                SwingUtilities.invokeLater(() -> b.doClick());
            } else if (args[i].equals("tabs")) {
                Thread.sleep(1000);
                Window main = waitFor("Eldanex - 3.0");
                StringBuilder sb = new StringBuilder(tabTitles(main)).append("items=").append(findAll(main, MessageItemPanel.class).size());
                for (MessageItemPanel p : findAll(main, MessageItemPanel.class)) {
                    sb.append("|stored=").append(!EldanexClient.getInstance().getSpace(p.message.getKey()).isEmpty());
                }
                for (SendMessagePanel p : findAll(main, SendMessagePanel.class)) {
                    sb.append("|to=").append(p.toField.getText()).append(",files=").append(p.attachments.keySet());
                }
                print("TABS", sb);
            } else if (args[i].equals("folder")) {
                MessageItemPanel p = waitForItemPanel(args[++i]);
                File dir = EldanexClient.getInstance().getDownloadFile(p.message.getFrom(), p.message.getSubject(), p.message.getKey());
                String[] names = dir.list();
                java.util.Arrays.sort(names);
                print("FOLDER", String.join(",", names));
            } else if (args[i].equals("rows")) {
                Thread.sleep(1000);
                final JTable t = find(waitFor("Eldanex - 3.0"), JTable.class, null);
                final StringBuilder sb = new StringBuilder();
                SwingUtilities.invokeAndWait(() -> {
                    for (int r = 0; r < t.getRowCount(); r++) {
                        sb.append(t.getValueAt(r, 0)).append(',').append(t.getValueAt(r, 2)).append(',').append(t.getValueAt(r, 3)).append(',').append(t.getValueAt(r, 4)).append(';');
                    }
                });
                JButton stop = find(waitFor("Eldanex - 3.0"), JButton.class, "Stop Transfers");
                print("ROWS", sb + "|" + (stop != null ? "Stop Transfers" : "Start Transfers"));
            } else if (args[i].equals("until")) {
                final String status = args[++i];
                final boolean[] seen = new boolean[1];
                for (int n = 0; n < 900 && !seen[0]; n++) {
                    Thread.sleep(100);
                    final JTable t = find(waitFor("Eldanex - 3.0"), JTable.class, null);
                    SwingUtilities.invokeAndWait(() -> seen[0] = t.getRowCount() > 0 && status.equals(t.getValueAt(0, 0)));
                }
            } else if (args[i].equals("size")) {
                MessageItemPanel p = waitForItemPanel(args[++i]);
                print("SIZE", EldanexClient.getFileForSpace(p.message.getSubject(), p.message.getFrom(), args[++i], p.message.getKey()).length());
            } else if (args[i].equals("dblclick")) {
                final JTable t = find(waitFor("Eldanex - 3.0"), JTable.class, null);
                final int row = Integer.parseInt(args[++i]);
                SwingUtilities.invokeAndWait(() -> {
                    t.setRowSelectionInterval(row, row);
                    for (java.awt.event.MouseListener l : t.getMouseListeners()) {
                        l.mouseClicked(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false));
                    }
                });
            } else if (args[i].equals("pickup")) {
                JTextPane pane = find(find(waitFor("Eldanex - 3.0"), MessagePanel.class, null), JTextPane.class, null);
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("href=\"([^\"]*)\"").matcher(pane.getText());
                print("PICKUP", m.find() ? m.group(1) : "none");
            } else if (args[i].equals("forward")) {
                MessagePanel2 view = null;
                for (int n = 0; n < 300 && view == null; n++) {
                    Thread.sleep(100);
                    view = find(waitFor("Eldanex - 3.0"), MessagePanel2.class, null);
                }
                final JButton b = find(view, JButton.class, "Forward");
                SwingUtilities.invokeLater(() -> b.doClick());
            } else if (args[i].equals("selected")) {
                final MessagePanel2 view = find(waitFor("Eldanex - 3.0"), MessagePanel2.class, null);
                final Object[] item = new Object[1];
                SwingUtilities.invokeAndWait(() -> item[0] = view.attachmentList.getSelectedItem());
                print("SELECTED", item[0]);
            } else if (args[i].equals("sleep")) {
                Thread.sleep(1000L * Integer.parseInt(args[++i]));
            }
        }
    }

    /** Fills the compose tab, adds the files through the Add dialog and presses Send. */
    static void send(final String to, final String subject, String files) throws Exception {
        final Window main = waitFor("Eldanex - 3.0");
        final SendMessagePanel panel = find(main, SendMessagePanel.class, null);
        SwingUtilities.invokeAndWait(() -> {
            panel.toField.setText(to.equals("-") ? "" : to);
            panel.subjectField.setText(subject);
        });
        if (!files.equals("-")) {
            SwingUtilities.invokeLater(() -> find(panel, JButton.class, "Add").doClick());
            final Window chooser = waitFor("Select Files");
            final List<File> list = new ArrayList<File>();
            for (String f : files.split(",")) {
                list.add(new File(f));
            }
            SwingUtilities.invokeAndWait(() -> {
                ImportFilesPanel p = find(chooser, ImportFilesPanel.class, null);
                p.fileChooser.setSelectedFiles(list.toArray(new File[0]));
                find(p, JButton.class, ">>").doClick();
                find(chooser, JButton.class, "Ok").doClick();
            });
        }
        SwingUtilities.invokeLater(() -> find(panel, JButton.class, "Send").doClick());
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof Dialog && !"Select Files".equals(((Dialog) w).getTitle())) {
                    JOptionPane pane = find(w, JOptionPane.class, null);
                    print("DIALOG", ((Dialog) w).getTitle() + "|" + (pane == null ? "" : pane.getMessage()));
                    final JButton first = findAll(w, JButton.class).get(0);
                    SwingUtilities.invokeAndWait(() -> first.doClick());
                    if ("Error".equals(((Dialog) w).getTitle())) {
                        return;
                    }
                }
            }
            if (find(panel, MessagePanel.class, null) != null) {
                print("SENT", subject);
                return;
            }
        }
        print("SENT", "none");
    }

    /** Waits up to 90 s for a bin item with that subject to read as expected; returns the last seen. */
    static String waitForItem(String subject, String expected) throws Exception {
        Window main = waitFor("Eldanex - 3.0");
        String seen = "none";
        for (int i = 0; i < 900 && !seen.equals(expected); i++) {
            Thread.sleep(100);
            for (MessageItemPanel p : findAll(main, MessageItemPanel.class)) {
                if (subject.equals(p.message.getSubject())) {
                    seen = p.message.getFlags() + "|" + p.message.fileCount + "|" + p.message.getFrom() + "|"
                            + p.message.isComplete() + "|"
                            + EldanexClient.getInstance().listByType(p.message.getKey(), (byte) 23).size();
                }
            }
        }
        return seen;
    }

    static MessageItemPanel waitForItemPanel(String subject) throws Exception {
        for (int i = 0; i < 900; i++) {
            for (MessageItemPanel p : findAll(waitFor("Eldanex - 3.0"), MessageItemPanel.class)) {
                if (subject.equals(p.message.getSubject())) {
                    return p;
                }
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("no message " + subject);
    }

    static JButton button(Container c, String tip) {
        for (JButton b : findAll(c, JButton.class)) {
            if (tip.equals(b.getToolTipText())) {
                return b;
            }
        }
        return null;
    }

    /** Titles of every tabbed pane's tabs, html stripped. */
    static String tabTitles(Container root) {
        StringBuilder sb = new StringBuilder();
        List<Component> todo = new ArrayList<Component>(List.of(root));
        while (!todo.isEmpty()) {
            Component c = todo.remove(0);
            if (c instanceof JTabbedPane) {
                for (int t = 0; t < ((JTabbedPane) c).getTabCount(); t++) {
                    sb.append(((JTabbedPane) c).getTitleAt(t).replaceAll("<[^>]*>", "")).append(';');
                }
            }
            if (c instanceof Container) {
                todo.addAll(List.of(((Container) c).getComponents()));
            }
        }
        return sb.toString();
    }

    static void print(String key, Object value) {
        System.out.println(key + "=" + String.valueOf(value).replace('\n', ' '));
        System.out.flush();
    }

    static Window waitFor(String title) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            for (Window w : Window.getWindows()) {
                String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : null;
                if (w.isShowing() && t != null && t.startsWith(title)) {
                    return w;
                }
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("no window " + title);
    }

    static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (T c : findAll(root, type)) {
            if (text == null || text.equals(((AbstractButton) c).getText())) {
                return c;
            }
        }
        return null;
    }

    static <T extends Component> List<T> findAll(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        List<Component> todo = new ArrayList<Component>();
        todo.add(root);
        while (!todo.isEmpty()) {
            Component c = todo.remove(0);
            if (c.getClass() == type) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                for (Component child : ((Container) c).getComponents()) {
                    todo.add(child);
                }
            }
        }
        return found;
    }
}
