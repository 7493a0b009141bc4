/* Stand-in for the Hyphenate helpdesk UI kit's event listener interface. */
package com.hyphenate.helpdesk.easeui.interfaces;

public interface IListener {
	void notifyEvent(String event, Object object);
}
