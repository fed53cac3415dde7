package com.galberia.models;

public class RedeemInfo implements java.io.Serializable {
}
