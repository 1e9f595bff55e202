/*
 * Login reply: success flag, error text, and the user's name and role.
 */
package com.zalbeto.app.model;

public class LoginResponse {

    public boolean ok;
    public String  error;
    public String  username;
    public String  role;
}
