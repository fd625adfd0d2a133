/*
 * Plain holder for one remembered login, read and written only through its getters and setters.
 */
package com.norralin.acrelapplication.entity;

/** A remembered login: server address, user name and password (both Base64 from the new logins). */
public class AddressAndUser {
    private String ipAdress;
    private String userName;
    private String password;

    /**
     * The empty constructor lets a mapper create the object and then fill it through the setters.
     */
    public AddressAndUser() {
    }

    /**
     * Sets all three values at once; none of them is checked for null.
     */
    public AddressAndUser(String ipAdress, String userName, String password) {
        this.ipAdress = ipAdress;
        this.userName = userName;
        this.password = password;
    }

    public String getIpAdress() {
        return ipAdress;
    }

    public void setIpAdress(String ipAdress) {
        this.ipAdress = ipAdress;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
