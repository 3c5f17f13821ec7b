package com.selritra.api;

/**
 * Server partition services that the shell offers to a channel.
 */
public interface ISrvPartitionDelegate {
}
