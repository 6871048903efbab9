/*
 * Plain holder for one ticket row. Its snake_case field names match the keys of the results JSON,
 * which Gson fills by field name, and every value, fees included, stays a String.
 */
package com.renbetro.megalotto.model;

public class ContestModel {
    /**
     * Any key absent from the JSON leaves its field null.
     */
    private String fees_id, ticket_no, entry_fee, win_prize, pkg_name;

    public String getFees_id() {
        return fees_id;
    }

    public void setFees_id(String fees_id) {
        this.fees_id = fees_id;
    }

    public String getTicket_no() {
        return ticket_no;
    }

    public void setTicket_no(String ticket_no) {
        this.ticket_no = ticket_no;
    }

    public String getEntry_fee() {
        return entry_fee;
    }

    public void setEntry_fee(String entry_fee) {
        this.entry_fee = entry_fee;
    }

    public String getWin_prize() {
        return win_prize;
    }

    public void setWin_prize(String win_prize) {
        this.win_prize = win_prize;
    }

    public String getPkg_name() {
        return pkg_name;
    }

    public void setPkg_name(String pkg_name) {
        this.pkg_name = pkg_name;
    }
}
