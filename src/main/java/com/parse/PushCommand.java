/*
 * Base for runnable push commands: callers set the request JSON, payload, channel and service
 * through the setters before running, and subclasses read them from the protected fields.
 */
package com.parse;

import android.app.Service;

import org.json.JSONObject;

public abstract class PushCommand implements Runnable {
    protected String channel;
    protected JSONObject payload;
    protected JSONObject requestJson;
    protected Service service;

    public final void setRequestJson(JSONObject requestJson) {
        this.requestJson = requestJson;
    }

    public final void setPayload(JSONObject payload) {
        this.payload = payload;
    }

    public final void setService(Service service) {
        this.service = service;
    }

    public final void setChannel(String channel) {
        this.channel = channel;
    }
}
