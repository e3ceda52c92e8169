/*
 * Holds the visitor id and live token that a guest join returns.
 */
package com.pelvador.vhss.data;

public class GuestJoinInfoData {
    public String visitor_id;
    public String live_token;
}
