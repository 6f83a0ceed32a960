package com.seltavel.snowchannel.filter;

/**
 * Stand-in for the maker's SnowChannel SecureFilter. The maker's channel encryption is not rebuilt:
 * a channel with this filter passes its frames through unchanged.
 */
public class SecureFilter {
}
