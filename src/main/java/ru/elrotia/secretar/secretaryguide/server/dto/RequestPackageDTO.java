/*
 * One queued unit of data. It is written as JSON to a queue file by QueueWork and later posted to
 * the server by SendWork.
 */
package ru.elrotia.secretar.secretaryguide.server.dto;

/**
 * Пакет для отправки.
 * Data содержит архив в виде строки base64
 */
public class RequestPackageDTO {

    public String  AppCode = "";

    /**
     * Stays empty while queued. SendWork.sendPackage sets it to a fresh token just before posting.
     */
    public String  Tn = "";

    public String  Data = "";

    public String  DataType = "";

    public String  getAppCode() {
        return this.AppCode;
    }

    public void setAppCode(String  AppCode) {
        this.AppCode = AppCode;
    }
    public String getTn() {
        return this.Tn;
    }

    public void setTn(String  Tn) {
        this.Tn = Tn;
    }

    public String getData() {
        return this.Data;
    }

    public void setData(String  Data) {
        this.Data = Data;
    }

    public String getDataType() {
        return this.DataType;
    }

    public void setDataType(String  DataType) {
        this.DataType = DataType;
    }
}
