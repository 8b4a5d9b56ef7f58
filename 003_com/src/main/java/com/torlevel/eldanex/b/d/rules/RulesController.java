/*
 * Carries out the actions of the Backup/Sync screen. It opens tabs in the shared
 * ClosableTabbedPane for new jobs, rule views, rule edits and a rule's file report, and it
 * creates, deletes and runs rules through SyncRules and SessionManager. Errors are shown in
 * message dialogs over the main frame rather than thrown. Tabs are closed later by title, so the
 * titles built here must match the ones passed to removeTabByTitle.
 */
package com.torlevel.eldanex.b.d.rules;

import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.core.SyncRules;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.FileSelection;
import com.torlevel.eldanex.ui.widgets.ClosableTabbedPane;
import com.torlevel.eldanex.ui.history.ReportsPanel;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Controller for the Backup/Sync screen.
 */
public final class RulesController {

    /**
     * Package-visible: SyncThread reaches the main frame through it.
     */
    MainView parent;
    private RuleListPanel listing;
    private ClosableTabbedPane tabs;

    public RulesController(RuleListPanel listing, ClosableTabbedPane tabs, MainView parent) {
        this.parent = parent;
        this.tabs = tabs;
        this.listing = listing;
    }

    /**
     * The tab title must stay subject + " Files", because deleteRule closes the tab by exactly
     * this title.
     */
    public final void showRuleFiles(FileSelection selection) {
        ReportsPanel panel = new ReportsPanel(selection, "sendrules", this.parent);
        this.tabs.addTab(selection.getSubject() + " Files", new ImageIcon(
                this.getClass().getResource("/icons/reports-20.png")), panel, true, true, null);
        panel.runSearch();
    }

    /**
     * The tab title is the one createJob uses to close the tab. If building the dialog or loading
     * the icon fails, the error is ignored and no tab appears.
     */
    public final void openNewJob() {
        try {
            RuleDialog panel = new RuleDialog(this, this.parent);
            this.tabs.addTab("New Backup/Sync Job", new ImageIcon(this.getClass().getResource(
                    "/icons/syncadd-24.png")), panel, true, true, null);
        } catch (Exception ex) {
        }

    }

