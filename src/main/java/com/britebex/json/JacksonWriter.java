/*
 * Contract for objects that serialize themselves by writing tokens to a Jackson JsonGenerator.
 */
package com.britebex.json;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public interface JacksonWriter {
    public void write(JsonGenerator generator) throws IOException;
}
