/*
 * Turns off subject auto-fill on any typed key, so later file changes no longer overwrite the
 * subject.
 */
package com.torlevel.eldanex.compose2;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class SubjectKeyListener2 extends KeyAdapter {

    private ComposePanel2 composer;

    SubjectKeyListener2(ComposePanel2 composer) {
        this.composer = composer;
    }

    @Override
    public final void keyTyped(KeyEvent ke) {
        this.composer.subjectAutoFill = false;
    }
}
