/*
 * Lets a contact row take dropped data: a List value goes to the row's saveMessages and anything
 * else is ignored; getValue is always an empty string.
 */
package com.torlevel.eldanex.contacts.ui;

import com.torlevel.eldanex.transfer.DataHolder;

import java.util.List;

final class DropTargetAdapter implements DataHolder {

    private  ContactPanel panel;

    DropTargetAdapter(ContactPanel panel){
        this.panel =  panel;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void setValue(Object value) {
        if(value instanceof List){
             panel.saveMessages((List) value);
        }
    }

    @Override
    public final Object getValue() {
        return "";
    }

}
