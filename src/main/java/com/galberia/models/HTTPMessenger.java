package com.galberia.models;

import java.io.Serializable;

/**
 * A helper object kept with the user.
 */
public class HTTPMessenger implements Serializable {
}
