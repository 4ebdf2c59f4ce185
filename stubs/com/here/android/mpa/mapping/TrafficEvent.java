// Stand-in for the HERE SDK's TrafficEvent (not served): a traffic event with its text and severity.
package com.here.android.mpa.mapping;

public class TrafficEvent {
    public enum Severity {
        HIGH
    }

    private final String eventText;
    private final Severity severity;

    public TrafficEvent(String eventText, Severity severity) {
        this.eventText = eventText;
        this.severity = severity;
    }

    public String getEventText() { return eventText; }
    public Severity getSeverity() { return severity; }
}
