// Stand-in for the HERE SDK's internal NavigationEventData (not served): navigation events passed with a position; carries none here.
package com.nokia.maps;

public class NavigationEventData {
}
