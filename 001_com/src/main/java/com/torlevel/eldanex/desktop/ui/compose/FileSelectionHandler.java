package com.torlevel.eldanex.desktop.ui.compose;

import java.util.List;

import javax.swing.JOptionPane;

/**
 * Passes file lists delivered to the table into addFiles.
 */
final class FileSelectionHandler implements com.torlevel.eldanex.desktop.ui.transfer.TransferDataProvider {
    private MessageComposer panel;

  FileSelectionHandler(MessageComposer panel){
    this.panel = panel;
  }

    @Override
    public final void setData(Object obj) {
        // Anything that is not a List is ignored. Errors from addFiles are reported to the user,
        // and busy is always cleared.
        if (obj instanceof List) {
            List files = (List) obj;
            panel.window.showWaitCursor();
            try {
                panel.addFiles(files);
            } catch (Exception ex) {
               JOptionPane.showMessageDialog(null, "Could not add the dropped files: " + ex, "Error", JOptionPane.ERROR_MESSAGE);
               return;
            }finally{
               panel.window.hideWaitCursor();
            }
        }
   }
    @Override
    public final Object getData() {return "";}
}
