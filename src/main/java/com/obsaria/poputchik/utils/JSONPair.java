/*
 * Holds two public values that Jackson reads and writes as "first" and "second"; toString gives
 * only the second value's text.
 */
package com.obsaria.poputchik.utils;

import com.fasterxml.jackson.annotation.JsonProperty;

public class JSONPair<F, S> {
    public JSONPair() { }
    public JSONPair(F f, S s) { first = f; second = s; }
    
    @JsonProperty("first")
    public F first;
    
    @JsonProperty("second")
    public S second;
    
    
    @Override
    public String toString() {
        return second.toString();
    }

}
