package com.netease.loginapi.expose.vo;

/**
 * 登录选项
 */
public class LoginOptions {

    public enum AccountType {
        MOBILE, EMAIL
    }

    /** Which login the account takes; the email login unless set to MOBILE. */
    public AccountType accuntType = AccountType.EMAIL;

    /**
     * True (the default): the password is already the MD5 hex of the user's password and is sent
     * as given. False: it is plain text and the SDK hashes it.
     */
    public boolean alreadyMD5Password = true;

    /**
     * Marks the password as plain text: the SDK no longer takes it as encrypted, and hashes it
     * itself (an email account's password is first cut by {@link #fixLenOfPasswordBefore09}).
     */
    public LoginOptions disablePasswordEncrypt() {
        alreadyMD5Password = false;
        return this;
    }

    /**
     * Passwords of accounts made before 2009 were kept to their first 16 characters, so a longer
     * plain-text password is cut to 16 before it is hashed.
     */
    public static String fixLenOfPasswordBefore09(String username, String password) {
        if (password != null && password.length() > 16) {
            return password.substring(0, 16);
        }
        return password;
    }
}
