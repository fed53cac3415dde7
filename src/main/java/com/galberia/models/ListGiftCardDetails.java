package com.galberia.models;

public class ListGiftCardDetails implements java.io.Serializable {
}
