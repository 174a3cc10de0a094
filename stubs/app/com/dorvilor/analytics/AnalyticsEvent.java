package com.dorvilor.analytics;

import com.dorvilor.trackevent.Session;

import java.io.Serializable;
import java.util.Set;
import java.util.UUID;

/** Stand-in for the vendored SDK's analytics event record: holds what its callers set and hands it on. */
public class AnalyticsEvent implements Serializable {

    public enum EventType { POWERHOOK }

    public enum EventSource { POWERHOOK, INCODE }

    private final String eventId = UUID.randomUUID().toString();
    private final String name;
    private final AnalyticsEventKind kind;
    private EventType type;
    private String category, action, label, target, context, detail, extra, page, screenName,
            pageViewScreenName, elementId, elementType, eventName;
    private long timestamp;
    private Set<AnalyticsVariable> variables;
    private Session session;

    public AnalyticsEvent(AnalyticsEventKind kind) {
        this(null, kind);
    }

    public AnalyticsEvent(String name, AnalyticsEventKind kind) {
        this.name = name;
        this.kind = kind;
    }

    public String getEventId() { return eventId; }
    public String getName() { return name; }
    public AnalyticsEventKind getKind() { return kind; }
    public EventType getType() { return type; }
    public String getValue() { return label; }
    public String getCategory() { return category; }
    public String getAction() { return action; }
    public String getTargetId() { return target; }
    public String getEventName() { return eventName; }
    public String getLocation() { return page != null ? page : screenName; }
    public String getPageViewLocation() { return pageViewScreenName; }
    public String getViewName() { return screenName; }
    public String getTimestamp() { return String.valueOf(timestamp); }
    public Set<AnalyticsVariable> getVariables() { return variables; }

    public void setCategory(String category) { this.category = category; }
    public void setAction(String action) { this.action = action; }
    public void setLabel(String label) { this.label = label; }
    public void setTarget(String target) { this.target = target; }
    public void setContext(String context) { this.context = context; }
    public void setDetail(String detail) { this.detail = detail; }
    public void setExtra(String extra) { this.extra = extra; }
    public void setPage(String page) { this.page = page; }
    public void setScreenName(String screenName) { this.screenName = screenName; }
    public void setPageViewScreenName(String name) { this.pageViewScreenName = name; }
    public void setElementId(String elementId) { this.elementId = elementId; }
    public void setElementType(String elementType) { this.elementType = elementType; }
    public void setEventName(String eventName) { this.eventName = eventName; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public void setVariables(Set<AnalyticsVariable> variables) { this.variables = variables; }
    public void setSession(Session session) { this.session = session; }
}
