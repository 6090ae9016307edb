/*
 * Callback that consumes a parsed Jackson JsonNode and may throw IOException.
 */
package com.britebex.json;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public interface JacksonReader {
    public void read(JsonNode node) throws IOException;
}
