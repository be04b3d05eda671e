package com.lantemex.server.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * On/off switch of the settings screens.
 */
public class SwitchButton extends ToggleButton {
	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
