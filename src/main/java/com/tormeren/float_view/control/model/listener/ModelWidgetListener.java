package com.tormeren.float_view.control.model.listener;

/**
 * The listener an ExpandRelativeLayout of a float-view model widget carries for other code to read.
 */
public interface ModelWidgetListener {
}
