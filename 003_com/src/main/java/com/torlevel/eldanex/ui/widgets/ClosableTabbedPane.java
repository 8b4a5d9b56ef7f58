/*
 * Tabbed pane whose tabs are identified by title, compared case-insensitively, so adding an
 * existing title only selects that tab. A tab may show its title or keep it only as its tooltip,
 * and labelAt reads whichever one holds it for every lookup, selection and rename. Closable tabs
 * get a TabHeaderPanel header, which getTabContent, findTabIndex and renameTab need. Removing a
 * tab by index first calls perform on its content if that content is an Action2. A
 * TabChangeListener records each selected title and, once selectSavedTab has set a key, saves the
 * selection in Preferences.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import com.torlevel.eldanex.core.Preferences;

public final class ClosableTabbedPane extends JTabbedPane {

    /**
     * Filled by TabChangeListener with each title that gets selected; because it is a set, a
     * repeated title is stored once.
     */
    Collection tabTitles = new HashSet();
    /**
     * Preferences key under which the selected tab title is saved; it stays null until
     * selectSavedTab runs.
     */
    String selectionKey;

    public ClosableTabbedPane() {
        this.setBackground(new Color(255, 255, 255));
        this.addChangeListener(new TabChangeListener(this));
    }

    public final void addTab(String title, Icon icon, JComponent component, boolean showTitle, boolean closable, Action2 handler) {

        if (hasTab(title)) {
            this.selectTab(title);
            return;
        }

        // With showTitle false, the tab text is null, which JTabbedPane stores as an empty string.
        // The real title goes into the tooltip so that labelAt can still find the tab.
        if (showTitle) {
            super.addTab(title, icon, component);
            this.selectTab(title);
        }
        else {
            super.addTab(null, icon, component, title);
            this.setSelectedIndex(getTabCount() - 1);
        }

        // Add tab header showing a close icon if closable
        if (closable) {
            // TabHeaderPanel keeps the title label, the content and the handler, and adds a
            // CloseIconButton.
            setTabComponentAt(getSelectedIndex(), new TabHeaderPanel(this, title, component, icon, handler));
        }
        else {
            // Non-closable tabs still get a custom header, a transparent panel with only the title
            // and icon, drawn the same way as in a closable header.
            JPanel header = new JPanel();
            header.setLayout(new BorderLayout());
            JLabel label = new JLabel(title, icon, SwingConstants.LEFT);
            header.setOpaque(false);
            header.setBackground(new Color(255, 255, 255));
            header.add(label, BorderLayout.CENTER);
            setTabComponentAt(getSelectedIndex(), header);
        }
    }

    // Also used by replaceTab()
    public final void insertTab(int index, String title, Icon icon, JComponent component, boolean showTitle, boolean closable, Action2 handler) {

        if (getTabCount() == 0){
            index = 0;
        }

        if (hasTab(title)) {
            this.selectTab(title);
            return;
        }

        if (showTitle)
            super.insertTab(title, icon, component, null, index);
        else
            super.insertTab(null, icon, component, title, index);

        // Unlike addTab, a non-closable tab inserted here keeps the default header showing the tab
        // text.
        if (closable)
            setTabComponentAt(index, new TabHeaderPanel(this, title, component, icon, handler));

        this.setSelectedIndex(index);
    }

    // Replace tab with this index
    public final void replaceTab(int index, String title, Icon icon, JComponent component, boolean showTitle, boolean closable, Action2 close) {
        // Remember the current selection so it can be restored
        int selectedIndex = getSelectedIndex();

        // The tab at index, if there is one, is removed first, so the new tab takes its place.
        if (index < getTabCount()) {
            removeTab(index);
        }

        insertTab(index, title, icon, component, showTitle, closable, close);

        // Only a previous selection above 0 is restored; with 0 or -1 the new tab stays selected.
        // Example: with tab 2 selected, replacing index 0 removes that tab, inserts the new one at
        // 0, then reselects 2.
        if (selectedIndex > 0)
            setSelectedIndex(selectedIndex);
    }

    // The tab's title, or for a tab added with its title hidden (empty title) the title kept as its
    // tooltip.
    private String labelAt(int index) {
        String title = getTitleAt(index);
        return title.length() == 0 && getToolTipTextAt(index) != null ? getToolTipTextAt(index) : title;
    }

    final String getSelectedTitle() {
        return labelAt(getSelectedIndex());
    }

    public final void selectTab(String title) {
        // Selection runs on the event dispatch thread, so a call from any other thread is queued
        // as a SelectTabTask.
        if (SwingUtilities.isEventDispatchThread())
            selectTabNow(title);
        else
            SwingUtilities.invokeLater(new SelectTabTask(this, title));
    }

    final void selectTabNow(String title) {
        int tabCount = getTabCount();
        for (int index = 0; index < tabCount; index++)
            if (labelAt(index).equalsIgnoreCase(title)) {
                this.setSelectedIndex(index);
                return;
            }
    }

    public final boolean hasTab(String title) {

        int tabCount = getTabCount();
        for (int index = 0; index < tabCount; index++)
            if (labelAt(index).equalsIgnoreCase(title))
                return true;

        return false;
    }

    public final JComponent getTabContent(String title) {

        int tabCount = getTabCount();
        try {
            for (int index = 0; index < tabCount; index++) {
                if (labelAt(index).equalsIgnoreCase(title)) {

                    // A header that is not a TabHeaderPanel throws ClassCastException, and a tab
                    // without a header makes panel null. Both failures are caught below, and the
                    // method returns null.
                    TabHeaderPanel panel = TabHeaderPanel.class.cast(getTabComponentAt(index));
                    return panel.content;
                }
            }
        }
        catch (Exception ignored) {
        }

        return null;
    }

    // internal use only
    private int findTabIndex(String title) {

        // Only tabs with a TabHeaderPanel header count; any other outcome returns -1.
        int tabCount = getTabCount();
        try {
            for (int index = 0; index < tabCount; index++) {
                if (labelAt(index).equalsIgnoreCase(title)) {

                    TabHeaderPanel panel = TabHeaderPanel.class.cast(getTabComponentAt(index));
                    JComponent content = panel.content;
                    return index;
                }
            }
        }
        catch (Exception ignored) {
        }
        return -1;
    }

    public final void renameTab(String oldTitle, final String newTitle) {
        try {
            final int tabCount = getTabCount();
            TabHeaderPanel panel = null;
            int index = 0;
            for (int position = 0; position < tabCount; position++) {
                try {
                    if (labelAt(position).equalsIgnoreCase(oldTitle)) {

                        // If the first matching tab's header is not a TabHeaderPanel, the cast
                        // throws and the inner catch moves on. A later tab with the same label may
                        // then be renamed instead.
                        panel = TabHeaderPanel.class.cast(getTabComponentAt(position));
                        index = position;
                        break;
                    }
                }
                catch (Exception ignored) {
                }
            }
            if (panel != null) {
                panel.titleLabel.setText(newTitle);
                // Both the header label and the tab's own title change, so later lookups find the
                // tab under newTitle.
                setTitleAt(index, newTitle);
            }
        }
        catch (Exception ignored) {
        }
    }

    // Close the currently selected tab
    public final void removeSelectedTab() {
        removeTab(getSelectedIndex());
    }

    private void removeTab(int index) { 
        try {
            // Content that implements Action2 gets perform called before the tab is removed; any
            // exception from it is swallowed so that removal still happens.
            if (getComponentAt(index) instanceof Action2) {
                final Action2 handler = Action2.class.cast(getComponentAt(index));
                handler.perform();
            }
        }
        catch (Exception ignored) {
        }

        try {
            removeTabAt(index);
        }
        catch (Exception ignored) {
        }

    }

    public final void removeTabByTitle(String title) {
        try {
            // Unlike removeTab, no Action2 handler runs here. An unmatched title gives -1,
            // removeTabAt throws, and nothing is removed.
            int index = findTabIndex(title);
            removeTabAt(index);
        }
        catch (Exception ignored) {
        }
    }

    public final void removeAllTabs() {
        while (getTabCount() > 0) {
            removeTab(0);
        }
    }

    public final void selectSavedTab(String tabName) {
        try {
            selectionKey = tabName;
            // The title saved under this key is looked up, with "Message" as the fallback. Setting
            // selectionKey first means the resulting selection change is saved back under the same
            // key.
            tabName = Preferences.get(selectionKey, "Message");
            this.selectTab(tabName);
        }
        catch (Exception ignored) {
        }
    }
}
