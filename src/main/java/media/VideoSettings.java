package media;

/** The video options an AdRequestOptions.Builder is given; the options only hand it on. */
public final class VideoSettings
{
}
