package com.galberia.models;

public class BalanceDetails implements java.io.Serializable {
}
