package com.selritra.api;

/**
 * Pay services that the shell offers to a channel.
 */
public interface IPayDelegate {
}
