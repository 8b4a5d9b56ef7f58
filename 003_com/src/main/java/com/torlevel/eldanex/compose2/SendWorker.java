/*
 * Loads a reopened draft's files without blocking the UI: doInBackground lists the draft's stored
 * files ordered by created time and publishes each one that exists and is not empty. process
 * receives the published files in batches on the event thread and adds them to the files tab
 * between a host refresh and reset. done sets the draft's subject and shows a warning when listing
 * failed.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.model.FileSelection;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

final class SendWorker extends SwingWorker {

    private FileSelection draft;
    private ComposePanel2 composer;

    SendWorker(ComposePanel2 composer, FileSelection draft) {
        this.composer = composer;
        this.draft = draft;
    }

    @Override
    protected final Object doInBackground() {
        return collectExistingFiles();
    }

    private Boolean collectExistingFiles() {
        try {
            // get files assoiciated with this draft into file.            
            List dbFiles = SessionManager.getInstance().listByFolder(this.draft.getFolderPath(), ProtocolKeys.created, true);
            int counter = 0;
            for (Iterator iter = dbFiles.iterator(); iter.hasNext();) {
                Map dbFile = (Map) iter.next();
                try {
                    File srcfile = new File((String) dbFile.get(ProtocolKeys.uri));
                    // Missing or empty files are skipped without notice and do not count toward
                    // the yield counter.
                    if (srcfile.exists() && srcfile.length() > 0) {
                        publish(srcfile);
                        counter++;
                    }
                } catch (Exception e) {
                }
                // yield after about every 100 published files
                if (counter > 100) {
                    Thread.yield();
                    counter = 0;
                }
            }
        } catch (Exception e) {
            return Boolean.FALSE;
        } catch (Throwable e) {
            return Boolean.FALSE;
        }
        // The result is FALSE when the draft's files could not be listed; done() reports it.
        return Boolean.TRUE;
    }

    @Override
    protected final void process(List files) {
        try {
            this.composer.host.refresh();
            if (!files.isEmpty()) {
                // Empty batches are skipped, but the host is still refreshed and reset.
                this.composer.attachmentPanel.filesTab.addFiles(files);
            }
            files.clear();
        } catch (Exception e) {
        } finally {
            this.composer.host.reset();
        }
    }

    @Override
    protected final void done() {
        this.composer.host.reset();
        // Set whether listing succeeded or not, after all published files have been processed.
        this.composer.subjectField.setText(this.draft.getSubject());
        try {
            // done runs after doInBackground has finished, so get() returns at once; its
            // exceptions are ignored.
            if (!((Boolean) get()).booleanValue()) {
                JOptionPane.showMessageDialog(this.composer.host.getFrame(), "The files of this message could not be listed.", "Failed to open", JOptionPane.WARNING_MESSAGE);
            }
        } catch (Exception e) {
        }
    }
}
