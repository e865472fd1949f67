package com.example.CustomViews;

/**
 * Implemented by list items so callers can tell section items from ordinary ones.
 */
public interface Section {
	/**
	 * If you have custom behaviour for a section object
	 * @return true if the item is a section
	 */
	boolean isSection();
}
