package com.torlevel.eldanex.desktop.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Child-JVM side of LoginJobsTest: starts the 3.x GUI through EldanexMain.main, as the program
 * starts, then works its windows as a user would (the Login link, the fields, LOGIN, Exit and
 * its confirmation) and prints what it sees as KEY=VALUE lines.
 * Steps (arguments): email | login EMAIL PASSWORD | main | activated | tray | exit. Ends with System.exit(0)
 * unless Exit ended the program first.
 */
public final class GuiDriver {

    public static void main(String[] args) throws Exception {
        try {
            run(args);
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }

    static void run(String[] args) throws Exception {
        EldanexMain.main(new String[0]);
        Window login = waitFor("Login - version - 3.0");
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("email")) {
                print("EMAIL", find(login, JPasswordField.class, null) == null ? "" : find(login, JTextField.class, null).getText());
            } else if (args[i].equals("login")) {
                final String email = args[++i];
                final String password = args[++i];
                final Window dialog = login;
                showLoginForm(dialog);
                SwingUtilities.invokeAndWait(() -> {
                    find(dialog, JTextField.class, null).setText(email);
                    find(dialog, JPasswordField.class, null).setText(password);
                    find(dialog, JButton.class, "LOGIN").doClick();
                });
                final String[] seen = new String[2];
                SwingUtilities.invokeAndWait(() -> {
                    seen[0] = find(dialog, JTextArea.class, null).getText();
                    seen[1] = Boolean.toString(find(dialog, JButton.class, "LOGIN").isEnabled());
                });
                print("STATUS", seen[0]);
                print("ENABLED", seen[1]);
            } else if (args[i].equals("main")) {
                Window main = waitFor("Eldanex - 3.0");
                print("TITLE", ((Frame) main).getTitle());
            } else if (args[i].equals("activated")) {
                // the window is closed to the tray, then a second start brings this copy forward:
                // its notice, then the frame
                final Window main = waitFor("Eldanex - 3.0");
                SwingUtilities.invokeAndWait(() -> main.dispatchEvent(new java.awt.event.WindowEvent(main,
                        java.awt.event.WindowEvent.WINDOW_CLOSING)));
                print("TITLE", ((Frame) main).getTitle() + (main.isShowing() ? "" : " (in the tray)"));
                final Window notice = waitFor("Message");
                final String[] seen = new String[1];
                SwingUtilities.invokeAndWait(() -> seen[0] = String.valueOf(find(notice, JOptionPane.class, null).getMessage()));
                print("NOTICE", seen[0]);
                SwingUtilities.invokeAndWait(() -> notice.dispose());
                Thread.sleep(500);
                print("SHOWING", Boolean.toString(main.isShowing()));
            } else if (args[i].equals("tray")) {
                // the first notice balloon of the tray icon: its title and text labels
                String seen = null;
                for (int k = 0; k < 300 && seen == null; k++) {
                    for (Window w : Window.getWindows()) {
                        if (w.isShowing() && w.getClass().getName().endsWith("Balloon")) {
                            seen = labels(w).trim();
                        }
                    }
                    Thread.sleep(100);
                }
                print("TRAY", seen);
            } else if (args[i].equals("exit")) {
                final Window main = waitFor("Eldanex - 3.0");
                final JButton exit = waitForButton(main, "Exit");
                // the Logout? dialog closed by its close button keeps the program running
                SwingUtilities.invokeLater(() -> exit.doClick());
                final Window ask = waitFor("Logout?");
                SwingUtilities.invokeLater(() -> ask.dispatchEvent(new WindowEvent(ask, WindowEvent.WINDOW_CLOSING)));
                Thread.sleep(3000);
                print("SHOWING", Boolean.toString(main.isShowing()));
                SwingUtilities.invokeLater(() -> exit.doClick());
                final Window confirm = waitFor("Logout?");
                final JButton yes = waitForButton(confirm, "Yes");
                SwingUtilities.invokeLater(() -> yes.doClick());
                Thread.sleep(60000);
                print("EXITED", "false");
            }
        }
    }

    /** A first start shows the new-account form: the user clicks the Login link above it. */
    static void showLoginForm(final Window dialog) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            if (find(dialog, JPasswordField.class, null) == null) {
                JLabel link = find(dialog, JLabel.class, "<html><u>Login</u></html>");
                link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 1, false));
            }
        });
    }

    static String labels(Container c) {
        String text = "";
        for (Component k : c.getComponents()) {
            text += k instanceof java.awt.Label ? ((java.awt.Label) k).getText() + " " : k instanceof Container ? labels((Container) k) : "";
        }
        return text;
    }

    static void print(String key, String value) {
        System.out.println(key + "=" + String.valueOf(value).replace('\n', ' '));
        System.out.flush();
    }

    /** The first showing window whose title starts with the given text, waiting up to 60 s. */
    static Window waitFor(String title) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            for (Window w : Window.getWindows()) {
                String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof JDialog ? ((JDialog) w).getTitle() : null;
                if (w.isShowing() && t != null && t.startsWith(title)) {
                    return w;
                }
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("no window " + title);
    }

    static JButton waitForButton(Window w, String text) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            JButton b = find(w, JButton.class, text);
            if (b != null && b.isShowing()) {
                return b;
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("no button " + text);
    }

    /** First component of that exact class (and button text, if given) in the window's tree. */
    static <T extends Component> T find(Container root, Class<T> type, String text) {
        List<Component> todo = new ArrayList<Component>();
        todo.add(root);
        while (!todo.isEmpty()) {
            Component c = todo.remove(0);
            String t = c instanceof AbstractButton ? ((AbstractButton) c).getText() : c instanceof JLabel ? ((JLabel) c).getText() : null;
            if (c.getClass() == type && (text == null || text.equals(t))) {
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