    public final void createJob(String rulename, String folderpath, Collection contacts, Map values) {
        try {
            // A name, a folder and at least one contact are all required; otherwise the thrown
            // message goes to the outer catch. A null contacts collection throws here and is
            // reported the same way.
            if (rulename != null && !rulename.isEmpty() && folderpath != null && !folderpath.isEmpty() && !contacts.isEmpty()) {
                try {
                    List cc = new LinkedList();
                    for (Object c : contacts) {
                        Map m = new HashMap();
                        Map<String, String> map = (Map) c;
                        m.put(map.get(ProtocolKeys.contactName), map.get(ProtocolKeys.contactAddress));
                        cc.add(m);
                    }
                    values.put("SOURCEFOLDER", folderpath);
                    // The uid is a name-based (type 3, MD5) UUID of the folder path's bytes in the
                    // platform charset, so the same path always gives the same uid.
                    values.put(ProtocolKeys.uid, UUID.nameUUIDFromBytes(folderpath.getBytes()).toString());
                    SyncRules.addRule(SessionManager.getInstance().getUserId(), rulename, contacts, values);
                    JOptionPane.showMessageDialog(this.parent.getFrame(), "In process. This could take some time.");
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(this.parent.getFrame(), ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
                // Reached after a success and after a reported failure alike, so the new job tab
                // closes either way.
                this.tabs.removeTabByTitle("New Backup/Sync Job");
                return;
            }
            throw new Exception("Please fill in all data!");
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this.parent.getFrame(), ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * A null map opens the read-only view built from the selection; otherwise the edit dialog is
     * built from the map and titled with its subject.
     */
    public final void editRule(FileSelection sel, Map m) {
        if (m == null) {
            RuleViewDialog dlg = new RuleViewDialog(sel, this, this.parent);
            this.tabs.addTab("Rule " + sel.getSubject(), new ImageIcon(this.getClass().getResource(
                    "/icons/sync-24.png")), dlg, true, true, null);
        } else {
            RuleEditDialog dlg2 = new RuleEditDialog(m, this, this.parent);
            this.tabs.addTab("Edit Rule " + m.get(ProtocolKeys.subject), new ImageIcon(this.getClass().getResource(
                    "/icons/syncadd-24.png")), dlg2, true, true, null);
        }
    }

    public final void deleteRule(FileSelection selection, Map m) {
        // Shown here and hidden in the finally block, on every exit path, including cancel.
        this.parent.showPanel(this.listing);
        try {
            String doubt = "<html>Are you sure you want to delete this?<br><b>Delete can take a long time. Do not exit Eldanex until the process is complete.</b></html>";

            Object[] options = {"Delete Everything", "Delete Just Transfer Data"};
            int n = JOptionPane.showOptionDialog(this.parent.getFrame(), doubt, "Delete Rule", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
            // A negative result means the dialog was closed without a choice (CLOSED_OPTION is
            // -1).
            if (n < 0) {
                return;
            }
            try {
                // "Delete Everything" with a rule map deletes the rule by the uid in its details.
                // Without a map, it clears the selection's history and folder after deleting its
                // space. "Delete Just Transfer Data" never deletes the rule itself.
                if (n == 0) {
                    if (m != null) {
                        Map map = (Map) m.get(ProtocolKeys.ruleDetails);
                        // Expects the map to hold a details map with a uid; if it does not, the
                        // exception is reported and the method returns.
                        SyncRules.deleteRule(map.get(ProtocolKeys.uid).toString());
                    } else {
                        SessionManager.getInstance().deleteMessageSpace(selection.getSpaceId());
                        SessionManager.getInstance().deleteHistory(selection.getSpaceId());
                        SessionManager.getInstance().purgeFolder(selection.getSpaceId());
                    }
                } else if (n == 1) {
                    SessionManager.getInstance().deleteHistory(selection.getSpaceId());
                    SessionManager.getInstance().purgeFolder(selection.getSpaceId());
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this.parent.getFrame(), ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Deletion errors are reported above and end the call, so the tab stays open and the
            // list is not refreshed after a failed delete.
            this.tabs.removeTabByTitle(selection.getSubject() + " Files");
            this.listing.refresh();
        } catch (Exception ex) {
        } finally {
            this.parent.hidePanel(this.listing);
        }

    }

    public final void executeRules(Map m) {
        try {
            Object[] options = {"Only changes", "Everything"};
            int n = JOptionPane.showOptionDialog(this.parent.getFrame(), "Select an option.", "Execute Rules", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
            // Option 0 is "Only changes" and option 1 is "Everything". Only "Everything" sets
            // reset, which SyncThread receives as its everything flag.
            if (n >= 0) {
                this.parent.refresh();
                boolean reset = false;
                if (n != 0) {
                    reset = true;
                }
                // The thread runs at minimum priority and reports its own errors, so the "In
                // process" message appears even if the sync fails later.
                SyncThread thread = new SyncThread(this, m, reset);
                thread.setPriority(Thread.MIN_PRIORITY);
                thread.start();
                JOptionPane.showMessageDialog(this.parent.getFrame(), "In process. This could take some time.");
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this.parent.getFrame(), ex.getMessage(), "Problem", JOptionPane.ERROR_MESSAGE);
        }
    }

    
    /**
     * Any failure from setPollTime is shown as "Invalid number", whatever its cause.
     */
    public final void saveFrequency(int freq) {
        try {
            SyncRules.setPollTime(freq);
            JOptionPane.showMessageDialog(this.parent.getFrame(), "Saved");
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this.parent.getFrame(), "Invalid number", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

}
