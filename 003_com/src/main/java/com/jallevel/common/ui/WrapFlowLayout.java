package com.jallevel.common.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * This class is used to make panels place child controls in natural flow
 * order, wrap text, and support correct updating of its space for scrolling.
 */
public final class WrapFlowLayout extends java.awt.FlowLayout {

	/**
	 * Constructs flow.
	 */
	public WrapFlowLayout() {
	}

	/**
	 * Constructs flow.
	 * @param dummy dummy value to omit conflict
	 */
	public WrapFlowLayout(int dummy) {
		// The int is ignored. This constructor only selects left alignment instead of FlowLayout's
		// default centering.
		super(LEFT);
	}

	/**
	 * Returns preferred layout size of given parent container.
	 * @param target parent container
	 * @return preferred layout size of given container
	 */
	@Override
	public final Dimension preferredLayoutSize(Container target) {
		return computeLayoutSize(target, true);
	}

	/**
	 * Returns minimum layout size of given parent container.
	 * @param target parent container
	 * @return minimum layout size of given container
	 */
	@Override
	public final Dimension minimumLayoutSize(Container target) {
		Dimension minimum = computeLayoutSize(target, false);
		// The minimum is hgap + 1 narrower than the computed size. With hgap 5 and a computed
		// width of 200, it is 194.
		minimum.width -= (getHgap() + 1);
		return minimum;
	}

	/**
	 * Returns layout size of given parent container.
	 * @param target parent container
	 * @param valueType type of size to return(boolean) false = minimum, true = preferred
	 * @return layout size of given container
	 */
	private java.awt.Dimension computeLayoutSize(Container target, boolean valueType) {
		// Holds the AWT tree lock so that components cannot be added or removed while sizes are
		// summed.
		synchronized (target.getTreeLock()) {
			int targetWidth = target.getSize().width;
			// A container that has not been sized yet has width 0. Treating that as unbounded puts
			// every component on one row.
			if (targetWidth == 0) {
				targetWidth = Integer.MAX_VALUE;
			}
			int hgap = getHgap();
			int vgap = getVgap();
			java.awt.Insets insets = target.getInsets();
			// Insets plus hgap on both sides. Insets 2 and 2 with hgap 5 give 14, so a 300-wide
			// target leaves 286 for components.
			int horizontalInsetsAndGap = insets.left + insets.right + (hgap * 2);
			int maxWidth = targetWidth - horizontalInsetsAndGap;
			//Fit components into the allowed width.
			Dimension dim = new Dimension(0, 0);
			int rowWidth = 0;
			int rowHeight = 0;
			int nmembers = target.getComponentCount();
			for (int i = 0; i < nmembers; i++) {
				Component m = target.getComponent(i);
				if (m.isVisible()) {
					Dimension d = valueType ? m.getPreferredSize() : m.getMinimumSize();
					// The wrap decision uses the component width alone, before the gap is added.
					if (rowWidth + d.width > maxWidth) {
						addRow(dim, rowWidth, rowHeight);
						rowWidth = 0;
						rowHeight = 0;
					}
					if (rowWidth != 0) {
						rowWidth += hgap;
					}
					rowWidth += d.width;
					rowHeight = Math.max(rowHeight, d.height);
				}
			}
			// Adds the final row, which the loop never adds itself.
			addRow(dim, rowWidth, rowHeight);
			dim.width += horizontalInsetsAndGap;
			dim.height += insets.top + insets.bottom + vgap * 2;
			java.awt.Container scrollPane = SwingUtilities.getAncestorOfClass(JScrollPane.class, target);
			// The same hgap + 1 reduction applies inside a scroll pane, but only once the
			// container is valid.
			if ((scrollPane != null) && (target.isValid())) {
				dim.width -= (hgap + 1);
			}
			return dim;
		}
	}

	/**
	 * Adds a row's dimensions to the total size.
	 * @param dim Dimension of the row
	 * @param rowWidth current row's width
	 * @param rowHeight current row's height
	 */
	private void addRow(Dimension dim, int rowWidth, int rowHeight) {
		dim.width = Math.max(dim.width, rowWidth);
		// vgap goes only between rows. Rows 20 and 30 high with vgap 5 give 55.
		if (dim.height > 0) {
			dim.height += getVgap();
		}
		dim.height += rowHeight;
	}

}
