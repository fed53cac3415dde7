package com.galberia.models;

import java.io.Serializable;

/**
 * A notification for the user.
 */
public class UserNotificationV2 implements Serializable {
}
