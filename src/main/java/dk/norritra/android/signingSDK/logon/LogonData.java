/*
 * Immutable holder that pairs the backend's logon id and the enrolment id with the signed token
 * that Logon.pack places in LogonPackage; LogonRequest extends it to add the authorization
 * parameters.
 */
package dk.norritra.android.signingSDK.logon;

public class LogonData {

    private final String LogonId;
    private final String EnrolmentId;
    private final String LogonPackage;

    public LogonData(String LogonId, String EnrolmentId, String LogonPackage) {
        this.LogonId = LogonId;
        this.EnrolmentId = EnrolmentId;
        this.LogonPackage = LogonPackage;
    }

    public String getLogonId() {
        return LogonId;
    }

    public String getEnrolmentId() {
        return EnrolmentId;
    }

    public String getLogonPackage() {
        return LogonPackage;
    }
}
