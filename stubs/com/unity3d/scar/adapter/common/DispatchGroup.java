// Stand-in for the Unity Ads SCAR adapter's DispatchGroup; ads/query only hands it on.
package com.unity3d.scar.adapter.common;

public class DispatchGroup {
}
