/*
 * Describes a push payload like PushDataResponse but with a structured alert. It has getters only,
 * so its state comes from Gson parsing. The alert JSON object is parsed into the nested
 * AlertResponse, which keeps a key string and an argument list.
 */
package com.azoft.freeforlunch.server.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StartPushDataResponse implements Serializable {

    /**
     * default serialVersionUID
     */
    private static final long serialVersionUID = 6825729560523440693L;

    @SerializedName("id")
    private long mId;

    @SerializedName("user_id")
    private long mUserId;

    @SerializedName("event_id")
    private long mEventId;

    @SerializedName("type")
    private String mType;

    @SerializedName("parameter_id")
    private long mParameterId;

    @SerializedName("alert")
    private AlertResponse mAlert;

    public long getId() {
        return this.mId;
    }

    public long getUserId() {
        return this.mUserId;
    }

    public long getEventId() {
        return this.mEventId;
    }

    public String getType() {
        return this.mType;
    }

    public AlertResponse getAlert() {
        return this.mAlert;
    }

    public long getParameterId() {
        return this.mParameterId;
    }

    /**
     * Static and Serializable because the outer class is Serializable and holds an instance in
     * mAlert. A non-serializable alert would make Java serialization of the outer object throw
     * NotSerializableException.
     */
    public static class AlertResponse implements Serializable {

        /**
         * default serialVersionUID
         */
        private static final long serialVersionUID = 2385253468539041146L;

        @SerializedName("loc-key")
        private String mKey;

        @SerializedName("loc-args")
        private List<String> mArguments;

        public List<String> getArguments() {
            return this.mArguments;
        }

        public String getKey() {
            return this.mKey;
        }
    }

}
