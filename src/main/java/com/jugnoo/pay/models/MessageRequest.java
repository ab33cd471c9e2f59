package com.jugnoo.pay.models;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The result of a payment as the payment app hands it back (transaction id, reference, status,
 * response code). submitOrderMessage sends it to the server as JSON in the "message" field.
 */
public class MessageRequest {

    @SerializedName("txnId")
    @Expose
    private String txnId;
    @SerializedName("txnRef")
    @Expose
    private String txnRef;
    @SerializedName("Status")
    @Expose
    private String status;
    @SerializedName("responseCode")
    @Expose
    private String responseCode;

    public MessageRequest(String txnId, String txnRef, String status, String responseCode) {
        this.txnId = txnId;
        this.txnRef = txnRef;
        this.status = status;
        this.responseCode = responseCode;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
