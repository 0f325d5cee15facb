// Stand-in for the ad service's SDK, which is not served: an empty view that loads and shows no
// ad and never calls its listener by itself.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad
{
	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setAdListener(AdListener listener)
	{
		adListener=listener;
	}

	/**
	 * Does nothing here, while the SDK's method stops an ad request in progress.
	 */
	public void stopLoading()
	{
	}
}
