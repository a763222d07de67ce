/*
 * Hands out the receiver ids that room messages are addressed with. Each method returns a fixed
 * string, and one shared instance serves all callers.
 */
package com.talmeno.manage;

/** Who a room message goes to. */
public class RoomPubMsgToIdUtil {
    private static final RoomPubMsgToIdUtil INSTANCE = new RoomPubMsgToIdUtil();

    public static RoomPubMsgToIdUtil getInstance() {
        return INSTANCE;
    }

    /** Everyone, the sender too. */
    public String getToAll() {
        return "__all";
    }

    /** Everyone but the live audience (role 98) and the sender. */
    public String getToExauditor() {
        return "__allExceptAuditorAndSender";
    }

    /** Everyone but the live audience, the sender too. */
    public String getToExauditorAddSender() {
        return "__allExceptAuditor";
    }
}
