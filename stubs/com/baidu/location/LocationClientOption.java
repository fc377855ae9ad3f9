// Stand-in for the location SDK's request options (a device and a location server; not served by any registry).
package com.baidu.location;

public class LocationClientOption {
}
