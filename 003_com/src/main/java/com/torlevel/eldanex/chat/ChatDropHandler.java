/*
 * Takes files dropped or pasted into the chat input and records them as outgoing messages. It
 * first stores one record with a text description of the whole batch, then one record per file. It
 * then shows the sender "me" a message with thumbnails of the first images.
 */
package com.torlevel.eldanex.chat;

import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.RecordStore3;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.transfer.DataHolder;
import com.jallevel.common.util.MediaType;
import com.jallevel.common.util.MediaTypes;

import java.io.File;
import java.util.List;

final class ChatDropHandler implements DataHolder {
	private ChatFrame frame;

	ChatDropHandler(ChatFrame chatFrame) {
		this.frame = chatFrame;
	}

	@Override
	public final void setValue(Object value) {
		try {
			// Values of any other type are ignored: nothing is recorded or shown.
			if (value instanceof List) {

				List files = (List) value;

				StringBuilder sb = new StringBuilder();
				sb.append(SessionManager.getInstance().describeFiles(files));

				RecordStore3.INSTANCE.addRecord((String) this.frame.config.get(ProtocolKeys.userId),
						(String) this.frame.config.get(ProtocolKeys.deviceId), sb.toString(), null);

				StringBuilder messageString = new StringBuilder();
				// The count is checked for each image: 5,4,3,2,1,0, so every file is sent and at most
				// 6 images are previewed.
				int imgCnt = 5;

				for (Object o : files) {
					File f = (File) o;
					RecordStore3.INSTANCE.addRecord((String) this.frame.config.get(ProtocolKeys.userId),
							(String) this.frame.config.get(ProtocolKeys.deviceId), "", f);

					MediaType mediaType = MediaTypes.mediaTypeOf(f.getName());

					// Because && short-circuits, only image files use up the preview count; other
					// files never touch it.
					if (mediaType == MediaType.IMAGE && imgCnt-- >= 0) {

						try {
							// A failed thumbnail skips only that preview; the file itself has
							// already been recorded above.
							messageString.append("<img style=\"margin-right:4px;width:100%\" src=\"file:/")
									.append(SessionManager.getInstance().getThumbnail(f, 400, 400)).append("\">");
						} catch (Exception ex) {
							// Ignore
						}
					}

				}

				// This is added whenever the list is non-empty, so a drop of only non-image files
				// still shows a message holding just a space.
				if (!files.isEmpty()) {
					messageString.append("&nbsp;");
				}

				this.frame.appendMessage("me", messageString.toString());

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public final Object getValue() {
		return "";
	}

}
