/*
 * Holds the reply to the device registration call: the app and client codes, a customer id, an
 * expiry time, a token, a secret and an auth code.
 */
package com.daldatix.model;

public class RegisterModel {
    private String app_code;
    private String client_code;
    private long custom_id;
    private long expir_time;
    private String token;
    /**
     * In PublicCallsTest the secret is 16 characters, which gives exactly the 16 key bytes
     * Base64.cipher keeps, so nothing is cut or padded when such a secret is used as a key.
     */
    private String secret;
    private String auth_code;

    public void setApp_code(String app_code) {
        this.app_code = app_code;
    }

    public void setClient_code(String client_code) {
        this.client_code = client_code;
    }

    public long getCustom_id() {
        return custom_id;
    }

    public void setCustom_id(long custom_id) {
        this.custom_id = custom_id;
    }

    public void setExpir_time(long expir_time) {
        this.expir_time = expir_time;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getAuth_code() {
        return auth_code;
    }

    public void setAuth_code(String auth_code) {
        this.auth_code = auth_code;
    }
}
