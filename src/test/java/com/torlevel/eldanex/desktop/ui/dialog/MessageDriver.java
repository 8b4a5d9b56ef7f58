package com.torlevel.eldanex.desktop.ui.dialog;

import com.torlevel.eldanex.desktop.ui.EldanexMain;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Child-JVM side of MessageJobsTest: starts the 3.x GUI through EldanexMain.main, logs in and
 * works the compose panel and the bins as a user would, printing what it sees as KEY=VALUE lines.
 * Steps: login EMAIL PASSWORD | send TO SUBJECT FILE,FILE|- | wait SUBJECT | sleep SECONDS.
 */
public final class MessageDriver {

    public static void main(String[] args) throws Exception {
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
            } else if (args[i].equals("wait")) {
                MessageItemPanel item = waitForItem(args[++i]);
                print("ITEM", item.message.getFlags() + "|" + item.message.fileCount + "|" + item.message.getFrom()
                        + "|" + item.message.isComplete());
            } else if (args[i].equals("sleep")) {
                Thread.sleep(1000L * Integer.parseInt(args[++i]));
            }
        }
        System.exit(0);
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
                    SwingUtilities.invokeAndWait(() -> w.dispose());
                    return;
                }
            }
            if (find(panel, MessagePanel.class, null) != null) {
                print("SENT", subject);
                return;
            }
        }
        print("SENT", "none");
    }

    static MessageItemPanel waitForItem(String subject) throws Exception {
        Window main = waitFor("Eldanex - 3.0");
        for (int i = 0; i < 900; i++) {
            for (MessageItemPanel p : findAll(main, MessageItemPanel.class)) {
                if (subject.equals(p.message.getSubject())) {
                    return p;
                }
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("no message " + subject);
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
