package com.torlevel.eldanex.desktop.model;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.core.Message;
import com.jallevel.common.util.ItemBean;
import com.jallevel.common.util.ItemProperty;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A message with a list of attachment beans. Its status is the attachment count, or 0 when none
 * are set.
 */
public final class TransferItem extends Message {

    private List attachments;

    /** The options of the message (space settings), as MainPanel loads them. */
    public Map state;

    public TransferItem(String transferId, String senderName, String subject, String senderEmail, byte mode, Date createdAt) {
        super(transferId, senderName, subject, senderEmail, mode, createdAt);
    }

    public void setAttachments(List attachments) {
        this.attachments = attachments;
    }

    public List getAttachments() {
        return attachments;
    }

    /**
     * Maps each attachment's file name to a File built from its URI property. A later duplicate
     * name replaces the earlier one, and the map is empty when there are no attachments.
     */
    public Map getFileMap() {
        Map fileMap = new HashMap();
        if (attachments != null && !attachments.isEmpty()) {
            for (ItemBean ib : (List<ItemBean>) attachments) {
                fileMap.put(ib.getProperty(EldanexService.fileName).toString(), new File(ib.getProperty(ItemProperty.URI.toString()).toString()));
            }
        }
        return fileMap;
    }

    @Override
    public int getStatus() {
        return attachments == null ? 0 : attachments.size();
    }
}
