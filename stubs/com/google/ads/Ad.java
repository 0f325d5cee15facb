// Stand-in for the ad service's SDK, which is not served: only what this app uses, showing no ads.
package com.google.ads;

public interface Ad
{
}
