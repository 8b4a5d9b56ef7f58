package com.torlevel.eldanex.desktop.ui.logs;

import com.torlevel.eldanex.transfer.EldanexClient;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Transfer log of one message: one row per logged file transfer, oldest first.
 */
public final class TransferLogPanel extends JPanel {

    public TransferLogPanel(String spaceId) {
        setLayout(new BorderLayout());
        DefaultTableModel model = new DefaultTableModel(new Object[]{"Date", "User", "File", "IP"}, 0);
        List<Map> records = EldanexClient.getInstance().listHistory(spaceId);
        for (Map record : records) {
            Object created = record.get("CREATED");
            model.addRow(new Object[]{created == null ? "" : new Date(Long.parseLong(created.toString())),
                    record.get("FNAME") + " (" + record.get("USERID") + ")", record.get("FILENAME"), record.get("IP")});
        }
        JTable table = new JTable(model);
        table.setEnabled(false);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }
}
