package com.norvario.core.transactions;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Handles one token of a streaming JSON parse.
 */
public interface ParseDelegate {

    void parse(JsonParser parser, JsonToken token) throws IOException;
}
