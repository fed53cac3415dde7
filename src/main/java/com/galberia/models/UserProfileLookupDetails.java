package com.galberia.models;

import java.io.Serializable;

/**
 * The profile a lookup by URL answers.
 */
public class UserProfileLookupDetails implements Serializable {
}
