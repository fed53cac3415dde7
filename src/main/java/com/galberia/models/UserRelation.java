package com.galberia.models;

import java.io.Serializable;

/**
 * A user related to the signed-in user.
 */
public class UserRelation implements Serializable {
}
