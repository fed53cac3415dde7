package com.galberia.models;

public class UserRelation implements java.io.Serializable {
}
