/*
 * Serializable menu entry whose fields are all strings except SUBMENU, a list of SubMenu items, so
 * an entry can carry nested children. The accessors store and return values as given, and the list
 * is kept by reference, not copied.
 */
package com.drasalin.safetyme.entity;

import java.io.Serializable;
import java.util.List;

public class Menu implements Serializable {


    private String DELETED;
    private String ID;
    private String NAME;
    /**
     * ORDER is text, so comparing it without parsing puts "10" before "9".
     */
    private String ORDER;
    private String PIC_PATH;
    private String SELECT_PIC_PATH;
    /**
     * SubMenu declares no fields, so the entries in this list carry no data of their own.
     */
    private List<SubMenu> SUBMENU;
    private String TOP_ID;
    private String URL;

    public String getDELETED() {
        return DELETED;
    }

    public void setDELETED(String DELETED) {
        this.DELETED = DELETED;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getORDER() {
        return ORDER;
    }

    public void setORDER(String ORDER) {
        this.ORDER = ORDER;
    }

    public String getPIC_PATH() {
        return PIC_PATH;
    }

    public void setPIC_PATH(String PIC_PATH) {
        this.PIC_PATH = PIC_PATH;
    }

    public String getSELECT_PIC_PATH() {
        return SELECT_PIC_PATH;
    }

    public void setSELECT_PIC_PATH(String SELECT_PIC_PATH) {
        this.SELECT_PIC_PATH = SELECT_PIC_PATH;
    }

    public List<SubMenu> getSUBMENU() {
        return SUBMENU;
    }

    public void setSUBMENU(List<SubMenu> SUBMENU) {
        this.SUBMENU = SUBMENU;
    }

    public String getTOP_ID() {
        return TOP_ID;
    }

    public void setTOP_ID(String TOP_ID) {
        this.TOP_ID = TOP_ID;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }
}
