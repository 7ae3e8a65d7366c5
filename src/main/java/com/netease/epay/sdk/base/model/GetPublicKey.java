/*
 * Holds the public key returned by the key request's reply.
 */
package com.netease.epay.sdk.base.model;

/**
 * get_ewallet_public_key.htm 的应答
 */
public class GetPublicKey {
    public String publicKey;
}
