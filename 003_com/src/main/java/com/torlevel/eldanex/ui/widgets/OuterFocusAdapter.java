/*
 * FocusAdapter that keeps a reference to a CreateAccountPanel but has an empty focusLost, so it
 * does nothing when focus leaves.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class OuterFocusAdapter extends FocusAdapter {
    private CreateAccountPanel owner;

    OuterFocusAdapter(CreateAccountPanel owner) {
        this.owner = owner;}

    @Override
    public final void focusLost(FocusEvent e){}
}
