package SelneNor;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;

// An event whose dispatch does nothing.
class DispatchEvent extends AWTEvent implements ActiveEvent {

	DispatchEvent() {
		super(new Object(), 0);
	}
	
	/**
	 * Empty, so dispatching this event has no effect of its own.
	 */
	public void dispatch() {
	}
}
