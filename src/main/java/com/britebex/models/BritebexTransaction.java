/*
 * Reads one transaction from a response node into a typed summary, a tender and a raw field map.
 * read passes the common fields to a BritebexTransactionInfo and picks a card or ACH tender by the
 * node's tender type. It also converts the node into string extras with the shared mapper.
 */
package com.britebex.models;

import com.britebex.json.JacksonReader;
import com.britebex.json.JacksonReaderRequest;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.HashMap;

public class BritebexTransaction implements JacksonReader {
    private Tender mTender;
    private String mType;
    /**
     * Created eagerly so the delegating getters return defaults instead of failing before read
     * runs.
     */
    private BritebexTransactionInfo mInfo = new BritebexTransactionInfo();
    private HashMap<String, String> mExtras;

    public String getToken() {
        return mInfo.getToken();
    }

    public double getTotal() {
        return mInfo.getTotal();
    }

    public boolean getApproved() {
        return mInfo.getApproved();
    }

    public BritebexTransactionInfo getInfo() {
        return mInfo;
    }

    public String getType() {
        return mType;
    }

    public Tender getTender() {
        return mTender;
    }

    public HashMap<String, String> getExtras() {
        return mExtras;
    }

    @Override
    public void read(JsonNode node) throws IOException {
        mType = node.path("transaction_type").asText();
        mInfo.read(node);

        // Any other tender type leaves mTender as it was, which is null for a new instance.
        if(Tender.TENDER_CARD.equals(node.path(Tender.TYPE).asText())) {
            mTender = BritebexCard.fromNode(node);
        }
        else if(Tender.TENDER_ACH.equals(node.path(Tender.TYPE).asText())) {
            mTender = BritebexACH.fromNode(node);
        }
        mExtras = JacksonReaderRequest.getMapper().convertValue(node, new TypeReference<HashMap<String, String>>() {});
    }
}
