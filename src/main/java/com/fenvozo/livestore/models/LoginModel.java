package com.fenvozo.livestore.models;

/** The stored login: the provider's address, the account and its expiry in Unix seconds. */
public class LoginModel {

    /**
     * playerApi appends "/player_api.php" directly to this value.
     */
    private String url;
    private String username;
    private String password;
    /**
     * Text, not a number. ExpiryFormat treats empty, "null" and "0" as unlimited.
     */
    private String exp_date;

    public String getUrl() { return url; }

    public String getUsername() { return username; }

    public String getPassword() { return password; }

    public String getExp_date() { return exp_date; }
}
