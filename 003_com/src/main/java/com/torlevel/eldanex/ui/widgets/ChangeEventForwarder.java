/*
 * Adapts ChangeListener to CreateAccountPanel's static termsCheckBoxStateChanged method by
 * supplying, on each call, the panel instance this forwarder was built with.
 */
package com.torlevel.eldanex.ui.widgets;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Passes every change event, unaltered, to CreateAccountPanel.termsCheckBoxStateChanged.
 */
@SuppressWarnings("unused")
final class ChangeEventForwarder implements ChangeListener {
    private CreateAccountPanel owner;

    ChangeEventForwarder(CreateAccountPanel owner){
        this.owner = owner;
    }

    @Override
    public final void stateChanged(ChangeEvent event) {
        CreateAccountPanel.termsCheckBoxStateChanged(owner, event);
    }
}
