package com.torlevel.eldanex.desktop.ui;

import static com.torlevel.eldanex.desktop.ui.settings.SettingsDriver.click;
import static com.torlevel.eldanex.desktop.ui.settings.SettingsDriver.edt;
import static com.torlevel.eldanex.desktop.ui.settings.SettingsDriver.find;
import static com.torlevel.eldanex.desktop.ui.settings.SettingsDriver.until;
import static com.torlevel.eldanex.desktop.ui.settings.SettingsDriver.window;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlevel.eldanex.desktop.ui.history.MessageHistoryPanel;
import com.torlevel.eldanex.desktop.ui.settings.LicensePanel;
import com.torlevel.eldanex.stub.CloudServer;
import com.torlevel.eldanex.transfer.EldanexClient;
import com.torlevel.eldanex.transfer.EldanexService;
import com.torlevel.eldanex.transfer.FileUtil;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The licence and reports jobs of the 3.x GUI, in-process: the program starts through
 * EldanexMain.main against the cloud stand-in, a user logs in, and the Settings and Reports tabs
 * that MainWindow builds are worked as a user would. Needs a display (xvfb-run).
 */
class LicenseReportsTest {

    static CloudServer server;
    static Window main;
    static final String EMAIL = "lena@example.org";

    @BeforeAll
    static void startProgram() throws Exception {
        server = new CloudServer(0);
        server.start();
        System.setProperty("http.proxyHost", CloudServer.LOCAL);
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        EldanexClient.getInstance().register("Lena", "Tester", EMAIL, "secret8", "Pet?", "Rex");
        File home = Files.createTempDirectory("eldanex-home").toFile();
        new File(home, "Eldanex").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(home, "Eldanex/prefs"))) {
            FileUtil.writeWithKey(out, "<?xml version=\"1.0\"?><preferences><USERID>" + EMAIL
                    + "</USERID><AUTOCONFIGFW>false</AUTOCONFIGFW></preferences>", "PREFS_KEY_PLACEHOLDER");
        }
        System.setProperty("user.home", home.getAbsolutePath());
        EldanexMain.main(new String[0]);
        final Window login = window("Login - version - 3.0");
        edt(() -> {
            find(login, JTextField.class, null).setText(EMAIL);
            find(login, JPasswordField.class, null).setText("secret8");
            return click(find(login, AbstractButton.class, "LOGIN"));
        });
        main = window("Eldanex - 3.0");
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @Test
    void licenceShowsTheFreeQuotaAndAnUnknownPromoCodeIsRefused() throws Exception {
        edt(() -> click(find(main, AbstractButton.class, "Settings")));
        final LicensePanel lp = until(() -> find(main, LicensePanel.class, null));
        String summary = edt(() -> find(lp, JTextPane.class, null).getText().replaceAll("\\s+", " "));
        assertTrue(summary.contains("Name: Free, allowed: 1024 MB, used: 0 MB, remaining: 1024 MB"), summary);
        edt(() -> {
            find(lp, JTextField.class, null).setText("SPRING50");
            return null;
        });
        SwingUtilities.invokeLater(() -> click(find(lp, AbstractButton.class, "Apply")));
        Window error = window("Error");
        assertEquals("Code is invalid or already applied.", edt(() -> find(error, JOptionPane.class, null).getMessage()));
        edt(() -> click(find(error, AbstractButton.class, "OK")));
        assertTrue(server.seen().contains("pc:" + EMAIL));
        assertEquals(summary, edt(() -> find(lp, JTextPane.class, null).getText().replaceAll("\\s+", " ")));
    }

    @Test
    void reportsListTheWeeksTransfersAndSaveThemAsHtml() throws Exception {
        EldanexClient c = EldanexClient.getInstance();
        c.recordTransferEvent("kai@example.org", "Floor plans", "space-1", "plan.pdf", "f1", (byte) 23, "127.0.0.1", new Date());
        c.recordTransferEvent("kai@example.org", "Old notes", "space-0", "old.txt", "f0", (byte) 23, "127.0.0.1",
                new Date(System.currentTimeMillis() - 30L * 24 * 3600 * 1000));
        edt(() -> click(find(main, AbstractButton.class, "Reports")));
        final MessageHistoryPanel rp = until(() -> find(main, MessageHistoryPanel.class, null));
        JTable table = find(rp, JTable.class, null);
        assertEquals(1, (int) edt(() -> table.getRowCount()));
        assertEquals("Received Floor plans plan.pdf", edt(() -> table.getValueAt(0, 0) + " " + table.getValueAt(0, 1) + " "
                + table.getValueAt(0, 3)));
        File dir = Files.createTempDirectory("reports").toFile();
        for (boolean approve : new boolean[] {false, true}) {
            SwingUtilities.invokeLater(() -> {
                for (Component b : find(rp, javax.swing.JToolBar.class, null).getComponents()) {
                    if (b instanceof AbstractButton && "Save".equals(((AbstractButton) b).getToolTipText())) {
                        click((AbstractButton) b);
                    }
                }
            });
            final JFileChooser fc = until(() -> {
                for (Window w : Window.getWindows()) {
                    JFileChooser f = w.isShowing() ? find(w, JFileChooser.class, null) : null;
                    if (f != null) {
                        return f;
                    }
                }
                return null;
            });
            edt(() -> {
                fc.setSelectedFile(dir);
                if (approve) {
                    fc.approveSelection();
                } else {
                    fc.cancelSelection();
                }
                return null;
            });
            if (!approve) {
                // A cancelled chooser saves nothing, even with a folder highlighted.
                edt(() -> null);
                assertEquals(0, dir.listFiles().length);
            }
        }
        File[] saved = until(() -> dir.listFiles().length > 0 ? dir.listFiles() : null);
        Thread.sleep(500);
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("Eldanex Report - ") && saved[0].getName().endsWith(".html"));
        String html = Files.readString(saved[0].toPath());
        assertTrue(html.contains("<th>Date</th><th>IP</th></tr>"), html);
        assertTrue(html.contains("<tr><td>Received</td><td>Floor plans</td>"), html);
        assertTrue(html.contains("plan.pdf") && !html.contains("old.txt"));
    }

    @Test
    void savedReportShowsMarkupInSubjectAndFileNameAsText() throws Exception {
        Map<String, String> row = new HashMap<String, String>();
        row.put("STATUS", "23");
        row.put("SUBJECT", "a<b>");
        row.put("FNAME", "Kai");
        row.put("FILENAME", "x<y>.txt");
        row.put("CREATED", Long.toString(System.currentTimeMillis()));
        row.put("IP", "127.0.0.1");
        // The report writers of 004 (the Reports tab's Save) and of 001 take the same rows.
        for (boolean viaService : new boolean[] {false, true}) {
            File dir = Files.createTempDirectory("reports").toFile();
            File saved = viaService ? EldanexService.writeReport(dir, List.of(row)) : EldanexClient.writeReport(dir, List.of(row));
            String html = Files.readString(saved.toPath());
            assertTrue(html.contains("a&lt;b&gt;") && html.contains("x&lt;y&gt;.txt"), html);
            assertTrue(!html.contains("a<b>") && !html.contains("x<y>"), html);
        }
    }
}
