package com.almeren.client.android;

/**
 * A Payload is data the agent stores and sends up to the AreaMetrics server.
 */
interface Payload {
}
