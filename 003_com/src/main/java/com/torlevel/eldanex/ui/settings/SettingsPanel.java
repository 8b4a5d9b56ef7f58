/*
 * Builds the settings screen: a split pane with a fixed-width button menu on the left and a
 * closable tabbed pane on the right. Each button carries a NavigationTarget name as its command
 * and the shared SettingsNavigator as its handler. The navigator turns that name into the matching
 * page in the tabbed pane's first tab. The Account page is shown before the constructor returns.
 */
package com.torlevel.eldanex.ui.settings;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.PrivateCloudFeature;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.license.LicenseManager;
import com.torlevel.eldanex.model.ButtonFactory;
import com.torlevel.eldanex.ui.widgets.ClosableTabbedPane;
import com.torlevel.eldanex.ui.widgets.NavigationTarget;
import com.torlevel.eldanex.ui.widgets.VerticalListScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public final class SettingsPanel extends JPanel
{
	private SettingsNavigator navigator;
    private JSplitPane splitPane;
    private ClosableTabbedPane contentPane;
    private VerticalListScrollPane menuList;
    
    public SettingsPanel(MainView mainView)
    {
    	this.splitPane = new JSplitPane();
        this.menuList = new VerticalListScrollPane();
        this.contentPane = new ClosableTabbedPane();
        
        setBackground(new Color(255,255,255));
        setLayout(new BorderLayout());
		splitPane.setBackground(new Color(255,255,255));
		splitPane.setBorder(null);
		// 200 pixels matches the menu's minimum and preferred width, so the divider starts at the
		// menu's edge.
		splitPane.setDividerLocation(200);
		splitPane.setContinuousLayout(true);
		// A 5-pixel top inset keeps the first button off the pane's upper edge.
		menuList.setBorder(BorderFactory.createEmptyBorder(5,0,0,0));
		menuList.setMinimumSize(new Dimension(200,300));
		menuList.setPreferredSize(new Dimension(200,300));
		splitPane.setLeftComponent(menuList);
		
		contentPane.setBorder(BorderFactory.createEmptyBorder(0,5,0,5));
		splitPane.setRightComponent(contentPane);
		
		add(splitPane,BorderLayout.CENTER);
		
		// Created after contentPane is placed in the split pane and before any button, since every
		// button receives this navigator.
		this.navigator = new SettingsNavigator(contentPane,mainView);
		
		// The command is the enum constant's name, which SettingsNavigator.handle turns back into
		// the constant with valueOf. Both sides therefore stay in step if a constant is renamed.
		// Menu icons are the 32-pixel versions of the 24-pixel tab icons.
		menuList.addItem(ButtonFactory.createButton(
        		ButtonFactory.wrapHtmlCentered("Account"), 
        		"/icons/account-32.png", 
        		NavigationTarget.ACCOUNT_MANAGE.name(), 
        		this.navigator));		
		
		menuList.addItem(ButtonFactory.createButton(
        		ButtonFactory.wrapHtmlCentered("Display"), 
        		"/icons/display-32.png", 
        		NavigationTarget.DISPLAY_MANAGE.name(), 
        		this.navigator));
		
		menuList.addItem(ButtonFactory.createButton(
        		ButtonFactory.wrapHtmlCentered("Downloads"), 
        		"/icons/download-32.png", 
        		NavigationTarget.DOWNLOADS_MANAGE.name(), 
        		this.navigator));
		
		menuList.addItem(ButtonFactory.createButton(ButtonFactory.wrapHtmlCentered("Email"), 
        		"/icons/emailat-32.png", 
        		NavigationTarget.EMAIL_MANAGE.name(), 
        		this.navigator));
		 
		menuList.addItem(ButtonFactory.createButton(
        		ButtonFactory.wrapHtmlCentered("License"), 
        		"/icons/license-32.png", 
        		NavigationTarget.LICENSE.name(), 
        		navigator));
        
        menuList.addItem(ButtonFactory.createButton(ButtonFactory.wrapHtmlCentered("Network"), 
        		"/icons/network-32.png", 
        		NavigationTarget.NETWORK_MANAGE.name(), 
        		navigator));
        
		menuList.addItem(ButtonFactory.createButton(
        		ButtonFactory.wrapHtmlCentered("Notifications"), 
        		"/icons/warning-32.png", 
        		NavigationTarget.NOTIFICATIONS_MANAGE.name(), 
        		navigator));
		
		
		// Private Cloud is added only when the account lacks the Private Cloud server feature and
		// LicenseManager.isApple() is false. The check runs once, when the panel is built.
		if(!AccountManager.hasFeatureNow(PrivateCloudFeature.Features_PrivateCloud_Server.name()) && !LicenseManager.isApple())
        menuList.addItem(ButtonFactory.createButton(ButtonFactory.wrapHtmlCentered("Private Cloud"), 
        		"/icons/privatecloud-32.png", 
        		NavigationTarget.PRIVATE_CLOUD_MANAGE.name(), 
        		navigator));
        
		menuList.addItem(ButtonFactory.createButton(
        		ButtonFactory.wrapHtmlCentered("Reports"), 
        		"/icons/reports-32.png", 
        		NavigationTarget.REPORT_MANAGE.name(), 
        		this.navigator));
		
		menuList.addItem(ButtonFactory.createButton(ButtonFactory.wrapHtmlCentered("Web Pickup"),
				"/icons/webpickup-32.png", 
				NavigationTarget.WEB_PICKUP.name(), 
				navigator));

        menuList.addItem(ButtonFactory.createButton(ButtonFactory.wrapHtmlCentered("Web Drop"), 
        		"/icons/webdrop-32.png", 
        		NavigationTarget.WEB_DROP_MANAGE.name(), 
        		navigator));
        
        // Must come last: it needs the navigator and fills tab 0, so the right pane is not empty
        // when the screen first appears.
        navigator.showAccount();
    }
}
