/*
 * Lists history entries as bordered HTML labels in a vertical scroll list, one label per entry
 * map.
 */
package com.torlevel.eldanex.chat.history;

import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.ui.widgets.VerticalListScrollPane;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public final class HistoryEntryPanel extends VerticalListScrollPane {

    
     public HistoryEntryPanel() {
         initComponents();
     }

    public HistoryEntryPanel(java.util.List history){
        this();
        JLabel label;
        StringBuilder text;
        // Each entry must be a Map; anything else throws a ClassCastException out of the
        // constructor.
        for(Object entry: history){
            text =new StringBuilder();
            text.append("<html>");
            // The subject is bolded only when present and non-empty; otherwise the label starts
            // with the date.
            if(((java.util.Map)entry).get(ProtocolKeys.subject)!=null && !((String)(((java.util.Map)entry).get(ProtocolKeys.subject))).isEmpty()){
                text.append("<b>").append((String)(((java.util.Map)entry).get(ProtocolKeys.subject))).append("</b> ");
            }
            // The created value is a millisecond count held as a string; a missing or non-numeric
            // value drops the date and keeps the rest of the label.
            try{
                text.append(new java.util.Date(Long.parseLong((String)((java.util.Map)entry).get(ProtocolKeys.created))));
            }catch(Exception e){}
            text.append("<br>");
            // StringBuilder appends a null description as the text "null".
            text.append((String)(((java.util.Map)entry).get(ProtocolKeys.description)));
            text.append("</html>");
            label =  new JLabel(text.toString());
            label.setBorder(BorderFactory.createTitledBorder(""));
            this.addItem(label);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
     @SuppressWarnings("unchecked")
     // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
     private void initComponents() {

          label = new javax.swing.JLabel();

          label.setText("jLabel1");
          label.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
     }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel label;
    // End of variables declaration//GEN-END:variables


}
