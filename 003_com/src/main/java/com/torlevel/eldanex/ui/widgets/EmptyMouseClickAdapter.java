/*
 * A MouseAdapter tied to a CreateAccountPanel whose mouseClicked body is empty, so it reacts to no
 * mouse event.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class EmptyMouseClickAdapter extends MouseAdapter {
    private CreateAccountPanel owner;

    EmptyMouseClickAdapter(CreateAccountPanel owner){
        this.owner = owner;
    }

    @Override
    public final void mouseClicked(MouseEvent e){}
}
