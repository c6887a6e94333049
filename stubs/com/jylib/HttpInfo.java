package com.jylib;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the jylib HTTP helper's request/answer: what to send, and then the body or the error text. */
public class HttpInfo {
    String url;
    final Map<String, String> heads = new LinkedHashMap<>();
    final Map<String, String> params = new LinkedHashMap<>();
    String json;
    int requestType;
    String retDetail;
    boolean successful;

    public static Builder Builder() {
        return new Builder();
    }

    public String getRetDetail() {
        return retDetail;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public static class Builder {
        private final HttpInfo info = new HttpInfo();

        public Builder setUrl(String url) {
            info.url = url;
            return this;
        }

        public Builder addHeads(Map<String, String> heads) {
            info.heads.putAll(heads);
            return this;
        }

        public Builder addParams(Map<String, String> params) {
            info.params.putAll(params);
            return this;
        }

        public Builder addParamJson(String json) {
            info.json = json;
            return this;
        }

        public Builder setRequestType(int requestType) {
            info.requestType = requestType;
            return this;
        }

        public HttpInfo build() {
            return info;
        }
    }
}
