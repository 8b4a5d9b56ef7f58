package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.desktop.editor.RichTextEditor;
import com.torlevel.eldanex.desktop.ui.chat.ChatFrame;
import com.torlevel.eldanex.desktop.ui.chat.ChatPane;
import com.torlevel.eldanex.desktop.ui.contacts.ContactPanel;
import com.torlevel.eldanex.transfer.EldanexClient;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

/**
 * Child-JVM side of ContactsChatTest: starts the 3.x GUI through EldanexMain.main, logs in
 * through the dialog, then works the contacts tab and chat frames and prints KEY=VALUE lines.
 * Steps: login EMAIL PW | request EMAIL | answer Yes/No | contacts | see STATE | refresh |
 * remove EMAIL | chat EMAIL | say TEXT | hear TEXT | wait SECONDS | pause (until a line on stdin) | exit.
 * "see" waits (up to 120 s) until the tab shows STATE (e.g. "b@x:true" or "[]"), then prints CONTACTS=[email:online, ...].
 */
public final class ContactsDriver {

    public static void main(String[] args) throws Exception {
        try {
            run(args);
        } finally {
            System.exit(0);
        }
    }

    static void run(String[] args) throws Exception {
        EldanexMain.main(new String[0]);
        Window login = GuiDriver.waitFor("Login - version - 3.0");
        Window main = null;
        for (int i = 0; i < args.length; i++) {
            final String step = args[i];
            final String arg = i + 1 < args.length ? args[i + 1] : "";
            if (step.equals("login")) {
                final String pw = args[i += 2];
                SwingUtilities.invokeAndWait(() -> {
                    GuiDriver.find(login, JTextField.class, null).setText(arg);
                    GuiDriver.find(login, JPasswordField.class, null).setText(pw);
                    GuiDriver.find(login, JButton.class, "LOGIN").doClick();
                });
                main = GuiDriver.waitFor("Eldanex - 3.0");
            } else if (step.equals("request")) {
                i++; // 004 has no screen that sends a request: the client call that the server answers
                EldanexClient.getInstance().setContactOption(arg, true);
            } else if (step.equals("answer")) {
                i++;
                Window d = GuiDriver.waitFor("Connection Request");
                GuiDriver.print("REQUEST", (String) all(d, JOptionPane.class).get(0).getMessage());
                // the request may be shown twice (at login and on the server's topic 15): answer
                // each, the one opened last first
                Thread.sleep(3000);
                Window[] ws = Window.getWindows();
                for (int w = ws.length - 1; w >= 0; w--) {
                    if (ws[w].isShowing() && ws[w] instanceof java.awt.Dialog
                            && "Connection Request".equals(((java.awt.Dialog) ws[w]).getTitle())) {
                        click(ws[w], arg, null);
                        Thread.sleep(1000);
                    }
                }
            } else if (step.equals("contacts")) {
                click(main, "Contacts", null);
            } else if (step.equals("refresh")) {
                click(main, "Refresh", null);
            } else if (step.equals("see")) {
                i++;
                String seen = null;
                for (int t = 0; t < 1200 && !arg.equals(seen) && !(seen != null && seen.contains(arg)); t++) {
                    Thread.sleep(100);
                    seen = contacts(main).toString();
                }
                GuiDriver.print("CONTACTS", seen);
            } else if (step.equals("remove") || step.equals("chat")) {
                i++;
                final Component p = panel(main, arg);
                final String tip = step.equals("chat") ? "Chat" : "Remove contact";
                SwingUtilities.invokeLater(() -> button(p, null, tip).doClick());
                if (step.equals("remove")) {
                    click(GuiDriver.waitFor("Remove Contact"), "Yes", null);
                }
            } else if (step.equals("say")) {
                i++;
                final JTextPane in = all(waitForFrame(main), RichTextEditor.class).get(0).getTextPane();
                SwingUtilities.invokeAndWait(() -> {
                    in.setText(arg);
                    // Ctrl held over two Enters adds lines and sends nothing
                    KeyEvent ctrl = new KeyEvent(in, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK,
                            KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED);
                    KeyEvent ctrlEnter = new KeyEvent(in, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK,
                            KeyEvent.VK_ENTER, '\n');
                    for (KeyListener l : in.getKeyListeners()) {
                        l.keyPressed(ctrl);
                        for (int k = 0; k < 2; k++) {
                            l.keyPressed(ctrlEnter);
                            l.keyReleased(ctrlEnter);
                        }
                        l.keyReleased(ctrl);
                    }
                    in.setText(arg);
                    KeyEvent enter = new KeyEvent(in, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                            KeyEvent.VK_ENTER, '\n');
                    for (KeyListener l : in.getKeyListeners()) {
                        l.keyPressed(enter);
                    }
                });
            } else if (step.equals("hear")) {
                i++;
                String seen = "";
                for (int t = 0; t < 1200 && !seen.contains(arg); t++) {
                    Thread.sleep(100);
                    seen = "";
                    for (ChatPane c : all(main, ChatPane.class)) {
                        seen += c.getDocument().getText(0, c.getDocument().getLength()).trim();
                    }
                }
                GuiDriver.print("HEARD", seen);
                // the background of each line, own lines and the peer's in turn
                String shades = "";
                for (ChatPane c : all(main, ChatPane.class)) {
                    Matcher m = Pattern.compile("background-color: *([^;\"]+)").matcher(c.getText());
                    while (m.find()) {
                        shades += " " + m.group(1).trim();
                    }
                }
                GuiDriver.print("SHADES", shades.trim());
            } else if (step.equals("wait")) {
                Thread.sleep(1000L * Integer.parseInt(args[++i]));
            } else if (step.equals("pause")) {
                for (int c = 0; c != '\n' && c != -1; c = System.in.read()) {
                }
            } else if (step.equals("exit")) {
                click(main, "Exit", null);
                click(GuiDriver.waitFor("Logout?"), "Yes", null);
                Thread.sleep(60000);
            }
        }
    }

