package com.galberia.base;

/**
 * What a share to Facebook carries: FeedbackActivity picks the media type of the visit it shares,
 * and FacebookActivity reads it back from EXTRA_Content_Type.
 */
public interface ShareContent {
	enum MediaType {
		IMAGE, VIDEO, TEXT, TEXT_WITH_IMAGE,ACHIEVEMENT
	}
}
