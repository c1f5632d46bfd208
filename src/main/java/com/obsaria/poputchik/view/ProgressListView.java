/*
 * Empty class with no fields or methods.
 */
package com.obsaria.poputchik.view;

public class ProgressListView {
}
