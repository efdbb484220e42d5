// Stand-in for com.amazonaws.mobileconnectors.amazonmobileanalytics (Amazon Mobile Analytics, not
// served; the service is gone): a session starts or resumes, and pauses, recording
// "_session.start", "_session.resume" and "_session.pause" events with the session's active seconds.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.os.SystemClock;

public class SessionClient {
    private final EventClient events;
    private boolean started;
    private long resumedAt = -1;
    private long activeMillis;

    SessionClient(EventClient events) {
        this.events = events;
    }

    public synchronized void resumeSession() {
        if (resumedAt >= 0) return;
        resumedAt = SystemClock.elapsedRealtime();
        events.recordEvent(events.createEvent(started ? "_session.resume" : "_session.start"));
        started = true;
    }

    public synchronized void pauseSession() {
        if (resumedAt < 0) return;
        activeMillis += SystemClock.elapsedRealtime() - resumedAt;
        resumedAt = -1;
        events.recordEvent(events.createEvent("_session.pause").withMetric("activeSeconds", activeMillis / 1000.0));
    }
}
