/* Stand-in for the Baidu map SDK's offline map download record. */
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
	public int cityID;
	public String cityName;
	public int ratio;
}
