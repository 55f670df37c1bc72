/*
 * Holds a configuration response as four strings: status, message, barGate and fileName.
 */
package com.zalvavel.smarthome.model;

public class LeConfigBean {

    public String stat;
    public String stateMessage;
    public String barGate;
    public String fileName;

    @Override
    public String toString() {
        // Every value is wrapped in single quotes, so a null field prints as 'null' and cannot be
        // told apart from the text null.
        return "LeConfigBean{" +
                "stat='" + stat + '\'' +
                ", stateMessage='" + stateMessage + '\'' +
                ", barGate='" + barGate + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
