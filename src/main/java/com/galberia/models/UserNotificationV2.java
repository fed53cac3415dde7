package com.galberia.models;

public class UserNotificationV2 implements java.io.Serializable {
}
