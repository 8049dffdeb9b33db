package com.cylano.solar.draggablegridview;

/**
 * Indicate the position change of one item. A typical implementation may update
 * the correspond list.
 */
public interface OnRearrangeListener {
	/**
	 * oldIndex is the position the item left and newIndex the one it now occupies.
	 */
	public void onRearrange(int oldIndex, int newIndex);
}
