// Stand-in for the TikTok Business SDK (not served on Maven Central): the standard event names used.
package com.tiktok.appevents.base;

public enum EventName {
    LOGIN, REGISTRATION
}
