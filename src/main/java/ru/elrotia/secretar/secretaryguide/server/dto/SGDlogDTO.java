/*
 * Describes one log record, with each text field cut to a fixed maximum length. The full
 * constructor stamps the current time, replaces blank inputs with "-" and adds device brand,
 * model, Android release and SDK level, and the app version.
 */
package ru.elrotia.secretar.secretaryguide.server.dto;

import android.os.Build;

import java.util.Date;

import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;

/**
 * Описание лога
 */
public class SGDlogDTO {

    public Date DateTimeCreate;

    public String Type = "";

    public String ClassName = "";

    public String MethodName = "";

    public String Code = "";

    public String Message = "";

    public String Description = "";

    public String Gadget = "";

    public String Os = "";

    public String AppVersion = "";

    /**
     * The no-argument constructor leaves every field at its default, with DateTimeCreate null.
     */
    public SGDlogDTO() {}

    public SGDlogDTO(LogTypes lt, String className, String methodName, String code, String message, Throwable ex) {

        this.DateTimeCreate = new Date();

        // Only the first four characters of the enum name are kept. A name like "ERROR" would be
        // stored as "ERRO".
        this.Type = (lt.toString().length() > 4) ? lt.toString().substring(0, 4) : lt.toString() ;

        // Blank or whitespace-only values become "-". Other values are cut to 50 characters, and
        // to 10 characters for code. The check uses the trimmed text, but the stored value keeps
        // its spaces.
        if (className.trim().equals(""))
            this.ClassName = "-";
        else
            this.ClassName = (className.length() > 50) ? className.substring(0, 50) : className;

        if (methodName.trim().equals(""))
            this.MethodName = "-";
        else
            this.MethodName = (methodName.length() > 50) ? methodName.substring(0, 50) : methodName;

        if (code.trim().equals(""))
            this.Code = "-";
        else
            this.Code = (code.length() > 10) ? code.substring(0, 10) : code;

        // Only message is checked for null here. A null message, like a blank one, becomes "-",
        // and anything longer is cut to 500 characters.
        if (message == null)
            this.Message = "-";
        else
            if (message.trim().equals(""))
                this.Message = "-";
            else
                this.Message = (message.length() > 500) ? message.substring(0, 500) : message;

        if (ex == null) {
            this.Description = "-";
        } else {
            // The text is the exception's toString followed by one line per stack frame, each
            // ending with the platform line separator. The whole text is cut to 5000 characters,
            // which can end it in the middle of a frame.
            StackTraceElement[] arr = ex.getStackTrace();
            StringBuilder sb = new StringBuilder();
            sb.append(ex);
            sb.append(System.lineSeparator());
            for (StackTraceElement z: arr) {
                sb.append(z.toString());
                sb.append(System.lineSeparator());
            }
            if (sb.toString().trim().equals(""))
                this.Description = "-";
            else
                this.Description = (sb.toString().length() > 5000) ? sb.substring(0, 5000) : sb.toString();
        }

        String tmp = Build.BRAND + " " + Build.MODEL;
        this.Gadget = (tmp.length() > 50) ? tmp.substring(0, 50) : tmp;

        tmp = Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
        // Release and SDK level together are cut to 10 characters. For example, "11.0.1 (30)" has
        // 11 characters and is stored as "11.0.1 (30".
        this.Os = (tmp.length() > 10) ? tmp.substring(0, 10) : tmp;

        this.AppVersion = "3.8.7";
    }

    public Date getDateTimeCreate() {
        return this.DateTimeCreate;
    }

    public void setDateTimeCreate(Date DateTimeCreate) {
        this.DateTimeCreate = DateTimeCreate;
    }

    public String getType() {
        return this.Type;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public String getClassName() {
        return this.ClassName;
    }

    public void setClassName(String ClassName) {
        this.ClassName = ClassName;
    }

    public String getMethodName() {
        return this.MethodName;
    }

    public void setMethodName(String MethodName) {
        this.MethodName = MethodName;
    }

    public String getCode() {
        return this.Code;
    }

    public void setCode(String Code) {
        this.Code = Code;
    }

    public String getMessage() {
        return this.Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public String getDescription() {
        return this.Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public String getGadget() {
        return this.Gadget;
    }

    public void setGadget(String Gadget) {
        this.Gadget = Gadget;
    }

    public String getOs() {
        return this.Os;
    }

    public void setOs(String Os) {
        this.Os = Os;
    }

    public String getAppVersion() {
        return this.AppVersion;
    }

    public void setAppVersion(String AppVersion) {
        this.AppVersion = AppVersion;
    }
}
