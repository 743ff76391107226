package media;

/** The media content a MediaFrameLayout is given; the layout does not show it. */
public final class MediaItem
{
}
