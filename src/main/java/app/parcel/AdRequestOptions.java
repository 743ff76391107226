package app.parcel;

import media.VideoSettings;

/**
 * Immutable options, created only through Builder because the constructor is private.
 */
public final class AdRequestOptions
{
	private final int mediaAspectRatio;
	private final int imageOrientation;
	private final int adChoicesPlacement;
	private final VideoSettings videoOptions;
	private final boolean requestMultipleImages;
	private final boolean returnUrlsForImages;
	private final boolean startMuted;

	/**
	 * Builder for the options
	 */
	public static final class Builder
	{
		/**
		 * Defaults: imageOrientation -1, adChoicesPlacement 0, mediaAspectRatio 1, every flag
		 * false, and videoOptions null until it is set.
		 */
		private boolean returnUrlsForImages = false;
		private int imageOrientation = -1;
		private int adChoicesPlacement = 0;
		private boolean requestMultipleImages = false;
		private int mediaAspectRatio = 1;
		private VideoSettings videoOptions;
		private boolean startMuted = false;

		/**
		 * Get the media aspect ratio
		 */
		private static int extractMediaAspectRatio(Builder builder)
		{
			return builder.mediaAspectRatio;
		}

		/**
		 * Get the image orientation
		 */
		private static int extractImageOrientation(Builder builder)
		{
			return builder.imageOrientation;
		}

		/**
		 * Get the ad choices placement
		 */
		private static int extractAdChoicesPlacement(Builder builder)
		{
			return builder.adChoicesPlacement;
		}

		/**
		 * Get the video options
		 */
		private static VideoSettings extractVideoOptions(Builder builder)
		{
			return builder.videoOptions;
		}

		/**
		 * Get whether multiple images are requested
		 */
		private static boolean extractRequestMultipleImages(Builder builder)
		{
			return builder.requestMultipleImages;
		}

		/**
		 * Get whether image urls are returned
		 */
		private static boolean extractReturnUrlsForImages(Builder builder)
		{
			return builder.returnUrlsForImages;
		}

		/**
		 * Get whether playback starts muted
		 */
		private static boolean extractStartMuted(Builder builder)
		{
			return builder.startMuted;
		}


		/**
		 * Builds the options
		 */
		public AdRequestOptions build()
		{
			return new AdRequestOptions(this);
		}

		/**
		 * Method to set the media aspect ratio
		 */
		public Builder setMediaAspectRatio(int mediaAspectRatio)
		{
			this.mediaAspectRatio = mediaAspectRatio;
			return this;
		}

		/**
		 * Method to set the image orientation
		 */
		public Builder setImageOrientation(int imageOrientation)
		{
			this.imageOrientation = imageOrientation;
			return this;
		}

		/**
		 * Method to set the ad choices placement
		 */
		public Builder setAdChoicesPlacement(int adChoicesPlacement)
		{
			this.adChoicesPlacement = adChoicesPlacement;
			return this;
		}

		/**
		 * Method to set start muted
		 */
		public Builder setStartMuted(boolean startMuted)
		{
			this.startMuted = startMuted;
			return this;
		}

		/**
		 * Method to set if multiple images should be supported
		 */
		public Builder setRequestMultipleImages(boolean requestMultipleImages)
		{
			this.requestMultipleImages = requestMultipleImages;
			return this;
		}

		/**
		 * Method to set if image urls should be returned
		 */
		public Builder setReturnUrlsForImages(boolean returnUrlsForImages)
		{
			this.returnUrlsForImages = returnUrlsForImages;
			return this;
		}

		public Builder setVideoOptions(VideoSettings videoOptions)
		{
			// Only the reference is kept, so built options share this same VideoSettings object.
			this.videoOptions = videoOptions;
			return this;
		}
	}

	/**
	 * Copies the options from the builder
	 */
	private AdRequestOptions(Builder builder)
	{
		returnUrlsForImages = Builder.extractReturnUrlsForImages(builder);
		imageOrientation = Builder.extractImageOrientation(builder);
		adChoicesPlacement = Builder.extractAdChoicesPlacement(builder);
		requestMultipleImages = Builder.extractRequestMultipleImages(builder);
		mediaAspectRatio = Builder.extractMediaAspectRatio(builder);
		videoOptions = Builder.extractVideoOptions(builder);
		startMuted = Builder.extractStartMuted(builder);
	}

	public int getMediaAspectRatio()
	{
		return mediaAspectRatio;
	}

	public int getImageOrientation()
	{
		return imageOrientation;
	}

	public int getAdChoicesPlacement()
	{
		return adChoicesPlacement;
	}

	public VideoSettings getVideoOptions()
	{
		return videoOptions;
	}

	public boolean shouldRequestMultipleImages()
	{
		return requestMultipleImages;
	}

	public boolean shouldReturnUrlsForImages()
	{
		return returnUrlsForImages;
	}

	public final boolean shouldStartMuted()
	{
		return startMuted;
	}
}
