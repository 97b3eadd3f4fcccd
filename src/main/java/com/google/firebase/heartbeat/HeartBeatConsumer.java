package com.google.firebase.heartbeat;

/**
 * A consumer of heartbeats. A library registers one as a component to say it wants heartbeats;
 * DefaultHeartBeatController stores heartbeats only while at least one is registered.
 */
public interface HeartBeatConsumer {
}
