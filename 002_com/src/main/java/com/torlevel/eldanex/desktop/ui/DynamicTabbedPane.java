package com.torlevel.eldanex.desktop.ui;

import com.jallevel.common.util.KeyValueSink;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Tabbed pane keyed by tab label (the title, or the tooltip of an icon-only tab), compared without
 * regard to case.
 */
public final class DynamicTabbedPane extends JTabbedPane {

	/**
	 * A title that matches an existing tab, ignoring case, selects that tab instead of adding a
	 * duplicate.
	 */
	public final void addNamedTab(String label, Icon icon, JComponent content, boolean showLabel, boolean closable, KeyValueSink sink)
	{
		DynamicTabbedPane host = this;
		boolean exists = false;
		int tabCount = host.getTabCount();
		for(int i = 0; i < tabCount; i++)
		{
			String tabTitle = host.labelAt(i);
			if(tabTitle.equalsIgnoreCase(label))
			{
				exists = true;
				break;
			}
		}
		
		if(exists)
		{
			selectTab(label);
			return;
		}
		
		if(showLabel)
		{
			super.addTab(label, icon, content);
			selectTab(label);
		}
		else
		{
			// Icon-only tab; the label becomes the tooltip
			super.addTab(null, icon, content, label);
			setSelectedIndex(getTabCount() - 1);
		}
		// getSelectedIndex() is the new tab only when selectTab ran at once, that is, on the event
		// dispatch thread.
		if(closable)
		{
			setTabComponentAt(getSelectedIndex(), new TabHeader(this, label, content, icon, sink));
		}
	}

	/**
	 * Off the event dispatch thread, selection is posted to it and happens later.
	 */
	public final void selectTab(String label)
	{
		if(SwingUtilities.isEventDispatchThread()) {
			selectTabNow(label);
		}
		else {
			SwingUtilities.invokeLater(new SelectTabRunnable(this, label));
		}
	}

	final void selectTabNow(String label) 
	{
		int tabCount = getTabCount();
		for(int i = 0; i < tabCount; i++) {
			String tabTitle = labelAt(i);
			if(tabTitle.equalsIgnoreCase(label)) {
				setSelectedIndex(i);
				break;
			}
		}
	}
	
	/**
	 * The tab's title, or for an icon-only tab (empty title) the label kept as its tooltip.
	 */
	private String labelAt(int index)
	{
		String tabTitle = getTitleAt(index);
		return tabTitle.length() == 0 && getToolTipTextAt(index) != null ? getToolTipTextAt(index) : tabTitle;
	}

	/**
	 * Returns null when no title matches or the tab has no TabHeader component. Exceptions are
	 * swallowed.
	 */
	public final JComponent findTabComponent(String label)
	{
		JComponent found = null;
		int tabCount = getTabCount();
		try
		{
			for(int i = 0; i < tabCount; i++)
			{
				String tabTitle = labelAt(i);
				if(tabTitle.equalsIgnoreCase(label))
				{
					TabHeader tab = TabHeader.class.cast(getTabComponentAt(i));
					found = tab.content;
					break;
				}
			}
		}
		catch(Exception e) {}
		return found;
	}
}
