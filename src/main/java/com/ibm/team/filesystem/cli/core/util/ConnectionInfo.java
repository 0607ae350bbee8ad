package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.repository.common.UUID;

/**
 * The credentials used to connect to one repository: a user name and password, a password file,
 * a certificate, a smart card, Kerberos or Integrated Windows. The user UUID and the user name the
 * server knows are filled in after a login.
 */
public class ConnectionInfo {

    /** Authentication types, as compared by {@link #getAuthenticationType()} */
    public static final int AUTH_PASSWORD = 0;
    public static final int AUTH_CERTIFICATE = 1;
    public static final int AUTH_SMART_CARD = 2;
    public static final int AUTH_KERBEROS = 3;
    public static final int AUTH_INTEGRATED_WINDOWS = 4;

    private String uri;
    private final String username;
    private final String password;
    private final ILocation passwordFile;
    private final ILocation certificateFile;
    private final boolean smartCard;
    private final boolean kerberos;
    private final boolean integratedWindows;
    private UUID userUUID;
    private String usernameKnownToServer;

    public ConnectionInfo(String uri, String username, String password, ILocation certificateFile, boolean smartCard) {
        this(uri, username, password, null, certificateFile, smartCard, false, false);
    }

    public ConnectionInfo(String uri, String username, String password, ILocation passwordFile, ILocation certificateFile,
        boolean smartCard, boolean kerberos, boolean integratedWindows) {
        this.uri = uri;
        this.username = username;
        this.password = password;
        this.passwordFile = passwordFile;
        this.certificateFile = certificateFile;
        this.smartCard = smartCard;
        this.kerberos = kerberos;
        this.integratedWindows = integratedWindows;
    }

    public String getURI() {
        return uri;
    }

    public void setURI(String uri) {
        this.uri = uri;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public ILocation getPasswordFile() {
        return passwordFile;
    }

    public ILocation getCertificateFile() {
        return certificateFile;
    }

    public boolean isSmartCard() {
        return smartCard;
    }

    public boolean isKerberos() {
        return kerberos;
    }

    public boolean isIntegratedWindows() {
        return integratedWindows;
    }

    public UUID getUserUUID() {
        return userUUID;
    }

    public void setUserUUID(UUID userUUID) {
        this.userUUID = userUUID;
    }

    public String getUsernameKnownToServer() {
        return usernameKnownToServer;
    }

    public void setUsernameKnownToServer(String usernameKnownToServer) {
        this.usernameKnownToServer = usernameKnownToServer;
    }

    /**
     * A user matches the name given at login or the name the server reported for it.
     */
    public boolean isSameUser(String user, boolean ignoreCase) {
        if (user == null) {
            return false;
        }
        for (String known : new String[] { username, usernameKnownToServer }) {
            if (known != null && (ignoreCase ? known.equalsIgnoreCase(user) : known.equals(user))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The kind of credentials this information carries; one of the AUTH_ constants.
     */
    public int getAuthenticationType() {
        if (certificateFile != null) {
            return AUTH_CERTIFICATE;
        }
        if (smartCard) {
            return AUTH_SMART_CARD;
        }
        if (kerberos) {
            return AUTH_KERBEROS;
        }
        if (integratedWindows) {
            return AUTH_INTEGRATED_WINDOWS;
        }
        return AUTH_PASSWORD;
    }

    /**
     * The user and repository, for messages.
     */
    public String getDescription() {
        return username == null ? uri : username + "@" + uri; //$NON-NLS-1$
    }
}
