/*
 * Stacks components top to bottom in a white panel inside a vertically scrolling viewport,
 * chaining each item's SpringLayout constraint to the item before it. After each add, and whenever
 * the panel is resized, relayout sums the items' heights into the panel's preferred size so the
 * scroll range fits them. An AtomicBoolean makes relayout return at once while another call is
 * marked as running.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

/**
 * Scroll pane that stacks its items vertically.
 */

public class VerticalListScrollPane 
extends JScrollPane
{
	
	private JPanel content;
	
	private double contentHeight;
	private SpringLayout layout;
	private AtomicBoolean updating;
	
	public VerticalListScrollPane(){
		super();
		this.contentHeight=0;
		this.layout=new SpringLayout();
		this.updating=new AtomicBoolean(false);
		this.content=new JPanel();
		setBorder(null);
		setAutoscrolls(true);
		content.setBackground(new Color(255,255,255));
		setViewportView(content);
		setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		content.setLayout(layout);
		final ResizeRelayoutListener contentListener;
		content.addComponentListener(contentListener=new ResizeRelayoutListener(this));
	}
	
	public final void addItem(final Component c){
		content.add(c);
		
		// Each item after the first is pinned 5 pixels below the previous one, and the first has
		// no NORTH constraint, so it sits at the top.
		if(content.getComponentCount()>1){
			layout.putConstraint(SpringLayout.NORTH,c,5,SpringLayout.SOUTH,content.getComponent(content.getComponentCount()-2));
		}
		// The side edges stay 5 pixels inside the panel, so items stretch to its width.
		layout.putConstraint(SpringLayout.WEST,c,5,SpringLayout.WEST,content);
		layout.putConstraint(SpringLayout.EAST,c,-5,SpringLayout.EAST,content);	
		this.relayout();
	}
	
	public final void removeAllItems(){
		this.content.removeAll();
	}
	
	public final void removeItem(final Component c){
		layout.removeLayoutComponent(c);
		content.remove(c);
	}
	
	public final void requestRelayout(){
		if(updating.get()){return;}
		if(SwingUtilities.isEventDispatchThread()){
			this.relayout();
		}else{
			SwingUtilities.invokeLater(new RelayoutTask(this));
		}
	}
	
	void relayout(){
		if(updating.get()){return;}else{this.updating.set(true);}
		if(content !=null){
			content.invalidate();
			try{
				this.contentHeight=0;
				double width=0;
				for(final Component c:content.getComponents()){
					width=c.getSize().getWidth();
					// For two items with preferred heights 20 and 30, this gives 20+15+30+15 = 80,
					// and the width comes from the last item's current size.
					contentHeight=contentHeight+c.getPreferredSize().getHeight()+15;
				}
				this.content.setPreferredSize(new Dimension((int) width, (int)contentHeight));
				content.revalidate();
				content.repaint();
			}catch(Exception ex){
			}
		}
		this.updating.set(false);
	}
	
	public final void updateScrollBar(){
		this.invalidate();
		JScrollBar scrollBar = this.getVerticalScrollBar();
		// Setting both the maximum and the value to the computed height scrolls the bar to its
		// end.
		scrollBar.setMaximum((int)contentHeight);
		scrollBar.setValue((int)contentHeight);
	}
	public final Component getFirstItem(){
		return content.getComponent(0);
	}
}
