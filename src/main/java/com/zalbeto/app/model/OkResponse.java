/*
 * Generic reply with an ok flag plus error and detail strings.
 */
package com.zalbeto.app.model;

public class OkResponse {

    public boolean ok;
    public String  error;
    public String  detail;
}
