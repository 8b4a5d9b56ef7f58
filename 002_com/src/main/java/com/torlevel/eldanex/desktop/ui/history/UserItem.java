/*
 * Wraps a contact bean for the user combo. toString shows its FNAME property, or the bean's name
 * if reading FNAME throws.
 */
package com.torlevel.eldanex.desktop.ui.history;

import com.jallevel.common.util.ItemBean;

	class UserItem {

		ItemBean bean;

		public UserItem(MessageHistoryPanel panel, ItemBean bean) {
			this.bean = bean;

		}

		@Override
		public String toString() {
			try {
				return this.bean.getProperty(
						com.jallevel.common.model.UserAttribute.FNAME.toString())
						.toString();
			} catch (final Exception e) {
				return this.bean.getName();
			}
		}
	}
