/* Stand-in for SMSSDK's event handler: afterEvent(event, result, data); result -1 = done. */
package cn.smssdk;

public class EventHandler {

	public void afterEvent(int event, int result, Object data) {
	}
}
