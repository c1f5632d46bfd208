/*
 * Declares an empty class with no members or behavior.
 */
package com.obsaria.poputchik.ui.common;

public class ToolbarAutoHideListFragment {
}
