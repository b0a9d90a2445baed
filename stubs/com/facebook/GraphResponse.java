// Stand-in for the Facebook SDK's GraphResponse: only handed to the Graph callback.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
