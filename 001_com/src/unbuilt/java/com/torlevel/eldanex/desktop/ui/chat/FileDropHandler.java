/*
 * Sends files dropped on the chat input through the service, then echoes a local message with
 * inline previews of the image files and a note that the files are on their way.
 */
package com.torlevel.eldanex.desktop.ui.chat;

import com.torlevel.eldanex.desktop.ui.dnd.DropListener;
import com.torlevel.eldanex.transfer.EldanexService;
import com.jallevel.common.util.FileCategory;
import com.jallevel.common.util.FileTypes;

import java.io.File;
import java.util.List;

final class FileDropHandler implements DropListener {
	private ChatFrame owner;

	FileDropHandler(ChatFrame chatFrame) {
		owner = chatFrame;
	}

	@Override
	public final void onFilesDropped(Object value) {
		// Anything other than a List is ignored.
		if (!(value instanceof List)) return;

		List _list = (List)value;
		EldanexService.getInstance().sendChatFiles(
			(String)owner.session.get("USERID"),
			(String)owner.session.get("DEVICEID"),
			_list);
		StringBuilder _html = new StringBuilder();
		int count = 5;
		for (File f : (List<File>)_list) {
			FileCategory fc = FileTypes.getCategory(f.getName());
			if (fc == FileCategory.IMAGE) {
				try {
					_html.append("<img style=\"margin-right:4px;width:100%\" src=\"file:/").append(EldanexService.stagingFile(f)).append("\">");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The post-decrement reads 5 down to 0 and breaks at 0, so at most six files are
			// checked for previews. All of them are still sent.
			if (count-- <= 0) break;
		}
		// The separator is added only when files were dropped.
		if (!_list.isEmpty()) {
			_html.append("&nbsp;");
		}
		_html.append("Files on their way. Check 'Chat Files' message in IN Bin.");

		owner.appendToView("me", _html.toString());
	}

	
	@Override
	public final Object getDropValue() {
		return "";
	}
}
