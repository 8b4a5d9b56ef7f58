package com.torlevel.eldanex.desktop.ui.settings;

import com.torlevel.eldanex.desktop.ui.EldanexMain;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Child-JVM side of SettingsJobsTest: starts the 3.x GUI through EldanexMain.main and works the
 * settings items as a user would, printing what it sees as KEY=VALUE lines. Steps: login EMAIL
 * PASSWORD | show | change PORT DIR | picture FILE | drop | wait SECONDS | exit.
 */
public final class SettingsDriver {

    public static void main(String[] args) throws Exception {
        try {
            run(args);
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        } finally {
            System.exit(0);
        }
    }

    static void run(String[] args) throws Exception {
        EldanexMain.main(new String[0]);
        for (int i = 0; i < args.length; i++) {
            String step = args[i];
            if (step.equals("login")) {
                final Window login = window("Login - version - 3.0");
                final String email = args[++i];
                final String password = args[++i];
                edt(() -> {
                    find(login, JTextField.class, null).setText(email);
                    find(login, JPasswordField.class, null).setText(password);
                    return click(find(login, AbstractButton.class, "LOGIN"));
                });
                final Window main = window("Eldanex - 3.0");
                print("QUICK", edt(() -> find(main, ProfilePicturePanel.class, null) != null));
            } else if (step.equals("show")) {
                final Window main = window("Eldanex - 3.0");
                edt(() -> click(find(main, AbstractButton.class, "Settings")));
                final NetworkPanel net = until(() -> find(main, NetworkPanel.class, null));
                edt(() -> {
                    NotificationPanel n = find(main, NotificationPanel.class, null);
                    WebDropPanel w = find(main, WebDropPanel.class, null);
                    print("VALUES", n.notifyBox.isSelected() + " " + n.tipsBox.isSelected() + " " + w.allowWebDropsBox.isSelected()
                            + " " + w.skinnyModeBox.isSelected() + " " + w.sizeCombo.getSelectedItem() + " "
                            + net.encryptBox.isSelected() + " " + net.portField.getText() + " "
                            + find(main, DownloadsPanel.class, null).locationField.getText());
                    return null;
                });
            } else if (step.equals("change")) {
                final Window main = window("Eldanex - 3.0");
                final String port = args[++i];
                final File dir = new File(args[++i]);
                final NetworkPanel net = edt(() -> find(main, NetworkPanel.class, null));
                edt(() -> {
                    NotificationPanel n = find(main, NotificationPanel.class, null);
                    WebDropPanel w = find(main, WebDropPanel.class, null);
                    n.notifyBox.doClick();
                    n.tipsBox.doClick();
                    w.skinnyModeBox.doClick();
                    w.sizeCombo.setSelectedItem("100");
                    click(find(w, AbstractButton.class, "Apply"));
                    return click(net.encryptBox);
                });
                choose(find(main, DownloadsPanel.class, null), "Change", dir, true);
                // a folder highlighted in a cancelled chooser is not taken
                choose(find(main, DownloadsPanel.class, null), "Change", dir.getParentFile(), false);
                // the port this copy serves: the stand-in's /be/epr reaches it, so it counts as taken
                SwingUtilities.invokeLater(() -> click(find(net, AbstractButton.class, "Restart")));
                Window busy = window("Eldanex already running!");
                print("BUSY", true);
                edt(() -> click(find(busy, AbstractButton.class, "OK")));
                edt(() -> {
                    net.portField.setText(port);
                    return click(find(net, AbstractButton.class, "Restart"));
                });
                Thread.sleep(3000);
            } else if (step.equals("picture")) {
                final Window main = window("Eldanex - 3.0");
                ProfilePicturePanel p = edt(() -> find(main, ProfilePicturePanel.class, null));
                choose(p, null, new File(args[++i]), true);
                edt(() -> click(find(p, AbstractButton.class, "Update")));
            } else if (step.equals("drop")) {
                final Window main = window("Eldanex - 3.0");
                edt(() -> {
                    WebDropPanel w = find(main, WebDropPanel.class, null);
                    if (!w.allowWebDropsBox.isSelected()) {
                        w.allowWebDropsBox.doClick();
                    }
                    click(find(w, AbstractButton.class, "Apply"));
                    return click(find(w, AbstractButton.class, "Copy Link"));
                });
                print("LINK", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
            } else if (step.equals("wait")) {
                Thread.sleep(1000L * Integer.parseInt(args[++i]));
            } else if (step.equals("exit")) {
                final Window main = window("Eldanex - 3.0");
                SwingUtilities.invokeLater(() -> click(find(main, AbstractButton.class, "Exit")));
                final Window confirm = window("Logout?");
                SwingUtilities.invokeLater(() -> click(find(confirm, AbstractButton.class, "Yes")));
                Thread.sleep(60000);
            }
        }
    }

    static void print(String key, Object value) {
        System.out.println(key + "=" + value);
        System.out.flush();
    }

    public static Object click(AbstractButton b) {
        b.doClick();
        return null;
    }

    public static <T> T edt(Callable<T> c) throws Exception {
        final List<T> out = new ArrayList<T>();
        final Exception[] err = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                out.add(c.call());
            } catch (Exception e) {
                err[0] = e;
            }
        });
        if (err[0] != null) {
            throw err[0];
        }
        return out.get(0);
    }

    /** Polls (on the EDT) until the answer is not null, up to 60 s. */
    public static <T> T until(Callable<T> c) throws Exception {
        for (int i = 0; i < 600; i++) {
            T t = edt(c);
            if (t != null) {
                return t;
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("timed out");
    }

    public static Window window(String title) throws Exception {
        return until(() -> {
            for (Window w : Window.getWindows()) {
                String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof JDialog ? ((JDialog) w).getTitle() : null;
                if (w.isShowing() && t != null && t.startsWith(title)) {
                    return w;
                }
            }
            return null;
        });
    }

    /** Presses the panel's button (or its first button) and approves or cancels the file chooser it opens on f. */
    static void choose(Container panel, String button, final File f, final boolean approve) throws Exception {
        final AbstractButton b = edt(() -> button == null ? find(panel, JButton.class, null) : find(panel, AbstractButton.class, button));
        SwingUtilities.invokeLater(() -> click(b));
        final JFileChooser fc = until(() -> {
            for (Window w : Window.getWindows()) {
                JFileChooser c = w.isShowing() ? find(w, JFileChooser.class, null) : null;
                if (c != null) {
                    return c;
                }
            }
            return null;
        });
        edt(() -> {
            fc.setSelectedFile(f);
            if (approve) {
                fc.approveSelection();
            } else {
                fc.cancelSelection();
            }
            return null;
        });
        Thread.sleep(500);
    }

    /** First component of exactly that class (or a button of that type and text) in the tree, breadth first. */
    public static <T extends Component> T find(Component root, Class<T> type, String text) {
        List<Component> todo = new ArrayList<Component>();
        todo.add(root);
        while (!todo.isEmpty()) {
            Component c = todo.remove(0);
            if (text == null ? c.getClass() == type : type.isInstance(c) && text.equals(((AbstractButton) c).getText())) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                for (Component child : ((Container) c).getComponents()) {
                    todo.add(child);
                }
            }
        }
        return null;
    }
}
