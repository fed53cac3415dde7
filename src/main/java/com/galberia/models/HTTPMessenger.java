package com.galberia.models;

public class HTTPMessenger implements java.io.Serializable {
}
