package com.zallevio.library;

/**
 * Statistics item: a lap item with an index and a label.
 */
public class StatItem extends LapItem {

	/**
	 * Keeps -1 only if a subclass or future constructor skips assignment; the constructor always
	 * sets it.
	 */
	private int index = -1;
	private String label = "";

	/**
	 * Constructor
	 * 
	 * @param lapItem lap item whose values are copied
	 * @param index index of this item
	 */
	StatItem(LapItem lapItem, int index) {
		// Only lap time and total time are copied from the given item; the label starts empty
		// until setLabel is called.
		super(lapItem.getStartTime(), lapItem.getEndTime());
		this.index = index;
	}

	/**
	 * Gets label.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Sets label
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Gets index
	 */
	public int getIndex() {
		return index;
	}

}
