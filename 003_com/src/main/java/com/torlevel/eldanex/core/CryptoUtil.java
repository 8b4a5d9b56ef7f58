package com.torlevel.eldanex.core;

/**
 * The name under which the key table, the HTTP client and the mail code call StreamUtils'
 * helpers (base64, xor, AES body).
 */
public final class CryptoUtil extends StreamUtils {
}
