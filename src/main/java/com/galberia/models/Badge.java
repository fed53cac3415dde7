package com.galberia.models;

import java.io.Serializable;

/**
 * A gamification badge the member has earned, as the news and rewards answer lists it.
 */
public class Badge implements Serializable {
}
