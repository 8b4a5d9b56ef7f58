/*
 * Runs SpaceListPanel.reload once refresh has posted it to the event thread.
 */
package com.torlevel.eldanex.compose2;

final class SpaceListRefresher implements Runnable {

    private SpaceListPanel owner;

    SpaceListRefresher(SpaceListPanel panel) {
        owner = panel;
    }

    @Override
    public final void run() {
        owner.reload();
    }

}
