package com.torlevel.eldanex.desktop.model;

/**
 * Implemented by components that react to hover enter and exit from HoverHandler.
 */
public interface HoverAware {

    public void onHoverExit();

    public void onHoverEnter();
}
