/*
 * Offers two static HTML helpers built on ParserDelegator: filterHtml uses FilteringHtmlCallback
 * and stripHtml uses PlainTextCallback. Alongside them is a controller that shows new or edit
 * receive-rule views in tab 1 of a ClosableTabbedPane and saves rules through ReceiveRules. The
 * instance methods that touch parent or tabHost need the two-argument constructor; the no-argument
 * one leaves both null.
 */
package com.torlevel.eldanex.storage;

import com.torlevel.eldanex.core.ReceiveRules;
import com.torlevel.eldanex.b.d.rules.DownloadRulePanel;
import com.torlevel.eldanex.b.d.rules.NewJobDialog;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.ui.widgets.ClosableTabbedPane;

import java.io.File;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.text.html.parser.ParserDelegator;

public class ReceiveRuleController {

   public static String filterHtml(String htmlContent, boolean keepImages, boolean keepStyles, boolean keepAttributes) {
      StringBuilder tokenStream = new StringBuilder();
      ParserDelegator delegator = new ParserDelegator();
      // Starts false, so text before the first kept start tag is not copied.
      AtomicBoolean emitting = new AtomicBoolean(false);
      FilteringHtmlCallback callback = new FilteringHtmlCallback(emitting, tokenStream, keepImages, keepStyles, keepAttributes);
      try {
         // The true argument tells the parser to ignore charset declarations in the content.
         delegator.parse(new StringReader(htmlContent), callback, true);
      } catch (Exception ex) {
      }
      // On a parse exception the partial output written so far is returned.
      return tokenStream.toString();
   }

   /**
    * A null input makes StringReader throw inside the try, so the result is empty.
    */
   public static String stripHtml(String htmlContent) {
      StringBuilder textStream = new StringBuilder();
      ParserDelegator delegator = new ParserDelegator();
      PlainTextCallback callback = new PlainTextCallback(textStream);
      try {
         delegator.parse(new StringReader(htmlContent), callback, true);
      } catch (Exception ex) {
      }
      return textStream.toString();
   }

   public void connect(String URL) throws ClassNotFoundException, SQLException {
   }

   public void disconnect(String shutdownOption) throws SQLException {
   }

   public List listRules(String rule) {
      return new ArrayList();
   }

   public int countRules(String rule) {
      throw new UnsupportedOperationException("Not supported yet.");
   }

   public void refresh() {
   }

   public byte[] readBlock(File file, int blockSize, int blockNumber) throws Exception {
      throw new Exception("Not implemented");
   }

   public void writeBlock(File file, int blockSize, int blockNumber) {
      throw new UnsupportedOperationException("Not supported yet.");
   }

   public Connection openConnection() throws SQLException {
      throw new UnsupportedOperationException("Not supported yet.");
   }

   private MainView parent;
   private ClosableTabbedPane tabHost;

   /**
    * Leaves parent and tabHost null, so the dialog and save methods cannot be used on this
    * instance.
    */
   public ReceiveRuleController() {
   }

   public ReceiveRuleController(MainView parent, ClosableTabbedPane tabHost) {
      this.parent = parent;
      this.tabHost = tabHost;
   }

   public void showNewRuleDialog() {
      DownloadRulePanel panel = new DownloadRulePanel(this);
      // Replaces tab index 1 with a new DownloadRulePanel bound to this controller, so its inputs
      // can reach saveRule.
      tabHost.replaceTab(1, "New Receive Rule", new ImageIcon(getClass().getResource("/icons/syncadd-24.png")), panel, true, true, null);
   }

   public void saveRule(String sourceFd, String destinationFd, String sourceFolder, boolean ensureDate) {
      try {
         // Any null or empty folder argument shows an error dialog over the parent frame and
         // returns without saving; ensureDate is passed on unchecked.
         if (sourceFd == null || sourceFd.isEmpty() || destinationFd == null || destinationFd.isEmpty() || sourceFolder == null || sourceFolder.isEmpty()) {
            JOptionPane.showMessageDialog(parent.getFrame(), "Please fill in all data", "Error", JOptionPane.ERROR_MESSAGE);
            return;
         }
         ReceiveRules.addRule(sourceFd, destinationFd, new File(sourceFolder), ensureDate);
         // The tab is closed only after addRule returns. If it throws, the catch shows the
         // exception message and the tab stays open.
         tabHost.removeSelectedTab();
      } catch (Exception ex) {
         JOptionPane.showMessageDialog(parent.getFrame(), ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
   }

   public void showEditRuleDialog(Map ruleData) {
      // Builds an edit view from the given rule map and puts it in tab 1, replacing the tab that
      // is there.
      NewJobDialog dialog = new NewJobDialog(ruleData, this, parent);
      tabHost.replaceTab(1, "Edit Receive Rule", new ImageIcon(getClass().getResource("/icons/syncadd-24.png")), dialog, true, true, null);
   }

}
