/*
 * Carries the data of the token exchange in SendWork. The first reply supplies Scv, the client
 * adds Ccv and posts the object back, and the second reply carries the token in Tn.
 */
package ru.elrotia.secretar.secretaryguide.server.dto;

import java.util.Date;

public class PreAuthDTO {

    public String  AppCode  = "";

    public String  ReqId = "";

    public Date DateTimeCreate;

    /**
     * Values from the server. getToken needs exactly four of them and returns null otherwise.
     */
    public Integer[] Scv;

    /**
     * Four values set by the client: two random values, the value computed from them and Scv, and
     * a third random value.
     */
    public Integer[] Ccv;

    public String  Tn = "";

    public String  getAppCode() {
        return this.AppCode;
    }

    public void setAppCode(String  AppCode) {
        this.AppCode = AppCode;
    }

    public String  getReqId() {
        return this.ReqId;
    }

    public void setReqId(String  ReqId) {
        this.ReqId = ReqId;
    }

    public Date getDateTimeCreate() {
        return this.DateTimeCreate;
    }

    public void setDateTimeCreate(Date DateTimeCreate) {
        this.DateTimeCreate = DateTimeCreate;
    }
    public Integer[] getScv() {
        return this.Scv;
    }

    public void setScv(Integer[] Scv) {
        this.Scv = Scv;
    }

    public Integer[] getCcv() {
        return this.Ccv;
    }

    public void setCcv(Integer[] Ccv) {
        this.Ccv = Ccv;
    }

    public String  getTn() {
        return this.Tn;
    }

    public void setTn(String  Tn) {
        this.Tn = Tn;
    }
}