    /** email:online of every contact in the contacts tab (online = its chat button is enabled). */
    static List<String> contacts(Window main) throws Exception {
        final List<String> out = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            for (ContactPanel p : all(main, ContactPanel.class)) {
                out.add(all(p, JLabel.class).get(3).getText() + ":" + button(p, null, "Chat").isEnabled());
            }
        });
        return out;
    }

    static Component panel(Window main, String email) throws Exception {
        for (int t = 0; t < 100; t++) {
            for (ContactPanel p : all(main, ContactPanel.class)) {
                if (all(p, JLabel.class).get(3).getText().equals(email)) {
                    return p;
                }
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("no contact " + email);
    }

    static ChatFrame waitForFrame(Window main) throws InterruptedException {
        for (int t = 0; t < 1200; t++) {
            for (ChatFrame f : all(main, ChatFrame.class)) {
                if (f.isShowing()) {
                    return f;
                }
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("no chat frame");
    }

    /** Clicks (later, as a dialog may follow) the first button with that text or tooltip. */
    static void click(Window w, String text, String tip) throws InterruptedException {
        for (int t = 0; t < 600; t++) {
            final AbstractButton b = button(w, text, tip);
            if (b != null && b.isShowing()) {
                SwingUtilities.invokeLater(() -> b.doClick());
                return;
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("no button " + text);
    }

    static AbstractButton button(Component root, String text, String tip) {
        for (AbstractButton b : all(root, AbstractButton.class)) {
            if (text != null ? text.equals(b.getText()) : tip.equals(b.getToolTipText())) {
                return b;
            }
        }
        return null;
    }

    /** Every component of that type in the tree, breadth first. */
    static <T> List<T> all(Component root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        List<Component> todo = new ArrayList<Component>();
        todo.add(root);
        while (!todo.isEmpty()) {
            Component c = todo.remove(0);
            if (type.isInstance(c)) {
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
