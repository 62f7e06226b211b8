package com.cylania.dx.net;

/**
 * Thrown by a subscribe call that takes the feed to its subscription limit.
 */
public class DxLinkSubscriptionLimitExceededException extends RuntimeException {
}
