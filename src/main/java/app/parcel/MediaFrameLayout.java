/*
 * A FrameLayout subclass that keeps the image scale type passed to setImageScaleType in a field.
 */
package app.parcel;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import media.MediaItem;

public class MediaFrameLayout extends FrameLayout
{
	private ImageView.ScaleType imageScaleType;

	public MediaFrameLayout(Context context)
	{
		super(context);
	}

	public void setImageScaleType(ImageView.ScaleType scaleType)
	{
		imageScaleType = scaleType;
	}

	public void setMediaContent(MediaItem mediaContent)
	{

	}
}
