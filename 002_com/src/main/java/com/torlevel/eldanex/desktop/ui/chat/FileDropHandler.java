/*
 * Handles files dropped on a chat's input pane. A dropped file list is sent through the client
 * manager to the chat's user and device, then a "me" row is added showing previews of image files
 * and a notice that the files are coming. Other dropped values are ignored, and getData always
 * returns an empty string.
 */
package com.torlevel.eldanex.desktop.ui.chat;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.desktop.ui.transfer.TransferDataProvider;
import com.jallevel.common.util.MediaType;
import com.jallevel.common.util.MediaTypes;

import java.io.File;
import java.util.List;

final class FileDropHandler implements TransferDataProvider {

    private ChatFrame chat = null;

    FileDropHandler(final ChatFrame chatFrame) {
        chat = chatFrame;
    }

    @Override
    public final void setData(Object value) {
        if (value instanceof List) {
            final List<File> files = (List<File>) value;
            ClientManager.getInstance().chatDropFiles((String) chat.session.get(EldanexService.userId), (String) chat.session.get(EldanexService.deviceId),
                    files);
            final StringBuilder builder = new StringBuilder();
            // Counts down for previews: the loop breaks after the sixth file, so only the first
            // six files are checked for images, while all files are still sent.
            int i = 5;
            for (File f : files) {
                final MediaType t;
                if ((t = MediaTypes.mediaTypeOf(f.getName())) == MediaType.IMAGE) {
                    try {
                        // Points the preview at the path returned by the client manager's file
                        // cache; a failure skips only that image.
                        builder.append("<img style=\"margin-right:4px;width:100%\" src=\"file:/");
                        builder.append(ClientManager.getInstance().cacheFile(f));
                        builder.append("\">");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //only look at the first few files
                if (i-- <= 0) {
                    break;
                }
            }
            // Adds a separating space only when at least one file was dropped.
            if (!files.isEmpty()) {
                builder.append("&nbsp;");
            }
            builder.append("Files on their way. Check 'Chat Files' message in IN Bin.");
            chat.appendMessage("me", builder.toString());
        }
    }

    @Override
    public final Object getData() {
        return "";
    }
    
}
