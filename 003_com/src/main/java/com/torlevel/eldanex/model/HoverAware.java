package com.torlevel.eldanex.model;

/**
 * Interface for components that need to be notified when a component is hovered over.
 * Hover over is marked by the mouse entering the component.  Hovering off the component
 * is indicated by the mouse exiting the component.
 */
public interface HoverAware {
	/**
	 * Called from HoverTracker when the mouse enters this component or a direct child.
	 */
	public void		hoverEntered();
	public void		hoverExited();
}
