package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's share content (a share service that can't be had here): what a
 * share dialog posts.
 */
public abstract class ShareContent {
}
